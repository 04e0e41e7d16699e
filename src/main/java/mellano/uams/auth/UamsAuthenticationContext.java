/*
 * Outcome that UamsAuthenticationService.authenticate returns; it has the same type as that
 * method's ctx argument.
 */
package mellano.uams.auth;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * Result of an authentication.
 */
public interface UamsAuthenticationContext extends Serializable, UamsSerializable {

	public int getStatus();

	public long getUserStatus();

	/**
	 * Holds the ticket the authentication issued, next to the int status and long user status
	 * codes.
	 */
	public String getTicket();

	public Object getOutData();
}
