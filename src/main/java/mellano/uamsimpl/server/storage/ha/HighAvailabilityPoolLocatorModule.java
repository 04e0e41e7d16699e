/*
 * Builds a database pool cluster from module configuration and publishes it as this module's
 * service. init reads the cluster name, the alias-to-pool mapping, the initial alias, the pools
 * looked up by their real names and the optional failover matrix. It then wires a manual failover
 * logic into an N-node cluster logic and a HighAvailabilityCluster. The cluster and that same
 * logic instance are registered with a pool dispatcher found by name in the context. A missing
 * required setting or failed lookup stops init with a UamsConfigurationException before the
 * service is set.
 */
package mellano.uamsimpl.server.storage.ha;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.ha.HAInitializationParameters;
import mellano.uams.storage.ha.UamsPoolDispatcher;
import mellano.uamsimpl.server.storage.ha.cluster.nnc.ClusterSMInitializationParameters;
import mellano.uamsimpl.server.storage.ha.cluster.nnc.NNodeClusterLogic;
import mellano.uamsimpl.server.storage.ha.cluster.nnc.NodeClusterState;
import mellano.uamsimpl.server.storage.ha.cluster.nnc.Utilities;
import mellano.uamsimpl.server.storage.ha.logic.ManualFailOverLogic;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;

import java.util.HashMap;
import java.util.Map;

/**
 * The pool locator service provides access to the 
 * high availability databases pool
 * Entry for DB pool cluster services 
 */
public final class HighAvailabilityPoolLocatorModule extends UamsAbstractModule
{
	/**
	 * Map of aliases names of pools in the cluster
	 */
	private static final String PN_ALIAS_POOLS_IN_CLUSTER = "alias.pools.in.cluster";
	
	/**
	 * Lists primary:secondary alias pairs; the property is optional and its absence gives an empty
	 * failover map.
	 */
	private static final String PN_ALIAS_CLUSTER_FAILOVER_MATRIX = "alias.cluster.failover.matrix";
	
	/**
	 * Alias of the initial pool
	 */
	private static final String PN_ALIAS_INITIAL_POOL_NAME = "alias.initial.pool.name";
	
	/**
	 * Name of the cluster
	 */
	private static final String PN_CLUSTER_NAME = "cluster.name";
	
	/**
	 * Bounce invocation service name
	 */
	private static final String PN_BOUNCE_INVOCATION_NOTIFIER = "bounce.invocation.notifier";
	
	/**
	 * Map containing pools mapping
	 */
	private static final String PN_POOLS_MAPPING = "alias.to.pool.mapping";

	/**
	 * Seperator between alias and actual pool name
	 */
	private static final String MAPPING_SEPARATOR = ":";
	
	/**
	 * Service implementation object
	 */
	private UamsService service = null;
	
	/**
	 * Indexes into the two-part result of splitting an entry on the separator: the first part is
	 * the primary or alias, the second the secondary or real pool name.
	 */
	private static final int PRIMARY = 0, SECONDARY = 1, ALIAS = 0, REAL_POOL_NAME = 1;
	
	// ## ===========================================
	// ## = UamsModule Interface
	// ## ===========================================
	
	/* (non-Javadoc)
	 * @see mellano.uams.module.UamsModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	@Override
	public void init(UamsModuleManagmentContext context,
			UamsConfigProperties config) throws UamsOperationException
	{
		//- cluster name
		String clusterName = config.getString(PN_CLUSTER_NAME, null);
		// The cluster name is required and becomes the cluster id.
		if (clusterName == null)
		{
			throw new UamsConfigurationException("property " + PN_CLUSTER_NAME + " was not configured.");
		}
		
		//get aliases to pools mapping
		Map<String, String> aliasPoolsMappingFromConfiguration = 
			constructAliasPoolsMappingFromConfiguration(context, config);
		
		//get initial pool to connect to
		String initialPoolFromConfiguration = getInitialPoolFromConfiguration(context, config);
		
		//- fetch all connection pools to make the pools' map
		Map<String, JDBCObjectPool> poolsMap = constructPoolsFromConfiguration(context, config, aliasPoolsMappingFromConfiguration);
		
		//construct failovers matrix
		Map<String, String> ffm = constructFailoverMatrixFromConfiguration(context, config);
		
		// One logic instance is shared: it goes into the state machine parameters and is later
		// registered with the dispatcher together with the cluster.
		final ManualFailOverLogic<String, Object> logic = new ManualFailOverLogic<String, Object>();
		//- cluster manager state machine initialization parameters
		
		ClusterSMInitializationParameters<String, Object, NodeClusterState<String, Object>> initializationParameters = 
			new ClusterSMInitializationParameters<String, Object, NodeClusterState<String, Object>>(
					initialPoolFromConfiguration, 
					Utilities.createStates(aliasPoolsMappingFromConfiguration.keySet()), 
					ffm, logic);
		
		//- cluster logic initialization
		NNodeClusterLogic<String, Object> clusterLogic = new NNodeClusterLogic<String, Object>(initializationParameters);
				
		//- cluster initialization parameters
		HAInitializationParameters<String, JDBCObjectPool, Object> haInitializationParameters = 
			new HAInitializationParameters<String, JDBCObjectPool, Object>(clusterName, poolsMap, aliasPoolsMappingFromConfiguration, clusterLogic);
		
		//- the cluster
		final HighAvailabilityCluster haCluster = new HighAvailabilityCluster(haInitializationParameters);
		
		//- notifier (here -> bounce invocation service)
		String notifierName = config.getString(PN_BOUNCE_INVOCATION_NOTIFIER, null);
		if (notifierName == null)
		{
			throw new UamsConfigurationException("Service " + PN_BOUNCE_INVOCATION_NOTIFIER +
		" was not configured."); 
		}
		
		// The notifier is looked up by its configured service name and cast to UamsPoolDispatcher,
		// so a service of another type fails with ClassCastException.
		final UamsPoolDispatcher dispatcher = (UamsPoolDispatcher)context.lookup(notifierName);
				
		if (dispatcher == null)
		{
			throw new UamsConfigurationException("Service " + notifierName +
			" was not found.");
		}
		
		//- register cluster and logic to service bouncing manager
		dispatcher.register(haCluster, logic);
		
		// Set last, so a failed init leaves the previous service value in place.
		service = haCluster;
	}
	 
	/* (non-Javadoc)
	 * @see mellano.uams.module.UamsModule#terminate()
	 */
	@Override
	public void terminate() throws UamsOperationException
	{
		// After terminate, getService returns null.
		service = null;
	}
	
