package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;

/**
 * Makes the digest kept in a credential history for one credential class.
 */
public interface CredentialDigestFactory {
	public UamsCredentialDigest createDigest(UamsCredential credential) throws UamsOperationException;
}
