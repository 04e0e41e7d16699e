package mellano.uams.auth;

/**
 * Result of an authentication.
 */
public interface UamsAuthenticationContext {

	public int getStatus();

	public long getUserStatus();

	public String getTicket();

	public Object getOutData();
}
