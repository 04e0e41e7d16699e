/*
 * Creates and owns the Jolt connection pool that other modules look up. init picks the
 * thread-based pool when use.threads is true. It copies the configured pool settings into a
 * java.util.Properties, then initialises the pool and opens its connections. Five keys are renamed
 * on the way: user, url, password, action.time and connection.pool.name. The rest keep their
 * names. getService hands out the pool object itself, so both inner subclasses add UamsService to
 * their pool base class. terminate closes all connections and drops the pool.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.ThreadJoltConnectionPool;

import java.util.Properties;

public class JoltObjectPoolModule extends UamsAbstractModule {

	public static final String PN_JOLT_URL = "url";
	public static final String PN_JOLT_USER = "user";
	public static final String PN_JOLT_PASSWORD = "password";
	public static final String PN_RESOURCE_LIMIT = "resource.limit";
	public static final String PN_EXPIRATION_TIME = "expiration.time";
	public static final String PN_WAIT_TIME = "wait.time";
	public static final String PN_IDLE_TIME = "idle.time";
	public static final String PN_ACTION_TIME = "action.time";
	public static final String PN_CLEANER_SLEEP_TIME = "cleaner.sleep.time";
	public static final String PN_GRANTED_FREE = "granted.free";
	public static final String PN_TRACK_RESOURCE = "track.resource";
	public static final String PN_POOL_NAME = "connection.pool.name";
	public static final String PN_USE_THREADS = "use.threads";
	public static final boolean DEFAULT_USE_THREADS = false;
	
	protected JoltConnectionPool	m_pool = null;
	
	public JoltObjectPoolModule() {
	}

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(
		UamsModuleManagmentContext context,
		UamsConfigProperties properties)
		throws UamsOperationException {
		
		// The default is false, which selects the plain JoltConnectionPool subclass.
		if (properties.getBoolean(PN_USE_THREADS, DEFAULT_USE_THREADS))
			m_pool = new JoltObjectPoolModule.ThreadPool();
		else
			m_pool = new Pool();
		
		// Only settings that are present are copied; absent ones are simply left out of the map.
		Properties poolProperties = new Properties();
		String val = null;
		// The user, url and password settings go in under joltUser, joltUrl and joltPwd.
		if ((val = properties.getString(PN_JOLT_USER, null)) != 
			null)
			poolProperties.put("joltUser", val);
			
		if ((val = properties.getString(PN_JOLT_URL, null)) != 
			null)
			poolProperties.put("joltUrl", val);
			
		if ((val = properties.getString(PN_JOLT_PASSWORD, null)) != 
			null)
			poolProperties.put("joltPwd", val);
			
		if ((val = properties.getString(
				PN_RESOURCE_LIMIT, null)) != null)
			poolProperties.put(PN_RESOURCE_LIMIT, val);
			
		if ((val = properties.getString(
				PN_CLEANER_SLEEP_TIME, null)) != null)
			poolProperties.put(PN_CLEANER_SLEEP_TIME, val);
			
		if ((val = properties.getString(PN_EXPIRATION_TIME, null)) 
				!= null)
			poolProperties.put(PN_EXPIRATION_TIME, val);
			
		if ((val = properties.getString(PN_GRANTED_FREE, null)) 
				!= null)
			poolProperties.put(PN_GRANTED_FREE, val);
			
		if ((val = properties.getString(PN_IDLE_TIME, null)) != 
			null)
			poolProperties.put(PN_IDLE_TIME, val);
			
		// The setting is stored under a longer key, "connection.pool.action.time", instead of its
		// own name.
		if ((val = properties.getString(
				PN_ACTION_TIME, null)) != null)
			poolProperties.put(
					"connection.pool.action.time", val);
			
		if ((val = properties.getString(PN_WAIT_TIME, null)) != 
			null)
			poolProperties.put(PN_WAIT_TIME, val);
			
		if ((val = properties.getString(
				PN_TRACK_RESOURCE, null)) != null)
			poolProperties.put(PN_TRACK_RESOURCE, val);
		
		// The setting goes in under "pool.name".
		if ((val = properties.getString(
				PN_POOL_NAME, null)) != null)
			poolProperties.put("pool.name", val);	
			
		// The pool must be initialised with its settings before connections are created.
		m_pool.init(poolProperties);
		m_pool.createConnections();
	}

	public void terminate() throws UamsOperationException {
		m_pool.closeAll();
		m_pool = null;
	}

	@Override
	public UamsService getService() {
		// The cast holds because both subclasses implement UamsService. Every call returns the
		// same pool instance.
		return (UamsService)m_pool;
	}
	
	/**
	 * Adds nothing but the UamsService type, so the pool can be returned from getService.
	 */
	protected class Pool 
		extends JoltConnectionPool implements UamsService {
	}
	protected class ThreadPool
		extends ThreadJoltConnectionPool implements UamsService {
	}
}
