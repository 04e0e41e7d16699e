package mellano.uams.infra.fsm;

import java.util.Map;

/**
 * State Holder Implemantation using a map to implement the holding functionality.
 * 
 */

public class StatesMap<K, T> implements States<K, T>
{
	private Map<K, T> m_states = null;
	
	public StatesMap(Map<K, T> states)
	{
		// Keeps the caller's map itself rather than a copy, so later changes to that map show
		// through get and size.
		m_states = states;
	}
	
	/***
	 * {@inheritDoc}
	 * @see mellano.uams.infra.fsm.States#get(java.lang.Object)
	 */
	public T get(K key) 
	{
		return m_states.get(key);
	}
	
	/***
	 * {@inheritDoc}
	 * @see mellano.uams.infra.fsm.States#size()
	 */
	public int size()
	{
		return m_states.size();
	}
}
