package mellano.uams.infra.fsm;

import java.io.Serializable;

/**
 * State Mememnto is a base class for the memento pattern used to be able to restore a 
 * state object. Based on the concept of persisting a state, using the memento that will
 * contain just the information required to recover the state rather than all the object.
 * 
 */

public interface StateMemento
{
    /**
     * Get the memento of the state.  
     * @return the memento of the state 
     */
    public Serializable save();
    
    /**
     * Restore a state given the memento of the state created from save.
     * The support of restoring a state is the responsibility of each type of state so
     * it might not be required to restore a state via memento but by other means using implementation level methodes.
     * Restore may fail (be unsupported) and throw an error
     * @param memento the Persisted memento of the state required for restoration.
     */
    public void restore(Serializable memento);
}
