/*
 * Forwards each SecurityCallback call to a second callback whose class name comes from the
 * "delegated.callback.class" property, and creates that callback on demand. init reads the
 * properties and fails if the class name is missing. It then makes one trial instance and
 * initializes it. Every other method calls createDelegateCallbackInstance before forwarding. In
 * singleton mode the delegate is created once and reused; otherwise each call creates and
 * initializes a fresh instance with the saved name and properties and replaces the stored one. The
 * fields are set by init and read by every later call, so init must come first.
 */
package mellano.uamsimpl.external.callback;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.authz.AuthorizationResult;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.Map;
import java.util.Properties;

public class DelegationSecurityCallbackProxy implements SecurityCallback {

  public static final java.lang.String PN_DELEGATED_CALLBACK_CLASS_NAME = "delegated.callback.class";
  public static final java.lang.String PN_SUPPORTED_ACTIVITIES = "supported.activities";
  public static final java.lang.String PN_SINGLETONE_MODE = "singletone.mode";

  public static final boolean DEF_SINGLETONE_MODE = true;
  public static final long DEF_SUPPORTED_ACTIVITIES = 1L;

  protected java.lang.String PN_TRACE = "trace";
  protected boolean toTrace = false;
  
  protected java.lang.String m_customizedCallbackClassName = null;
  /**
   * Current delegate; null before the first successful creation and after terminate, and either
   * case makes the next forwarding call create one.
   */
  protected SecurityCallback m_customizedCallback = null;
  protected java.util.Properties m_props = null;
  /**
   * Bit mask of activities reported as supported when no delegate is available; 0 until init runs.
   */
  protected long m_activities = 0;
  /**
   * True keeps one delegate for all calls; false makes every call build a new one.
   */
  protected boolean m_singletoneMode;
  protected java.lang.String m_name = null;
  
