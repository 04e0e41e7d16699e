package mellano.uams.storage.ha;

import mellano.uams.UamsOperationException;

import java.rmi.RemoteException;

/**
 * This interface is used to encapsulate logic of bouncing in case of Failover cluster.
 * 
 * <KEY> type of Key
 * <RESOURCE> type of contained logic
 * 
 */
public interface ClusterInnerLogic<KEY, RESOURCE> extends
		ClusterLogicElement<KEY, RESOURCE> {

	/**
	 * This method is to perform actual algorithm of connection bouncing to another redundant pool in cluster if this
	 * possible.
	 * 
	 * @throws UamsOperationException
	 *             - in case of impossible bouncing
	 */
	void bounce() throws UamsOperationException;

	/**
	 * This method is to perform actual algorithm of connection bouncing to specified pool in cluster if this possible.
	 * 
	 * @throws UamsOperationException
	 *             - in case of impossible bouncing
	 */
	void bounceTo(KEY cluster) throws UamsOperationException;

	/**
	 * This method is used to delegate to failover logic element to encapsulate dispatching criteria for returning
	 * internal resource.
	 * 
	 * @return RESOURCE
	 * @throws RemoteException
	 */
	RESOURCE getIndividualResource(ConnectionPoolCallback<RESOURCE> cf)
			throws RemoteException;

}
