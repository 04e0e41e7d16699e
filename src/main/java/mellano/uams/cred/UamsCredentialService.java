package mellano.uams.cred;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsService;

/**
 * Changes the credentials of a user.
 */
public interface UamsCredentialService extends UamsService {

	public void changeCredentials(Object session, String userName, UamsCredential oldCredentials,
		UamsCredential newCredentials) throws UamsException;
}
