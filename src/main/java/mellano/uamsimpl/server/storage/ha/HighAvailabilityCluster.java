package mellano.uamsimpl.server.storage.ha;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.storage.UamsPoolDeactivator;
import mellano.uams.storage.ha.BounceListener;
import mellano.uams.storage.ha.ClusterInformation;
import mellano.uams.storage.ha.ClusterLogic;
import mellano.uams.storage.ha.ConnectionPoolCallback;
import mellano.uams.storage.ha.HAInitializationParameters;
import mellano.uams.storage.ha.UamsPoolDispatherModule;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Implementation of a generic cluster. 
 * Cluster created out of JDBC connection pools utilities. 
 * Assuming more than 1 DB exists.
 */
public class HighAvailabilityCluster 
					extends JDBCObjectPool
					implements ClusterInformation<String>, UamsService
{
	private String m_clusterId;
	
	/**
	 * Pools that live inside the cluster.
	 */
	private Map<String, JDBCObjectPool> m_poolsMap;
	
	/**
	 * Cluster logic -> holds logic of bouncing operation.
	 */
	private ClusterLogic<String, Object> m_clusterLogic;
	
	/**
	 * Pool name of current active pool
	 */
	private volatile String m_currPoolID = null;
	
	/**
	 * Pool that lent each resource handed out through the cluster logic.
	 */
	private final Map<Object, JDBCObjectPool> m_lendingPools =
		Collections.synchronizedMap(new IdentityHashMap<Object, JDBCObjectPool>());
	
	/**
	 * Reverse map of the name representation mapping.
	 */
	private Map<String, String> m_pools2aliasMapping = null;
	
	/**
	 * Map aliases names and pool names to each other.
	 */
	private Map<String, String> m_alias2poolsMapping = null;
	
	/**
	 * Meant to be a callback interface, to be used by the logic,
	 * to notify that switching DB is needed.
	 */
	private BounceListener<String> m_bounceingListener;
	
	/**
	 * Callback used by the logic module to obtain a resource
	 * from the pool selected for the calling thread.
	 */
	private ConnectionPoolCallback<Object> m_connPoolCallback;
	
	/**
	 * Aliases map to real pool names, and the pools map is keyed by real name. The initial node
	 * must be a mapped alias, otherwise there is no current pool and every delegating call fails.
	 */
	public HighAvailabilityCluster(HAInitializationParameters<String, JDBCObjectPool, Object> initializationParameters) 
	{
		m_clusterId 		= initializationParameters.getClusterId();
		m_poolsMap 			= initializationParameters.getPoolsMap();
		m_clusterLogic 		= initializationParameters.getClusterLogic();
		m_alias2poolsMapping= initializationParameters.getAliasMapping();
		m_pools2aliasMapping= switchMapping(m_alias2poolsMapping);
		
		m_bounceingListener = new BounceHandler();
		m_clusterLogic.register(m_bounceingListener);
		
		m_connPoolCallback = new ConnectionPoolCallbackHandler();
		
		m_currPoolID = m_alias2poolsMapping.get(m_clusterLogic.getInitialNode());
	}
	
	// ## ===========================================
	// ## = UamsConnectionPool related methods
	// ## ===========================================
	
	@Override
	public Object getIndividualResource() throws RemoteException 
	{
		// Only this call goes through the cluster logic and the per-thread pool choice. The other
		// operations below go straight to the current active pool.
		return m_clusterLogic.getIndividualResource(m_connPoolCallback);
	}
	
	@Override
	public void releaseResource(Object conn, boolean stackTrace)
	{
		// Releases go to the pool that lent the resource, or to the current active pool if unknown.
		JDBCObjectPool lendingPool = m_lendingPools.remove(conn);
		(lendingPool != null ? lendingPool : getCurrentActivePool()).releaseResource(conn, stackTrace);
	}
	
	@Override
	public void releaseResource(Object conn)
	{
		JDBCObjectPool lendingPool = m_lendingPools.remove(conn);
		(lendingPool != null ? lendingPool : getCurrentActivePool()).releaseResource(conn);
	}
	
	@Override
	public void closeAll()
	{
		getCurrentActivePool().closeAll();
	}
	
	@Override
	public void closeAllConnections()
	{
		getCurrentActivePool().closeAllConnections();
	}
	
	@Override
	protected void finalize ( ) throws Throwable
	{
		closeAll();
	}

	@Override
	public void init(Properties poolProperties) 
	{
		getCurrentActivePool().init(poolProperties);
	}
	
	@Override
	public int getKeyDuplicationCode()
	{
		return getCurrentActivePool().getKeyDuplicationCode();
	}
	
	@Override
	public Connection getConnection() throws RemoteException
	{
		return getCurrentActivePool().getConnection();
	}
	
	@Override
	public void createConnections() throws UamsOperationException
	{
		getCurrentActivePool().createConnections();
	}
	
	@Override
	public boolean isRunQuiet()
	{
		return getCurrentActivePool().isRunQuiet();
	}
	
	@Override
	public boolean isTrackResources()
	{
		return getCurrentActivePool().isTrackResources();
	}
	
	@Override
	public boolean isTrackStack()
	{
		return getCurrentActivePool().isTrackStack();
	}

	@Override
	public Vector parseIntArray(String s)
	{
		return getCurrentActivePool().parseIntArray(s);
	}

	@Override
	public void setRunQuiet(boolean flag)
	{
		getCurrentActivePool().setRunQuiet(flag);
	}

	@Override
	public void setTrackResources(boolean flag)
	{
		getCurrentActivePool().setTrackResources(flag);
	}

	@Override
	public void setTrackStack(boolean flag)
	{
		getCurrentActivePool().setTrackStack(flag);
	}


	// ## ===========================================
	// ## = UamsService related methods
	// ## ===========================================
	@Override
	public synchronized void activate()
    	throws UamsOperationException
	{
		// Only the current pool is activated here. Other pools are activated when they are bounced
		// to or chosen by a marked thread.
		getCurrentActivePool().activate();
	}

	@Override
	public synchronized void deactivate()
	{
		getCurrentActivePool().deactivate();
	}
	
	// ## ===========================================
	// ## = ClusterInformation related methods
	// ## ===========================================
	
	@Override
	public String getActivePool()	
	{
		// Returns the alias, not the real pool name.
		return m_pools2aliasMapping.get(m_currPoolID);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getClusterId() 
	{
		return m_clusterId;
	}
	
	/**
	 * {@inheritDoc}
	 * Get the redundant pools of all pool aliases in the cluster.
	 */
	@Override
	public Set<String> getClusterPools() 
	{
		// Collects the redundant pool of each alias, not the aliases themselves. Aliases without a
		// redundant pool add nothing.
		Set<String> clusterPools = new HashSet<String>();
		for(String poolName : m_alias2poolsMapping.keySet())
		{
			String redundantPoolOfSpecificPoolName = getRedundantPoolOf(poolName);
			if(redundantPoolOfSpecificPoolName != null)
				clusterPools.add(redundantPoolOfSpecificPoolName);
		}
		return clusterPools;
	}
	
	/**
	 * {@inheritDoc}
	 * Get redundant pool of a specific pool
	 */
	@Override
	public String getRedundantPoolOf(String poolName) 
	{
		// The logic works in aliases; getThreadPool maps its answer back to a real name.
		return m_clusterLogic.getRedundantPoolOf(poolName);
	}
	
	// ## ===========================================
	// ## = Sub routines
	// ## ===========================================
	
	private JDBCObjectPool getCurrentActivePool()
	{
		// Null when m_currPoolID is not a key of the pools map.
		return m_poolsMap.get(m_currPoolID);
	}
	
	/**
	 * This method is called once the logic decided that
	 * a switching should take place.
	 */
	private void OnBounceTo(String toPoolAlias)
	{
		// map alias to pool id
		String toPoolName = m_alias2poolsMapping.get(toPoolAlias);
		//kill all connections in THIS pool, as it is out of business
		JDBCObjectPool askingPool = m_poolsMap.get(m_currPoolID);
		// The old pool is closed on its own thread, so the switch below does not wait for it. The
		// new pool can be in use while the old one is still closing.
		final UamsPoolDeactivator vc = new UamsCloseConnectionThreadManager(askingPool);
		vc.deactivate();
		//Now point to the new pool
		m_currPoolID = toPoolName;
		
		//Make sure pool is activated
		JDBCObjectPool activatedPool = m_poolsMap.get(m_currPoolID);
		// An activation failure is only printed; the cluster already points at the new pool.
		if (!activatedPool.isActive())
		{
			try 
			{
				activatedPool.activate();
			} 
			catch (UamsOperationException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Selects the pool for the calling thread.
	 * 
	 * Threads marked through HABouncingMediator use the marked pool,
	 * or the redundant pool of the current one if no pool name was marked.
	 * 
	 * Other threads use the current active pool.
	 */
	private JDBCObjectPool getThreadPool()
		throws UamsOperationException
	{
		//we should reevaluate choice of pool, each time
		JDBCObjectPool jdbcConnectionPool = null;
		JDBCObjectPool askingPool = null;
		// Marked threads can reach a pool other than the current one.
		if(HABouncingMediator.isMarked())
		{
			String poolName = HABouncingMediator.getMarkedPoolName();
			
			if(poolName == null)
			{
				// Converts real name to alias, then asks the logic for that alias's redundant
				// pool.
				poolName = getRedundantPoolOf(m_pools2aliasMapping.get(m_currPoolID));
			}
			
			// The marked name must be a mapped alias, or there is no pool to activate.
			askingPool = m_poolsMap.get(m_alias2poolsMapping.get(poolName));

			//Activate pool (in case needed)
			askingPool.activate();
		}
		else
		{
			askingPool = getCurrentActivePool();
		}
		jdbcConnectionPool = askingPool;
		return jdbcConnectionPool;
	}
	
	/**
	 * return resource from the pool selected for the calling thread;
	 * fails while the cluster is switching DB.
	 */
	private Object getSynchronizedResource() throws RemoteException
	{
		
		// During a bounce every request fails, marked threads included.
		if (UamsPoolDispatherModule.isBounsing())
		{
			throw new RemoteException("Temporary unable to get connection, because switching " + 
					getClusterId() + " DB from " + getActivePool() + " to " + getRedundantPoolOf(getActivePool()));
		}
		
		Object individualResource = null;
		try
		{
			JDBCObjectPool threadPool = getThreadPool();
			if (threadPool != null)
			{
				individualResource = threadPool.getIndividualResource();
				if (individualResource != null)
					m_lendingPools.put(individualResource, threadPool);
			}
		}
		catch (UamsOperationException e)
		{
			// An activation failure is printed, and the caller then receives null instead of an
			// exception.
			e.printStackTrace();
		}
		
		return individualResource;
	}
	
	private class ConnectionPoolCallbackHandler implements ConnectionPoolCallback<Object> 
	{

		@Override
		@SuppressWarnings("synthetic-access")
		public Object getIndividualResource() throws RemoteException
		{
			return getSynchronizedResource();
		}
		
	}
	
	private class BounceHandler implements BounceListener<String> 
	{
		@Override
		@SuppressWarnings("synthetic-access")
		public void bounceTo(String toAlias)
		{
			// Send request for pool switching immediately
			OnBounceTo(toAlias);
		}
	}
	
	/**
	 * switch structure between representation to actual name
	 * @return actual name to translation map A->B
	 */
	private static Map<String, String> switchMapping(Map<String, String> map)
	{
		// Example: {A=pool1, B=pool2} becomes {pool1=A, pool2=B}. Two aliases of one pool keep
		// only one of them.
		Map<String, String> switchedMap = new HashMap<String, String>(map.size());
		for(Map.Entry<String, String> entry : map.entrySet())
		{
			switchedMap.put(entry.getValue(), entry.getKey());
		}
		return switchedMap;
	}
}
