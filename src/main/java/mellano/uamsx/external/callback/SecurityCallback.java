package mellano.uamsx.external.callback;

import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.authz.AuthorizationCallback;
import mellano.uamsx.external.cred.CredentialsCallback;
import mellano.uamsx.external.login.LoginCallback;
import mellano.uamsx.external.profile.UserProfileCallback;
import mellano.uamsx.external.sess.SessionCallback;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.Properties;

public interface SecurityCallback extends LoginCallback, AuthorizationCallback, CredentialsCallback,
    UserProfileCallback, SessionCallback {

	public static final long LOGIN_ACTIVITIES = 1;
	public static final long SESSION_ACTIVITIES = 1 << 1;
	public static final long AUTHORIZATION_ACTIVITIES = 1 << 2;
	public static final long USER_PROFILE_ACTIVITIES = 1 << 3;
	public static final long PASSWORD_CHANGE_ACTIVITIES = 1 << 4;
	
	public static final int LOGIN_MANDATORY = 0;
	public static final int LOGIN_OPTIONAL = 1;
	public static final int LOGIN_LAZY = 2;
	
	  /**
	   * Initialize callback once before being used by uamsx
	   * @param callbackName
	   * @param properties
	   * @throws OperationException
	   */
	  public void init( String callbackName, Properties properties ) throws OperationException;
	  
	  /**
	   * Terminate callback
	   * @throws OperationException
	   */
	  public void terminate() throws OperationException;
	  
	  /**
	   * Validate if the required callback activities (supported actions) are supported by the callback
	   * @param activities requested activities (bits mask)
	   * @return true if all the required activities are supported, false otherwise 
	   */
	  public boolean checkSupportedActivities(long activities);
	  
	  public boolean isTokenValid(String token) throws OperationException;

	  public Object getSessionObject(String token) throws SessionValidationException, OperationException;
	  
	  /**
	   * Bind a session using a native session object<br>
	   * UAMS computes a token for this session object and returns to caller
	   * @param callerToken UAMS session token issued to the caller
	   */
	  public String bind(String callerToken, 
			  			 String nativeToken) throws SessionValidationException, OperationException;   
	   
	  /**
	   * Getting username by token 
	   * @param token
	   * @return the username 
	   * @throws SessionValidationException
	   * @throws OperationException
	   */
	  public String getUserName(String token) throws SessionValidationException, OperationException;


}
