package mellano.uams.storage.ha;

import java.rmi.RemoteException;

/**
 * This interface is to provide Composite pattern for logic of connection pool
 * interface iI is resources dispatcher.
 * 
 * <KEY> type of Key
 * <RESOURCE> type of logic contained in ChainObject
 * 
 */
public interface ClusterLogic<KEY, RESOURCE> {

	/**
	 * This method is for dispatching to different failover logic, regarding certain criteria, and return individual
	 * resource
	 * 
	 * @return
	 */
	RESOURCE getIndividualResource(ConnectionPoolCallback<RESOURCE> cf) throws RemoteException;

	KEY getInitialNode();

	/**
	 * Adds a listener that is told through BounceListener.bounceTo when connections move to
	 * another pool; unregister removes it.
	 */
	void register(BounceListener<KEY> listener);

	void unregister(BounceListener<KEY> listener);

	KEY getRedundantPoolOf(KEY poolName);
	
}
