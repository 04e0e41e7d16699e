package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsCredential;

/**
 * A SUM credential: its string form, as SUM keeps it, and its expiration.
 */
public interface SumCredential extends UamsCredential {

	public String getCredentialString();

	public long getExpiration();
}
