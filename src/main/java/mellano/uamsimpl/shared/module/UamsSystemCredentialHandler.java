package mellano.uamsimpl.shared.module;

import mellano.uams.UamsCredential;

/**
 * Checks the system credential given to the module manager.
 */
public interface UamsSystemCredentialHandler {

	/** Result of a credential that matches. */
	public static final int CHECKED = 0;
	/** Result of a credential that is refused. */
	public static final int REJECTED = 2;

	/** @return CHECKED when the credential is the system credential, else REJECTED */
	public int checkSystemCredential(UamsCredential credential);
}
