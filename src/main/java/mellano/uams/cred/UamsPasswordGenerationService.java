package mellano.uams.cred;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * The Password Generation Service interface defines the following functions:<br>
 * (1) Generate a password based on the user's password policy.<br>
 * (2) Generate a password based on the user's PAP policy.<br>
 * (3) Generate a password based on the input password policy.<br>
 * (4) The password policy under which the password is constructed follows three rules:<br>
 * (a) General password policy.<br>
 * (b) Password policy defined for the policy of the user.<br>
 * (c) If the user has a PAP password policy, that policy is valid for this method.<br>
 */
public interface UamsPasswordGenerationService extends UamsService {

    /**
     * Generate a password based on the user's password policy.
     * 
     * @param caller the caller of this method.
     * @return the generated password.
     */
    char[] generatePassword(Object caller) throws UamsSecurityException,
            UamsOperationException;

    /**
     * Generate a password using the user's PAP policy.
     * 
     * @param caller the caller of this method.
     * @param userId identifies the user.
     * @return the generated password.
     */
    char[] generatePassword(Object caller, String userId)
            throws UamsSecurityException, UamsOperationException;

    /**
     * Generate a password based on the given password policy.
     * 
     * @param caller the caller of this method.
     * @param userId the used user Id. 
     * @param ppInfo The password policy information that should be used. Note, that in order to construct
     *            the appropriate password policy, two more policies are considered in addition to the
     *            one received by this method. The password policy accepted is a combination of:<br>
     *            (1) The received policy.<br>
     *            (2) The policy appointed to the user's policy scheme.<br>
     *            (3) The user's PAP policy, if exists.<br>     
     * @return the generated password.
     */
    char[] generatePassword(Object caller, String userId, UamsPasswordPolicyInfo ppInfo)
            throws UamsSecurityException, UamsOperationException;
}
