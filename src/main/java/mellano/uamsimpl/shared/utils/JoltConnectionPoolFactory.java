/*
 * Builds one shared Jolt pool on first use, configured from UamsSystem properties with local
 * defaults, using double-checked locking on a volatile field.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsSystem;

import java.util.Properties;

public class JoltConnectionPoolFactory extends JoltConnectionPool{
	public static final String PN_JOLT_URL = "jolt.connection.url";
	public static final String PN_JOLT_USER = "jolt.connection.user";
	public static final String PN_JOLT_PASSWORD = "jolt.connection.password";
	
	/**
	 * These defaults are mutable, so changes only matter before the first getInstance; the pool
	 * created then keeps the values it read.
	 */
	public static String DEFAULT_URL = "//localhost:2222";
	public static String DEFAULT_USER = "";
	public static String DEFAULT_PWD = "";
	
	protected static volatile JoltConnectionPoolFactory jPool = null;
	
	public static JoltConnectionPoolFactory getInstance() {
		// The unsynchronized check keeps later calls lock-free; the second check inside the lock
		// stops two threads from both building a pool.
		if (jPool == null) {
			synchronized(JoltConnectionPoolFactory.class){
				if (jPool == null) {
					JoltConnectionPoolFactory pool = new JoltConnectionPoolFactory();
					Properties props = new Properties();
					props.put(USER, UamsSystem.getProperty(PN_JOLT_USER,DEFAULT_USER));
					props.put(URL, UamsSystem.getProperty(PN_JOLT_URL,DEFAULT_URL));
					props.put(PASSWORD, UamsSystem.getProperty(PN_JOLT_PASSWORD,DEFAULT_PWD));
					pool.init(props);
					// Published only after init completes, so a thread reading the volatile field
					// never sees an uninitialized pool.
					jPool = pool;
				}
			}
		}
		return jPool;
	}

}
