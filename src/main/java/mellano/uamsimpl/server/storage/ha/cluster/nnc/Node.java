package mellano.uamsimpl.server.storage.ha.cluster.nnc;

import mellano.uams.UamsOperationException;
import mellano.uams.infra.fsm.States;
import mellano.uams.storage.ha.ConnectionPoolCallback;

import java.rmi.RemoteException;

/**
 * Bouncing nodes, which are part of failover mechanism, are against storage
 * resources allocation, which for sure must be done in "normal"(if such exist)
 * state of storage. Bouncing in regard to nodes defines falling into some
 * specific node, which is broken, and needs to be identified in order to
 * present possibly more helpful diagnostics(compare to records "Resource NOT
 * available" which is for sure a bit poor). In outside(external) point of view
 * to cluster, node is entity for one side participating in failover matrix, and
 * observed as individual state, with defined(based on used resource exceptions)
 * contract with failover logic. Inside- nodes, are giving their best on
 * providing individual resource functionality, and are not allowing operations
 * which are not proper for them
 *
 * NOTE: <RESOURCE> parameter is extracted here, it is Nodes cluster
 * level ability to have it, in order to allow individual resource creation
 * functionality. Fact pointed to:
 *
 * 1) Nodes are supposed to support individual resource capability (resource element block 'ha')
 * 2)Node exposes to {@link mellano.uams.storage.ha.FailoverLogic} its ability to create
 * individual resource (to support individual resources management)
 *
 * @param <KEY>> - cluster key type
 * @param <RESOURCE> - type of the individual resource provided by the node
 */


public class Node<KEY, RESOURCE> extends NodeClusterState<KEY, RESOURCE> {
    /**
     * node key field, each node must have unique object defining it inside
     * cluster
     */
    private KEY m_nodeKey;


    /**
     * Constructor of nodes - meaningly identifies key and exposes owning state
     * machine collection handle, in order to allow restoration in regard
     * to state map
     *
     * @param i_nodeKey - node key to be assigned to newly created node
     * @param i_states  - statess collection of which node to be part
     */
    public Node(
            KEY i_nodeKey,
            States<KEY, NodeClusterState<KEY, RESOURCE>> i_states) {
        // The states collection is kept so that bounceTo() can resolve a target key to a
        // registered node.
        super(
                i_states
        );
        m_nodeKey = i_nodeKey;
    }

    /**
     * Getting node key
     *
     * @return key of this node
     */
    @Override
	public KEY getKey() {
        return m_nodeKey;
    }

    /**
     * Allowing propagation of request to perform bounce down operation from parent
     * {@link #bounceTo(mellano.uamsimpl.server.storage.ha.cluster.nnc.ClusterSMController, Object)}
     * to implementation capable of bounceDown operation
     *
     * @param i_sMController2 - handle for funexing to operations bounce
     *                        controlled object
     */
    @Override
	public void bounce(
            ClusterSMController<KEY, NodeClusterState<KEY, RESOURCE>> i_sMController2)
            throws UamsOperationException {

        // The target is looked up by this node's own key. For example, with {A->B}, node A bounces
        // to B.
        Object toNode = i_sMController2.getTransitionMatrix().get(this.m_nodeKey);
        if (null == toNode) {
            // failover matrix does not know anything about current node,
            // so there is no node to bounce to
            throw new UamsOperationException(1200001 ,new String[]{m_nodeKey.toString()});
        }
        // The unchecked cast holds because the matrix is typed Map<KEY, KEY>.
        bounceTo(i_sMController2, (KEY) toNode);
    }

    /**
     * In {@link NodeClusterState#bounceTo(ClusterSMController, Object)} signature
     * we are sure about target element type, checking just if corresponding
     * element registered as state(that's how logically managed collection of
     * elements)
     *
     */
    @Override
	public void bounceTo(final ClusterSMController<KEY, NodeClusterState<KEY, RESOURCE>> i_clusterSMController, final KEY i_bounceTo)
            throws UamsOperationException {
        // getting destination state from collection holding our resource nodes

        // check bounce to request
        NodeClusterState<KEY, RESOURCE> destinationState = this.states().get(i_bounceTo);


        // A target present in the matrix but not registered as a state is refused before anything
        // changes. Only when the check passes is the state switched, and listeners are notified
        // afterwards, so they already see the new node as current.
        if (null == destinationState) {
            // bouncing to destination State to which currently we have
            // failover - but this state is not in registered states map
            throw new UamsOperationException(1200002, new String[]{i_bounceTo.toString()});
        }

        // checks passed destination now can be used, say good bye to your
        // source
        i_clusterSMController.changeState(destinationState);

        // getting in touch with contextualized listener
        i_clusterSMController.getBouncingListener().bounceTo(i_bounceTo);
    }

	@Override
	public RESOURCE getIndividualResource(
			ClusterSMController<KEY, NodeClusterState<KEY, RESOURCE>> i_clusterSMController,
			ConnectionPoolCallback<RESOURCE> i_individualResourceCallback)
			throws RemoteException {
		// The controller is not used here. The node simply delegates creation to the caller's
		// callback, and a null from the callback is returned as-is.
		RESOURCE result = i_individualResourceCallback.getIndividualResource();
		return result;
	}

}
