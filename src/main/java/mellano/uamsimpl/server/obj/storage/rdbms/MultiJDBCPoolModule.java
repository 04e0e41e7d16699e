package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.utils.ResourcePool;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Presents several pool modules, found by name, as a single pool service.
 */
public class MultiJDBCPoolModule extends UamsAbstractModule {
	
	/** List of pools property (indirect configuration) */
	public static final String PN_POOL_LIST				= "pool.list";
	/** Round Robin distribution property */
	public static final String PN_ROUND_ROBIN			= "round.robin";
	/** Default value for the round robin property */
	public static final boolean DEFAULT_ROUND_ROBIN 	= false;
	/** If true - all pools from the list should be initialized */ 
	public static final String PN_MANDATORY_INIT		= "mandatory.init";
	/** Default value for the mandatory initialization */
	public static final boolean DEFAULT_MANDATORY_INIT	= false;
	
	/** Round Robin distribution parameter */
	protected boolean roundRobin = DEFAULT_ROUND_ROBIN;
	/** List of managed pools */
	protected ResourcePool[] pools = null;
	/** Service instance */
	protected UamsService service = null;
	/** Next resource to pickup on RR */
	protected int current = 0;

	/**
	 * @see mellano.uams.module.UamsAbstractModule#introduce()
	 */
	@Override
	public UamsModuleDescriptor introduce() {
		return null;
	}
	
	/**
	 * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	@Override
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
		// With mandatory.init true, any pool name not found stops init.
		boolean mandatory = props.getBoolean(PN_MANDATORY_INIT, DEFAULT_MANDATORY_INIT);
		String[] list = props.getStringArray(PN_POOL_LIST, null);
		if (list == null) 
			throw new UamsConfigurationException("Not configured " + PN_POOL_LIST);
		
		ArrayList temp = new ArrayList();
		for (int i = 0; i < list.length; ++i) {
			String poolName = list[i];
			ResourcePool curr = (ResourcePool) ctx.lookup(poolName);
			if (curr == null && mandatory) {
				throw new UamsConfigurationException("Pool " + poolName + " was not found");
			}
			// When not mandatory, a lookup miss is skipped.
			if (curr != null)
				temp.add(curr);
		}
		// Fires when none of the listed pools was found.
		if (temp.isEmpty()) 		
			throw new UamsConfigurationException("No pools were initialized");
		
		pools = (ResourcePool[]) temp.toArray(new ResourcePool[temp.size()]);
		roundRobin = props.getBoolean(PN_ROUND_ROBIN, DEFAULT_ROUND_ROBIN);
		// Round robin restarts from the first pool after each init.
		current = 0;
		service = createService(props);
	}
	
	/**
	 * @see mellano.uams.module.UamsAbstractModule#terminate()
	 */
	@Override
	public void terminate() throws UamsOperationException {
		// Only drops references. The managed pools are separate modules obtained through lookup
		// and are not closed here.
		service = null;
		pools = null;		
	}
	
	/**
	 * @see mellano.uams.module.UamsAbstractModule#getService()
	 */
	@Override
	public UamsService getService() {
		return service;
	}

	/**
	 * Allocates and initializes service instance
	 * @param props
	 * @return
	 * @throws UamsOperationException
	 */
	protected UamsService createService(UamsConfigProperties props) throws UamsOperationException {
		// Only testTable is passed on. MultiPool falls back to DUAL when it is absent.
		Properties prop = new Properties();
		String testTable = props.getString("testTable", null);
		if (testTable != null)
			prop.put("testTable", testTable);
		
		MultiPool pool = new MultiPool(prop);
		return pool;
	}
	
	/**
	 * Pool of JDBC connections. Supports validation, elimination etc.
	 */
	protected class MultiPool extends JDBCObjectPool implements UamsService {
		
		private String m_testTable = null;
		
		/** The managed pool each handed-out resource came from */
		private final Map m_owners = Collections.synchronizedMap(new IdentityHashMap());
		
		protected MultiPool(Properties prop) {
			init(prop);
		}
		
