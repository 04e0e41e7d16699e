package mellano.uamsx.external.callback;

import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;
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

public abstract class SecurityCallbackBase implements SecurityCallback
{
	  
	  protected String m_name = null;
	  protected Properties m_props = null;
	  protected long m_activities = LOGIN_ACTIVITIES;

	
	  /**
	   * Initialize callback with its name and properties
	   * @param callbackName
	   * @param properties
	   * @throws OperationException
	   */
	  public void init( String callbackName, Properties properties ) throws OperationException
	  { 
		  m_name = callbackName;
		  m_props = properties;
		  String strActivities = properties.getProperty("callback.activities");
		  if(strActivities != null){
			  try {
				m_activities = Long.parseLong(strActivities);
			  } catch (NumberFormatException e) {
				 // do nothing, leave the default activity value.
			  }
		  }
	  }

	  public void terminate() throws OperationException
	  { }
	  
	  public boolean checkSupportedActivities(long activities){
		  return (activities & ~m_activities) == 0;
	  }

	  public boolean isTokenValid(String token) throws OperationException {
		  return true;
	  }

	  public String bind(String token, String nativeToken) 
		  throws SessionValidationException, OperationException
	  {
		  return null;
	  }


	  
	  public SecurityLoginResponse login(SecurityLoginContext slc, SecurityLoginInputData sli)
	  		throws ActivityNotSupportedException
      {
		  String ticket = sli.getTicket();
		  if (ticket == null || validateTicket(ticket)) {
			  if(ticket != null) {
				  return slaveLogin(slc, sli);
			  }
			  else {
				  return masterLogin(slc, sli);
			  }
		  }
		  else {
			  SecurityLoginContext  newCtx = new SecurityLoginContext();
			  newCtx.setStatus(SecurityLoginContext.REJECTED);
			  return new SecurityLoginResponse(newCtx, new OperationException("The shared ticket is not valid"));
		  }
	  		
	  }
	  
	  /**
	   * Derived callbacks must implement. The method decides how the native token is 
	   * created. This could range from obtaining a token from a server interface or 
	   * using the supplied login data to create some native session information
	   * @param slc
	   * @param sli
	   * @return the native token
	   */
	  protected abstract String createNativeToken(SecurityLoginContext slc, 
	          									  SecurityLoginInputData sli) 
	  	throws SecurityViolationException, OperationException;
	  
	  /**
	   * This method performs the uamsx side view of login. 
	   * It is mainly responsible to create a user profile
	   * @param slc
	   * @param sli
	   * @return the login response
	   */
	  protected SecurityLoginResponse slaveLogin(SecurityLoginContext slc, SecurityLoginInputData sli){
		  SecurityLoginResponse slr = null;
		  if(slc == null){
			  slc = new SecurityLoginContext();
		  }
		  try {
			 slc.setStatus(SecurityLoginContext.COMPLETE);
			 String nativeToken = createNativeToken(slc, sli);
			 slc.setNativeToken(nativeToken);
			 Map userProfile = getNativeUserProfile(slc, sli);
			 if(userProfile != null){
				 slc.setUserProfile(userProfile);
			 }
			 slr = new SecurityLoginResponse(slc);
		} catch (SecurityViolationException e) {
			slc.setStatus(SecurityLoginContext.REJECTED);
			slc.setErrorMessage(e.getMessage());
			slr = new SecurityLoginResponse(slc, e);
		} catch (OperationException e){
			slc.setStatus(SecurityLoginContext.FAILURE);
			slc.setErrorMessage(e.getMessage());
			slr = new SecurityLoginResponse(slc, e);
		} 
		 
		 return slr;
	  }
	  
	  /**
	   * This method performs the native security login
	   * @param slc
	   * @param sli
	   * @return the login response
	   */
	  protected SecurityLoginResponse masterLogin(SecurityLoginContext slc, SecurityLoginInputData sli){
			 SecurityLoginResponse slr = null;
			  if(slc == null){
				  slc = new SecurityLoginContext();
			  }
			  try {
				String nativeToken =authenticate(slc, sli.getUsername(), sli.getPassword(), sli.getProperties());
				slc.setStatus(SecurityLoginContext.COMPLETE);
				Map up = getNativeUserProfile(slc, sli);
				if(up != null){
					if(slc.getUserProfile() != null) {
						slc.getUserProfile().putAll(up);
					}
					else {	slc.setUserProfile(up);	}
				}
				if(nativeToken == null){
					nativeToken = sli.getTicket();
				}
				slc.setNativeToken(nativeToken);
				slr = new SecurityLoginResponse(slc);
			} catch (SecurityViolationException e) {
				slc.setStatus(SecurityLoginContext.REJECTED);
				slc.setErrorMessage(e.getMessage());
				slr = new SecurityLoginResponse(slc, e);
			} catch (OperationException e){
				slc.setStatus(SecurityLoginContext.FAILURE);
				slc.setErrorMessage(e.getMessage());
				slr = new SecurityLoginResponse(slc, e);
			} 
			return slr;			  
	  }
	  
	  /**
	   * Construct a native user profile. Returns null by default.
	   * @param slc
	   * @param sli
	   * @return the native user profile, or null
	   */
	  protected Map getNativeUserProfile(SecurityLoginContext slc, SecurityLoginInputData sli){
		  return null;
	  }
	
	  /**
	   * Construct a native user profile. Returns null by default.
	   * @param slc
	   * @param sli
	   * @return the native user profile, or null
	   */
	  public Map getPublicNativeUserProfile(SecurityLoginContext slc, SecurityLoginInputData sli){
		  return null;
	  }
	  
	  /**
	   * If the callback implementation needs a native login (to external system). This would
	   * be the place to validate the username/password against the native system and return
	   * the native token that can later be bound to the uamsx session associated with the user.
	   * @param slc
	   * @param username
	   * @param password
	   * @param parameters
	   * @return the native token
	   * @throws SecurityViolationException
	   * @throws OperationException
	   */
	  protected abstract String authenticate(SecurityLoginContext slc, 
			  								 String username, 
			  								 char[] password, 
			  								 Map parameters)
	   		throws SecurityViolationException, OperationException;
	  
	  protected boolean validateTicket(String ticket) {
		  try {
			  UamsTicketHelper helper = (UamsTicketHelper)UamsSystem.getService(null, "UamsTicketHelper");
			  return helper.isValid(null,  ticket);
		  }
		  catch (Exception e) {}
		  return false;
	  }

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
	  
	  public String getUserName(String token) throws SessionValidationException, OperationException {
		  return null;
	  }


}
