package mellano.uamsimpl.server.sum.authentication.sec21;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uamsimpl.server.authentication.templates.AuthSchemeImpl;
import mellano.uamsimpl.server.sum.storage.SumCredential;
import mellano.uamsimpl.server.sum.storage.sec21.SumManagerImpl;
import mellano.uamsimpl.server.sum.storage.ticket.SumTicketHelperImpl;
import mellano.uamsimpl.server.sum.storage.ticket.SumTicketInfo;

import java.util.Hashtable;

/**
 * The <code>SumAuthImpl</code> class provides different implementation
 * support for the authentication classes in the SUM system.
 * 
 */

public class SumAuthImpl extends AuthSchemeImpl {
	public final static String PN_TICKET_EXPIRATION = "authentication.ticket.expiration";
	/**
	 * In seconds: 24 * 60 * 60 = 86400, one day.
	 */
	protected static int DEFAULT_TICKET_EXPIRATION = 24 * 60 * 60;
	protected long ticketExpiration;

	// sum.ticket.include.cred flag
	public final static String PN_SUM_TICKET_INCLUDE_CRED = "sum.ticket.include.cred";

	/**
	 * Entry key for the environment code in a ticket information
	 * <code>Hashtable</code>.
	 */
	public static final String ENVIRONMENT_INFO_ENTRY_KEY = "environment";

	public static final String ROLE_INFO_ENTRY_KEY = "role";

	public SumAuthImpl() throws UamsException {
		super();

		// Get time limit in seconds, and convert to milliseconds
		this.ticketExpiration = UamsSystem.getPropertyInt(PN_TICKET_EXPIRATION, DEFAULT_TICKET_EXPIRATION);
		// Zero means tickets do not expire and is kept as 0. Any other value is seconds turned
		// into milliseconds, e.g. the default 86400 becomes 86400000.
		if (this.ticketExpiration != 0) {
			this.ticketExpiration *= 1000;
		}

		// Set the helper methods
		m_helper = SumTicketHelperImpl.getInstance();

		// Define the storage objects
		m_manager = new SumManagerImpl();
		// Reads and writes go through the same SumManagerImpl instance.
		m_writeManager = m_manager;
	}

	/*****************************************************************************************************************************************************
	 * Create a new “authentication context” - a class that stores an
	 * authentication result until the <code>AuthenticationManager</code> can
	 * pick it up and dispose off it, typically in the same thread. A new context
	 * instance is created on every successful or failed authentication.
	 * Overrides the superclass method.
	 * 
	 * @return New UamsAuthenticationContext object.
	 ****************************************************************************************************************************************************/
	protected UamsAuthenticationContext getAuthenticationContext() {
		// A new object on every call, so no state is carried from one authentication to the next
		// through the context.
		return new SumAuthContextImpl();
	}

	/*****************************************************************************************************************************************************
	 * Creates user ticket containing user credentials and session data.
	 * Overrides the superclass method.
	 * 
	 * @param context
	 *            The authentication context.
	 * @param userName
	 *            The user name for which the ticket is created
	 * @param issueTime
	 *            The time when the ticket was issued last
	 * @param lastUsed
	 *            The last time the ticket was used for verification
	 * @param ticketData
	 *            Interface specific data for the ticket
	 * 
	 * @return New ticket string.
	 ****************************************************************************************************************************************************/
	protected String getTicketString(UamsAuthenticationContext context, String userName, UamsCredential credential,
			String domain, long issueTime, long lastUsed, Object ticketData) {

		try {

			// Get the calculated credential string
			String credString = null;
			// The credential goes into the ticket only when sum.ticket.include.cred is true;
			// otherwise credString stays null.
			if (UamsSystem.getPropertyBoolean(PN_SUM_TICKET_INCLUDE_CRED, false)) {
				if (credential instanceof UamsPasswordCredential) {
					credString = ((UamsPasswordCredential) credential).getPassword();
				} else {
					// Any credential that is not a password credential is cast to SumCredential.
					// Another type throws ClassCastException, which the catch below turns into a
					// null ticket.
					credString = ((SumCredential) credential).getCredentialString();
				}
			}

			// get the environment code from the ticketData
			String envCode = null;
			// Only a Hashtable can supply an environment code. Any other ticketData, including
			// null, leaves envCode null.
			if (ticketData instanceof Hashtable)
				envCode = (String) (((Hashtable) ticketData).get(ENVIRONMENT_INFO_ENTRY_KEY));

			// An expiry of 0 marks a ticket that does not expire. Otherwise it is an absolute
			// time, e.g. now + 86400000 ms with the default of one day.
			SumTicketInfo ti = new SumTicketInfo(userName, this.ticketExpiration == 0 ? 0 : System.currentTimeMillis()
					+ this.ticketExpiration, credString, envCode, null);

			return m_helper.wrap(m_secret, ti.toByteArray());

		} catch (Exception ex) {
			// Any failure, including one inside wrap, gives a null ticket rather than an
			// exception.
			return null;
		}
	}

	/*****************************************************************************************************************************************************
	 * Sets authentication context variables. Overrides the superclass method.
	 * 
	 * @param st
	 *            Status of the authentication attempt.
	 * @param ustat
	 *            User status.
	 * @param ticket
	 *            User ticket for future operations.
	 * @param data
	 *            Interface specific data for the ticket.
	 ****************************************************************************************************************************************************/
	protected void setAuthenticationContext(UamsAuthenticationContext context, int st, long ustat, String ticket,
			Object data) {
		// The cast holds for contexts made by getAuthenticationContext; any other implementation
		// throws ClassCastException.
		SumAuthContextImpl ctx = (SumAuthContextImpl) context;
		ctx.m_status = st;
		ctx.m_userStatus = ustat;
		ctx.m_ticket = ticket;
		ctx.m_data = data;
	}

	/*****************************************************************************************************************************************************
	 * Extracts and returns a <code>UamsProperties</code> object, if any, from a
	 * <code>UamsUser</code> object. Overrides the superclass method.
	 * 
	 * @param user
	 *            The user object from which properties are extracted.
	 * 
	 * @return The user object's properties, if any, or null if none found.
	 ****************************************************************************************************************************************************/
	protected UamsProperties getProfileProperties(UamsUser user) {
		// Throws NullPointerException when user is null.
		return user.getProperties();
	}
}