	/* (non-Javadoc)
	 * @see mellano.uams.module.UamsModule#getService()
	 */
	@Override
	public UamsService getService()
	{
		return service;
	}
	
	// ## ===========================================
	// ## = Sub Methods
	// ## ===========================================
	
	private Map<String, JDBCObjectPool> constructPoolsFromConfiguration(
			UamsModuleManagmentContext context, UamsConfigProperties config, Map<String, String> mapping) 
		throws UamsOperationException
	{
		Map<String, JDBCObjectPool> poolsMap = new HashMap<String, JDBCObjectPool>();
		// Each alias listed here must also appear in the alias-to-pool mapping, since its pool is
		// looked up by the mapped real name.
		String[] poolsAliases = config.getStringArray(PN_ALIAS_POOLS_IN_CLUSTER, null);
		
		if (poolsAliases == null || poolsAliases.length < 1)
		{
			throw new UamsConfigurationException("Not configured: " + PN_ALIAS_POOLS_IN_CLUSTER);
		}
		
		JDBCObjectPool pool;
		String realPoolName;
		for(String poolAlias : poolsAliases)
		{
			realPoolName = mapping.get(poolAlias);
			
			pool = (JDBCObjectPool) context.lookup(realPoolName);
			
			if (pool == null)
			{
				throw new UamsConfigurationException("Pool " + realPoolName + " was not found");
			}
			
			if(pool != null)
			{
				// The map is keyed by real pool name, not alias, matching how the cluster resolves
				// its current pool.
				poolsMap.put(realPoolName, pool);
			}
		}
		
		if (poolsMap.isEmpty())
		{
			throw new UamsConfigurationException("No pools were initialized");
		}
		
		return poolsMap;
	}
	
	private String getInitialPoolFromConfiguration(UamsModuleManagmentContext context,
			UamsConfigProperties config) 
		throws UamsOperationException
	{
		String poolAliasName = config.getString(PN_ALIAS_INITIAL_POOL_NAME, null);
		if (poolAliasName == null)
		{
			throw new UamsConfigurationException("missing " + PN_ALIAS_INITIAL_POOL_NAME + " in configuration");
		}
		// The alias is returned as configured; the cluster later maps it to a real pool name.
		String result = poolAliasName;
		if (result == null)
		{
			throw new UamsConfigurationException("missing entry of initial pool alias to name in configuration");
		}
		return result;
	}
	
	private Map<String, String> constructFailoverMatrixFromConfiguration(
			UamsModuleManagmentContext context, UamsConfigProperties config)
	
		throws UamsOperationException
	{
		String[] maps = config.getStringArray(PN_ALIAS_CLUSTER_FAILOVER_MATRIX, null);
		Map<String, String> result = new HashMap<String, String>();
		if (maps != null)
		{
			for (String map : maps)
			{
				// For example, db1:db2 maps db1 to db2. A repeated primary keeps its last entry,
				// and an entry without the separator throws when its second part is indexed.
				String [] arr = map.split(MAPPING_SEPARATOR);
				result.put(arr[PRIMARY], arr[SECONDARY]);
			}
		}
		return result;
	}
	
	private Map<String, String> constructAliasPoolsMappingFromConfiguration(
			UamsModuleManagmentContext context, UamsConfigProperties config)
	 
	 	throws UamsOperationException
	{
		String [] maps = config.getStringArray(PN_POOLS_MAPPING, null);
		// The mapping is mandatory; an absent or empty list stops init.
		if (maps == null || maps.length < 1)
		{
			throw new UamsConfigurationException("missing " + PN_POOLS_MAPPING + " in configuration");
		}
		
		Map<String, String> result = new HashMap<String, String>();
		for (String map : maps)
		{
			String [] arr = map.split(MAPPING_SEPARATOR);
			// For example, db1:POOL_A maps alias db1 to pool POOL_A; an alias listed twice keeps
			// the last pool.
			result.put(arr[ALIAS], arr[REAL_POOL_NAME]);
		}
		return result;
	}
	
}
