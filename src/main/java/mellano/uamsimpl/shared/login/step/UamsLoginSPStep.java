package mellano.uamsimpl.shared.login.step;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;

import java.util.Map;

/**
 * One phase of a step-chain login. The login service provider runs the login steps in order,
 * then commits all of them, or rolls back from the step that stopped to the first one.
 */
public interface UamsLoginSPStep extends UamsService
{
	/**
	 * Runs this step; the status of the returned context says whether the chain goes on (1),
	 * waits for the client (2), fails (3) or rejects the login (4).
	 */
	public UamsLoginSPResponse login(StepLoginContext stepLoginCtx, UamsLoginInputData inputData);

	/**
	 * Ends what this step holds for the ticket; false stops the later logout steps.
	 */
	public boolean logout(String ticket, Map stateData);

	public boolean commit(StepLoginContext stepLoginCtx) throws UamsException;

	public boolean rollback(StepLoginContext stepLoginCtx) throws UamsException;
}
