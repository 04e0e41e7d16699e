package mellano.uamsimpl.server.storage.ha.cluster.nnc;

import mellano.uams.UamsInitializationException;
import mellano.uams.infra.fsm.SMInitializationLogic;
import mellano.uams.infra.fsm.States;
import mellano.uams.storage.ha.FailoverLogic;

import java.util.Collections;
import java.util.Map;

/**
 * Initialization parameters holder specialized for {@link NNodeClusterLogic}
 *
 */
public class ClusterSMInitializationParameters<K, R, T> implements SMInitializationLogic<K, T> {

    private K m_initialState;

    private States<K, T> m_states;

    private Map<K, K> m_failoverMatrix;
    
    private FailoverLogic<K, R> m_failoverLogic;
    

    /**
     * Constructor for instantiating input parameters holder for {@link NNodeClusterLogic}
     *
     * @param i_initialState  - cluster initial state
     * @param i_states        - collection of cluster participants(aka nodes)
     * @param i_failoverMatrix- matrix defining allowed failovers as "keys" in cluster
     * @param i_failoverLogic - failover logic bound to the cluster
     * @throws UamsInitializationException - in case of:</BR>
     *                                     1) null state definitions(cluster logic assumes at least one node)</BR>
     *                                     2) null state(cluster logic assumes non empty initial state)</BR>
     *                                     3) null failover logic
     */
    public ClusterSMInitializationParameters(K i_initialState, States<K, T> i_states,
                                             Map<K, K> i_failoverMatrix, FailoverLogic<K, R> i_failoverLogic) throws UamsInitializationException {
        super();
        m_initialState = i_initialState;
        // A null initial state is rejected first. Nothing here checks that the initial state is
        // one of the keys in the states collection.
        if (null == m_initialState) {

            throw new UamsInitializationException("missing cluster initial node definition");
        }
        m_failoverMatrix = i_failoverMatrix;
        // A missing matrix becomes an empty map, so lookups return null rather than failing. With
        // an empty map, every Node.bounce() call throws because no node has a target.
        if (null == m_failoverMatrix) {
            // ensuring non null failover matrix
            m_failoverMatrix = Collections.emptyMap();
        }
        m_states = i_states;
        // An empty collection is rejected as well as null, so the cluster always has at least one
        // node.
        if (null == m_states || 0 == m_states.size()) {
            throw new UamsInitializationException("missing node(s), there should be at least one node in cluster");
        }
        m_failoverLogic = i_failoverLogic;
        // The failover logic is required because NNodeClusterLogic passes it to accept() in its
        // constructor.
        if (null == m_failoverLogic){
        	throw new UamsInitializationException("missing cluster fail over logic implementation");
        }
    }

    /* (non-Javadoc)
     * @see mellano.uams.infra.fsm.SMInitializationLogic#getInitialState()
     */
	@Override
    public K getInitialState() {
        return m_initialState;
    }

    /* (non-Javadoc)
     * @see mellano.uams.infra.fsm.SMInitializationLogic#getStates()
     */
	@Override
    public States<K, T> getStates() {
        return m_states;
    }

    /**
     * This function returns the transition matrix as a map K:K
     *
     * @return Map<K, K> failoverMatrix
     */
    public Map<K, K> getFailoverMatrix() {
        return m_failoverMatrix;
    }

    /**
     * Nodes cluster is not subject to persistence
     */
    @Override
    public boolean isPersistedStates() {
        // Returning false matches the restoreState() and save() methods, which all return null.
        return false;
    }

    /**
	 * @return m_failoverLogic
	 */
	public FailoverLogic<K, R> getFailoverLogic() {
		return m_failoverLogic;
	}

    // there is no create and restore methods in this class.
    // this class acts as initialization parameter
    // its responsibility is minimal - to ensure integrity of initialization data


}
