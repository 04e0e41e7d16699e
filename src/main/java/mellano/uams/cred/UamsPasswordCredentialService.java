package mellano.uams.cred;

import mellano.uams.UamsCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsVerificationException;

/**
 * The UamsPasswordCredentialService interface defines the following functions:<br>
 * (1) Password credentials creation (with or without expiration time).<br>
 * (2) Password verifications.<br>
 * (3) Password changes.<br>
 */
public interface UamsPasswordCredentialService extends UamsCredentialService {
    /**
     * Creates a password credential for a user with certain expiration time.
     * 
     * @param caller the caller of this method.
     * @param userId the user identifier.
     * @param expTimeInMillis expiration time in milliseconds.
     * @return the created credential.
     */
    UamsCredential createPasswordCredential(Object caller, String userId, long expTimeInMillis)
            throws UamsSecurityException, UamsVerificationException,
            UamsOperationException;

    /**
     * Creates a password credential for a user.
     * 
     * @param caller the caller of this method.
     * @param userId the user identifier.
     * @return the created credential.
     */
    UamsCredential createPasswordCredential(Object caller, String userId)
            throws UamsSecurityException, UamsVerificationException,
            UamsOperationException;

    /**
     * Verifies the password of a user against a given context or any context.
     * 
     * @param caller the caller of this method.
     * @param userId the user identifier.
     * @param context the context name. if null, verify against ALL contexts
     * @param password the input password credential.
     * @return <code>true</code> if the are equivalent, <code>false</code> otherwise.
     */
    boolean validatePassword(Object caller, String userId, String context, String password)
            throws UamsSecurityException, UamsNotFoundException,
            UamsOperationException;

    /**
     * Changes the password of a user within a given context, from oldPassword to newPassword.
     * 
     * @param caller the caller of this method.
     * @param userId the user identifier.
     * @param oldPassword the old password.
     * @param newPassword the new password.
     */
    void changePassword(Object caller, String userId, String oldPassword,
            String newPassword) throws UamsSecurityException,
            UamsNotFoundException, UamsVerificationException,
            UamsOperationException;
}
