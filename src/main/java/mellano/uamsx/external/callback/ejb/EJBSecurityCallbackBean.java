package mellano.uamsx.external.callback.ejb;

import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.authz.AuthorizationResult;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.external.sess.SessionValidationException;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Proxy Bean that implements <code>SecurityCallback</code>(SPI) Interfaces. Client
 * Security Manager will use the proxy EJBSecurityCallbackProxy to delegate 
 * the provider calls to a Remote Bean, parametrizable
 * with implementations from the calling classloader.
 */
public class EJBSecurityCallbackBean
        implements SessionBean, SecurityCallback {
    protected SessionContext m_ctx;
    /**
     * Transient, so Java serialization does not write it. It is set only by delegateInit and
     * cleared by terminate, and every business method below dereferences it without a null check.
     */
    transient protected SecurityCallback m_delegate = null;
    protected String m_name = null;
    /**
     * Cached result of getDelgateClassname. It keeps its previous value whenever m_props is null.
     */
    protected String m_classname = null;
    /**
     * Private copy of the properties given to init, passed on to the delegate's init.
     */
    protected Properties m_props = null;

    /**
     * The property name in the properties file for getting the implementing class name
     */
    public final static String PN_CALLBACK_IMPL_CLASS = "security.callback.class";

    /**
     * Creates a new instance of EJBSecurityCallbackBean
     */
    public EJBSecurityCallbackBean() {
    }


    /**
     * Set session context
     * @param ctx Session Context
     * @throws RemoteException Remote Exception
     * @throws EJBException EJB exception
     */
    public void setSessionContext(SessionContext ctx) throws RemoteException,
            EJBException {
        m_ctx = ctx;
    }

    /**
     * Activates this bean. If the bean was initialized, the transient delegate is recreated.
     * @throws EJBException
     */
    public void ejbActivate() throws EJBException {
        if (m_props != null) {
            try {
                delegateInit();
            } catch (Exception ex) {
                throw new EJBException(ex);
            }
        }
    }

    /**
     * Passivates this bean. This implementation does nothing.
     * @throws EJBException
     */
    public void ejbPassivate() throws EJBException {}

    /**
     * Removes this bean. This implementation does nothing.
     * @throws EJBException
     */
    public void ejbRemove() throws EJBException {}

    /**
     * Creates this bean
     * @throws CreateException, EJBException
     */
    public void ejbCreate() throws CreateException, EJBException {}

    /**
     * Subclasses can override this to read the delegate class name from a different property key;
     * getDelgateClassname always goes through it.
     */
    protected String getLookupPropertyName() {
        return PN_CALLBACK_IMPL_CLASS;
    }

    /**
     * Retrieves the implementing class name
     * @return The implementing class
     */
    protected String getDelgateClassname() {
        // With no properties yet, the previously cached name is returned, which is null before the
        // first read. A missing key also yields null. Class.forName(null) then throws
        // NullPointerException, which init reports as an OperationException.
        if (m_props != null) {
            m_classname = m_props.getProperty(getLookupPropertyName());
        }
        return m_classname;
    }

    /**
     * Initializes the security callback component
     * @param name Name of the component
     * @param props Configurations of the component
     * @throws OperationException Failure in initializing the component
     */
    @Override
    public void init(String name, Properties props)
            throws OperationException {
        try {
            // Cloning keeps later changes to the caller's Properties from reaching this bean or
            // the delegate. A null props throws NullPointerException here, and the generic handler
            // below turns it into an OperationException.
            m_props = (Properties) props.clone();
            m_name = name;
            delegateInit();
        } catch (OperationException cl) {
            // An OperationException from the delegate's init is rethrown as is. Class loading,
            // instantiation and cast failures are rewrapped keeping only the message, which may be
            // null.
            throw cl;
        } catch (Exception ex) {
            throw new OperationException(ex.getMessage());
        }
    }

    /**
     *  Creates the implementing class and initializes it
     * @throws InstantiationException Class cannot be instantiated
     * @throws IllegalAccessException Implementing class cannot be accessed
     * @throws ClassNotFoundException Implementing class cannot be found
     * @throws OperationException Implementing class cannot be initialized
     */
    protected void delegateInit()
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException, OperationException {
        // The delegate is created and initialized once. A later init on a bean that already has
        // one only replaces m_name and m_props; the delegate is neither reloaded nor initialized
        // again with them.
        if (m_delegate == null) {
            synchronized (EJBSecurityCallbackBean.class) {
                if (m_delegate == null) {
                    // The named class needs an accessible no-argument constructor. It must also
                    // implement SecurityCallback, otherwise the cast throws ClassCastException.
                    m_delegate = (SecurityCallback) Class.forName(
                            getDelgateClassname()).newInstance();
                    // The delegate gets the cloned properties, not the caller's object.
                    m_delegate.init(m_name, m_props);
                }
            }
        }
    }

    /**
     * Change a user's password
     * @param token Unique identifier of the session
     * @param userName User name to which the password will correspond
     * @param oldPassword Old password
     * @param newPassword New password
     * @throws SecurityViolationException The password does not meet the security criteria
     * @throws IllegalArgumentException Invalid input parameter
     * @throws SessionValidationException Session is not valid
     * @throws ActivityNotSupportedException Activity is not supported
     * @throws OperationException General failure
     */
    @Override
    public void changePassword(String token, String userName,
                               char[] oldPassword, char[] newPassword)
            throws SecurityViolationException,
            IllegalArgumentException,
            SessionValidationException,
            ActivityNotSupportedException,
            OperationException {
        // All business methods forward their arguments unchanged, and the delegate's exceptions
        // reach the caller unchanged. Before init, or after terminate, m_delegate is null and the
        // call throws NullPointerException.
        m_delegate.changePassword(token, userName, oldPassword, newPassword);
    }

    /**
     * Check security permission request for a given resource based on given attribute
     * Optional attributeMap contains resource data ONLY.
     * @param token Unique identifier of the session
     * @param resourceId Resource to which authorizaton will be checked
     * @param attributeMap Attributes required for the authorization
     * @throws SessionValidationException Session is not valid
     * @throws ActivityNotSupportedException Activity is not supported
     * @throws OperationException General failure
     * @return The authorization policy
     */
    @Override
    public AuthorizationResult getAuthzDecision(String token, String resourceId,
                                                Map attributeMap)
            throws SessionValidationException, ActivityNotSupportedException,
            OperationException {
        return m_delegate.getAuthzDecision(token, resourceId, attributeMap);
    }



    /**
     * Get the user profile
     * @param token Unique identifier of the session
     * @throws SessionValidationException Session is not valid
     * @throws ActivityNotSupportedException Activity is not supported
     * @throws OperationException General failure
     * @return The user profile
     */
    @Override
    public Map getUserProfile(String token)
            throws SessionValidationException, ActivityNotSupportedException,
            OperationException {
        return m_delegate.getUserProfile(token);
    }


    /**
     * Checks if the given activity is supported
     * @param activity The activity to check
     * @return true if supported, false if not
     */
    @Override
    public boolean checkSupportedActivities(long activity) {
        return m_delegate.checkSupportedActivities(activity);
    }

    /**
     * Checks the validity of the given token
     * @param token Unique identifier of the session
     * @throws OperationException General failure
     * @return true if the token is valid, false if not
     */
    @Override
    public boolean isTokenValid(String token)
            throws OperationException {
        return m_delegate.isTokenValid(token);
    }

    /**
     * Login session
     * @param context Contains session related data
     * @param inputData Contains user specific data
     * @throws ActivityNotSupportedException Activity not supported
     * @return The login response
     */
    @Override
    public SecurityLoginResponse login(SecurityLoginContext context, SecurityLoginInputData inputData)
            throws ActivityNotSupportedException {
        return m_delegate.login(context, inputData);
    }

    /**
     * Logout session referenced by the given token
     * @param token Unique identifier of the session
     * @throws ActivityNotSupportedException Activity is not supported
     * @return Indication if succeeded or not
     */
    @Override
    public boolean logout(String token)
            throws ActivityNotSupportedException {
        return m_delegate.logout(token);
    }
    /**
     * Refresh the sessionId for the given token
     * @param token Unique identifier of the session
     * @throws SessionValidationException Session is not valid
     * @throws ActivityNotSupportedException Activity is not supported
     * @throws OperationException General failure
     */
    @Override
    public void refreshSession(String token)
            throws SessionValidationException, ActivityNotSupportedException,
            OperationException {
        m_delegate.refreshSession(token);
    }

    /**
     * Terminate the callback object
     * @throws OperationException General failure
     */
    @Override
    public void terminate()
            throws OperationException {
        // The delegate is terminated before the reference is cleared, so if its terminate throws,
        // m_delegate stays set. Once it is cleared, a following init creates and initializes a new
        // delegate, because delegateInit acts only when m_delegate is null.
        m_delegate.terminate();
        m_delegate = null;
    }

    /**
     * A password-specific API - validates the input password against a user's
     * password.
     * <P>
     * If token does not identify a valid user, throws
     * <code>SessionValidationExcpetion</code>.
     * If credentials are not valid, throws
     * <code>SecurityViolationException</code>, which is a subclass of
     * <code>LoginException</code> with a useful exception value that
     * communicates details to the calling client.
     *
     * @param token uniquely identifies the user / session involved
     * @param userName user name of the user making the password change
     * @param password old user password, used for user identification
     * @param enc_password old user enc_password, used for user identification
     * @exception SecurityViolationException User credentials are not valid
     * @exception OperationException General failure
     * @return Indication if password is valid or not
     */
    @Override
    public boolean validatePassword(String token, String userName,
                                    char[] password, char[] enc_password)
            throws SecurityViolationException,
            SessionValidationException,
            ActivityNotSupportedException,
            OperationException {
        return m_delegate.validatePassword(token, userName, password, enc_password);
    }
    
    @Override
    public String bind(String token,
    		           String sessionAttr)
    throws SessionValidationException,
           OperationException {
        return m_delegate.bind(token, sessionAttr);
    }

    @Override
    public Object getSessionObject(String token)
    		throws SessionValidationException,
    		       OperationException {
    	return m_delegate.getSessionObject(token);
    }

    @Override
    public String getUserName(String token)
            throws SessionValidationException,
                   OperationException {
        return m_delegate.getUserName(token);
    }
}
