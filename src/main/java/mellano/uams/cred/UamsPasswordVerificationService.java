package mellano.uams.cred;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

/**
 * The UamsPasswordVerificationService interface defines the following functions:<br>
 * (1) Password verification according to the general IDM password policy.<br>
 * (2) Password verification according to a user's IDM password policy.<br>
 * (3) Password verification according to a given IDM password policy.<br>
 * (3) The password tested against the password policy follows two rules:<br>
 * (a) When the User's password policy exists, this method is using it in order
 *  to validate the password.<br>  
 * (b) In case there is no User's password policy, this method is using the 
 * general IDM password policy.
 */
public interface UamsPasswordVerificationService extends UamsService {
    /**
     * Verifies the password according to the user's password policy (or the general IDM policy of the user's policy
     * scheme does not exist).
     * 
     * @param caller the caller of this method.
     * @param password a given password.
     * @param userId the user.
     * @param policyInfo the password policy information that should be used.
     * @return the result of the verification. Note, that every one of the following cases will return false:<br>
     *         (1) The user's user Id is part of the given password, while the password policy request could not contain user id. <br>
     *         (2) The password containes white space char, while the password policy request forbid that.<br>
     *         (3) The password length is under the minimal length policy (if exists).<br>
     *         (4) The password length is over the maximal length policy (if exists).<br>
     *         (5) The password does contain the minimum number of lower case characters (if exists).<br>
     *         (6) The password does contain the minimum number of upper case characters (if exists).<br>
     *         (7) The password does contain the minimum number of digit characters (if exists).<br>
     *         (8) The password does contain the minimum number of non-alphanumric characters (if exists).<br>
     *         (9) The password does contain the a sequence of characters greater than allowed (if exists).<br>
     *         (10) The password does contain the a sequence of ascending contaguous characters greater than allowed (if exists).<br>
     *         (11) The password does contain one of the user's physical properties (if exists).<br>
     *         (12) The user's user Id is part of the given password, while the password policy request could not contain
     *         user id. <br>
     *         (13) The password does not maching the password policy regular expression (if exists).<br>
     *         (14) The password does not maching one of the bad paterns in the bad paterns file (if exists).<br>
     *         (16) The password is identical to one prior password the user has (according to the password history policy).<br>
     */
    boolean verify(Object caller, char[] password, UamsUser userId, UamsPasswordPolicyInfo policyInfo)
            throws UamsSecurityException, UamsVerificationException,
            UamsOperationException;

    /**
     * Verifies the password according to the user's password policy (or the general IDM policy of the user's policy
     * scheme does not exist).
     * 
     * @param caller the caller of this method.
     * @param password a given password.
     * @param userId the user identifier.
     * @param policyInfo the password policy information that should be used.
     * @return the result of the verification. Note, that every one of the following cases will return false:<br>
     *         (1) The user's user Id is part of the given password, while the password policy request could not contain user id. <br>
     *         (2) The password containes white space char, while the password policy request forbid that.<br>
     *         (3) The password length is under the minimal length policy (if exists).<br>
     *         (4) The password length is over the maximal length policy (if exists).<br>
     *         (5) The password does contain the minimum number of lower case characters (if exists).<br>
     *         (6) The password does contain the minimum number of upper case characters (if exists).<br>
     *         (7) The password does contain the minimum number of digit characters (if exists).<br>
     *         (8) The password does contain the minimum number of non-alphanumric characters (if exists).<br>
     *         (9) The password does contain the a sequence of characters greater than allowed (if exists).<br>
     *         (10) The password does contain the a sequence of ascending contaguous characters greater than allowed (if exists).<br>
     *         (12) The password does contain one of the user's physical properties (if exists).<br>
     *         (13) The password does not maching the password policy regular expression (if exists).<br>
     *         (14) The password does not maching one of the bad paterns in the bad paterns file (if exists).<br>
     *         (15) The password is identical to one prior password the user has (according to the password history policy).<br>     
     * 
     */
    boolean verify(Object caller, char[] password, String userId, UamsPasswordPolicyInfo policyInfo)
            throws UamsSecurityException, UamsVerificationException,
            UamsOperationException;

    /**
     * Verifies the given password according to the policyInfo.
     * 
     * @param caller the caller of this method.
     * @param password a given password.
     * @param policyInfo the password policy information that should be used. Note,
     *            that if one of the user's passwords matches the given password, the
     *            test will fail.
     * @return the result of the verification. Note, that every one of the following cases will return false:<br>
     *         (1) The password containes white space char, while the password policy request forbid that.<br>
     *         (2) The password length is under the minimal length policy (if exists).<br>
     *         (3) The password length is over the maximal length policy (if exists).<br>
     *         (4) The password does contain the minimum number of lower case characters (if exists).<br>
     *         (5) The password does contain the minimum number of upper case characters (if exists).<br>
     *         (6) The password does contain the minimum number of digit characters (if exists).<br>
     *         (7) The password does contain the minimum number of non-alphanumric characters (if exists).<br>
     *         (8) The password does contain the a sequence of characters greater than allowed (if exists).<br>
     *         (9) The password does contain the a sequence of ascending contaguous characters greater than allowed (if exists).<br>
     *         (10) The password does contain one of the user's physical properties (if exists).<br>
     *         (11) The password does not maching the password policy regular expression (if exists).<br>
     *         (12) The password does not maching one of the bad paterns in the bad paterns file (if exists).<br>     
     */
    boolean verify(Object caller, char[] password,
            UamsPasswordPolicyInfo policyInfo) throws UamsSecurityException,
            UamsVerificationException, UamsOperationException;
}
