/*
 * Checked UAMS exception type whose constructors only forward their arguments to UamsException.
 */
package mellano.uamsimpl.server.login.step.sum.auth;

import mellano.uams.UamsException;

public class BadUserIdException extends UamsException {
	public BadUserIdException() {
		super();
	}

	public BadUserIdException(String message) {
		super(message);
	}

	public BadUserIdException(int messageId, String[] params) {
		super(messageId, params);
	}
}
