package mellano.uamsimpl.server.storage.ha.cluster.nnc;

import mellano.uams.UamsOperationException;
import mellano.uams.infra.fsm.State;
import mellano.uams.infra.fsm.States;
import mellano.uams.storage.ha.ConnectionPoolCallback;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * This class is intended for extending it in order to be able to represent the
 * different states of node of the nodes cluster storage pool. Interface
 * introduces and exposes operations relevant for nodes cluster state machine:</BR></BR>
 *
 * 1) capability to bounce down through failover channel and to bounce to
 * declared(if exists in transition matrix) node - through failover channel
 * (respecting matrix), this is "updating" operations </BR></BR>
 *
 * 2) capability for individual resource acquisition</BR></BR>
 *
 * this class is not supposed to support "shut" - cluster does break down
 * itself in case of each single resource failure on it's "side"
 *
 * @param <RESOURCE> - type of the individual resource provided by the state
 * @param <KEY> - type used to identify cluster elements
 */
public abstract class NodeClusterState<KEY, RESOURCE> extends State<KEY, NodeClusterState<KEY, RESOURCE>> {

    /**
     * Constructor for contextualized bounce-down, bounce to(expecting cluster nodes collection) and
     * restore-from operations
     *
     * @param i_expectedStates - state machine map( in fact nodes collection)
     *                         to which this state is aligned
     */
    public NodeClusterState(States<KEY, NodeClusterState<KEY, RESOURCE>> i_expectedStates) {
        // Subclasses resolve target nodes through this states collection.
        super(i_expectedStates);
    }

    /**
     * Lets <code>NNodeClusterLogic</code> bounce out on default configuration
     *
     * @throws UamsOperationException in case of bouncing down error
     */
    public void bounce(ClusterSMController<KEY, NodeClusterState<KEY, RESOURCE>> i_sMController2) throws UamsOperationException {
    }

    /**
     * bounce() and bounceTo() below do nothing by default. A state that does not override them
     * leaves the current node unchanged and notifies no listener.
     */
    ;

    /**
     * Lets bounce out to defined node, node is defined by it's key
     *
     * @param i_bounceTo destination node, to which <code>NNodeClusterLogic</code> will bounce out
     * @throws UamsOperationException in case of bouncing error
     */
    public void bounceTo(ClusterSMController<KEY, NodeClusterState<KEY, RESOURCE>> i_sMController2, KEY i_bounceTo)
            throws UamsOperationException {
    }

    /**
     * Creates individual resource(if applicable for cluster)
     *
     *
     * @param i_individualResourceCallback
     * @return RESOURCE
     * @throws RemoteException
     */
    public RESOURCE getIndividualResource(ClusterSMController<KEY, NodeClusterState<KEY, RESOURCE>> i_clusterSMController,
    		ConnectionPoolCallback<RESOURCE> i_individualResourceCallback) throws RemoteException {
    	// Unless a subclass overrides this, callers get null instead of a resource. Node overrides
    	// it.
    	return null;
    }

    /**
     * Getting state current state to be save in non volatile storage, this
     * method is not relevant for cluster, cluster does not persist states
     *
     * @return savedState saved cluster state snapshot
     */
    @Override
	public Serializable save() {
        // Nothing is saved because the cluster reports isPersistedStates() as false.
        return null;
    }

    /**
     * Nodes cluster does not support restoring state from persistence
     *
     * @param i_restoreFrom snapshot to be restored
     */
    @Override
	public void restore(Serializable i_restoreFrom) {
    }
}
