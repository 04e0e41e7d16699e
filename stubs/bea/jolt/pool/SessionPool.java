/*
 * Stand-in for BEA Jolt's SessionPool (bea.jolt.pool), which no registry serves: the pools are
 * made by the application server's Jolt pool manager (WebLogic), which is not here.
 */
package bea.jolt.pool;

public abstract class SessionPool {

	public abstract Result call(String serviceName, DataSet input, Object transaction);
}
