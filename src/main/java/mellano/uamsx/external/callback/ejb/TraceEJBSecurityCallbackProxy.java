/*
 * Wraps each overridden operation of the superclass proxy in two DebugLog entries at info severity
 * under the login-service category. The "method entry" entry carries the arguments, and the
 * "method exit" entry carries the result, or an empty map for void methods. Between them, the
 * superclass implementation does the actual work. If the superclass throws, the exception
 * propagates before the exit entry is written, so an entry without a matching exit in the log
 * marks a failed call. No state is kept here beyond what the superclass holds.
 */
package mellano.uamsx.external.callback.ejb;

import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.authz.AuthorizationResult;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * This class is used when you want to trace (log) the uams. All the
 * methods log "method entry" before the delegation to the
 * EJBSecurityCallbackProxy, and log "method exit" after the delegation.
 * The methods can be overridden in order to choose different level, category
 * and information. 
 */
public class TraceEJBSecurityCallbackProxy extends EJBSecurityCallbackProxy { 



	/**
	 * Logs the token and ticket, delegates, then logs the string returned by the superclass.
	 */
	public String bind( String token, String ticket ) throws SessionValidationException, OperationException {
		Hashtable data = new Hashtable();
		// Hashtable.put throws NullPointerException for a null value, so null arguments are stored
		// as the text "null" rather than breaking the trace.
		data.put("token",token == null ? "null" : token);
		data.put("ticket",ticket == null ? "null" : ticket);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		// An exception thrown here skips the exit logging below and reaches the caller unchanged.
		String returnObject = super.bind( token, ticket );

		// A new table is used so the exit entry holds only the result and does not repeat the
		// entry arguments.
		data = new Hashtable();
		data.put("returnObject",returnObject == null ? "null" : returnObject);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}

	/**
	 * Only the token and user name are logged; the old and new credential arrays are passed to the
	 * superclass but never put in the log map.
	 */
	public void changePassword( String token, String username, char[] oldCred, char[] newCred) 
		throws SecurityViolationException, IllegalArgumentException, SessionValidationException, ActivityNotSupportedException, OperationException {
		Hashtable data = new Hashtable();
		data.put("token",token == null ? "null" : token);
		data.put("user",username == null ? "null" : username);

		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		super.changePassword (token, username, oldCred, newCred);

		// The method returns nothing, so the exit entry is logged with an empty map.
		data = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

	}

	public boolean checkSupportedActivities(long activities) {
		Hashtable data = new Hashtable();
		// The primitive is boxed because Hashtable holds objects; a primitive cannot be null, so
		// no "null" substitution is needed.
		data.put("activity",new Long(activities));
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		boolean returnObject = super.checkSupportedActivities(activities);

		data = new Hashtable();
		data.put("returnObject",new Boolean(returnObject));
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}

	/**
	 * Protected hook: through dynamic dispatch, any superclass code that calls createBean() runs
	 * this traced version. No arguments exist, so the entry map is empty.
	 */
	protected EJBSecurityCallback createBean() throws OperationException {
		Hashtable data = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		EJBSecurityCallback returnObject = super.createBean();

		data = new Hashtable();
		// The bean object itself is logged, so the log text depends on its toString().
		data.put("returnObject",returnObject == null ? "null" : returnObject);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}

	/**
	 * Logs the token, the resource and the whole context map under the key "accessContext", then
	 * logs the authorization result.
	 */
	public AuthorizationResult getAuthzDecision( String token, String resource, Map context ) 
		throws SessionValidationException, ActivityNotSupportedException, OperationException {
		Hashtable data = new Hashtable();
		data.put("token",token == null ? "null" : token);
		data.put("resource",resource == null ? "null" : resource);
		// A null context is logged as "null"; otherwise the map object is stored as is.
		data.put("accessContext",context == null ? "null" : context);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		AuthorizationResult returnObject = super.getAuthzDecision (token, resource, context);

		data = new Hashtable();
		data.put("returnObject",returnObject == null ? "null" : returnObject);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}

	/**
	 * Logs the token and whatever session object the superclass returns.
	 */
	public Object getSessionObject( String token) throws SessionValidationException, OperationException {
		Hashtable data = new Hashtable();
		data.put("token",token == null ? "null" : token);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		Object returnObject = super.getSessionObject(token);

		data = new Hashtable();
		data.put("returnObject",returnObject == null ? "null" : returnObject);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}

