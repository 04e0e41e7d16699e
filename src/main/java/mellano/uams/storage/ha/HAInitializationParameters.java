/*
 * Bundles the settings for a high-availability cluster: its id, pools by key, alias-to-key mapping
 * and the cluster logic. The constructor checks them once, and after that they are only read
 * through getters. Construction fails fast, so an instance that exists always has a non-null id
 * and logic and non-empty pool and alias maps.
 */
package mellano.uams.storage.ha;

import mellano.uams.UamsInitializationException;

import java.util.Map;

public class HAInitializationParameters<KEY, POOL, RESOURCE> {
    private KEY m_clusterId;
    private Map<KEY, POOL> m_poolsMap;
    private ClusterLogic<KEY, RESOURCE> m_clusterLogic;
    private Map<KEY, KEY> m_aliasMapping;

    /**
     * Checks run in field order, so the first missing value throws UamsInitializationException and
     * later arguments are not examined; a null id, for example, is reported even if the pools are
     * missing too.
     */
    public HAInitializationParameters(KEY clusterId, Map<KEY, POOL> poolsMap,
                                      Map<KEY, KEY> aliasMapping, ClusterLogic<KEY, RESOURCE> clusterLogic) throws UamsInitializationException {
        m_clusterId = clusterId;
        if (m_clusterId == null) {
            throw new UamsInitializationException("missing cluster ID");
        }
        m_poolsMap = poolsMap;
        if (m_poolsMap == null || m_poolsMap.size() == 0) {
            throw new UamsInitializationException("missing pool(s), there should be at least one pool in cluster");
        }
        m_aliasMapping = aliasMapping;
        if (m_aliasMapping == null || m_aliasMapping.size() == 0) {
            throw new UamsInitializationException("missing pools alias mapping, there should be at least one alias pool name in cluster");
        }
        m_clusterLogic = clusterLogic;
        if (m_clusterLogic == null) {
            throw new UamsInitializationException("missing cluster logic implementation");
        }
    }

    public KEY getClusterId() {
        return m_clusterId;
    }

    public Map<KEY, POOL> getPoolsMap() {
        return m_poolsMap;
    }

    public Map<KEY, KEY> getAliasMapping() {
        return m_aliasMapping;
    }

    public ClusterLogic<KEY, RESOURCE> getClusterLogic() {
        return m_clusterLogic;
    }
}
