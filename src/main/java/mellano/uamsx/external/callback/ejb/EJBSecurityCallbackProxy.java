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

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Proxy for the security callback beans, delegating the method calls
 * to the EJB bean
 */
public class EJBSecurityCallbackProxy implements SecurityCallback, Serializable {
    /**
     * Serializble UID
     */
    private static final long serialVersionUID = 8714674595347026490L;
    
    /**
     * The backed URL of the appilcation server
     */
    public static final String PN_BACKEND_URL = "backend.url";
    /**
     * Intial Context Factory (String)
     */
    public static final String PN_INITIAL_CTX_FACTORY = "initial.ctx.factory";
    /**
     * JNDI Name of the remote Home interface(String)
     */
    public static final String PN_EJB_LOOKUP_NAME = "ejb.lookup.name";
    /**
     * Default JNDI name for the remote home interface
     */
    public static final String DEFAULT_EJB_LOOKUP_NAME = "mellano.uams.EJBCallback";
    
    /**
     * Contains configurtion properties
     */
    protected Hashtable m_environment = null;
    /**
     * Indication if the proxy has been initialized or not
     */
    protected boolean m_initiated = false;
    /**
     * The name of the component
     */
    protected String m_name = null;
    /**
     * The configuration properties
     */
    protected Properties m_props = null;
    /**
     * JNDI name of the remote home interface
     */
    protected String m_lookupName = null;
    /**
     * Return handle to bean for delegation calls
     */
    protected EJBSecurityCallback m_securityCallbackBean = null;
    
    /**
     * Initializes the security callback proxy
     * @param name The name of the property set
     * @param props The properties to be used by the new object
     * @throws OperationException Initialization failed
     * @see mellano.uamsx.external.callback.SecurityCallback#init(String,Properties)
     */
    @Override
    public void init(String name, Properties props) throws OperationException {
        // m_name and m_props are set before the environment is built, so they stay set even if
        // init fails below. createBean later sends these same values to the remote bean's init.
        m_name = name;
        // A null props throws NullPointerException here, outside the try, so it is not turned into
        // an OperationException.
        m_props = (Properties) props.clone();
        try {
            // A missing backend.url or initial.ctx.factory ends init here, and m_lookupName is
            // then left unset. The OperationException is rewrapped keeping only its message.
            m_environment = initEnvironment(m_props);
        } catch (Exception ex) {
            throw new OperationException(ex.getMessage());
        }
        // Falls back to DEFAULT_EJB_LOOKUP_NAME when ejb.lookup.name is absent. The caller's props
        // is read here, which holds the same entries as the clone taken above.
        m_lookupName = props.getProperty(PN_EJB_LOOKUP_NAME,
            DEFAULT_EJB_LOOKUP_NAME);
    }
    
    
    /**
     * Get the appication server URL from the properties
     * @param props Set of configuration properties
     * @throws OperationException Not configured
     * @return The URL
     */
    protected static String getURL(Properties props) throws OperationException {
        // Only an absent key fails. The method is static so subclasses that fix their own factory
        // can still reuse it in initEnvironment.
        String url = props.getProperty(PN_BACKEND_URL);
        if (url == null) {
            throw new OperationException(
                "URL not configured");
        }
        return url;
    }
    
    /**
     * Retrieves the intial context factory from the properties
     * @param props Set of configuration properties
     * @throws OperationException Not configured
     * @return The inital context
     */
    protected static String getInitialContext(Properties props)
        throws OperationException {
        String javaNamingFactoryInitial =
            props.getProperty(PN_INITIAL_CTX_FACTORY);
        if (javaNamingFactoryInitial == null) {
            throw new OperationException(
                "Initial Context factory not configured");
        }
        return javaNamingFactoryInitial;
    }
    
