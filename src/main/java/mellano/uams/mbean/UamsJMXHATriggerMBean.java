/*
 * Management contract whose three operations share the JMS connection arguments and differ only in
 * narrowing the switch to all, one cluster, or a cluster's pool.
 */
package mellano.uams.mbean;

public interface UamsJMXHATriggerMBean {

    public void switchAll(String jmsHost, String userName, String password, String destName) throws Exception;

    public void switchCluster(String jmsHost, String userName, String password, String destName, String clusterName) throws Exception;

    public void switchClusterToPool(String jmsHost, String userName, String password, String destName, String clusterName, String poolName) throws Exception;
}
