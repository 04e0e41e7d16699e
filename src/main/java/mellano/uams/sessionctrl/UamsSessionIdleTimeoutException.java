/*
 * Verification failure for a session that has passed its idle limit, built with or without a
 * message.
 */
package mellano.uams.sessionctrl;

import mellano.uams.UamsVerificationException;

/**
 * Session idle timeout exception.
 *
 */
public class UamsSessionIdleTimeoutException extends UamsVerificationException {
	
	public UamsSessionIdleTimeoutException() {
		super();
	}
	
	public UamsSessionIdleTimeoutException( String msg ) {
		super( msg );
	}
}
