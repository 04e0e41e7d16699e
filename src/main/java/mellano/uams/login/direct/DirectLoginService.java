/*
 * Logs a user in with one call, from a name and a credential along with locale, connection id,
 * client and server hosts and an environment table. The ticket of the returned context is what
 * isValidTicket checks and logout ends.
 */
package mellano.uams.login.direct;

import java.util.Hashtable;

import mellano.uams.UamsCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;

/**
 * Login in one call, with user and credential.
 */
public interface DirectLoginService extends UamsService {

	public UamsDirectLoginContext login(UamsLoginContext oldContext, String user,
		UamsCredential credential, String localeName, long connectionId, String clientHost,
		String serverHost, Hashtable environment);

	public boolean isValidTicket(String ticket);

	/**
	 * Returns a boolean, so a caller learns whether the ticket was ended.
	 */
	public boolean logout(String ticket);
}
