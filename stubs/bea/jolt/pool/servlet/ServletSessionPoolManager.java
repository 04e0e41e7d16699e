/*
 * Stand-in for BEA Jolt's ServletSessionPoolManager (bea.jolt.pool.servlet), which no registry
 * serves: the application server's (WebLogic's) manager of its Jolt session pools.
 */
package bea.jolt.pool.servlet;

import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;

public abstract class ServletSessionPoolManager extends SessionPoolManager {

	public abstract SessionPool getSessionPool(String poolName);
}
