package mellano.uams.auth;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * Responsible for decoding ticket related information and performing related operations.
 * 
 */
public interface UamsTicketHelper extends UamsService
{
	boolean isTicket(Object caller, String ticketToBeVallidated)
		throws UamsSecurityException, UamsOperationException;

	boolean isValid(Object caller, String ticketToBeVallidated)
		throws UamsSecurityException, UamsOperationException;
	
	String getPrincipalName(Object caller, String ticket)
		throws UamsException;
	
	String wrap(Object caller, byte[] data)
		throws UamsException;
	
	byte[] unwrap(Object caller, String ticket)
		throws UamsException;
	
	/**
	 * Reset the idle timeout for this ticket
	 */
	void resetIdleTime(Object caller, String ticket)
		throws UamsSecurityException, UamsOperationException;

	/**
	 * Refresh (reset idle timeout) the specified ticket.
	 */
	void refresh(Object caller, String ticket)
		throws UamsSecurityException, UamsOperationException;
}
