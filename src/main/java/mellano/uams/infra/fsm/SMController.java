package mellano.uams.infra.fsm;

import java.io.Serializable;

/**
 * This controller can trigger state changes in the state machine instance that
 * created it. A controller instance is initiated per state machine instance.
 * The controller does not know that it controls so it does not require to know
 * the State Machine base type/class. The states however must be known to the controller.
 */

public interface SMController<S> extends Serializable
{
	/**
	 * Change the current state of the State Machine instance that created this controller
	 * @param newCurrentState the state to set
	 */
    public void changeState(S newCurrentState);
}
