package mellano.uamsx.acm.client.login.direct;

import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.DirectLoginService;

/**
 * Short direct login with user, password, selected user environment and application id.
 */
public interface DirectLoginServiceWraper extends DirectLoginService {

	public UamsLoginContext login(String user, String password, String selectedUserEnv,
		String applicationId);
}
