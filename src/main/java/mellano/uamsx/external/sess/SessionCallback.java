/*
 * Declares a callback that refreshes a session given its ID, signalling invalid sessions,
 * unsupported activities or failures through checked exceptions.
 */
package mellano.uamsx.external.sess;

import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;

/**
 * an interface for validating session
 *
 */
public interface SessionCallback
{
	void refreshSession(String sessionID)
			throws SessionValidationException,
				   ActivityNotSupportedException,
				   OperationException;
}