    /**
     * Initializes the intial properties from the given properties
     * @param props Set of configuration properties
     * @throws OperationException Not configured
     * @return The inital environment properties
     */
    protected Hashtable initEnvironment(Properties props)
        throws OperationException {
        // Subclasses override this to supply a fixed factory. The result is the environment for
        // every InitialContext built in createBean and removeBean.
        Hashtable env = new Hashtable(4);
        env.put(Context.PROVIDER_URL, getURL(props));
        env.put(Context.INITIAL_CONTEXT_FACTORY, getInitialContext(props));
        return env;
    }
    
    /**
     * Removes the remote bean and de-allocates resources
     */
    @Override
    public void terminate(){
        // Removal failures are swallowed so terminate never throws. The bean and m_environment are
        // cleared whether or not removal succeeded, so a call after a new init creates and inits a
        // new bean.
        try{
            if(m_securityCallbackBean!=null){
                removeBean(m_securityCallbackBean);
            }
        }catch(Exception ex){
            /*
             * Nothing to do
             */
        }
        m_securityCallbackBean = null;
        m_initiated = false;
        m_environment = null;
        
    }
    
    /**
     * Changes the password
     * @param token Unique identifier of the session
     * @param userName User name to which the password will correspond
     * @param oldPassword Old password
     * @param newPassword New password
     * @throws SecurityViolationException If password does not meet security criteria
     * @throws IllegalArgumentException If input is not valid
     * @throws SessionValidationException If session not valid
     * @throws ActivityNotSupportedException If activity not supported
     * @throws OperationException If failed to change password
     */
    @Override
    public void changePassword(String token, String userName,
                               char[] oldPassword, char[] newPassword)
        throws SecurityViolationException, IllegalArgumentException,
        SessionValidationException, ActivityNotSupportedException,
        OperationException {

        try {
            // The remote bean is created on first use and then reused for all later calls; every
            // business method repeats this check.
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            m_securityCallbackBean.changePassword(token, userName, oldPassword, newPassword);
        } catch (RemoteException e) {
            // Only RemoteException is converted, keeping just its message. Declared application
            // exceptions from the bean, and an OperationException from createBean, reach the
            // caller unchanged.
            throw new OperationException(e.getMessage());
        }
    }
    
    /**
     * Retrieves the user profile
     * @param token Unique identifier of the session
     * @throws SessionValidationException If session not valid
     * @throws ActivityNotSupportedException If activity not supported
     * @throws OperationException If failed to retrieve user profile
     * @return The user profile
     */
    @Override
    public Map getUserProfile(String token)
        throws SessionValidationException, ActivityNotSupportedException,
        OperationException {
        try {
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            return m_securityCallbackBean.getUserProfile(token);
        } catch (RemoteException e) {
            throw new OperationException(e.getMessage());
        }
    }
    
