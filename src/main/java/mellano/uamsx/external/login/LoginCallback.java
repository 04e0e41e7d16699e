package mellano.uamsx.external.login;

import mellano.uamsx.external.ActivityNotSupportedException;

/**
 * Client login callback is responsible for the actual credentials validation.
 * Login callback may interact with other systems to propagate context or to
 * get back additional data.
 */
public interface LoginCallback {

	/**
	 * The method returns <code>SecurityLoginResponse</code> object. The login context
	 * may contain updated session object and additional data as set by the authenticating
	 * code.
	 * <code>logInData</code> contains collection of the user provided data. 
	 * @param loginCtx
	 * @param logInData
	 * @return SecurityLoginResponse
	 * @throws ActivityNotSupportedException if method not supported by the Security Callback 
	 */
	SecurityLoginResponse login(SecurityLoginContext loginCtx,
		SecurityLoginInputData logInData) throws ActivityNotSupportedException;
	
	/**
	 * Try and logout the session associated with the <code>token</code>
	 * If the user cannot be logged out, the method should return <code>false</code>
	 * 
	 * @param token
	 * @return true if user has been logged out from external system, false otherwise.
	 * @throws ActivityNotSupportedException if method not supported by the Security Callback 
	 */
	boolean logout(String token) throws ActivityNotSupportedException;
	
}