	/**
	 * Logs the token and the resolved user name.
	 */
	public String getUserName( String token ) throws SessionValidationException, OperationException {
		Hashtable data = new Hashtable();
		data.put("token",token == null ? "null" : token);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		String returnObject = super.getUserName (token);

		data = new Hashtable();
		data.put("returnObject",returnObject == null ? "null" : returnObject);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}

	/**
	 * Logs the token and the profile map returned by the superclass.
	 */
	public Map getUserProfile( String token ) throws SessionValidationException, ActivityNotSupportedException, OperationException {
		Hashtable data = new Hashtable();
		data.put("token",token == null ? "null" : token);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		Map returnObject = super.getUserProfile(token);

		data = new Hashtable();
		data.put("returnObject",returnObject == null ? "null" : returnObject);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}

	/**
	 * Logs the name and the whole Properties object, then delegates initialization; the exit entry
	 * is empty since nothing is returned.
	 */
	public void init( String name, Properties props ) throws OperationException {
		Hashtable data = new Hashtable();
		data.put("name",name == null ? "null" : name);
		data.put("props",props == null ? "null" : props);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		super.init(name,props);

		data = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

	}

	/**
	 * Protected hook called through dynamic dispatch; logs the properties in and the environment
	 * table produced by the superclass.
	 */
	protected Hashtable initEnvironment( Properties props ) throws OperationException {
		Hashtable data = new Hashtable();
		data.put("props",props == null ? "null" : props);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		Hashtable returnObject = super.initEnvironment(props);

		data = new Hashtable();
		data.put("returnObject",returnObject == null ? "null" : returnObject);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);
		
		return returnObject;
	}

	/**
	 * Logs the token and the validity flag, boxed as a Boolean for the table.
	 */
	public boolean isTokenValid( String token ) throws OperationException {
		Hashtable data = new Hashtable();
		data.put("token",token == null ? "null" : token);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		boolean returnObject = super.isTokenValid(token);

		data = new Hashtable();
		data.put("returnObject",new Boolean(returnObject));
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}

	/**
	 * Both input objects are logged whole under "loginCtx" and "data", so what appears depends on
	 * their toString(). The exit entry holds the response object.
	 */
	public SecurityLoginResponse login( SecurityLoginContext loginCtx, SecurityLoginInputData logInData) throws ActivityNotSupportedException {
		Hashtable data = new Hashtable();
		data.put("loginCtx",loginCtx == null ? "null" : loginCtx);
		data.put("data",logInData == null ? "null" : logInData);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		SecurityLoginResponse returnObject = super.login(loginCtx, logInData);

		data = new Hashtable();
		data.put("returnObject",returnObject == null ? "null" : returnObject);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}

	/**
	 * Logs the token and the boxed result of the logout attempt.
	 */
	public boolean logout( String token ) throws ActivityNotSupportedException {
		Hashtable data = new Hashtable();
		data.put("token",token == null ? "null" : token);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		boolean returnObject = super.logout(token);

		data = new Hashtable();
		data.put("returnObject",new Boolean(returnObject));
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}

	/**
	 * Logs the token, delegates the refresh, then writes an empty exit entry.
	 */
	public void refreshSession( String token ) throws SessionValidationException, ActivityNotSupportedException, OperationException {
		Hashtable data = new Hashtable();
		data.put("token",token == null ? "null" : token);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		super.refreshSession(token);

		data = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

	}

	/**
	 * Logs the bean being released before delegating; the exit entry is empty.
	 */
	protected void removeBean(EJBSecurityCallback bean) throws OperationException {
		Hashtable data = new Hashtable();
		data.put("bean",bean == null ? "null" : bean);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		super.removeBean(bean);

		data = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

	}

	/**
	 * Takes no arguments and returns nothing, so both entries are logged with empty maps.
	 */
	public void terminate() {
		Hashtable data = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		super.terminate();

		data = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

	}

	/**
	 * As with changePassword, the credential arrays are left out of the log. Only the token, user
	 * name and boxed result are recorded.
	 */
	public boolean validatePassword( String token, String username, char[] oldCred, char[] newCred) 
		throws SecurityViolationException, SessionValidationException, ActivityNotSupportedException, OperationException {
		Hashtable data = new Hashtable();
		data.put("token",token == null ? "null" : token);
		data.put("user",username == null ? "null" : username);
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",data);

		boolean returnObject = super.validatePassword (token, username, oldCred, newCred);

		data = new Hashtable();
		data.put("returnObject",new Boolean(returnObject));
		DebugLog.log(UamsLog.S_UAMS_INFO,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",data);

		return returnObject;
	}
}
