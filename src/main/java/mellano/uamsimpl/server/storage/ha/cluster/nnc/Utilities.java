package mellano.uamsimpl.server.storage.ha.cluster.nnc;

import mellano.uams.infra.fsm.StatesMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class defining functionality for <code>NNodeClusterLogic</code> objects
 * configuration needings
 */
public class Utilities {

    /**
     * Consumes string based node definitions and converts them to States map with corresponding Nodes
     *
     * @param i_nodes predefined node names collection
     * @return nodes collection as states
     */
    public static StatesMap<String, NodeClusterState<String, Object>> createStates(Set<String> i_nodes) {
        Map<String, NodeClusterState<String, Object>> statesHolder = new HashMap<String, NodeClusterState<String, Object>>(i_nodes.size());
        // Each Node takes the collection it belongs to, so the StatesMap is created before the
        // nodes, and the holder is filled afterwards. An empty set yields an empty collection,
        // which ClusterSMInitializationParameters rejects.
        StatesMap<String, NodeClusterState<String, Object>> result = new StatesMap<String, NodeClusterState<String, Object>>(statesHolder);
        for (String node : i_nodes) {
            Node<String, Object> newNode = new Node<String, Object>(node, result);
            statesHolder.put(node,newNode);
        }
        return result;
    }


}
