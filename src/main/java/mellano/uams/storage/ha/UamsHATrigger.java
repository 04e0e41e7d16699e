package mellano.uams.storage.ha;

import mellano.uams.UamsOperationException;

/**
 * Manual bounce entry points. In UamsPoolDispatherService, userName and clientHost only feed the
 * audit events, and a poolName outside the cluster's pools is rejected.
 */
public interface UamsHATrigger {

    /**
     * Connection bounce source-to-redundant in cluster if it's possible, unless bouncing is not possible and later can
     * be called again.
     *
     * @throws UamsOperationException
     * @param userName
     * @param clientHost
     */
    void bounce(String userName, String clientHost) throws UamsOperationException;

    /**
     * Connection bounce source-to-redundant in cluster if it's possible, unless bouncing is not possible and later can
     * be called again.
     *
     * @throws UamsOperationException
     * @param userName
     * @param clientHost
     * @param cluster
     */
    void bounce(String userName, String clientHost, String cluster) throws UamsOperationException;

    /**
     * Connection bounce to the given pool in cluster if it's possible, unless bouncing is not possible and later can
     * be called again.
     * @param userName
     * @param clientHost
     * @param cluster
     * @param poolName
     *
     * @throws UamsOperationException
     */
    void bounce(String userName, String clientHost, String cluster, String poolName) throws UamsOperationException;

}
