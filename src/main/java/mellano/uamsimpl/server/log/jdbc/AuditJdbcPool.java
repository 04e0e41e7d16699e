package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;

import java.util.Properties;

/**
 * The JDBC pool shared by the class-configured JDBC log (JdbcLogService) and the database global
 * log filter (LogGlobalFilterDBImpl). It is configured by the system properties log.jdbc.url,
 * log.jdbc.user, log.jdbc.password and log.jdbc.driverClassName.
 */
public class AuditJdbcPool {

	public static final String PN_BASE = "log.jdbc.";

	private static JDBCConnectionPool m_pool = null;

	public static synchronized JDBCConnectionPool getPool() {
		if (m_pool == null) {
			String[] keys = { JDBCConnectionPool.URL, JDBCConnectionPool.USER, JDBCConnectionPool.PASSWORD,
				JDBCConnectionPool.DRIVER };
			Properties props = new Properties();
			for (int i = 0; i < keys.length; i++) {
				String val = UamsSystem.getProperty(PN_BASE + keys[i], null);
				if (val != null)
					props.setProperty(keys[i], val);
			}
			JDBCConnectionPool pool = new JDBCConnectionPool();
			pool.init(props);
			m_pool = pool;
		}
		return m_pool;
	}
}
