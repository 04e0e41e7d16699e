package mellano.uamsimpl.server.sum.storage.ticket;

import mellano.uams.UamsException;
import mellano.uams.auth.UamsTicketHelper;

/**
 * Ticket helper of the SUM tickets: the credential, environment and role that a ticket carries.
 */
public interface SumTicketHelper extends UamsTicketHelper {

	public String getCredentialString(Object context, String ticketId) throws UamsException;

	public String getEnvironment(Object context, String ticketId) throws UamsException;

	public String getRole(Object context, String ticketId) throws UamsException;

	public String getVersion(Object context, String ticketId) throws UamsException;
}
