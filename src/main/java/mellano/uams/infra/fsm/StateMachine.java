package mellano.uams.infra.fsm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * State Machine with Controller, initialization & transitions.
 * The State Machine must be serialiazable, where states are based on the State class so it must handle
 * saving and restoring itself (memento) and keeping references to resources it doesn't own as expected in serialization.
 *    
 */
public abstract class StateMachine<K, T extends State<K, T>> implements Serializable
{
    private static final long serialVersionUID = 823376689599762347L;
	/**
	 * Transient: the state is not written by defaultWriteObject. writeObject writes its memento or
	 * key instead, and readObject rebuilds it through restoreState.
	 */
	private transient T m_state;
    /**
     * Transient because the controller is an inner object bound to this machine instance.
     * readObject creates a new one after deserialization.
     */
    private transient SMController<T> m_stateController;
    /**
     * Not transient, so defaultReadObject restores it before readObject decides whether a memento
     * or a key follows in the stream.
     */
    private boolean m_isPersistedState;
    /**
     * Holds one listener per target state key. Transient because listeners are registered with
     * this machine instance and need not be serializable; readObject starts an empty map.
     */
    private transient Map<K, StateListener> m_stateListenerMap;
    
    /**
     * This state machine can trigger states by the given controller
     */
    public StateMachine(SMInitializationLogic<K, T> initLogic)
    {
    	m_isPersistedState = initLogic.isPersistedStates();  
    	// If the states container has no entry for the initial key, m_state stays null, and
    	// toString and writeObject then fail on it.
    	m_state = initLogic.getStates().get(initLogic.getInitialState());
        m_stateListenerMap = new HashMap<K, StateListener>(); 
        // Created after the listener map exists, because changeState reads the map.
        m_stateController = initializeStateMachineController();
    }

    /**
     * Get the current state of this state machine. The returned state can
     * be used for information inquiries but should not be used to change the state.
     * @return the state
     */
    public T currentState()
    {
        return m_state;
    }
    
    public String toString()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("{state:").append(m_state.getKey()).append("}");
    	sb.append("{Persisted States:").append(m_isPersistedState).append("}");
    	
    	return sb.toString();
    }
    
    /**
     * Restore a state from a given key. 
     * This method is not explicitely defined to the StateMachine base class. as the StateMachine
     * does not require have an internal State container but since this is expected
     * base class that holds states instances, it might be easier to implement it here 
     * with the cost that this base StateMachine class does hold a States type instance 
     * and not only these state machines that need it. 
     * @param key the state key
     * @return the restored state
     */
    protected abstract T restoreState(K key);
    
    /**
     * Restore a state from a given memento
     * @param memento the state memento
     * @return the restored state
     */
    protected abstract T restoreState(Serializable memento);
    
    /**
     * Register to be notified when the state is changed.
     * @param key state key.
     * @param listener.
     */
    protected void registerListeningForStateChanges(K key, StateListener listener)
    {
    	if(key != null && listener != null)
    	{
    		// A second registration for the same key replaces the earlier listener. A null key or
    		// a null listener is ignored without error.
    		m_stateListenerMap.put(key, listener);
    	}
    }
    
    /**
     * Unregister to stop being notified when the state is changed.
     * @param key state key.
     */
    protected void unregisterListeningForStateChanges(K key)
    {
    	if(key != null)
    	{
    		m_stateListenerMap.remove(key);
    	}
    }

    /**
     * Get the state machine controller 
     * @return the controller
     */
    protected SMController<T> getController()
    {
        return m_stateController;
    }
    
    /**
     * Create the state machine controller
     */
    protected SMController<T> initializeStateMachineController()
    {
    	return new SMController<T>()
    	{
    		private static final long serialVersionUID = -3715519023040259207L;
    		public void changeState(T newCurrentState)
    		{
    			// The listener is chosen by the key of the state being entered, not the one being
    			// left. Pre runs before m_state changes and post runs after.
    			StateListener listener = m_stateListenerMap.get(newCurrentState.getKey());
    			if(listener != null)
    			{
    				listener.onPreStateChanging();
    			}
    			m_state = newCurrentState;		
    			if(listener != null)
    			{
    				listener.onPostStateChanging();
    			}
    		}
    	};
	}
    
	/**
	 * state machines are required to be serializable.This method will 
	 * save a restorable reference to the current sate
	 * this will be done via the state memento unless the machine has no
	 * states.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		// Writes the memento when states are persisted, otherwise only the key. readObject must
		// read back the same form, selected by the same flag.
		Object stateOrState = m_isPersistedState ? m_state.save() : m_state.getKey();
		out.writeObject(stateOrState);
	}

	/**
	 * state machines are required to be serializable.This method will 
	 * restore the machine and the current sate
	 * this will be done via the state memento unless the machine has no
	 * states.
	 */
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
	{
		in.defaultReadObject();
		m_stateListenerMap = new HashMap<K, StateListener>();
		// defaultReadObject must run first, because it restores m_isPersistedState, which picks
		// the restoreState overload.
		m_state = m_isPersistedState ? restoreState((Serializable)in.readObject()) : restoreState((K)in.readObject()); 
		// The transient controller is null after deserialization, so a new one is bound to this
		// restored instance.
		m_stateController = initializeStateMachineController();
	}
}
