package mellano.uamsimpl.client.login.interactive;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;

/**
 * Asks the user of an interactive login for its data: the first input, the answer to a login
 * service response that needs more input, and shows the error texts. A null result means the
 * user dismissed the login.
 */
public interface InteractiveDataCollector extends UamsService {

	public UamsLoginInputData collectLoginData() throws UamsOperationException;

	public UamsLoginInputData collectLoginData(UamsLoginSPResponse loginSPResponse)
		throws UamsOperationException;

	public UamsLoginInputData collectLoginData(UamsLoginContext context)
		throws UamsOperationException;

	public void sendErrorMessage(String message) throws UamsOperationException;
}
