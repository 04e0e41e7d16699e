package mellano.uamsimpl.server.storage.ha.cluster.nnc;

import mellano.uams.infra.fsm.SMController;
import mellano.uams.storage.ha.BounceListener;

import java.util.Map;

/**
 * Extracts user interface for controlling state changeability of the cluster.
 * </BR>
 * The extracted interface exposes ability to:</BR>
 * 1) explicitly change current state</BR>
 * 2) information about allowed transition to statuses fro given status(to get them without actual walking
 * through them)</BR>
 * 3) to listen to state change event at states polymorphic level(then it is used up by implementation
 * internally, through factory overloading(transforming)
 *
 * @param <KEY>> - Type used to identify:</BR>
 *               1) states participating in cluster(used for states mapping definition)</BR>
 *               2) cluster connection modes(used for {@link mellano.uams.storage.ha.FailoverLogic} binding to resource
 *               request executions)
 * @param <STATE> - type of the cluster states controlled by this controller
 */
public interface ClusterSMController<KEY, STATE> extends SMController<STATE> {

    /**
     * This function returns immutable mapping of acceptable transitions between cluster's states
     *
     * @return Map<KEY, KEY> accepted state transitions
     */
    Map<KEY, KEY> getTransitionMatrix();

    /**
     * This function returns handle to finite-state-machine external state switch events listener
     *
     * @return BounceListener ready to use FSM external state switch events
     */
    BounceListener<KEY> getBouncingListener();
}
