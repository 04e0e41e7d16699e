package mellano.uamsx.login.ejb.basic;

import java.rmi.RemoteException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Hashtable;

import javax.ejb.EJBObject;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * defines the interface exposed by the UAMS basic login
 * implementation
 */
public interface UamsEjbBasicLogin extends EJBObject
{
    /**
     * logs in a user to the default application by default context
     *
     * @param principal the name of the principal to use for login
     * @param credentials the credentials to use for login
     *
     * @return a unique session ID
     *
     * @throws FailedLoginException if login failed
     * @throws CredentialExpiredException if credentials are expired
     * @throws LoginException if login failed
     */
    String login(String principal, char[] credentials)
            throws RemoteException, LoginException, FailedLoginException, CredentialExpiredException;

    /**
     * logs in a user to the application by default context
     *
     * @param principal the name of the principal to use for login
     * @param credentials the credentials to use for login
     * @param applicationId the ID of the application to log in to
     *
     * @return a unique session ID
     *
     * @throws FailedLoginException if login failed
     * @throws CredentialExpiredException if credentials are expired
     * @throws LoginException if login failed
     */
    String login(String principal,
                     char[] credentials,
                     String applicationId)
            throws RemoteException, FailedLoginException, CredentialExpiredException, LoginException;

    /**
     * <p>replaces an expired password with a new password, and
     * then also sign in the specified user, in one single go.</p>
     * <p>A <samp>CredentialExpiredException</samp> is thrown by
     * the implementation of the <samp>login(String, char[],
     * String)</samp> method if the password (credentials) for the
     * login session is expired.</p>
     *
     * <p>The implementation of this method - <code>login(String,
     * char[], char[], String)</code> - should be able to set the
     * new password and also set the session validity timeout while
     * using the implementation's (Policy Management) settings. </p>
     *
     * <p>IMPORTANT : the implementation should be able to set the
     * new password and also set the session validity timeout while
     * using the implementation's (Policy Management) settings, all
     * in one single go. This means that the implementation should
     * not (indirectly) call <samp>setPassword</samp> method in the
     * PIM component because the PIM component will use its own
     * settings (Policy Management) as will be injected to it by the
     * Security Framework.</p>
     *
     * @throws LoginException if the exception is thrown from within the
     * underlying JAAS login module.
     */
    String login(String loginId,
                     char[] oldPassword,
                     char[] newPassword,
                     String applicationId)
            throws RemoteException, FailedLoginException, LoginException, InvalidParameterSpecException ;
    /**
     * a method used in SSO scenarios, where we don't have the credentials but we do have a server trusting
     * the client that sent this login activity.
     *
     * @param principal the name of the principal to use for login
     * @param credentials the credentials to use for login
     * @param newCredentials the new credentials to set
     * @param applicationId the ID of the application to log in to
     * @param clientId the ID of the client that trusted us so we trust him (e.g. WebSphere, WebLogic, DSS).
     *
     * @return a unique session ID
     *
     * @throws FailedLoginException if login failed
     * @throws LoginException if login failed
     */
    String login(String principal, char[] credentials, char[] newCredentials, String applicationId, String clientId)
    		throws RemoteException, FailedLoginException, LoginException, InvalidParameterSpecException;

    /**
     * logs out a principal from UAM session
     *
     * @param sessionId the session ID of the principal to log out
     *
     * @returns true when principal is successfully removed from an existing session
     *          false when a session with the sessionID specified is not found
     */
    boolean logout(String sessionId)
            throws RemoteException;

	/**
	 * checks if the login session is valid
	 *
	 * @param s the session ID to check for validity
	 * @return true if session is valid
	 */
    boolean isValid(String s)
            throws RemoteException;

	/**
	 * get a profile of a specific session
	 *
	 * @param s the session ID of which a profile is retrieved
	 * @return a hashtable where the elements are:
	 * 	session ID, principal, application, last accessed and creation time.
	 */
    Hashtable getUserProfile(String s)
            throws RemoteException;
}
