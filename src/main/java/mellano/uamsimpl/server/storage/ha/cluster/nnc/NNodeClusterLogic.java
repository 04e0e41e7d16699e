package mellano.uamsimpl.server.storage.ha.cluster.nnc;

import mellano.uams.UamsOperationException;
import mellano.uams.infra.fsm.SMController;
import mellano.uams.infra.fsm.StateMachine;
import mellano.uams.storage.ha.BounceListener;
import mellano.uams.storage.ha.ClusterInnerLogic;
import mellano.uams.storage.ha.ClusterLogic;
import mellano.uams.storage.ha.ClusterLogicElementVisitor;
import mellano.uams.storage.ha.ConnectionPoolCallback;
import mellano.uams.storage.ha.FailoverLogic;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Cluster nodes cluster manager implementation</BR>
 * This cluster is built of:</BR>
 * 1) collection of n predefined nodes </BR>
 * 2) predefined failover matrix NXN </BR>
 * 3) predefined one as initial node</BR></BR>
 * <p/>
 * Failover matrix is actually map of acceptable transitions between cluster nodes</BR>
 * Cluster behavior in regard to bouncing down&up is: </BR>
 * 1) any cluster node may be target for bouncing according to failover matrix</BR>
 *
 * @param <KEY>      - type used to identify cluster element<BR/>
 *                   NOTE: it is the same type used by all co-depending tiers in uams storage module,
 *                   All tiers are belfong to 'ha' package<BR/>
 *                   these tiers are:<BR/>
 *                   1) cluster logic<BR/>
 *                   2) cluster finite state machine<BR/>
 *                   3) elements factory<BR/>
 * @param <RESOURCE> resource to be managed by this pool
 */
