package mellano.uams.storage.ha;

import java.util.Set;

/**
 * Read-only view of one cluster; the dispatcher keys its maps by getClusterId, so ids must be
 * unique.
 */
public interface ClusterInformation<KEY> {

    /**
     * Returns the Id of the cluster.
     *
     * @return Cluster Id
     */
    KEY getClusterId();

    /**
     * Returns the redundant pool of the given pool.
     *
     * @return KEY redundant pool
     */
    KEY getRedundantPoolOf(KEY pool);


    /**
     * Return the KEY of currently active pool in cluster
     */
    KEY getActivePool();

    /**
     * Return collection of the pools in cluster
     *
     * @return KEY
     */
    Set<KEY> getClusterPools();
}
