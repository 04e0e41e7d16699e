/*
 * Skeleton SecurityCallback for callbacks that only judge tokens: a subclass must supply
 * isTokenValid, while the other methods do nothing, return null or true, or throw
 * ActivityNotSupportedException. Unlike SecurityCallbackBase, init here ignores its name and
 * properties, so no "callback.activities" setting is read.
 */
package mellano.uamsx.external.callback;

import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.authz.AuthorizationResult;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.Map;
import java.util.Properties;

public abstract class TokenAuthSecurityCallbackBase implements SecurityCallback
{
	  /**
	   * Bit mask of activity flags checked by checkSupportedActivities; since init never changes
	   * it, a subclass must assign it to claim more than LOGIN_ACTIVITIES.
	   */
	  protected long m_activities = LOGIN_ACTIVITIES;
	
	  /**
	   * Initialize callback; does nothing by default
	   * @param callbackName
	   * @param properties
	   * @throws OperationException
	   */
	  public void init( String callbackName, Properties properties ) throws OperationException
	  { }

	  public void terminate() throws OperationException
	  { }
	  
	  /**
	   * True only when every requested bit is in m_activities; with the default mask 1, a request
	   * of 3 (login and session) gives 3 & ~1 = 2, so false, and a request of 0 gives true.
	   */
	  public boolean checkSupportedActivities(long activities){
		  return (activities & ~m_activities) == 0;
	  }

	  /**
	   * The only abstract method; each subclass decides how a token is accepted, with no base
	   * default.
	   */
	  public abstract boolean isTokenValid(String token) throws OperationException;
	  
	  /**
	   * No session object is kept here, so callers get null for any token.
	   */
	  public Object getSessionObject(String token) throws SessionValidationException, OperationException {
		  return null;
	  }

	  /**
	   * No binding is made; callers get null instead of a new token.
	   */
	  public String bind(String token, String nativeToken) 
		  throws SessionValidationException, OperationException
	  {
		  return null;
	  }

	  public String getUserName(String token) throws SessionValidationException, OperationException {
		  return null;
	  }
	  
	  /**
	   * Login is refused outright, so a subclass that wants logins must override this.
	   */
	  public SecurityLoginResponse login(SecurityLoginContext slc, SecurityLoginInputData sli)
	  		throws ActivityNotSupportedException
	  {
		  throw new ActivityNotSupportedException(getClass()+".login is not supported");
	  }

	  /**
	   * Reports success without ending any session.
	   */
	  public boolean logout(String sessionToken) 
	  	throws ActivityNotSupportedException
	  {
		  return true;
	  }
	  
	  public AuthorizationResult getAuthzDecision( String sessionToken,
	  		  								   String action,
			  								   Map resources )
	  	throws SessionValidationException,
	  			ActivityNotSupportedException,
	  			OperationException
	  {
		  throw new ActivityNotSupportedException(getClass()+".getAuthzDecision is not supported");
	  }
	
	  public boolean validatePassword(String sessionToken,
			  						  String user,
			  						  char[] oldPassword,
			  						  char[] password) 
		throws SessionValidationException,
		SecurityViolationException, 
		ActivityNotSupportedException,
		OperationException
	   {
		  throw new ActivityNotSupportedException(getClass()+".validatePassword is not supported");
	   }
	
	  public void changePassword(String sessionToken,
			  				   String user,
			  				   char[] oldPassword,
			  				   char[] newPassword)
	   throws SessionValidationException,
	   			SecurityViolationException,
	   			IllegalArgumentException,
	   			ActivityNotSupportedException,
	   			OperationException
	  {
		  throw new ActivityNotSupportedException(getClass()+".changePassword is not supported");
	  }

	  public Map getUserProfile(String sessionToken)
	   	throws SessionValidationException,
	   			ActivityNotSupportedException,
	   			OperationException
	   	{
		  	throw new ActivityNotSupportedException(getClass()+".getUserProfile is not supported");
	   	}

	  public void refreshSession(String sessionToken)
	   	throws SessionValidationException,
	   		ActivityNotSupportedException,
	   		OperationException
	   		{
		  		throw new ActivityNotSupportedException(getClass()+".refreshSession is not supported");		  			  
	   		}

}
