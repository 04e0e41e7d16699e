package mellano.uamsimpl.server.obj.startup.upgrade;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class checks the free OID table against the maximum
 * object id in the DB and resets it to that value if needed.
 */
public class UamsFreeOIDConversion implements UamsStartupCallback {
    
    /** property for the table name where the UAMS objects are stored */
    public static final String PN_OBJECT_TABLE="object.table";
    
    /** property for the table name where the UAMS free OID is stored */
    public static final String PN_FREE_OID_TABLE="free.oid.table";

    /** property for the table name preffix */
    public static final String PN_TABLE_PREFFIX="table.preffix";
    
    /** lookup name of the jdbc pool service */
    public static final String LN_JDBC_POOL_SERVICE="JdbcPool";

    /** the default UAMS table preffix */
    public static final String DEFAULT_TABLE_PREFFIX="UAMS_";
    
    /** the default UAMS OBJECT table name */
    public static final String DEFAULT_OID_TABLE="OBJECT";
    
    /** the default UAMS freeOID table name */
    public static final String DEFAULT_FREE_OID_TABLE="FREE_OID";

    /** the table where the UAMS objects are stored */
    protected String m_object_table=null;
    
    /** the table where the UAMS freeOID is stored */
    protected String m_free_oid_table=null;
    
    /** the tables preffix */
    protected String m_preffix=null;
    
    /** the jdbc pool service */
    protected JDBCObjectPool m_pool=null;
    /**
     * init
     */
    public void init(UamsProperties context,UamsConfigProperties prop) throws UamsOperationException {
        m_preffix = prop.getString(PN_TABLE_PREFFIX,DEFAULT_TABLE_PREFFIX);
        // The object table defaults to the prefix plus "OBJECT" (for example "UAMS_OBJECT") and is
        // used as configured.
        m_object_table = prop.getString(PN_OBJECT_TABLE,m_preffix+DEFAULT_OID_TABLE);
        m_free_oid_table = prop.getString(PN_FREE_OID_TABLE,m_preffix+DEFAULT_FREE_OID_TABLE);
        // The free OID table always carries the prefix: "FREE_OID" becomes "UAMS_FREE_OID".
        if(m_free_oid_table.startsWith(m_preffix)==false)
        {
            m_free_oid_table=m_preffix+m_free_oid_table;
        }
        m_pool = (JDBCObjectPool)context.get(LN_JDBC_POOL_SERVICE);
        // The JDBC pool is required. Its absence is a configuration error raised before any
        // connection is taken.
        if(m_pool==null)
        {
            throw new UamsConfigurationException("Failed to get JDBC pool object");
        }
    }
    
    /**
     * onStartup implementation.
     */
    public void onStartup(UamsProperties context, UamsConfigProperties prop) throws UamsOperationException, UamsSecurityException {
        init(context,prop);
        Connection connection = null;
        // Never set to true here, so the connection is always returned to the pool as reusable.
        boolean discardConnection=false;
        try {
            connection = (Connection)m_pool.getIndividualResource();
            // get max object id in database
            long max_oid = getMaxObjectId(connection);
            // compare it to the freeOID table content
            boolean changeNeeded = freeOIDupdateNeeded(connection,max_oid);
            
            // if not match - update oid table
            if(changeNeeded)
            {
                // change the freeOID table to contain only tehe max value
                fixFreeOID(connection,max_oid);
            }
        }catch(SQLException sqle) {
            // ResourcePool.checkErrorCode selects which of the two error codes is reported.
            if(ResourcePool.checkErrorCode(sqle)==true) {
                throw new UamsOperationException(
                        UamsOperationException.RAC_ERROR, 
                        UamsException.getNestedMessage(sqle));
            } else {
                throw new UamsOperationException(
                        UamsOperationException.JDBC_ERROR, 
                        UamsException.getNestedMessage(sqle));
            }
        } catch(Exception e){
            // Any other failure is logged and then rethrown, wrapped with its cause.
            UamsOperationException ce = new UamsOperationException(
                        900009, e);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ce);
            throw ce;
        } 
        finally {
            // The connection is released on every path once it has been obtained.
            if (connection != null) {
                m_pool.releaseResource(connection, discardConnection);
            }
        }
    }
    
    private void fixFreeOID(Connection conn,long value) throws Exception
    {
        PreparedStatement deleteStatement=null;
        PreparedStatement insertStatement=null;
        try{
            // All rows are deleted before the insert, so the table ends with exactly one row
            // holding the value.
            deleteStatement = conn.prepareStatement("DELETE from "+m_free_oid_table);
            deleteStatement.executeUpdate();
        }finally{
            if(deleteStatement!=null)
            {
                deleteStatement.close();
            }
        }
        try{
            insertStatement = conn.prepareStatement("INSERT into "+m_free_oid_table+" VALUES(?)");
            insertStatement.setLong(1,value);
            insertStatement.executeUpdate();
        }finally{
            if(insertStatement!=null)
            {
                insertStatement.close();
            }
        }
    }
    
    /**
     * Returns false only when the table has exactly one row and it equals maxoid. With maxoid 120:
     * {120} gives false; an empty table, {100}, or any second row gives true.
     */
    private boolean freeOIDupdateNeeded(Connection conn,long maxoid)throws Exception
    {
        String oidTableOid=null;
        long oid=0;
        PreparedStatement statement=null;
        try{
            statement = conn.prepareStatement("SELECT OID from "+m_free_oid_table);
            ResultSet res = statement.executeQuery();
            // if no resulrs - fix it.
            if(res.next()==false)
            {
                return true;
            }
            // Only the first row is compared; the query has no ORDER BY.
            oid = res.getLong("OID");
            // if bad value - fix it.
            if(oid!=maxoid)
            {
                return true;
            }
            // if two records for maximum value - fix it.
            if(res.next())
            {
                return true;
            }
            // Otherwise - all is OK, no fix needed.
            return false;
        }finally{
            if(statement!=null)
            {
                // Closing the statement also closes its ResultSet.
                statement.close();
            }
        }
    }
    
    private long getMaxObjectId(Connection conn)throws Exception
    {
        String oidTableOid=null;
        long oid=0;
        PreparedStatement statement=null;
        try{
            // Sorted descending, so the first row holds the largest OID.
            statement = conn.prepareStatement("SELECT OID from "+m_object_table
                +" ORDER BY OID DESC");
            ResultSet res = statement.executeQuery();
            if(res.next())
            {
                oid = res.getLong("OID");
            }
        }finally{
            if(statement!=null)
            {
                statement.close();
            }
        }
        // An empty object table yields 0, and the free OID table is then reset to 0.
        return oid;
    }
    
}