		/**
		 * Pass the call to the managed pools. If RR is used rotates them.
		 * Uses default (single resource) configuration
		 */
		protected Object myGetIndividualResource(int n) throws RemoteException {
			// In round robin n is ignored and the next pool is taken. Example with 3 pools: 0, 1,
			// 2, 0.
			if (MultiJDBCPoolModule.this.roundRobin) {
				synchronized (MultiJDBCPoolModule.this) {
					n = MultiJDBCPoolModule.this.current;
					MultiJDBCPoolModule.this.current = (MultiJDBCPoolModule.this.current + 1) % MultiJDBCPoolModule.this.pools.length;
				}
			}
			// Without round robin, pools are tried in pool.list order, so the first pool is always
			// preferred.
			Object resource = MultiJDBCPoolModule.this.pools[n].getIndividualResource();
			if (resource != null)
				m_owners.put(resource, MultiJDBCPoolModule.this.pools[n]);
			return resource;
		}

		/**
		 * Obtain individual connection from the managed pools
		 */
		public Object getIndividualResource() throws RemoteException {
			// Makes at most one attempt per managed pool. Only a connection that passes
			// validateResource is returned.
			for (int i = 0; i < MultiJDBCPoolModule.this.pools.length; ++i) {			
				Connection cont = null;
				try {
					cont = (Connection) myGetIndividualResource(i);
				}
				catch (RemoteException rex) {
					if (i >= MultiJDBCPoolModule.this.pools.length)
						throw rex;
					// A failing pool is skipped and the next attempt is made.
					continue; // we still may have good connections
				}
				
				if (cont != null) {
					if (validateResource(cont))
						return cont;
					releaseResource(cont, true);
				}
			}
			// Reached when no attempt produced a valid connection.
			throw new RemoteException("Failed to obtain resource." );
		}		

		/**
		 * Release held resource on the pool that handed it out (another pool would expire it).
		 * 
		 * @param resource
		 */
		public void releaseResource(Object resource) {
			releaseResource(resource, false);
		}

		/**
		 * Release held resource on the pool that handed it out.
		 * Calling method declares is the object is valid or not. This may affect the counters
		 * 
		 * @param resource
		 * @param isValid
		 */
		public void releaseResource(Object resource, boolean isValid) {
			ResourcePool owner = (ResourcePool) m_owners.remove(resource);
			if (owner != null)
				owner.releaseResource(resource, isValid);
		}
		
		/**
		 * Close connections on all the pools
		 */
		public synchronized void closeAll() {
			for (int i = 0; i < MultiJDBCPoolModule.this.pools.length; ++i) {
				MultiJDBCPoolModule.this.pools[i].closeAll();
			}
		}

		@Override
		protected void finalize() throws Throwable {
			if (MultiJDBCPoolModule.this.service != this)
				return;
			closeAll();
			MultiJDBCPoolModule.this.pools = null;
		}

		/** Do not run here. */
		@Override
		protected synchronized void checkResources() {
		}

		/* initialize internal constants */
		public void init(Properties prop) {
			// Defaults to DUAL. The table name is concatenated into the validation query.
			m_testTable = prop.getProperty("testTable") == null ? "DUAL" : prop.getProperty("testTable");
		}

		/* Resources are not created here */
		public Object createResource() throws RemoteException {
			// This pool never creates connections. They all come from the managed pools.
			return null;
		}

		/* Validate JDBC Connection. */
		public boolean validateResource(Object resource) {
			boolean val = false;
			
			ResultSet rs = null;
			Statement st = null;
			
			try {
				try {
					st = ((Connection) resource).createStatement();
					// The connection counts as valid only if the query returns a row.
					rs = st.executeQuery("Select count(*) from " + m_testTable);
					if (rs.next())
						val = true;
				}
				finally {
					//Make sure we close the result set from this block
					if (rs != null)
						rs.close();
					//Make sure we close the statement
					if (st != null)
						st.close();
				}
			} catch (Exception e) {
				//If for some reason we get this, make sure we log it. 
				//Don't rethrow the exception as we want the connection invalidated. 
				e.printStackTrace();
				// Any failure is printed and reported as invalid, never thrown.
				System.out.println("Unexpected exception while validating JDBC connection. The resource invalidated. " + e.getMessage());
				val = false;
			}
			
			return val;
		}

		/** Expiration is not handled here */
		public void expireResource(Object arg0) {
		}
		
		protected String getPropVal(Properties props, String name) {
			return null;
		}

		@Override
		protected void init() {
		}
	}	
}
