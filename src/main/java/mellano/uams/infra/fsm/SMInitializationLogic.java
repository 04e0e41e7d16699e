package mellano.uams.infra.fsm;

/**
 * Container of the states and the initilization notes for a state machine state.
 * 
 */

public interface SMInitializationLogic<K, T>
{
	/**
	 * get the states that will be loaded to the state machine
	 * @return the States
	 */
	public States<K, T> getStates();
	
	/**
	 * get the initial state of the state machine
	 * @return the initial state
	 */
	public K getInitialState();
	
	/**
	 * Get indication wheather this a state machine logic of states that support state persistence
	 * @return <i>true</i> this logic support state persuistence <i>false</i> state persistence is not supported
	 */
	public boolean isPersistedStates();
}
