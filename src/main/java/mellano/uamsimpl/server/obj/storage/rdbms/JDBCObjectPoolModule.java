package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.startup.UamsPrimaryStartupModule;
import mellano.uamsimpl.shared.utils.UamsBooleanHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Pool module configured from its own properties, falling back to values published by earlier
 * modules in shared properties.
 */
public class JDBCObjectPoolModule extends UamsAbstractModule {

	/* module service configuration parameters */
	/** Name of the key duplication property */
	public static final String	PN_KEY_DUPLICATION_CODE 	= "duplication.code";
	/** Name of limit property */
	public static final String	PN_RESOURCE_LIMIT			= "resource.limit";
	/** Name of expiration time property */
	public static final String	PN_EXPIRATION_TIME			= "expiration.time";
	/** Name of wait time property */
	public static final String	PN_WAIT_TIME 				= "wait.time";
	/** Name of idle time property */
	public static final String	PN_IDLE_TIME 				= "idle.time";
	/** Name of granted free resource usage property */
	public static final String	PN_GRANTED_FREE				= "granted.free";
	/** Name of the track resource property */
	public static final String 	PN_TRACK_RESOURCE			= "track.resource";
	/** Quiet policies (post-mortem of error and reconnections) */
	public static final String 	PN_POOL_QUIET				= "pool.quiet";
	
	/** If true do not treat partial URL - expect the full one*/
	public static final String	PN_USE_FULL_URL				= "use.full.url";
	/** String name of host in the URL */
	public static final String	PN_URL_HOST					= "asm.db.host";
	/** String name of port in the URL */
	public static final String	PN_URL_PORT					= "asm.db.port";
	/** String name of instance name in the URL */
	public static final String	PN_URL_INSTANCE				= "asm.db.instance";

	/** Host begin part */
	public static final String	PN_URL_BASE_HOST			= "jdbc:oracle:thin:@(description=(address=(host=";
	/** Port part of the URL */
	public static final String	PN_URL_BASE_PORT			= ")(protocol=tcp)(port=";
	/** Instance part of the URL */
	public static final String	PN_URL_BASE_INST			= "))(connect_data=(sid=";
	/** URL end */
	public static final String	PN_URL_BASE_SUFFIX			= ")))";

	/** If true use the sensitive string to access the DB user name, otherwise use the regular string facility */
	public static final String	PN_SENSITIVE_USERNAME		= "sensitive.username";
	

	/** Key duplication error codes */
	protected static final int SQL_SERVER_KEY_DUPLICATION_CODE 		= 2627;	// SQL server
	protected static final int ORACLE_KEY_DUPLICATION_CODE 			= 1;	// Oracle
	
	/** Configured code */
	protected int keyDuplicationCode;
	
	/** Pool instance */
	protected Pool m_pool = null;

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
	public void init(UamsModuleManagmentContext ctx,
			UamsConfigProperties props) throws UamsOperationException {
		// A new pool is created on every init, so a re-init does not reuse the previous instance.
		m_pool = new Pool();
		
		// default
		keyDuplicationCode = props.getInt(PN_KEY_DUPLICATION_CODE, ORACLE_KEY_DUPLICATION_CODE);
		m_pool.setKey(keyDuplicationCode);

		Properties prop = new Properties();

		// The password is read through the sensitive-string facility regardless of
		// sensitive.username.
		this.initSensitiveProperty("password", prop, props);
		
		// URL is mandatory and necessary in any case
		if (getBoolean(props, PN_USE_FULL_URL))
			initProperty("url", prop, props);
		else
			fillUrl(props, prop);
		
		// The user name is read as a sensitive string only when this flag is true.
		boolean useSens = getBoolean(props, PN_SENSITIVE_USERNAME);
		
		if (useSens)
			initSensitiveProperty("user", prop, props);
		else
			initProperty("user", prop, props);
		
		setAllProperties(props, prop);
		
		// The pool must get its full configuration before createConnections opens any connection.
		m_pool.init(prop);
		m_pool.createConnections();

		// Runs after the pool is up, so the printout shows exactly what the pool was given.
		printConfig(ctx, props, prop);
	}

	/**
	 * @see mellano.uams.module.UamsAbstractModule#terminate()
	 */
	@Override
	public void terminate()	throws UamsOperationException {
		// After terminate, getService returns null.
		m_pool.closeAll();
		m_pool = null;
	}

	/**
	 * @see mellano.uams.module.UamsAbstractModule#getService()
	 */
	@Override
	public UamsService getService() {
		return m_pool;
	}

	/**
	 * Reads a plain string. The result is stored in prop and shared by fillPoolProperties.
	 */
	private String initProperty(String propName, Properties prop, UamsConfigProperties props) throws UamsOperationException {
		String msg = null;
		msg = props.getString(propName, null);
		return fillPoolProperties(propName, msg, prop, props);
	}
	
