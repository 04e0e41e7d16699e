package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.log.LogFormatterFactoryImpl;
import mellano.uamsimpl.server.log.WriterLogService;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;

import java.util.Properties;

/**
 * This variant configures itself in its constructor from system properties and the shared audit
 * pool, without any module config.
 */
public class JdbcLogService extends WriterLogService {
	public static String BASE_NAME = "log.jdbc";
	public static String PN_DB_LOG_TABLE = BASE_NAME+".table.name";
	
	// JdbcEntryInfo type codes: 16 - date, 14 - string, 10 - integer
	JdbcEntryInfo[] storageInfo = {
		new JdbcEntryInfo("date", 16), //s-date and s-time
		new JdbcEntryInfo("s-bundle", 14), //s-bundle
		new JdbcEntryInfo("s-eventid", 10), //s-event-id
		new JdbcEntryInfo("s-severity", 10), //s-severity
		new JdbcEntryInfo("s-facility", 10), //s-facility
		new JdbcEntryInfo("s-host", 14), //s-host
		new JdbcEntryInfo("s-process", 14), //s-process
		new JdbcEntryInfo("s-system", 14), //s-system
		new JdbcEntryInfo("s-sessionid", 14), //s-sessionid
		new JdbcEntryInfo("c-uid", 14), //c-uid
		new JdbcEntryInfo("cs-user", 14), //cs-user
		new JdbcEntryInfo("cs-data", 14) //cs-data
		};

	/**
	 * Constructor for JdbcLogService.
	 */
	public JdbcLogService() {
		// Field initializers such as storageInfo run after super() and before the code below, so
		// init receives the filled array.
		super();

		try {
			String table = UamsSystem.getProperty(PN_DB_LOG_TABLE,"");
			
			//pack properties for JdbcWriter initialization
			Properties prop = new Properties();
			prop.setProperty(JdbcWriter.TABLE, table);

			JDBCConnectionPool jdbcPool = AuditJdbcPool.getPool();
			// Connections are created before the pool is handed to the writer. Any failure is
			// printed and thrown as an Error, as the class-configured log services do.
			jdbcPool.createConnections();
			
			//pass jdbc pool for init
			prop.put(JdbcWriter.JDBC_POOL, jdbcPool);

			// The order of storageInfo fixes the column order, which starts after the leading
			// partition column.
			init(
				new JdbcWriter(prop, storageInfo),
				new LogFormatterFactoryImpl(BASE_NAME),
				null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Error(UamsException.getNestedMessage("JdbcLogService: couldn't initialise the JDBC log", e));
		}
	}
}
