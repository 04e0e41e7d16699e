package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.log.LogFormatterFactoryImpl;
import mellano.uamsimpl.server.log.LogStorageConfig;
import mellano.uamsimpl.server.log.WriterLogService;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Properties;

/**
 * JDBC Log Module. Writes logging data in JDBC database table.
 * <BR>
 * Configuration properties:<BR> 
 *  - <b>table.name</b> - name of the table where logging data is written to.<BR>
 *  - <b>storage.config</b> - Name of the config for storage fields.  This config defines the  
 *        logging storage fields type and name.  
 *        
 *  - <b>jdbc.pool</b> - Name of the JDBC object pool to be used.
 */

public class JdbcLogModule extends UamsAbstractModule implements UamsModule {

	/**
	 * Name of database table.
	 */
	public static final String PN_DB_LOG_TABLE = "table.name";

	/**
	 * Dynamic name of the JDBC object pool.
	 */
	public static final String PN_JDBC_POOL_CLASS = "jdbc.pool";

	/**
	 * Names a LogStorageConfig service, looked up from the module context, that gives the column
	 * types and the field-to-attribute map.
	 */
	public static final String PN_STORAGE_CONFIG = "storage.config";

	protected LogStorageConfig config = null;

	/* 
	 * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	@Override
	public void init(UamsModuleManagmentContext moduleContext, UamsConfigProperties configProps)
		throws UamsOperationException {
		super.init(moduleContext, configProps);
		// Every exception here, including the configuration exceptions below, is caught,
		// printed and reported to the caller as a UamsOperationException.
		try {
			String table = configProps.getString(PN_DB_LOG_TABLE, null);
			if (table == null) {
				throw new UamsConfigurationException("From JdbcLogModule: Tablename not defined");
			}

			String storage = configProps.getString(PN_STORAGE_CONFIG, null);
			if (storage == null) {
				throw new UamsConfigurationException("Not configured : " + PN_STORAGE_CONFIG);
			}

			// A service of another type causes a ClassCastException, which lands in the catch
			// below.
			config = (LogStorageConfig) moduleContext.lookup(storage);
			if (config == null) {
				throw new UamsConfigurationException("JDBC storage config " + storage + " was not found.");
			}

			//pack properties for JdbcWriter initialization
			Properties prop = new Properties();
			prop.setProperty(JdbcWriter.TABLE, table);

			// The pool name comes from jdbc.pool. The JdbcEntryInfo[] cast below only works
			// because JdbcLogStorageConfig allocates its field array with that runtime type.
			JDBCObjectPool jdbcPool = (JDBCObjectPool) moduleContext.lookup(configProps.getString(JdbcLogModule.PN_JDBC_POOL_CLASS, null));

			//pass jdbc pool for init
			prop.put(JdbcWriter.JDBC_POOL, jdbcPool);

			((JdbcLogService) m_service).init(
				new JdbcWriter(prop, (JdbcEntryInfo[]) config.getStorageFields()),
				new LogFormatterFactoryImpl("JDBC", config.getPosToAttrMap()),
				null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new UamsOperationException("JdbcLogModule init failed: " + e);
		}
	}

	/* 
	 * @see mellano.uams.module.UamsAbstractModule#terminate()
	 */
	@Override
	public void terminate() throws UamsOperationException {
		super.terminate();

		// Only the storage config is dropped here. The service and its writer stay as they are.
		config = null;
	}

	/* 
	 * @see mellano.uams.module.UamsAbstractModule#createService()
	 */
	@Override
	protected UamsService createService() throws UamsOperationException {
		// Inside this class JdbcLogService means the nested class, which hides the package-level
		// one of the same name. It does no setup of its own, so init supplies its writer.
		if (toTrace) {
			return new TraceJdbcLogService();
		} else {
			return new JdbcLogService();
		}
	}

	/**
	 * UAMS Service: Jdbc Log Service.
	 */
	public class JdbcLogService extends WriterLogService {
		/**
		 * Constructor for JdbcLogService.
		 */
		public JdbcLogService() {
			super();
		}

	}

	/**
	 * UAMS Service: Jdbc Log Service. <BR>
	 * This variant of the Service is used by LoggableServices when Trace Debugging is enabled.
	 */
	protected class TraceJdbcLogService extends JdbcLogService {

		/**
		 * Constructor for TraceJdbcLogService.
		 */
		protected TraceJdbcLogService() {
			super();
		}

		@Override
		public void reportEvent(UamsLogEvent logEvent)
			throws UamsIllegalArgumentException, UamsOperationException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable dbgParams = new Hashtable();
				// A null event is stored as the string "null" because Hashtable rejects null
				// values.
				dbgParams.put("event", (logEvent == null) ? "null" : logEvent);
				DebugLog.log(
					UamsLog.S_UAMS_DEBUG,
					UamsLog.F_UAMS_AUDIT_SERVICE,
					"method entry",
					dbgParams);
			}

			super.reportEvent(logEvent);

			// The exit trace runs only when super.reportEvent returns normally.
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				DebugLog.log(
					UamsLog.S_UAMS_DEBUG,
					UamsLog.F_UAMS_AUDIT_SERVICE,
					"method exit",
					new Hashtable());
			}
		}
	}
}