	/**
	 * Same as initProperty, but reads through getSensitiveString.
	 */
	private String initSensitiveProperty(String propName, Properties prop, UamsConfigProperties props) throws UamsOperationException {
		String msg = null;
		msg = props.getSensitiveString(propName, null);
		return fillPoolProperties(propName, msg, prop, props);
	}

	
	/**
	 * A locally configured value wins and is put into prop. It is published to shared properties
	 * only if nothing was published under that name yet, so the first module to configure a name
	 * sets the shared value. Without a local value, any shared value is used instead. Returns the
	 * value used, or null when neither exists, in which case prop is left unchanged.
	 */
	private String fillPoolProperties(String name, String msg, Properties prop, UamsConfigProperties props)  throws UamsOperationException{
		if (msg != null) {
			prop.put(name, msg);
			
			Object val = props.getSharedProperties(name);
			
			if (val == null) { // nothing published
				props.setSharedProperties(name, msg);
			}
		}
		else {
			
			Object val = props.getSharedProperties(name);
			msg = (String) val;
			
			if (val != null) { // something found
				prop.put(name, msg);				
			}
		}
		return msg;
	}
	
	
	/**
	 * Same local-then-shared rule as fillPoolProperties. Returns false when neither source has a
	 * value.
	 */
	private boolean getBoolean(UamsConfigProperties props, String name) throws UamsOperationException {
		String msg = null;
		msg = props.getString(name, null);
		
		Object val = props.getSharedProperties(name);
		String tmp = (String) val;
		
		if (msg == null)
				msg = tmp;
		
		if ( (val == null) && (msg != null) ) {
			props.setSharedProperties(name, msg); // publish
		}
		
		if (msg != null)
			return UamsBooleanHelper.parseBoolean(name, msg);
		
		return false;
	}
	
	
	/**
	 * Each name is copied only if configured locally or shared. Absent names are left out of prop.
	 */
	private void setAllProperties(UamsConfigProperties props, Properties prop) throws UamsOperationException {
		initProperty("driverClassName", prop, props);
		
		initProperty("db.type", prop, props);
		initProperty("ora.trace", prop, props);
		initProperty("testTable", prop, props);
		
		initProperty(PN_RESOURCE_LIMIT, prop, props);
		initProperty("cleaner.sleep.time", prop, props);
		initProperty(PN_EXPIRATION_TIME, prop, props);
		initProperty(PN_GRANTED_FREE, prop, props);
		initProperty(PN_IDLE_TIME, prop, props);
		initProperty(PN_WAIT_TIME, prop, props);
		initProperty(PN_TRACK_RESOURCE, prop, props);
		initProperty(PN_POOL_QUIET, prop, props);
		
		initProperty("pool.name", prop, props);
		initProperty("connection.on.problem.close.all", prop, props);
		initProperty("reconnect.sleep.time", prop, props);
		
		initProperty("jdbc.optimization", prop, props);
		initProperty("jdbc.statement.cache.size", prop, props);
		initProperty("validate.connection", prop, props);
		
		initProperty("db.connection.errors", prop, props);
	}
	
   /**
    * Example: host db1, port 1521 and instance ORCL give
    * jdbc:oracle:thin:@(description=(address=(host=db1)(protocol=tcp)(port=1521))(connect_data=(sid=ORCL))).
    * The three parts are also stored in prop under their own names. A part with no value is
    * appended as the text "null".
    */
   private void fillUrl(UamsConfigProperties props, Properties prop) throws UamsOperationException {
        String msg;
        StringBuffer jdbcUrl = new StringBuffer(PN_URL_BASE_HOST);

        msg = initProperty(PN_URL_HOST, prop, props);
        jdbcUrl.append(msg);

        jdbcUrl.append(PN_URL_BASE_PORT);

		msg = initProperty(PN_URL_PORT, prop, props);
        jdbcUrl.append(msg);

        jdbcUrl.append(PN_URL_BASE_INST);

		msg = initProperty(PN_URL_INSTANCE, prop, props);
        jdbcUrl.append(msg);
		
		jdbcUrl.append(PN_URL_BASE_SUFFIX);

		prop.put("url", jdbcUrl.toString());
        
    }
	
	/* Print configuration to the text file */
	private void printConfig(UamsModuleManagmentContext ctx, UamsConfigProperties props, Properties prop) {
		
		// Stays empty if the environment is missing or the lookup throws, so the file becomes
		// /uams_config_print.log.
		String path = "";	
		// resolve the directory in which the log file is located
		UamsEnvironmentLoader env = (UamsEnvironmentLoader) ctx.lookup("system.properties");

		if (env == null) {
			UamsPrimaryStartupModule.logInitMessages("JDBCObjectPoolModule: environment is null");			
		}
		else {
			try {
				path = env.getProperty("mellano.security.home");
		
			} catch (UamsOperationException e) {
				path = "";
			}
		}
		
		if (!path.endsWith("/")) {
			path += "/"; 
		}
		path += "uams_config_print.log";
		
		File file2 = new File(path);
		FileWriter writer = null;
		
		try
		{
			// Opens in append mode, so each init adds a block to the same file.
			writer = new FileWriter(file2, true);
			String tmpName = this.getClass().getName();
			// Takes the simple class name, for example JDBCObjectPoolModule. With no package,
			// lastIndexOf gives -1 and the whole name is kept.
			String tmp = tmpName.substring(tmpName.lastIndexOf('.') + 1);

			Enumeration keys = prop.propertyNames();
			String val;
			String key;
			
			writer.write("\n=============== " + tmp + " POOL " + this.m_name + " ================" + "\n");
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				val = prop.getProperty(key, "");
				// Only the key named password is masked. The comparison ignores case.
				if (key.equalsIgnoreCase("password"))
					val = "*****";
				writer.write(key + ": " + val + " \n");
			}
			writer.close();
		}
		catch (IOException ex) {
			// A write failure is only printed and does not fail init.
			ex.printStackTrace();
		}
	
	}

	/**
	 * Specific JDBC object pool for this instance
	 */
	protected class Pool extends JDBCObjectPool implements UamsService {
	    
	    /**
	     * Sets the duplicate-key error code held by the inherited pool.
	     */
	    public void setKey(int keyCode) {
	        m_keyDuplicationCode = keyCode;
	    }
	}	
}
