package mellano.uams.cred;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;

/**
 * The Client-Token Credential Service interface defines the following functions:<br>
 * (1) Creating a client token credential for a user.<br>
 * (2) Removing a client token credential of a user.<br>
 */
public interface UamsClientTokenCredentialService extends UamsCredentialService {

    /**
     * Creates a client token credential of a user.
     * 
     * @param caller the caller of this method.
     * @param userId the user identifier.
     * @return the credential created.
     */
    public ClientTokenCredential createClientTokenCredential(Object caller, String userId, long expTimeInMillis)
        throws UamsSecurityException, UamsVerificationException, UamsOperationException;

    /**
     * Removes the client token credential with the user identifer.
     * 
     * @param caller the caller of this method.
     * @param userId the user identifier.
     */
    public void removeClientTokenCredential(Object caller, String userId) throws UamsSecurityException,
        UamsVerificationException, UamsOperationException;
}
