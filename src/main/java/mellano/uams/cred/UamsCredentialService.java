/*
 * Replaces a user's credentials inside a session, given the old and the new ones.
 */
package mellano.uams.cred;

import mellano.uams.UamsCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;

/**
 * Changes the credentials of a user.
 */
public interface UamsCredentialService extends UamsService {

	/**
	 * Each failure kind has its own type: a refused session, an unknown user, a failed
	 * verification, or any other operation error.
	 */
	public void changeCredentials(Object session, String userName, UamsCredential oldCredentials,
		UamsCredential newCredentials)
		throws UamsSecurityException, UamsNotFoundException, UamsVerificationException, UamsOperationException;
}