    /**
     * Checks if the given activity is supported
     * @param activityType The activity to check
     * @return true if the activitiy is supported, false if not
     */
    @Override
    public boolean checkSupportedActivities(long activityType){
        try {
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            return m_securityCallbackBean.checkSupportedActivities(
            	activityType);
        } catch (Exception e) {
        	// Any failure, including failing to create the bean, is swallowed here. In that case
        	// activityType 1 alone is reported as supported; for any other value the stack trace
        	// is printed and false is returned.
        	if(activityType == 1L){
        		return true;
        	}
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Checks if the given token for the session is valid
     * @param token Unique identifier of the session
     * @throws OperationException If failed to check if token is valid
     * @return true if valid, false if not
     */
    @Override
    public boolean isTokenValid(String token) throws OperationException {
        try {
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            return m_securityCallbackBean.isTokenValid(token);
        } catch (RemoteException e) {
            throw new OperationException(e.getMessage());
        }
    }
    
    /**
     * Login session
     * @param context Contains session related data
     * @param inputData Contains user specific data
     * @throws ActivityNotSupportedException Activity not supported
     * @return The login response
     */
    @Override
    public SecurityLoginResponse login(SecurityLoginContext context, 
                                       SecurityLoginInputData inputData ) 
        throws ActivityNotSupportedException {
        try {
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            return m_securityCallbackBean.login(context, inputData);
        } catch (OperationException ex) {
        	SecurityLoginContext loginContext = new SecurityLoginContext();
        	loginContext.setErrorMessage(ex.getMessage());
        	// context must be non-null even on failure, otherwise getNativeToken throws from
        	// inside this handler.
        	loginContext.setNativeToken(context.getNativeToken());
        	loginContext.setStatus(SecurityLoginContext.FAILURE);
        	loginContext.setUserProfile(context.getUserProfile());
        	return new SecurityLoginResponse(loginContext, ex);
        } catch (Exception ex) {
        	SecurityLoginContext loginContext = new SecurityLoginContext();
        	loginContext.setErrorMessage(ex.getMessage());
        	loginContext.setNativeToken(context.getNativeToken());
        	loginContext.setStatus(SecurityLoginContext.FAILURE);
        	loginContext.setUserProfile(context.getUserProfile());
        	return new SecurityLoginResponse(loginContext,new OperationException(
                ex.getMessage()));
        }
    }
    
    /**
     * Logout session
     * @param token Unique identifier of the session
     * @throws ActivityNotSupportedException If activity is not supported
     * @return true if session logged out, false if not
     */
    @Override
    public boolean logout(String token)
        throws ActivityNotSupportedException {
        try {
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            // Every failure, including not reaching the bean, returns false. That is the same
            // value that signals an already logged-out session.
            return m_securityCallbackBean.logout(token);
        } catch (Exception ex) {
            /*
             * A failed logout is reported as false.
             */
        }
        return false;
    }
    
    /**
     * Refreshes the session
     * @param token Unique identifier of the session
     * @throws SessionValidationException If session not valid
     * @throws ActivityNotSupportedException If activity not supported
     * @throws OperationException If failed to refresh the session
     */
    @Override
    public void refreshSession(String token) throws SessionValidationException,
            ActivityNotSupportedException, OperationException {
        try {
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            m_securityCallbackBean.refreshSession(token);
            // After a successful refresh, the remote bean and m_environment are kept for later
            // calls.
        } catch (RemoteException e) {
            throw new OperationException(e.getMessage());
        }
    }
    
    /**
     * Validates the given password
     * @param token Unique identifier of the session
     * @param userName User name to be authenticated
     * @param password Password string
     * @param encryptedPassword encrypted form of the old password.
     * @throws SecurityViolationException Password not valid
     * @throws SessionValidationException Session not valid failed to validate password
     * @throws ActivityNotSupportedException Activity not supported
     * @throws OperationException Failed to validate password
     * @return true if the password is valid, false if not
     */
    @Override
    public boolean validatePassword(String token, String userName,
                               char[] password,char[] encryptedPassword)
        throws SecurityViolationException, SessionValidationException,
               ActivityNotSupportedException,
               OperationException {
        try {
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            return m_securityCallbackBean.validatePassword(token, 
                                              userName, password, 
                                              encryptedPassword);
        } catch (RemoteException e) {
            throw new OperationException(e.getMessage());
        }
    }
    
    
    /**
     * Checks security permission request for a given resource based on a given InputData
     * @param token Unique identifier of the session
     * @param userName User name to be authenticated
     * @param map Map of parameters for the action
     * @throws SessionValidationException Session not valid
     * @throws ActivityNotSupportedException If activity not supported
     * @throws OperationException Unable to validate authorization
     * @return The authorization result
     */
    @Override
    public AuthorizationResult getAuthzDecision(String token, String userName, Map map)
        throws SessionValidationException, ActivityNotSupportedException,
               OperationException {
        try {
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            return m_securityCallbackBean.getAuthzDecision(token, 
                                              userName, map);
        } catch (RemoteException e) {
            throw new OperationException(e.getMessage());
        }
    }
    
    
    
    
    /**
     * Retrieves the user name
     * @param token Unique identifier of the session
     * @throws SessionValidationException If session not valid
     * @throws OperationException If unable to retrieve user name
     * @return The user name
     */
    @Override
    public String getUserName(String token)
        throws SessionValidationException,
               OperationException {
        try {
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            return m_securityCallbackBean.getUserName(token);
        } catch (RemoteException e) {
            throw new OperationException(e.getMessage());
        }
    }
    
    /**
     * Retrieves the session specific object for the given session
     * @param token Unique identifier of the session
     * @throws SessionValidationException If session not valid
     * @throws OperationException If unable to retrieve user name
     * @return The user object
     */
    @Override
    public Object getSessionObject(String token)
        throws SessionValidationException,
               OperationException {
        try {
            if(m_securityCallbackBean==null){
                 m_securityCallbackBean = createBean();
            }
            return m_securityCallbackBean.getSessionObject(token);
        } catch (RemoteException e) {
            throw new OperationException(e.getMessage());
        }
    }

    /**
     * Bind with the native session object
     * @param token Unique identifier of the session
     * @param attrName name of the attribute to bind to 
     * @throws SessionValidationException If session not valid
     * @throws OperationException If unable to bind
     * @return The bind result
     */
    @Override
    public String bind(String token,String attrName)
        throws SessionValidationException,
               OperationException {
    	try {
    		if(m_securityCallbackBean==null){
    			m_securityCallbackBean = createBean();
    		}
    		return m_securityCallbackBean.bind(token,attrName);
    	} catch (RemoteException e) {
    		throw new OperationException(e.getMessage());
    	}
    }
    
    
    /**
     * creates the remote bean
     * @throws OperationException If initialization failed
     * @return The new client bean
     */
    protected EJBSecurityCallback createBean() throws OperationException {
        Object obj = null;
        InitialContext ctx;
        try {
            // Each bean creation builds a new context from m_environment and does a fresh JNDI
            // lookup of m_lookupName.
            ctx = new InitialContext(m_environment);
        } catch (NamingException ex) {
            throw new OperationException(ex.getMessage());
        }
        try {
            obj = ctx.lookup(m_lookupName);
        } catch (NamingException ex) {
            throw new OperationException(ex.getMessage());
        } finally {
            try {
                ctx.close();
            } catch (NamingException ex) {
                /*
                 * Nothing to do
                 */
            }
        }
        // narrow is used rather than a plain cast because over RMI-IIOP the looked-up object may
        // be a stub that only narrow can convert to the home type.
        EJBSecurityCallbackHome home =
            (EJBSecurityCallbackHome) PortableRemoteObject.narrow(obj,
            EJBSecurityCallbackHome.class);
        EJBSecurityCallback bean;
        try {
            bean =
                    (EJBSecurityCallback) PortableRemoteObject.narrow(
                    home.create(), EJBSecurityCallback.class);
        } catch (RemoteException ex) {
            throw new OperationException(ex.getMessage());
        } catch (CreateException ex) {
            throw new OperationException(ex.getMessage());
        }
        // init is sent to the first bean created, and again to the first one after terminate. If it
        // fails, m_initiated stays false and the next createBean retries it on a new bean.
        if(!m_initiated){
            try{
                bean.init(m_name, m_props);
            }catch (RemoteException ex) {
                throw new OperationException(ex.getMessage());
            }
            m_initiated = true;
        }
        return bean;    
    }
    
    /**
     * Removes the given object
     * @param bean The bean to remove
     * @throws OperationException If remove failed
     */
    protected void removeBean(EJBSecurityCallback bean)
    throws OperationException {
    
        if(bean!=null){
            try {
                // The bean is removed before the context is touched; a removal failure throws and
                // skips the context step.
                bean.remove();
            } catch (RemoteException ex) {
                throw new OperationException(ex.getMessage());
            } catch (RemoveException ex) {
                throw new OperationException(ex.getMessage());
            }
        }
        InitialContext ctx = null;
        
        try {
            // A new context over m_environment is opened and then closed, since createBean keeps
            // no context to close.
            ctx = new InitialContext(m_environment);
        } catch (NamingException ex) {
                throw new OperationException(ex.getMessage());
        }
        if(ctx != null){
            try {
                ctx.close();
            } catch (NamingException ex) {
                throw new OperationException(ex.getMessage());
            }
        }
        
    }
}
