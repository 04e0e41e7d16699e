/*
 * Forwards resource requests and bounce commands to the cluster inner logic it receives through
 * visit, which the cluster's inner logic invokes on itself via accept; every other method needs
 * visit to have run first.
 */
package mellano.uamsimpl.server.storage.ha.logic;

import mellano.uams.UamsOperationException;
import mellano.uams.storage.ha.BounceCommand;
import mellano.uams.storage.ha.ClusterInnerLogic;
import mellano.uams.storage.ha.ConnectionPoolCallback;
import mellano.uams.storage.ha.FailoverLogic;

import java.rmi.RemoteException;

public class ManualFailOverLogic<KEY, RESOURCE> 
		implements FailoverLogic<KEY, RESOURCE>, BounceCommand<KEY>{

	/**
	 * Set only by visit and null until then.
	 */
	private ClusterInnerLogic<KEY, RESOURCE> m_clusterLogic;

	@Override
	public RESOURCE getIndividualResource(
			ConnectionPoolCallback<RESOURCE> individualResourceCallback)
			throws RemoteException {
		return m_clusterLogic.getIndividualResource(individualResourceCallback);
	}

	@Override
	public void bounce() throws UamsOperationException {
		// The current node state picks the target from the transition matrix and fails if none is
		// mapped.
		m_clusterLogic.bounce();
	}

	@Override
	public void bounceTo(KEY nodeKey) throws UamsOperationException {
		m_clusterLogic.bounceTo(nodeKey);
	}

	@Override
	public void visit(ClusterInnerLogic<KEY, RESOURCE> clusterLogic) {
		m_clusterLogic = clusterLogic;
	} 

}
