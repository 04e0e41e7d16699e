/*
 * Ticket helper that also keeps attributes on a ticket. Each call takes a driver parameter and the
 * ticket, and each declares UamsNotImplementedException besides its security and operation errors.
 */
package mellano.uams.ticket;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.auth.UamsTicketHelper;

/**
 * Ticket helper that keeps attributes with a ticket.
 */
public interface UamsTicketAttrHelper extends UamsTicketHelper {

	public String getInitTicket(Object driverParam, String ticket)
		throws UamsSecurityException, UamsOperationException, UamsNotImplementedException;

	/**
	 * Takes the attributes to set and the DNs of those to remove in one call, and returns a String
	 * ticket.
	 */
	public String setAttributes(Object driverParam, String ticket, UamsTicketAttribute[] attrs,
		String[] dnsToRemove) throws UamsSecurityException, UamsIllegalArgumentException,
		UamsOperationException, UamsNotImplementedException;

	/**
	 * Finds one attribute by its DN, the name that UamsTicketAttribute.getDN returns;
	 * getAttributes returns them all as an array.
	 */
	public UamsTicketAttribute getAttribute(Object driverParam, String ticket, String dn)
		throws UamsSecurityException, UamsOperationException, UamsNotImplementedException;

	public UamsTicketAttribute[] getAttributes(Object driverParam, String ticket)
		throws UamsSecurityException, UamsOperationException, UamsNotImplementedException;
}
