/*
 * Each of the three management operations builds a new JMS sender from the given host, credentials
 * and destination, then calls its send with a cluster name and a pool name. A null in either slot
 * stands for the scope the operation leaves open, so switchAll narrows nothing and
 * switchClusterToPool narrows both.
 */
package mellano.uams.mbean;

import mellano.uams.tools.UamsJMSSender;

public class UamsJMXHATrigger implements UamsJMXHATriggerMBean {

	@Override
	public void switchAll(String jmsHost, String userName, String password,
			String destName) throws Exception {
		UamsJMSSender sender = getSender(jmsHost, userName, password, destName);
		sender.send(null, null);
	}

	@Override
	public void switchCluster(String jmsHost, String userName,
			String password, String destName, String clusterName)
			throws Exception {
		UamsJMSSender sender = getSender(jmsHost, userName, password, destName);
		sender.send(clusterName, null);
	}

	@Override
	public void switchClusterToPool(String jmsHost, String userName,
			String password, String destName, String clusterName,
			String poolName) throws Exception {
		UamsJMSSender sender = getSender(jmsHost, userName, password, destName);
		sender.send(clusterName, poolName);
	}

	/**
	 * A fresh sender is made on every call, and none is kept between operations.
	 */
	private UamsJMSSender getSender(String jmsHost, String userName, String password, String destName) throws Exception {
		// the sender takes the user, password, provider URL and server type (WL)
		return new UamsJMSSender(userName, password, jmsHost, destName);
	}
}
