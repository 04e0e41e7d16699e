package mellano.uams.infra.fsm;

/**
 * States Holder which holds & retrieves the states managed. <br> 
 * The holder does not hold the States instances as it knows/holds a concrete set of type specific states to bear.
 */

public interface States<K, T>
{
	/**
	 * StateMachine looks up its initial state here by the key from SMInitializationLogic.
	 */
	public T get(K key);
	public int size();
}