public class NNodeClusterLogic<KEY, RESOURCE>
        extends StateMachine<KEY, NodeClusterState<KEY, RESOURCE>>
        implements ClusterLogic<KEY, RESOURCE> {
    private static final long serialVersionUID = 1121176851097548074L;

    private KEY m_initialNode;

    private Map<KEY, KEY> m_failoverMatrix;

    private BounceListener<KEY> m_bounceTrigger;

    private List<BounceListener<KEY>> m_bounceListeners = null;
    
    private FailoverLogic<KEY, RESOURCE> m_failoverLogic;
    
    private ClusterInnerLogic<KEY, RESOURCE> m_clusterInnerLogicImpl;

    /**
     * Constructor for extended User Interface creation
     *
     * @param i_smInitParams - nodes cluster creation parameters
     */
    public NNodeClusterLogic(ClusterSMInitializationParameters<KEY, RESOURCE, NodeClusterState<KEY, RESOURCE>> i_smInitParams) {
        // The controller built during super() reads m_failoverMatrix and m_bounceTrigger from this
        // instance on each call rather than holding its own copies. It therefore sees the values
        // assigned below whenever it was created.
        super(i_smInitParams);
        m_initialNode = i_smInitParams.getInitialState();
        m_failoverMatrix = i_smInitParams.getFailoverMatrix();
        // The trigger walks this list at every bounce, so listeners registered after construction
        // are still notified.
        m_bounceListeners = new LinkedList<BounceListener<KEY>>();
        m_bounceTrigger = this.getBouncingTriggerInvoker();
        // The inner logic is the only path from the failover logic back to the current state.
        m_clusterInnerLogicImpl = new ClusterInnerLogicImpl(); 
        m_failoverLogic = i_smInitParams.getFailoverLogic();
        // Visiting hands the inner logic to the failover logic. Requests and bounces then flow
        // failover logic -> inner logic -> current state. This must follow the assignment above,
        // and params guarantee it is not null.
        m_clusterInnerLogicImpl.accept(m_failoverLogic);
    }


	@Override
	public RESOURCE getIndividualResource(ConnectionPoolCallback<RESOURCE> individualResourceCallback) throws RemoteException {
		// Resource requests always pass through the failover logic first. It decides whether and
		// how to reach the current node.
		return m_failoverLogic.getIndividualResource(individualResourceCallback);
	}

    /**
     * Gets initial node of this cluster
     *
     * @return K - initial node key
     */
    @Override
	public KEY getInitialNode() {
        return m_initialNode;
    }

	/**
	 * Makes <code>i_BounceListener</code> person who interested to listen to
	 * node events(can be bouncing events)
	 * 
	 * @param i_BounceListener -
	 *            bouncing events listener
	 */
	@Override
	public void register(BounceListener<KEY> i_BounceListener) {
		if (null != i_BounceListener) {
			// Null is ignored, but duplicates are kept. A listener registered twice is notified
			// twice per bounce.
			m_bounceListeners.add(i_BounceListener);
		}
	}

	/**
	 * Makes <code>i_BounceListener</code> to not be notified anymore about
	 * node events(can be bouncing events)
	 * 
	 * @param i_BounceListener -
	 *            bouncing events listener
	 */
	@Override
	public void unregister(BounceListener<KEY> i_BounceListener) {
		if (null != i_BounceListener) {
			// LinkedList.remove drops only the first equal entry, so a listener registered twice
			// needs two unregister calls.
			m_bounceListeners.remove(i_BounceListener);
		}
	}

	/**
	 * Gets key of node registered in cluster as redundant resources pool node
	 * 
	 * @param i_nodeKey -
	 *            key of node to which redundant pool definition to be found
	 * @return K- redundant pool node key, or 'null' in case of no such
	 *         definition available
	 */
	@Override
	public KEY getRedundantPoolOf(KEY i_nodeKey) {
		// This returns null for a key without a matrix entry. For example, with {A->B}, A gives B,
		// and both B and unknown keys give null.
		KEY result = m_failoverMatrix.get(i_nodeKey);
		return result;
	}

    /**
     * This function gives the controller the NNodeClusterLogic will use
     * to change state and operate on failover matrix and to set bounce parameters.
     *
     * @return Controller, holding the NNodeClusterLogic
     */
    @Override
	protected SMController<NodeClusterState<KEY, RESOURCE>> initializeStateMachineController() {
        // The base controller is wrapped so that states receive a ClusterSMController, which
        // carries the failover matrix and the bounce trigger. changeState still goes to the base
        // controller.
        return new ClusterSMControllerImpl(super.initializeStateMachineController());
    }

    /**
     * This function is used by StateMachine parent class to restore specific
     * state
     */
    @Override
	protected NodeClusterState<KEY, RESOURCE> restoreState(KEY
                                                                 i_restoreFrom) {
        // The cluster has no persistence, so there is nothing to restore from a key.
        return null;
    }

    /**
     * this function is taken by StateMachine - implemented not using it
     * specifically - now cluster does not support persistence
     */
    @Override
    protected NodeClusterState<KEY, RESOURCE> restoreState(
            Serializable i_restoreFrom) {
        // The cluster has no persistence, so nothing is restored from a snapshot.
        return null;
    }

    /**
     * Creates wrapper for switching events notifications to be propagated in
     * module(to all listeners capable consuming the events)
     *
     * @return BounceTrigger - wrapper for listeners to event used for nodes
     *         switches
     */
    protected BounceListener<KEY> getBouncingTriggerInvoker() {
        return new BounceListener<KEY>() {
            /* (non-Javadoc)
             * @see mellano.uams.storage.ha.BounceListener#bounceTo(java.lang.Object)
             */
            @Override
			public void bounceTo(KEY i_bounceTo) {
                // Listeners are called in registration order. If one throws, the remaining
                // listeners are skipped and the exception reaches the bouncing state.
                for (Iterator<BounceListener<KEY>> listenerIterator = m_bounceListeners.iterator(); listenerIterator.hasNext(); ) {
                    BounceListener<KEY> listener = listenerIterator.next();
                    listener.bounceTo(i_bounceTo);
                }
            }

        };
    }

    private ClusterSMController<KEY, NodeClusterState<KEY, RESOURCE>> controller() {
        // This cast holds only because initializeStateMachineController() above always returns a
        // ClusterSMControllerImpl.
        return (ClusterSMController<KEY, NodeClusterState<KEY, RESOURCE>>) this.getController();
    }


    /**
     * State machine controller extended to be responsible for building up bouncing trigger (listener
     * with varying context can be immediately notified on bouncing events)
     * and for maintaining allowed transitions in regard to target node
     * this expended behavior is needed for <code>NNodeClusterLogic</code>
     */
    private class ClusterSMControllerImpl
            implements ClusterSMController<KEY, NodeClusterState<KEY, RESOURCE>> {

        // created as inner (non static) class in order to reach
        // the enclosing cluster's bounce trigger and failover matrix


        private static final long serialVersionUID = -3412233114185117774L;

        /**
         * The wrapped base controller performs the actual state change.
         */
        private SMController<NodeClusterState<KEY, RESOURCE>> m_parent;

        /**
         * Constructor for contextualized creation
         *
         * @param i_parent - parent controller to be proxed in this object
         */
        public ClusterSMControllerImpl(SMController<NodeClusterState<KEY, RESOURCE>> i_parent) {
            m_parent = i_parent;
        }


        /* (non-Javadoc)
         * @see mellano.uamsimpl.server.storage.ha.cluster.nnc.ClusterSMController#getBouncingListener()
         */
        @Override
        public BounceListener<KEY> getBouncingListener() {
            // All states share this one trigger, which fans each bounce out to every registered
            // listener.
            return m_bounceTrigger;
        }

        /* (non-Javadoc)
         * @see mellano.uamsimpl.server.storage.ha.cluster.nnc.ClusterSMController#getTransitionMatrix()
         */
        @Override
        public Map<KEY, KEY> getTransitionMatrix() {
            // This returns the cluster's own map instance, the same one used by
            // getRedundantPoolOf().
            return m_failoverMatrix;
        }

        /* (non-Javadoc)
         * @see mellano.uams.infra.fsm.SMController#changeState(mellano.uams.infra.fsm.State)
         */
        @Override
        public void changeState(NodeClusterState<KEY, RESOURCE> i_newState) {
            m_parent.changeState(i_newState);
        }
    }

    /**
     * Implements calling parent's uniform logic(i.e. the same node logic for all states)
     * of supported elements contextualized &bound <code>NNodeClusterLogic</code> instances
     *
     */
    private class ClusterInnerLogicImpl
    	implements ClusterInnerLogic<KEY, RESOURCE> {

		@Override
		public void bounce() throws UamsOperationException {
			// The operation goes to whichever node is current, with the cluster controller passed
			// in so the node can switch the state machine itself.
			NNodeClusterLogic.this.currentState().bounce(controller());
		}

		@Override
		public void bounceTo(KEY i_bounceTo) throws UamsOperationException {
			NNodeClusterLogic.this.currentState().bounceTo(controller(),
					i_bounceTo);
		}

		@Override
		public RESOURCE getIndividualResource(
				ConnectionPoolCallback<RESOURCE> i_individualResourceCallback)
				throws RemoteException {
			// The current node decides how the resource is obtained, and the base NodeClusterState
			// returns null.
			return currentState().getIndividualResource(controller(),
					i_individualResourceCallback);
		}

		@Override
		public void accept(
				ClusterLogicElementVisitor<KEY, RESOURCE> i_visitor) {
			// The visitor keeps this inner logic as its route back into the cluster.
			i_visitor.visit(this);
		}
    	
    }
}
