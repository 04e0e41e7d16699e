package mellano.uams.login;

import java.util.Hashtable;

/**
 * State of a login.
 */
public interface UamsLoginContext {

	public int getStatus();

	public long getUserStatus();

	public String getTicket();

	public Hashtable getProfile();

	public int getAuthLevel();
}
