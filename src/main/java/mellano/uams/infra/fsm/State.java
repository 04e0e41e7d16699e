package mellano.uams.infra.fsm;

/**
 * State base class. State types must extend this base class so to support event coordination
 */

public abstract class State<K, T extends State<?, ?>> implements StateMemento
{
    private States<K, T> m_states;
    
    /**
     * Base State class, memento, controller, execution & listeners.
     */
    public State(States<K, T> states)
    {
        // Keeps the container that created this state, not a copy, so states() can reach sibling
        // states of the same machine.
        m_states = states;
    }

    /**
     * Get reference to the states instance that created this state instance, 
     * may be needed in order to react to some events. The may be needed because
     * a states container might contain a state instance relevant to a specivic state machine instance.
     * @return the states 
     */
    public States<K, T> states()
    {
    	return m_states;
    }
    
    /**
     * Return the key that represent the state
     * @return the key
     */
    public abstract K getKey();
}
