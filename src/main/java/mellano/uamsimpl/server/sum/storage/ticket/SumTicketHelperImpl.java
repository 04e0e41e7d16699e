package mellano.uamsimpl.server.sum.storage.ticket;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uamsimpl.server.authentication.templates.TicketHelperBase;
import mellano.uamsimpl.server.authentication.templates.TicketInfoBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Ticket helper for ticket type "S". Only one instance is meant to exist; it is kept in the static
 * field and handed out by getInstance().
 */
public class SumTicketHelperImpl extends TicketHelperBase implements SumTicketHelper {

	private static volatile SumTicketHelperImpl helper = null;

	/**
	 * Constructor
	 */
	public SumTicketHelperImpl() throws UamsException {

		// A second construction is refused, so the static field keeps pointing to the first
		// instance ever built.
		synchronized (SumTicketHelperImpl.class) {
			if (helper != null) {
				throw new UamsOperationException(
					"There is already instance of SumTicketHelperImpl class. Use getInstance() method instead.");
			}
			m_ticketTypeId = "S";
			helper = this;
		}
	}

	/**
	 * @return - a singleton instance of ticket helper
	 */
	public static SumTicketHelperImpl getInstance() {
		// The first check skips locking once an instance exists. The second check, under the class
		// lock, lets a thread that lost the race reuse the instance another thread just built.
		if (helper == null) {
			synchronized (SumTicketHelperImpl.class) {
				if (helper == null) {
					try {
						helper = new SumTicketHelperImpl();
					} catch (UamsException e) {
						// we are not expecting it
					}
				}
			}
		}
		return helper;
	}

	/**
	 * Creates a ticket info based on a byte array.
	 * 
	 * @param data -
	 *            a byte array representing a ticket info
	 */
	protected TicketInfoBase createTicketInfo(byte[] data) {
		TicketInfoBase ti;
		try {
			// Returns null when the bytes cannot be parsed, so callers must expect null as well as
			// a ticket.
			ti = (new SumTicketInfo())
				.init(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
		return ti;
	}

	/**
	 * Retrieves a ticket info of SUM ticket type.
	 * 
	 * @param ticketId -
	 *            a ticket id
	 * @return - a ticket info object
	 */
	public TicketInfoBase getTicketInfo(Object context, String ticketId) {
		return super.getTicketInfo(context, ticketId);
	}
	/**
	 * Retrieves a ticket info of SUM ticket type.
	 * 
	 * @param ticketId -
	 *            a ticket id
	 * @return - a ticket info object
	 */
	public SumTicketInfo getSumTicketInfo(Object context, String ticketId) {
		// The cast holds for infos built by createTicketInfo above; any other TicketInfoBase
		// subtype stored under this id throws ClassCastException.
		return (SumTicketInfo)super.getTicketInfo(context, ticketId);
	}

	/**
	 * Retrieves a credential string associated with a ticket.
	 * 
	 * @param ticketId -
	 *            a ticket to get credential string for
	 * @return - a credential string
	 */
	public String getCredentialString(Object context, String ticketId) throws UamsException {
		return getSumTicketInfo(context, ticketId).getCredentialString();
	}

	/**
	 * Retrieves a SUM credential version associated with a ticket.
	 * 
	 * @param ticketId -
	 *            a ticket to get credential version for
	 * @return - a SUM version string
	 */
	public String getVersion(Object context, String ticketId) throws UamsException {
		return getSumTicketInfo(context, ticketId).getVersion();
	}

	/**
	 * Retrieves an environment name associated with a ticket.
	 * 
	 * @param ticketId -
	 *            a ticket to get environment for
	 * @return - an environment name string
	 */
	public String getEnvironment(Object context, String ticketId)
		throws UamsException {
		return getSumTicketInfo(context, ticketId).getEnvironment();
	}

	/**
	 * Retrieves a role name associated with a ticket.
	 * 
	 * @param ticketId -
	 *            a ticket to get role for
	 * @return - a role name string
	 */
	public String getRole(Object context, String ticketId) throws UamsException {
		return getSumTicketInfo(context, ticketId).getRole();
	}

	/**
	 * Updates a ticket timeout.
	 * 
	 * @param ticketId -
	 *            a ticket to refresh
	 */
	public void refresh(Object context, String ticketId) throws UamsSecurityException, UamsOperationException {
			// Only the idle timer is reset; the ticket's credential, environment and role stay
			// unchanged.
			resetIdleTime(context, ticketId);
	}

}
