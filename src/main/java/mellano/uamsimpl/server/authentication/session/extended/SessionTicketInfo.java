package mellano.uamsimpl.server.authentication.session.extended;

/**
 * The information a session ticket carries, built by a {@link SessionTicketInfoGenerator}.
 */
public interface SessionTicketInfo {

	/**
	 * @return the ticket name
	 */
	public String getName();

	/**
	 * @return the ticket data that the ticket helper wraps into the ticket
	 */
	public byte[] toByteArray();
}
