package mellano.uamsx.external.callback.ejb;

import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.authz.AuthorizationResult;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.external.sess.SessionValidationException;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBObject;

/**
 * Common EJB Interface for security callback object.
 */
public interface EJBSecurityCallback
        extends EJBObject {
    /**
     * Initializes this implementation of <code>SecurityCallback</code>
     * interface. This method is called before this object is used for the
     * first time and before any other method is invoked.
     * The method prepares this implementation for operation.
     *
     * @param name       Name of the module configuration.
     * @param parameters Parameters used to configure the security callback object. The method
     *                   will copy these parameters. The Following properties are currently supported:
     *                   <blockquote><code>security.callback.class</code> - Callback Implementation class name.
     *                   This class must implement the <code>SecurityCallback</code> interface.</blockquote>.
     * @throws RemoteException Remote exception
     * @throws OperationException Initialization failed
     */
    public void init(String name, Properties parameters)
            throws RemoteException, OperationException;

    /**
     * A login-specific API - change a user password.
     * <P>
     * If token does not identify a valid user, throws
     * <code>SessionValidationExcpetion</code>. If there is a problem
     * with the setting of the password (such as password does not
     * meet security requirements), will throw
     * <code>SecurityViolationException</code>, which is a subclass of
     * <code>LoginException</code> with a useful exception value that
     * communicates details to the calling client.
     * If newPassword or oldPassword are NULL, throws
     * <code>IllegalArgumentException</code>.
     *
     * @param token       uniquely identifies the user / session involved
     * @param userId      user name of the user making the password change
     * @param oldPassword old user password, used for user identification
     * @param newPassword new password
     * @exception RemoteException Remote exception
     * @exception SecurityViolationException Password format is not valid
     * @exception IllegalArgumentException If any parameter is null
     * @exception SessionValidationException Session is not valid
     * @exception ActivityNotSupportedException Operation cannot be executed
     * @exception OperationException Operation cannot be executed
     */
    public void changePassword(String token, String userId,
                               char[] oldPassword, char[] newPassword)
            throws RemoteException, SecurityViolationException, IllegalArgumentException,
            SessionValidationException, ActivityNotSupportedException, OperationException;

    /**
     * A Login-Specific API - determine if user is authorized for an
     * operation on the given resource. Optional attributeMap contains
     * resource data ONLY.
     *
     * @param token      uniquely identifies the user / session involved
     * @param resourceId user name of the user making getDecision, resource id
     * @param resource   details of resource and action Map
     * @exception RemoteException Remote exception
     * @exception SessionValidationException Session is not valid
     * @exception ActivityNotSupportedException Operation cannot be executed
     * @exception OperationException Operation cannot be executed
     * @return The decision
     */
    public AuthorizationResult getAuthzDecision(String token,
                                                String resourceId, Map resource)
            throws RemoteException, SessionValidationException,
            ActivityNotSupportedException, OperationException;


    /**
     * Returns the user profile of the given user
     * @param token A unique identifier of a session
     * @exception RemoteException Remote exception
     * @exception SessionValidationException Session is not valid
     * @exception ActivityNotSupportedException Operation cannot be executed
     * @exception OperationException Operation cannot be executed
     * @return The user profile
     */
    public Map getUserProfile(String token) throws RemoteException,
            SessionValidationException, ActivityNotSupportedException,
            OperationException;


    /**
     * Checks what activities are supported by this bean, looking at
     * the activities as defined in the <code>ActivityTypes</code> 
     * @see ActivityTypes
     * @param activityType activity bitmask
     * @throws RemoteException Remote exception
     * @return true if the requested activities are supported
     */
    public boolean checkSupportedActivities(long activityType)
            throws RemoteException;

    /**
     * Check for a given token that it is valid.
     * If the payload is for a valid session, true us
     * returned. Otherwise the response is false.
     *
     * @param token Token for the session
     * @throws OperationException Operation cannot be executed
     * @throws RemoteException Remote exception
     * @return boolean Indication that session is valid or not
     */
    public boolean isTokenValid(String token)
            throws RemoteException, OperationException;

    /**
     * Performs login operation based on input context and input params
     * Input data object is updated with important information from sub-system
     * Returns a LoginResponse object.
     *
     * @param context represents the current state of the ext system login session.
     * @param inputData Data object containing input params that are
     *        specific to the ext system and the desired login action.
     * @throws ActivityNotSupportedException If this activity is not
     *         supported
     * @throws RemoteException Remote exception
     * @return SecurityLoginResponse Contains new ext system context and
     *                          response data from ext system.
     */
    public SecurityLoginResponse login(SecurityLoginContext context, SecurityLoginInputData inputData)
            throws RemoteException, ActivityNotSupportedException;

    /**
     * Perform logout operation based on existing login context
     * Checks for login state consistency against the logout request.
     * If logged in, this method may call <code>SecurityCallback</code>
     * to inform that this session has been logged out, and can do
     * housekeeping such as cleanup of DB or other such info
     * specific to this session based on resource id userid.
     *
     * @param token uniquely identifies the user / session involved
     * @throws ActivityNotSupportedException If this activity is not
     *         supported
     * @throws RemoteException Remote exception
     * @return true if logged out, false if no change (state already logged out)
     */
    public boolean logout(String token)
            throws RemoteException, ActivityNotSupportedException;

    /**
     * Refreshes given session
     * @param token A unique identifier of a session
     * @exception RemoteException Remote exception
     * @exception SessionValidationException Session is not valid
     * @exception ActivityNotSupportedException Operation cannot be executed
     * @exception OperationException Operation cannot be executed
     */
    public void refreshSession(String token) throws RemoteException,
            SessionValidationException, ActivityNotSupportedException,
            OperationException;

    /**
     * Terminate any resources held. Callback should
     * be re-initialized for further use.
     *
     * @exception RemoteException Remote exception
     * @exception  OperationException Operation cannot be executed
     */
    public void terminate() throws RemoteException, OperationException;

    /**
     * Validates that the input password is information valid, can
     * correctly qualify the user associated with the session token.
     *
     * @param token uniquely identifies the user / session involved
     * @param userId user name of the user making the password change
     * @param password old user password, used for user identification
     * @param encryptedPassword encrypted form of the old password.
     * @exception RemoteException Remote exception
     * @exception SecurityViolationException Password format is not valid
     * @exception SessionValidationException Session is not valid
     * @exception ActivityNotSupportedException Operation cannot be executed
     * @exception OperationException Operation cannot be executed
     */
    public boolean validatePassword(String token, String userId,
                                    char[] password, char[] encryptedPassword)
            throws RemoteException, SecurityViolationException,
            SessionValidationException, ActivityNotSupportedException,
            OperationException;

    /**
     * Returns the user name for the session identified by token. SessionValidationException
     * reports a token that does not identify a valid session, OperationException any other failure
     * of the callback, and RemoteException a failure of the remote call itself. Like every
     * business method here, it needs init to have run on the bean first, because the bean forwards
     * to a delegate that only init creates.
     */
    public String getUserName(String token)
            throws RemoteException, SessionValidationException,
            OperationException;

    /**
     * Returns the session-specific object held for the session identified by token. It is the
     * return value of a remote call, so the object must be serializable, or itself remote, to
     * reach the client. Its type is left to the delegate implementation. Exceptions are as for
     * getUserName.
     */
    public Object getSessionObject(String token)
            throws RemoteException, SessionValidationException,
            OperationException;

    /**
     * Binds to the native session identified by token, using property as the name of the session
     * attribute, and returns the result as a String. The bean names this parameter sessionAttr and
     * the proxy names it attrName; all three carry the same value straight through. Exceptions are
     * as for getUserName.
     */
    public String bind(String token, String property)
            throws RemoteException, SessionValidationException,
            OperationException;
}
