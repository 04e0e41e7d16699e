/*
 * Pools JDBC connections on top of ResourcePool. init reads the URL, credentials, optional driver
 * class, Oracle trace flag, statement-cache options and database type, then hands the properties
 * to the base class. createResource opens a connection through the explicit driver or through
 * DriverManager and applies Oracle-specific tuning. validateResource probes the connection's
 * metadata, expireResource closes the connection, and getConnection hands out pooled connections.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import oracle.jdbc.OracleConnection;

public class JDBCConnectionPool extends ResourcePool
{
	public static final String URL = "url";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String DRIVER = "driverClassName";
	public static final String TABLE = "testTable";
	public static final String DEFAULT_TABLE = "DUAL";
	
	public static final String PN_ORA_TRACE = "ora.trace";
	public static final String ORA_TRACE_STM = "alter session set sql_trace=true";
	
	public static final String PN_JDBC_OPT = "jdbc.optimization";
	public static final String PN_JDBC_OPT_DEFAULT = "true";
	
	public static final String PN_JDBC_STATEMENTS_CACHE = "jdbc.statement.cache.size";
	public static final int PN_JDBC_DEFAULT_STATEMENTS_CACHE = 15;

    private String url = null;
	private String user = null;
	private String password = null;
	private Driver driver = null;
	private Properties info = null;
	protected boolean isOraTrace = false;
	protected boolean ifJdbcOptimization = true;
	protected int jdbcCacheSize;
    private String dbType = null;

	/**
	 * All settings are stored before super.init(prop) runs, so they are already in place when the
	 * base class initializes.
	 */
	public void init(Properties prop)
	{
	    // The whole property set is kept and passed to Driver.connect, which by JDBC convention
	    // reads the "user" and "password" keys from it.
	    info = prop;
		url = prop.getProperty(URL);
		// A missing value is only traced, and TRACE does nothing here, so init carries on with a
		// null field.
		if(url == null)
		{
			TRACE("init","Failed to get property url");
		}
		user = prop.getProperty(USER);
		if(user == null)
		{
			TRACE("init","Failed to get property user");
		}
		password = prop.getProperty(PASSWORD);
		if(password == null)
		{
			TRACE("init","Failed to get property password");
		}
		String drivName = prop.getProperty(DRIVER);
		if(drivName != null)
		{
			try
			{
                // If loading or instantiating the driver class fails, driver stays null and
                // createResource falls back to DriverManager.
                driver = (Driver)Class.forName(drivName).newInstance();
			}
			catch(Exception x)
			{
				TRACE("init","Driver "+drivName+" couldn't be loaded/initiated");
			}
		}
		String oraTrace = prop.getProperty(PN_ORA_TRACE, null);
		// Absent means false; otherwise Boolean.valueOf enables tracing only for "true", ignoring
		// case.
		isOraTrace = oraTrace == null ? false : Boolean.valueOf(oraTrace).booleanValue();
		// The option defaults to "true"; any other value, such as "yes", turns the Oracle tuning
		// off.
		if (!prop.getProperty(PN_JDBC_OPT,PN_JDBC_OPT_DEFAULT).equalsIgnoreCase("true")) {
			ifJdbcOptimization = false;
		}
		String cacheSize = prop.getProperty(PN_JDBC_STATEMENTS_CACHE);
		// A non-numeric value makes parseInt throw NumberFormatException out of init.
		jdbcCacheSize = cacheSize != null ? Integer.parseInt(cacheSize) : PN_JDBC_DEFAULT_STATEMENTS_CACHE;
        this.dbType=prop.getProperty("db.type", "Oracle");
		super.init(prop);
	}
	public Connection getConnection() throws RemoteException
	{
		return (Connection) getIndividualResource();

	}

	protected boolean validateResource(Object resource)
	{
		// When the base class turns validation off, every resource counts as valid without
		// touching the connection.
		if (!m_validate_resource) return true;
		boolean stRes = false;
		Statement stmt = null;
		ResultSet rs = null;
		try {
		    // Connection metadata table types are read instead of running a query, to speed up validation
		    rs = ((Connection)resource).getMetaData().getTableTypes();
		    // Valid only if the metadata call returns at least one row and its first column can be
		    // read; an empty result or any exception means invalid.
		    if (rs.next()) {
		        rs.getString(1);
		        stRes=true;
		    }
		}
		catch(Exception x)
		{
			System.out.println("Unexpected exception while validating JDBC connection. The resource invalidated."+x.getMessage());
			stRes = false;
		}
		finally {
		    if (rs!=null)
                try {
                    rs.close();
                } catch (SQLException x) {
                    System.out.println("Unable to close ResultSet through connection validation. "+x.getMessage());
                }
            if (stmt!=null)
                try {
                    stmt.close();
                } catch (SQLException x) {
                    System.out.println("Unable to close PrepareStatement through connection validation. "+x.getMessage());
                }
        }
		return stRes;

	}
	protected Object createResource() throws RemoteException
	{
		Object res = null;
		Connection conn = null;
		try
		{
			// With an explicit driver the connection comes from driver.connect and the SQL trace
			// statement is not run; only the DriverManager path honours ora.trace.
			if(driver!=null)
			{
				conn = driver.connect(url,info);
			}
			else
			{
				conn = DriverManager.getConnection(url, user, password);
				if (isOraTrace && conn != null) {
					Statement stmt = conn.createStatement();
					stmt.execute(ORA_TRACE_STM);
					stmt.close();
				}
			}
            //If DBtype set as 'Oracle' then set this customized OracleConnection attributes
			//to utilize capabilities provided by Oracle Driver;
             if (ifJdbcOptimization && dbType.equalsIgnoreCase("Oracle")
						&& conn instanceof oracle.jdbc.OracleConnection) {
					   oracle.jdbc.OracleConnection oconn =
						 (oracle.jdbc.OracleConnection)conn;
					   // Applied only when optimization is on, db.type equals "Oracle" ignoring
					   // case and the driver really returned an OracleConnection; the cache size
					   // defaults to 15.
					   oconn.setImplicitCachingEnabled(true);
                       oconn.setStatementCacheSize(jdbcCacheSize);

			}
		}
		catch(Exception x)
		{
			String txt = UamsException.getNestedMessage("Failed to create connection for url="+url+" and dbUser="+user,x);
			System.out.println(txt);
			// A failure after the connection opened, for example in the trace statement or cache
			// setup, closes that connection before it is rethrown as a RemoteException.
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException e) {
					System.out.println("Unable to close JDBC connection after failed setup. "+e.getMessage());
				}
			throw new RemoteException(txt);
		}
		// Driver.connect returns null when the driver does not accept the URL, which lands here
		// instead of in the catch block.
		if(conn==null)
		{
			String txt = "Failed to create a JDBC connection.";
			throw new RemoteException(txt);
		}
		res = conn;
		return res;
	}

	protected void expireResource(Object resource)
	{
		try
		{
			((Connection)resource).close();
			resource=null;
		}
		catch(Exception x)
		{
			System.out.println("Failed to close JDBC connection to " + url + " : " + x.getMessage());
		}

	}

	/**
	 * The body is empty, so every TRACE call in this class produces no output unless a subclass
	 * overrides it.
	 */
	protected void TRACE(String method,Object message)
	{
	}
	/**
	 * Command-line check: with fewer than three arguments it prints usage and exits; otherwise it
	 * opens one connection directly through createResource and closes it, without borrowing from
	 * the pool.
	 */
	public static void main(String args[]) throws RemoteException{
		if(args.length<3){
			System.out.println("Usage: url usename password [driver]");
			System.exit(0);
		}
		Properties props = new Properties();
		props.put(URL,args[0]);
		props.put(USER,args[1]);
		props.put(PASSWORD,args[2]);
		System.out.println("Connecting to  \n\turl: "+args[0]+"\n\tuser: "+args[1]+"\n\tpassword: "+args[2]);
		if(args.length>3){
			props.put(DRIVER,args[3]);
			System.out.println("\tdriver: "+args[3]);
		}
 		JDBCConnectionPool pool = new JDBCConnectionPool();
		pool.init(props);
		Object o = pool.createResource();
		System.out.println("Connection created.");
		pool.expireResource(o);
	}
}
