package mellano.uams.infra.fsm;

/**
 * Listener for state transitions within a single state machine. 
 * this is relevant only for listener registered to a specific instance of the state machine.
 * 
 */

public interface StateListener
{
	/**
	 * Called before a state is changed
	 */
    public void onPreStateChanging();
	
	/**
	 * Called after a state is changed
	 */
    public void onPostStateChanging();
}
