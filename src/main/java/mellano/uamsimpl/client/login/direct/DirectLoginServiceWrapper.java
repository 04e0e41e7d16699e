package mellano.uamsimpl.client.login.direct;

import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;

/**
 * Short direct login forms with user and password, from the local host.
 */
public interface DirectLoginServiceWrapper extends DirectLoginService {

	public UamsDirectLoginContext login(String user, String password);

	public UamsDirectLoginContext login(String user, String password, String applicationId);

	public UamsDirectLoginContext login(String user, String password, String applicationId,
		String environment);
}
