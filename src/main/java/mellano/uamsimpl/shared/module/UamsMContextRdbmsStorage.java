/*
 * Loads stored module contexts from a relational database table, using JDBC settings taken from a
 * Properties object. The constructor runs init, which reads and checks the settings, optionally
 * creates the named driver and sets up the helper. Each call to getObjects opens a new connection
 * through createConnection, reads every row of the table and turns each row's info column into an
 * object with the helper. Callers see every failure as UamsOperationException.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.rdbms.UniversalDBHelper;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * Will try to load modulesContexts from a relation database.
 */
public class UamsMContextRdbmsStorage
{

    /**
     * Keys looked up in the Properties given to init; url, user and password are required, while
     * driverClassName and table are optional.
     */
    public static final String URL          = "url";
    public static final String USER         = "user";
    public static final String PASSWORD     = "password";
    public static final String DRIVER       = "driverClassName";
    public static final String TABLE        = "table";
    /**
     * Table read when the table key is absent.
     */
    public static final String DEFAULT_TABLE = "uams_modules";

    private String url                   = null; // JDBC url.
    private String user                  = null; // database username.
    private String password              = null; // password for user.
    private String table                 = null;
    private Driver driver                = null; // JDBC driver.
    /**
     * Kept as passed so that, when a driver class is configured, the whole set goes to
     * Driver.connect.
     */
    private Properties info              = null;
    private UniversalDBHelper dbHelper   = null; // database helper.

    /**
     * constructor
     *
     * @param org holds the JDBC url, user, password and optionally the driver class name and table.
     */
    public UamsMContextRdbmsStorage(Properties org) throws UamsOperationException
    {
    	init(org);	
    }
    
    /**
     * Required keys are checked in the order url, user, password, and init throws
     * UamsConfigurationException at the first missing one; fields assigned before that point keep
     * their new values.
     */
    public void init(Properties org) throws UamsOperationException
    {
        info = org;

    	url = info.getProperty(URL);
        if (url == null)
        {
            throw new UamsConfigurationException("Failed to set property " + URL);
        }
        user = info.getProperty(USER);
        if (user == null)
        {
        	throw new UamsConfigurationException("Failed to set property " + USER);
        }
        password = info.getProperty(PASSWORD);
        if (password == null)
        {
        	throw new UamsConfigurationException("Failed to set property " + PASSWORD);
        }
        table = info.getProperty(TABLE) == null ? DEFAULT_TABLE : info.getProperty(TABLE);

        // Without a driver class name, driver stays null and createConnection falls back to
        // DriverManager.
        String driverName = info.getProperty(DRIVER);
        if (driverName != null)
        {
            try
            {
                driver = (Driver)Class.forName(driverName).newInstance();
            }
            catch (Exception ex)
            {
               throw new UamsOperationException(UamsException.getNestedMessage("Driver "+driverName+" couldn't be loaded/initiated", ex));
            }
        }

        dbHelper = new UniversalDBHelper();
    }

    /**
     * return all the UamsContexts stored in the DB.
     *
     * @return a Vector of UamsContexts.
     *
     * @throws UamsOperationException in case of an error or a database problem.
     */
    public Vector getObjects() throws UamsOperationException
    {
        ResultSet rs = null;
        Object obj = null;
        Connection conn = null;
        Statement  stmt = null;

        try
        {
            try
            {
                conn = createConnection();
                stmt = conn.createStatement();
                // The configured table name is joined into the SQL text as given; only the info
                // column is read back from each row.
                rs = stmt.executeQuery("select  length, info from " + table);
                Vector v = new Vector();
                while (rs.next())
                {
                    v.addElement(dbHelper.getObject(rs, "info"));
                }
                return v;
            }
            finally
            {
                if (conn != null)
                {
                    conn.close();
                }
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
        }
        catch(SQLException ex)
        {
            // ResourcePool.checkErrorCode decides whether an SQL error is reported with the
            // RAC_ERROR code or the JDBC_ERROR code.
            if (ResourcePool.checkErrorCode(ex))
            {
                throw new UamsOperationException(UamsOperationException.RAC_ERROR,ex.getMessage());
            }
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR,ex.getMessage());
        }
        catch(Exception ex)
        {
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR,ex.getMessage());
        }

    }

    /**
     * create a connection with the database.
     *
     * @return the Connection.
     * @throws UamsOperationException in case of an error.
     */
    protected Connection createConnection() throws UamsOperationException
    {

        Connection conn = null;
        try
        {
            // A configured driver receives the full Properties, including the user and password
            // keys; otherwise only the three values are handed to DriverManager.
            if (driver != null)
            {
                conn = driver.connect(url, info);
            }
            else
            {
                conn = DriverManager.getConnection(url, user, password);
            }
        }
        catch (Exception e)
        {
            throw new UamsOperationException("Failed to create a JDBC connection.");
        }
        // Driver.connect returns null when the driver does not accept the URL, so a null
        // connection is also treated as a failure.
        if (conn == null)
        {
            throw new UamsOperationException("Failed to create a JDBC connection.");
        }
        return conn;
    }
}
