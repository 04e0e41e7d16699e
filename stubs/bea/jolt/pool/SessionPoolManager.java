/*
 * Stand-in for BEA Jolt's SessionPoolManager (bea.jolt.pool), which no registry serves: the
 * application server (WebLogic) sets poolmgr when it starts its Jolt pools; here nothing does.
 */
package bea.jolt.pool;

public abstract class SessionPoolManager {

	public static SessionPoolManager poolmgr;
}
