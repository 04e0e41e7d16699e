package mellano.uams.login.interactive;

import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;

/**
 * Login that asks its user for the data.
 */
public interface InteractiveLoginService extends UamsService {

	public UamsLoginContext login();

	public boolean logout(String ticket);
}
