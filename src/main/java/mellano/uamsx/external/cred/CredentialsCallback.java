package mellano.uamsx.external.cred;

import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.sess.SessionValidationException;

/**
 * Interface to which this client authenticating/authorizing
 * extension must adhere. 
  */

public interface CredentialsCallback {
  
  /**
   * Validates User's a password against internal system password
   * 
   * @param token authenticated Token of user
   * @param userId userid. 
   * @param oldPassword current password
   * @param newPassword new password to be validated
   * @return <code>true</code> if password is valid.
   * @throws SessionValidationException if sessionToken exists but invalid in the system
   * @throws SecurityViolationException if method cannot authenticate the request
   * @throws ActivityNotSupportedException if method not supported by the Security Callback 
   * @throws OperationException any other exceptions or errors
   */

	public boolean validatePassword(String token, String userId, 
			char[] oldPassword, char[] newPassword)
		throws SessionValidationException, SecurityViolationException,
			ActivityNotSupportedException, OperationException;


	/**
	 * Changes password of user in external system.
	 * 
	 * @param token authenticated Token of user
	 * @param userId userid. 
	 * @param oldPassword passord to the external system
	 * @param newPassword new password to be set in the external system
	 * @throws SessionValidationException if sessionToken exists but invalid in the system
	 * @throws SecurityViolationException if old password was invalid
	 * @throws IllegalArgumentException if new pasword does not match external system policy
	 * @throws ActivityNotSupportedException if method not supported by the Security Callback 
	 * @throws OperationException any other exceptions or errors
	 */
	public void changePassword(String token, String userId, 
			char[] oldPassword, char[] newPassword) 
			throws SessionValidationException, SecurityViolationException, 
				IllegalArgumentException, ActivityNotSupportedException, OperationException ;

}
