/*
 * Runs login steps and checks or ends the tickets they issue.
 */
package mellano.uams.login;

import mellano.uams.UamsService;

/**
 * Login service provider.
 */
public interface UamsLoginSP extends UamsService {

	/**
	 * The response holds the new context and, when more input is needed, the data to collect next.
	 */
	public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData inData);

	public boolean isValidTicket(String ticket);

	public boolean logout(String ticket);
}