  public void init(java.lang.String name, java.util.Properties props)
  	throws OperationException {

    m_props = props;
    m_name = name;
    
    // new Boolean(String) is true only for "true" in any letter case, so a missing property gives
    // false.
    toTrace = new Boolean(props.getProperty(PN_TRACE)).booleanValue();
    
    java.lang.String s = props.getProperty(PN_SUPPORTED_ACTIVITIES);
    if (s == null) {
	  m_activities = DEF_SUPPORTED_ACTIVITIES;
    } else {
	  // A non-numeric value throws NumberFormatException, which is not caught here and leaves
	  // init.
	  m_activities = Long.parseLong(s);
    }
    
    java.lang.String m = props.getProperty(PN_SINGLETONE_MODE);
    if (m == null) {
      m_singletoneMode = DEF_SINGLETONE_MODE;
    } else {
      // Parsed like the trace flag, but an absent property keeps the default of true instead of
      // false.
      m_singletoneMode = new Boolean(m).booleanValue();
    }
    
    // Checked before any instantiation, so a missing class name fails init with
    // OperationException.
    m_customizedCallbackClassName = props.getProperty(PN_DELEGATED_CALLBACK_CLASS_NAME, null);
    if (m_customizedCallbackClassName == null) {
      throw new OperationException("Not configured: " + PN_DELEGATED_CALLBACK_CLASS_NAME);
    }
    
    // Test configuration correctness
    try {
	    // The trial instance is loaded with Class.forName, which uses the loader of this class,
	    // while later creation uses the thread's context class loader. A class visible only to the
	    // context loader causes ClassNotFoundException here, which is at most logged and does not
	    // fail init, leaving the field null for lazy creation.
	    m_customizedCallback = 
		    (SecurityCallback)Class.forName(m_customizedCallbackClassName).newInstance();
	    m_customizedCallback.init(name, props);
    } catch (ClassNotFoundException ce) {
      if (toTrace) 
	      DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_LOGIN_SERVICE, m_customizedCallbackClassName + " class was not found during " + this.getClass().getName() + " init");
    } catch (Exception e) {
      throw new OperationException(e.getMessage());
    }
  }
  
  public java.lang.String bind(java.lang.String token, java.lang.String sessionName)
  	throws SessionValidationException,
  		OperationException {

    // Lazily creates the delegate or, outside singleton mode, replaces it; a failure propagates as
    // OperationException.
    createDelegateCallbackInstance();
    return m_customizedCallback.bind(token, sessionName);
  }

  public void changePassword(java.lang.String token, java.lang.String userName,
  	char[] oldPassword, char[] newPassword)
  	throws IllegalArgumentException, SessionValidationException,
  		SecurityViolationException, ActivityNotSupportedException, OperationException {
    createDelegateCallbackInstance();
    m_customizedCallback.changePassword(token, userName, oldPassword, newPassword);
  }

  /**
   * Never throws: if no delegate can be created, the answer comes from the configured mask
   * instead.
   */
  public boolean checkSupportedActivities(long activities) {
  	try {
      createDelegateCallbackInstance();
    } catch (OperationException ie) {
      if (toTrace) 
      	DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_LOGIN_SERVICE, "Failed to create delegated callback instance for " + m_name);
      // True only if every requested bit is in the mask. With the default mask 1, a request of 1
      // gives 1 & ~1 = 0, so true; a request of 3 gives 3 & ~1 = 2, so false.
      return (activities & ~m_activities) == 0 ? true : false;
    }
    if (m_customizedCallback != null) {
      return m_customizedCallback.checkSupportedActivities(activities);
    } else {
      return (activities & ~m_activities) == 0 ? true : false;
    }  
  }

  public AuthorizationResult getAuthzDecision(java.lang.String token,
  	java.lang.String actionName, java.util.Map resourceAttributes)
  	throws SessionValidationException, ActivityNotSupportedException, OperationException{

    createDelegateCallbackInstance();
    return m_customizedCallback.getAuthzDecision(token, actionName, resourceAttributes);
  }

  public Object getSessionObject(java.lang.String token)
  	throws SessionValidationException, OperationException {

    createDelegateCallbackInstance();
    return m_customizedCallback.getSessionObject(token);
  }

  public java.lang.String getUserName(java.lang.String token)
  	throws SessionValidationException, OperationException {
    createDelegateCallbackInstance();
    return m_customizedCallback.getUserName(token);
  }

  public java.util.Map getUserProfile(java.lang.String userName)
  	throws SessionValidationException, ActivityNotSupportedException, OperationException {
    createDelegateCallbackInstance();
    return m_customizedCallback.getUserProfile(userName);
  }

  public boolean isTokenValid(java.lang.String token) throws OperationException {
    createDelegateCallbackInstance();
    return m_customizedCallback.isTokenValid(token);
  }

  public SecurityLoginResponse login(SecurityLoginContext ctx, SecurityLoginInputData inputData)
  	throws ActivityNotSupportedException {

    try {
      createDelegateCallbackInstance();
    } catch (OperationException ioe) {
      // login cannot throw OperationException, so a creation failure sets the context status to 3
      // and is returned inside the response with the same message.
      ctx.setStatus(3);
      OperationException ie = new OperationException(ioe.getMessage());
      return new SecurityLoginResponse(ctx, ie);
    }
    return m_customizedCallback.login(ctx, inputData);
  }

  public boolean logout(java.lang.String token)
  	throws ActivityNotSupportedException {
    try {
      createDelegateCallbackInstance();
    } catch (OperationException ioe) {
      // logout likewise reports a creation failure as false instead of throwing.
      return false;
    }
    return m_customizedCallback.logout(token);
  }

  public void refreshSession(java.lang.String token)
  	throws SessionValidationException, ActivityNotSupportedException, OperationException {
    createDelegateCallbackInstance();
    m_customizedCallback.refreshSession(token);
  }

  public void terminate() throws OperationException {
    // Creates a delegate if none is held, only so that it can be terminated. Clearing the field
    // afterwards means any later call builds a new one.
    createDelegateCallbackInstance();
    m_customizedCallback.terminate();
    m_customizedCallback = null;
  }

  public boolean validatePassword(java.lang.String token, java.lang.String userName,
  	char[] oldPassword, char[] newPassword)
  	throws SessionValidationException, SecurityViolationException,
  		ActivityNotSupportedException, OperationException {
    createDelegateCallbackInstance();
    return m_customizedCallback.validatePassword(token, userName, oldPassword, newPassword);
  }
  
  /**
   * The new instance is stored only after its init succeeds, so a failing init leaves the previous
   * delegate in place.
   */
  protected void createDelegateCallbackInstance() throws OperationException {
    if (m_customizedCallback == null || !m_singletoneMode) {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      try {
	 	SecurityCallback cb = 
		(SecurityCallback)cl.loadClass(m_customizedCallbackClassName).newInstance();
		cb.init(m_name, m_props);
		m_customizedCallback = cb;
	 	if (toTrace) 
	 	    DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_LOGIN_SERVICE, m_customizedCallbackClassName + " class instance was created by " + cl);
	  } catch (ClassNotFoundException e) {
	      // For a missing class, the exception is built with the class name and the loader's
	      // description as arguments. Only its message is passed on, without the cause, and
	      // nothing is logged on this path.
	      UamsOperationException ie = new UamsOperationException(1800001, 
           	new String [] {m_customizedCallbackClassName, cl.toString()}, e);
  		  throw new OperationException(ie.getMessage());
      } catch (Exception e) {
	 	// Any other failure (instantiation, cast, or the delegate's init) is logged as an error
	 	// whatever the trace flag, then rethrown the same way.
	 	UamsOperationException ie = new UamsOperationException(1800002, 
           	new String [] {m_customizedCallbackClassName}, e);
	    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ie);
  		throw new OperationException(ie.getMessage());
	  }     
    }
  }
}
