package mellano.uams.sessionctrl;

import mellano.uams.UamsVerificationException;

/**
 * Session has been expired exception.
 *
 */
public class UamsSessionExpiredException extends UamsVerificationException {
	
	/**
	 * Empty default cunstructor.
	 */
	public UamsSessionExpiredException() {
		// As a UamsVerificationException subtype, handlers of that type also catch session expiry.
		super();
	}

	/**
	 * Cunstructor with description of the exception.
	 */
	public UamsSessionExpiredException(String msg) {
		super(msg);
	}

}
