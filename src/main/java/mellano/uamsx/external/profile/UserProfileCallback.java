/*
 * Declares a callback that returns the user profile for a session ID, or rejects the session or
 * request through checked exceptions.
 */
package mellano.uamsx.external.profile;

import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.Map;

/**
 * an interface for getting user profile
 *
 */
public interface UserProfileCallback
{
	/**
	 * The Map is raw, so this interface fixes neither key nor value types.
	 */
	Map getUserProfile(String sessionID)
			throws SessionValidationException,
				   ActivityNotSupportedException,
				   OperationException;
}
