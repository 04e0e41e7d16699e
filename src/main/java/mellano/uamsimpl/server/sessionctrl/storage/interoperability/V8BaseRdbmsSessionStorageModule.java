/*
 * Keeps user sessions in two relational tables that share the session id as key: a main table with
 * owner, expiration, hosts, status and serialized session data, and an idle table with a
 * last-activity value and a replication marker. init reads the pool, session factory, table names,
 * prefix and database type from configuration and builds every SQL string once. createService then
 * returns an inner storage service whose methods reuse those strings and the shared pool, factory
 * and helper. Each service call borrows its own pooled connection, changes auto-commit where it
 * writes, restores it in finally and releases it with a flag that marks connection-level SQL
 * failures.
 */
package mellano.uamsimpl.server.sessionctrl.storage.interoperability;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;
import mellano.uamsimpl.server.sessionctrl.UamsSessionFactory;
import mellano.uamsimpl.server.sessionctrl.UpdateableIdleSessionSpec;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * Raw Vector use in getObjects and getNames would otherwise produce unchecked warnings.
 */
@SuppressWarnings("unchecked")
public class V8BaseRdbmsSessionStorageModule extends UamsAbstractModule{
    
    /**
     * Configuration keys read by init: the pool and factory keys name objects looked up in the
     * management context, the two table keys replace the default table names, and the serdata key
     * becomes m_serdata_type.
     */
    public static final String PN_JDBC_POOL = "jdbc.pool";
    public static final String PN_SESSION_FACTORY_SERVICE = "session.factory";
    public static final String PN_SESSIONS_TABLE_NAME = "sessions.table.name";
    public static final String PN_SESSIONS_IDLE_TABLE_NAME = "sessions.idle.table.name";
    public static final String PN_TABLE_PREFIX = "sessions.table.prefix";
    public static final String PN_SERDATA_TYPE = "serdata.type";
    
    /**
     * Holds -1 until init copies the factory's idle timeout; resetIdleTime subtracts it from the
     * current time to form the cutoff that decides whether an idle row may still be refreshed.
     */
    protected long idleTimeout = -1;
    
    /**
     * Milliseconds added to that cutoff, so a row is refreshed only if its stored idle value is
     * more than one second inside the timeout. Example: idleTimeout 60,000 and now 100,000 give a
     * cutoff of 41,000, so a stored 41,500 is updated and a stored 40,800 is not.
     */
    protected final static long ENSURE_UPDATE = 1000; 
    
    /**
     * Prepended in init to any table name that does not already start with the configured prefix.
     */
    protected final static String DEFAULT_TABLE_PREFIX = "SEC_";

    /**
     * Defaults that init may replace from configuration and then prefix, so with no configuration
     * SESSION becomes SEC_SESSION and SESSION_IDLE becomes SEC_SESSION_IDLE.
     */
    protected String TABLE_NAME = "SESSION";
    protected String IDLE_TABLE_NAME = "SESSION_IDLE";
    
    /**
     * Column names used to build the SQL. The insert statements give no column list, so the real
     * column order of each table must match the bind order in runAddPreparedStatement and
     * runAddIdlePreparedStatement.
     */
    protected String SID_COLUMN_NAME = "SESSION_ID";
    protected String UID_COLUMN_NAME = "USER_ID";
    protected String IDLE_COLUMN_NAME = "IDLE";
    protected String EXPIRATION_COLUMN_NAME = "EXPIRATION";
    protected String CLIENT_HOST_COLUMN_NAME = "CLIENT_HOST";
    protected String ACCESS_HOST_COLUMN_NAME = "ACCESS_HOST";
    protected String VALUE_COLUMN_NAME = "SER_DATA";
    protected String STATUS = "STATUS";
    /**
     * Values written to STATUS: DISABLED when the session has flag 4 set, otherwise ENABLED.
     */
    protected String SESSION_ENABLED = "ENABLED";
    protected String SESSION_DISABLED = "DISABLED";
    
    /**
     * Column in the idle table; new rows get No, and retrieveFromResSet sets flag 8 on a session
     * whose value reads yes in any letter case.
     */
    protected String REPLICATED_COLUMN_NAME = "REPLICATED";
    
    /**
     * Configuration key whose value replaces DEFAULT_TRANSLATION_TABLE as the input to
     * HashSymbolTable.
     */
    public final static String PN_TRANSLATION_TABLE = "translation.table";
    /**
     * Semicolon-separated entries of filter name, column name and type, for example idle maps to
     * IDLE as a long. It is built during field initialization from the column fields above; Java
     * runs instance initializers in declaration order, so moving this declaration above them would
     * embed null column names.
     */
    protected String DEFAULT_TRANSLATION_TABLE = 
        "sid"+":"+SID_COLUMN_NAME+":"+"string"+";"+
        "uid"+":"+UID_COLUMN_NAME+":"+"string"+";"+
        "idle"+":"+IDLE_COLUMN_NAME+":"+"long"+";"+
        "expiration"+":"+EXPIRATION_COLUMN_NAME+":"+"long"+";"+
        "clientHost"+":"+CLIENT_HOST_COLUMN_NAME+":"+"string"+";"+
        "accessHost"+":"+ACCESS_HOST_COLUMN_NAME+":"+"string"+";"+"status"+":"+STATUS+":"+"string"; 
    
    /**
     * SQL text fields, null until init builds them from the final table names; the MSSQL variants
     * are the ones used when m_dbType is 3.
     */
    protected String addStm = null;
    protected String addStmMSSQL = null;
    
    protected String updateStm = null;
    protected String updateStmMSSQL = null;
    
    protected String deleteStm = null; 
    protected String resetIdleStm = null;
    protected String resetIdleSessReplicationStm = null;
    protected String getNamesStm = null; 
    protected String getObjectStm = null; 
    protected String getObjectsStm = null;
    protected String removeObjectsStm = null;
    protected String getCount = null;
    protected String addIdleStm = null;
    protected String updateIdleStm = null;
    protected String deleteIdleStm = null;
    protected String removeObjectsIdleStm = null;
    protected String isReplicatedStm = null;
    protected String setReplicatedStm = null;

    /**
     * Shared by every service call; set in init and cleared in terminate.
     */
    protected JDBCObjectPool pool = null;
    protected UamsSessionFactory sessionFactory = null;
    /**
     * Built in init from the translation table and handed to the helper when getObjects and
     * getNames turn a filter into a prepared statement.
     */
    protected SymbolTable symTable = null; 
    protected int m_serdata_type = -1; // not configured correctly;    
    protected String m_prefix = null; 
    /**
     * Set in init from db.type as 0 for Oracle, 1 for MySql, 2 for DB2 and 3 for SqlServer; an
     * unrecognized name leaves the previous value, 0 on a new module. Among the shown methods only
     * the value 3 changes behaviour.
     */
    protected int m_dbType = 0; 
    /**
     * Created in init; binds the serialized data column on non-SQL Server writes, reads it back on
     * every read, and builds the filtered queries.
     */
    protected V8UamsDBHelper m_DBHelper = null;  
    
    
    /* (non-Javadoc)
     * @see mellano.uams.module.UamsModule#introduce()
     */
    @Override
    public UamsModuleDescriptor introduce() {
        // No descriptor is provided by this module.
        return null;
    }
    
    /* (non-Javadoc)
     * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
     */
    @Override
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
        // The superclass init runs before any lookup so the inherited module state is in place
        // first.
        super.init(context, config);
        
        // A missing key fails with a configuration error, while a key that names nothing in the
        // context fails with an operation error; the factory lookup below follows the same two
        // steps.
        String jdbcPoolName = config.getString(PN_JDBC_POOL,null);
        if (jdbcPoolName==null)
            throw new UamsConfigurationException("not configured: "+PN_JDBC_POOL);
        pool = (JDBCObjectPool)context.lookup(jdbcPoolName);
        if (pool==null)
            throw new UamsOperationException("jdbc pool not found: "+jdbcPoolName);
        
        String sessionFactoryName = config.getString(PN_SESSION_FACTORY_SERVICE,null);
        if (sessionFactoryName==null)
            throw new UamsConfigurationException("not configured: "+PN_SESSION_FACTORY_SERVICE);
        sessionFactory = (UamsSessionFactory)context.lookup(sessionFactoryName);
        if (sessionFactory==null)
            throw new UamsOperationException("session factory not found: "+sessionFactoryName);
        
        // Taken from the factory so the refresh cutoff in resetIdleTime uses the same timeout the
        // factory applies.
        idleTimeout = sessionFactory.getIdleTimeout();
        
        // The default table is used only when the key is absent from configuration.
        String tt = config.getString(PN_TRANSLATION_TABLE,DEFAULT_TRANSLATION_TABLE);
        symTable = new HashSymbolTable(tt);
        
        m_prefix = config.getString(PN_TABLE_PREFIX, DEFAULT_TABLE_PREFIX);
        TABLE_NAME = config.getString(PN_SESSIONS_TABLE_NAME,TABLE_NAME);
        IDLE_TABLE_NAME = config.getString(PN_SESSIONS_IDLE_TABLE_NAME,IDLE_TABLE_NAME);    
        
        // Example: a configured MY_SESS with prefix SEC_ becomes SEC_MY_SESS, while SEC_MY_SESS is
        // left as is, so the prefix is never doubled.
        if(!TABLE_NAME.startsWith(m_prefix))
           TABLE_NAME = m_prefix + TABLE_NAME;
        
        if(!IDLE_TABLE_NAME.startsWith(m_prefix))
        IDLE_TABLE_NAME = m_prefix + IDLE_TABLE_NAME;
        
        // Seven markers in bind order: id, user, expiration, client host, access host, status,
        // serialized data. The idle insert takes id, idle value and replication marker.
        addStm = "insert into "+TABLE_NAME+" values ( "+
            "?, ?, ?, ?, ?, ?, ?)"; 
        addIdleStm = "insert into "+IDLE_TABLE_NAME+" values ( "+
                "?, ?, ?)";
        
        addStmMSSQL = "insert into "+TABLE_NAME+" values ( "+
        "?, ?, ?, ?, ?, ?, ?)";

        // Six SET columns followed by the id as marker 7; runUpdatePrepStatement always binds the
        // id at 7 and leaves 6 for the serialized data.
        updateStm = "update "+TABLE_NAME+" set "+
            UID_COLUMN_NAME+"=?, "+ EXPIRATION_COLUMN_NAME +"=?, "+
            CLIENT_HOST_COLUMN_NAME +"=?, "+ACCESS_HOST_COLUMN_NAME +"=?, "+STATUS+
            "=?, "+VALUE_COLUMN_NAME+"=? " +" where "+SID_COLUMN_NAME+"=?";
        // Sets only the idle value, matched by id; runUpdateIdlePrepStatement binds the value at 1
        // and the id at 2.
        updateIdleStm = "update "+IDLE_TABLE_NAME+" set "+IDLE_COLUMN_NAME+"=? " +
                " where "+SID_COLUMN_NAME+"=?";
        
        // for MS SQL
        updateStmMSSQL = "update "+TABLE_NAME+" set "+
        UID_COLUMN_NAME+"=?, "+ EXPIRATION_COLUMN_NAME +"=?, "+
        CLIENT_HOST_COLUMN_NAME +"=?, "+ACCESS_HOST_COLUMN_NAME +"=?, "+STATUS+"=?, "+VALUE_COLUMN_NAME+"=? " +" where "+SID_COLUMN_NAME+"=?";
      
        // Single-row deletes by id; runRemovePreparedStatement binds the id at marker 1 for either
        // table.
        deleteStm = "delete from "+TABLE_NAME+" where "+SID_COLUMN_NAME+
            " = ?";
        deleteIdleStm = "delete from "+IDLE_TABLE_NAME+" where "+SID_COLUMN_NAME+
                " = ?";
        // The extra IDLE > ? condition leaves a row past the cutoff untouched with an update count
        // of 0, which runResetIdlePrepStatement reports as not found. The replication variant
        // below has no cutoff.
        resetIdleStm = "update "+IDLE_TABLE_NAME+" set "+IDLE_COLUMN_NAME+" = ?"+
            " where "+SID_COLUMN_NAME+" = ? and "+IDLE_COLUMN_NAME+" > ?";
        resetIdleSessReplicationStm = "update "+IDLE_TABLE_NAME+" set "+IDLE_COLUMN_NAME+" = ?"+
        " where "+SID_COLUMN_NAME+" = ?";
        // The id is bound twice, once per table, so a row is returned only when both tables hold
        // the session; the column order SER_DATA, IDLE, REPLICATED matches the positions read by
        // retrieveFromResSet.
        getObjectStm = "select "+VALUE_COLUMN_NAME+", "+IDLE_COLUMN_NAME + ", "+REPLICATED_COLUMN_NAME +
        		" from "+TABLE_NAME+" SS,"+IDLE_TABLE_NAME+" SI where SS."+SID_COLUMN_NAME+
                " = ? and SI."+SID_COLUMN_NAME+" = ? ";
        // Returns the same three columns in the same order for every session present in both
        // tables; getObjects hands it with a filter to the helper.
        getObjectsStm = "select "+VALUE_COLUMN_NAME+", "+IDLE_COLUMN_NAME+", "+REPLICATED_COLUMN_NAME+" from "+TABLE_NAME+" SS," +
              IDLE_TABLE_NAME + " SI where SS."+ SID_COLUMN_NAME+" = SI." + SID_COLUMN_NAME;
        // Both read only the main table, so a session present only in the idle table is never
        // listed.
        getNamesStm = "select "+SID_COLUMN_NAME+" from "+TABLE_NAME;
        getCount = "select count(*) from "+TABLE_NAME;
        // Unfiltered deletes of every row in each table.
        removeObjectsStm = "delete from "+TABLE_NAME;
        removeObjectsIdleStm = "delete from "+IDLE_TABLE_NAME;
        // Read and set the replication marker of one session; the set value YES is recognized by
        // the case-insensitive check in retrieveFromResSet.
        isReplicatedStm = "select "+REPLICATED_COLUMN_NAME+" from "+IDLE_TABLE_NAME+
        	" where "+SID_COLUMN_NAME+" = ?";
        setReplicatedStm = "update "+IDLE_TABLE_NAME +" set "+ REPLICATED_COLUMN_NAME + " = 'YES' where "+SID_COLUMN_NAME + " = ?";
        // Defaults to 0 and is passed to the helper on every non-SQL Server write of session data.
        m_serdata_type = config.getInt(PN_SERDATA_TYPE,0);
        // get from configuration
        String db_type = config.getString("db.type","Oracle");
        if(db_type.equalsIgnoreCase("Oracle"))		
        	m_dbType = 0;
		else if (db_type.equalsIgnoreCase("MySql"))        
			m_dbType = 1;
        else if (db_type.equalsIgnoreCase("DB2")) 
        	m_dbType = 2;
        else if (db_type.equalsIgnoreCase("SqlServer")) 
        	m_dbType = 3;
               
        // One helper is used for all four database types.
        m_DBHelper = new V8UniversalDBHelper();
        
    }
    
    /* (non-Javadoc)
     * @see mellano.uams.module.UamsModule#terminate()
     */
    @Override
    public void terminate() throws UamsOperationException {
        // The superclass runs its shutdown before the references taken in init are dropped.
        super.terminate();
        // Clears the references obtained in init so the module holds no pool or factory after
        // shutdown.
        pool = null;
        sessionFactory = null;
    }
    
    /* (non-Javadoc)
     * @see mellano.uams.module.UamsAbstractModule#createService()
     */
    @Override
    protected UamsService createService() throws UamsOperationException {
        // A new service per call; it reads the outer fields at each method call, so it sees
        // whatever init last stored.
        return new SinglePoolSessionStorage();
    }
        
    /**
     * This class works with the same database using multiple individual connections, there for
     * most of the failures in the database access must be handled using exception to know if the
     * connection can be returned to the pool again. 
     *
     */
    protected class SinglePoolSessionStorage 
        implements UamsSessionUpdatableStorageService {       
        
        /**
         * Binds markers 1 to 6 and, on SQL Server only, 7 as a serialized stream; it does not
         * execute, and on other databases marker 7 is left to m_DBHelper.updateObject.
         */
        protected void runAddPreparedStatement(PreparedStatement prep_stmt, UamsSession session) throws Exception{
            
            prep_stmt.setString(1,session.getName()); // SESSION_ID
            prep_stmt.setString(2,session.getUserName()); // USER_ID
            
            // The host properties are cast to String; any other type raises ClassCastException,
            // which addObject wraps as operation error 900009.
            prep_stmt.setLong(3,session.getExpiration());
            prep_stmt.setString(4,
                    (String)session.getProperty("clientHost"));
            prep_stmt.setString(5,
                    (String)session.getProperty("accessHost"));
            // Status is ENABLED by default, DISABLED if session flag is disable 
            if (session.getFlags(4L))
            prep_stmt.setString(6,SESSION_DISABLED);
            else
            prep_stmt.setString(6,SESSION_ENABLED);
            if(m_dbType == 3){
                ByteArrayInputStream bais = convertSessionToStream(session);
                // available() on a freshly built ByteArrayInputStream equals its full byte count,
                // so it serves as the stream length.
                prep_stmt.setBinaryStream(7, bais, bais.available());
            }    
            
        }

        /**
         * Binds id, idle value and the No marker, then executes at once, unlike the main-table
         * binder.
         */
        protected void runAddIdlePreparedStatement(PreparedStatement prep_stmt, UamsSession session) throws Exception{
            
            prep_stmt.setString(1,session.getName()); // SESSION_ID
            
            // Stored value is the current time minus the session's idle time; with now 50,000 and
            // idle time 2,000 it stores 48,000.
            prep_stmt.setLong(2, System.currentTimeMillis() - session.getIdleTime()); // IDLE
            
            // before replication it should be set to No always (on insertion)
            prep_stmt.setString(3, "No"); // REPLICATION
            
            prep_stmt.executeUpdate();
        }
        
         /* (non-Javadoc)
         * @see mellano.uams.storage.UamsStorageService#addObject(java.lang.Object, mellano.uams.UamsObject)
         */
        @Override
        public void addObject(Object context, UamsObject obj) 
                throws UamsDuplicationException,UamsVerificationException,
                UamsNotActiveException, UamsException {
            Connection cn = null;
            PreparedStatement prep_stmt = null;
            PreparedStatement idle_prep_stmt = null;
            // The cast runs before the try, so an object that is not a session raises
            // ClassCastException directly, before any connection is borrowed.
            UamsSession session = (UamsSession)obj;
            
            // flag keeps the connection's auto-commit setting for the finally block; breakConn
            // records a connection-level SQL failure and is passed to releaseResource.
            boolean flag = false;
            boolean breakConn = false;
            try {
                cn = (Connection)pool.getIndividualResource();
                flag = cn.getAutoCommit();
                // Auto-commit off so the main row and the idle row commit together or roll back
                // together.
                cn.setAutoCommit(false);
                if (m_dbType != 3)
                {
	                prep_stmt = cn.prepareStatement(addStm);
	                runAddPreparedStatement(prep_stmt, session);
	                
                	// The helper receives marker index 7 for the serialized data, the connection,
                	// the table name, the session and the serdata type.
                	m_DBHelper.updateObject(prep_stmt,7,cn,TABLE_NAME,session,m_serdata_type);
                }
                else
                {
                    prep_stmt = cn.prepareStatement(addStmMSSQL);
                    runAddPreparedStatement(prep_stmt, session);
                }
                // The idle row is written after the main row inside the same transaction, and
                // commit runs only after both succeed.
                idle_prep_stmt = cn.prepareStatement(addIdleStm);
                runAddIdlePreparedStatement(idle_prep_stmt, session);
                
                cn.commit();
                
            } catch (SQLException sqle) {
                rollbackQuietly(cn);
                String detail = UamsException.getNestedMessage(null, sqle);
                // A vendor error code equal to the pool's duplication code becomes
                // UamsDuplicationException with message 900024 naming the session and the main
                // table.
                if (sqle.getErrorCode() == pool.getKeyDuplicationCode()){
                    UamsException ue = new UamsException(900024, 
                            new String[] {session.getName(),TABLE_NAME });
                        UamsDuplicationException obe = 
                        new UamsDuplicationException(ue.getMessage());
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
                    throw obe;
                }
                UamsOperationException obe = new UamsOperationException(
                        200017, new String[] {TABLE_NAME+" / "+IDLE_TABLE_NAME,
                        	detail},
                        sqle);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
                
                // Connection-level codes set breakConn and give error type 5; every other SQL
                // error gives type 2.
                if (ResourcePool.checkErrorCode(sqle)){
                    breakConn = true;
                    throw new UamsOperationException(5,
                            obe.getMessage());
                }
                throw new UamsOperationException(2,
                                obe.getMessage());
            }  catch (Exception e) {
                // Non-SQL failures, including UamsException from the binders or the helper, roll
                // back here; the rollback outcome is appended to the logged text, UamsException is
                // rethrown unchanged and anything else is wrapped as 900009.
                String rb_str = "";
                try {
                    if (cn!=null)
                    {	
                    	cn.rollback();
                    	rb_str = " rolled back";
                    }
                } catch (SQLException sqle) {
                    // A rollback that fails with a connection-level code also marks the connection
                    // broken.
                    if (ResourcePool.checkErrorCode(sqle))
                        breakConn = true;
                    rb_str = " Failed to rollback : " + sqle.toString();
                }
                if (e instanceof UamsException) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, 
                            TABLE_NAME+" / "+IDLE_TABLE_NAME + rb_str);
                    throw (UamsException)e;
                }
                UamsOperationException  obe =  new UamsOperationException(
                        900009,
                        new String[] {TABLE_NAME+" / "+IDLE_TABLE_NAME+rb_str},e);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
                throw obe;
            }finally {
                try {
                    prep_stmt.close();
                    idle_prep_stmt.close();
                }catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, "Failed to close connections"+e);
                }
                // Auto-commit is restored before release so the next borrower receives the setting
                // the connection had; failures here are ignored.
                if (cn!=null) {
                    try {
                        cn.setAutoCommit(flag);
                    }catch (Exception e) {
                    }
                    pool.releaseResource(cn,breakConn);
                }
            }    
        }
        
        /* (non-Javadoc) 
         * @see mellano.uams.storage.UamsStorageService#removeObject(java.lang.Object, java.lang.String)
         */
        @Override
        public void removeObject(Object context, String name)
                throws UamsNotFoundException, UamsNotActiveException,
                UamsException {
            Connection cn = null;
            PreparedStatement prep_stmt = null;
            PreparedStatement prepIdle_stmt = null;
            boolean breakConn = false;
            boolean flag = false;
           
            try {
                cn = (Connection)pool.getIndividualResource();
                
               flag = cn.getAutoCommit();
               // Auto-commit on means each delete commits by itself: the main row is removed
               // before the idle delete runs, and a missing main row raises not found before the
               // idle table is touched.
               cn.setAutoCommit(true);
               
                prep_stmt = cn.prepareStatement(deleteStm);
                runRemovePreparedStatement(prep_stmt, name, TABLE_NAME);

                prepIdle_stmt = cn.prepareStatement(deleteIdleStm);
                // If the idle row is missing, not found is raised while the main-table deletion
                // already stays committed.
                runRemovePreparedStatement(prepIdle_stmt, name, IDLE_TABLE_NAME);
                             
            } catch (SQLException sqle) {
                UamsOperationException  obe =  new UamsOperationException(
                        900009,
                        new String[] {TABLE_NAME+" / "+IDLE_TABLE_NAME+" :"+
                        	"Failed to remove session : "},sqle);
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
                    // Connection-level codes give type 5 and set breakConn; other SQL errors give
                    // type 2.
                    if (ResourcePool.checkErrorCode(sqle)) {
                    	breakConn = true;
                    	throw new UamsOperationException(5,
                            UamsException.getNestedMessage(sqle));
                    }
                    throw new UamsOperationException(2,
                                    UamsException.getNestedMessage(sqle));
            } catch (UamsNotFoundException e) {
            	// Not-found from runRemovePreparedStatement passes through unchanged instead of
            	// being wrapped by the catch-all below.
            	throw e;
            } catch (Exception e) {
                UamsOperationException  obe =  new UamsOperationException(
                        900009,
                        new String[] {TABLE_NAME+" / "+IDLE_TABLE_NAME+" :"+
                        	"Failed to remove session : "},e);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
                throw obe;
            } finally {
                try {
                	if(prep_stmt != null)
                		prep_stmt.close();
                    if(prepIdle_stmt != null)
                    	prepIdle_stmt.close();
                } catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, 
                    		"Failed to close connection "+e);
                }
                if (cn!=null) {
                    try {
                        cn.setAutoCommit(flag);
                    } catch (Exception e) {
                    	DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, 
                        		"Failed to set auto commit option" + e);
                    }
                    pool.releaseResource(cn,breakConn);
                }
            }    
        }

        /**
         * Tolerates a null connection and logs rollback failures instead of throwing, so the
         * caller still sees the original error; unlike the inline rollbacks it never sets
         * breakConn.
         */
        private void rollbackQuietly(Connection cn) {
            try {
                if (cn!=null)
                    cn.rollback();
            } catch (SQLException sqle) {
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, "Failed to rollback : " + sqle);
            }
        }

        /**
         * Binds the id as the only marker and executes; zero affected rows raise
         * UamsNotFoundException with message 900008 naming the id and table, logged as a warning.
         * Both removeObject and removeObjects use it for each table.
         */
        protected void runRemovePreparedStatement(PreparedStatement prep_stmt, String name,
                String tableName) throws SQLException, UamsNotFoundException, UamsOperationException {
            prep_stmt.setString(1,name); 
            int rc = prep_stmt.executeUpdate();
            if (rc==0) {
                UamsException ue = new UamsException(900008 ,
                        new String[] {name,tableName});
                UamsNotFoundException unfe = new UamsNotFoundException(ue.getMessage());
                DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_SESSION_CONTROL,unfe);
                throw unfe;
            }
        }
        
        /* (non-Javadoc)
         * @see mellano.uams.storage.UamsStorageService#getObject(java.lang.Object, java.lang.String)
         */
        @Override
        public UamsObject getObject(Object context, String name)
                throws UamsNotFoundException, UamsNotActiveException,
                UamsException {
            Connection cn = null;
            PreparedStatement prep_stmt = null;
            ResultSet rs = null;
            Object obj = null;
            boolean breakConn = false;
            try {
                // Read-only, so auto-commit is left as the pool supplied it.
                cn = (Connection)pool.getIndividualResource();
                
                prep_stmt = cn.prepareStatement(getObjectStm);
                // The same id is bound to both table predicates of the join.
                prep_stmt.setString(1,name);
                prep_stmt.setString(2,name);
                rs = prep_stmt.executeQuery();
                // Only the first row is read, since both tables are keyed by session id.
                if (rs.next()) {
                    obj = retrieveFromResSet(rs);
                } else {
                    UamsException ue = new UamsException(900008,
                            new String[] {name,TABLE_NAME});
                    UamsNotFoundException unfe = new UamsNotFoundException(ue.getMessage());
                    DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_SESSION_CONTROL,unfe);
                    throw unfe;
                }
                
            } catch (UamsNotFoundException unfex) {
                // Rethrown here so the SQLException and catch-all clauses below do not wrap it.
                throw unfex;
            } catch (SQLException sqle) {
            	UamsOperationException  obe =  null;
            	// The error type is passed to the constructor along with message 900009: 5 with
            	// breakConn set for connection-level codes, otherwise 2.
            	if(ResourcePool.checkErrorCode(sqle)){
            		breakConn = true;
                    obe =  new UamsOperationException(900009, 
                    		5,
                    		new String[] {TABLE_NAME+" / "+IDLE_TABLE_NAME+" :"+
                    		"Failed to get session : "},sqle);
                    
                }else{
                	obe =  new UamsOperationException(900009,
                    		2,
                    		new String[] {TABLE_NAME+" / "+IDLE_TABLE_NAME+" :"+
                    		"Failed to get session : "},sqle);
                }
            	DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
            	throw obe;
            }  catch (Exception e) {
            	// Other failures, including UamsOperationException thrown by retrieveFromResSet,
            	// are wrapped as 900009 with the cause attached.
            	UamsOperationException  obe =  new UamsOperationException(900009,
                		new String[] {TABLE_NAME+" / "+IDLE_TABLE_NAME+" :"+
                			"Failed to get session : "},e);
            	DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
            	throw obe;
			} finally {
                try {
                    if (rs!=null)
                        rs.close();
                    if (prep_stmt!=null)
                        prep_stmt.close();
                }catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, 
                    		"Failed to close connection / result set" + e);
                }
                if (cn!=null)
                    pool.releaseResource(cn,breakConn);
            }    
            // Never null here, because a query with no rows throws before this point.
            return (UamsObject)obj;
        }
        
        /**
         * @param rs
         * @return session object retrieved from the result set
         * @throws UamsOperationException
         */
        protected UamsSession retrieveFromResSet(ResultSet rs) 
        		throws UamsOperationException{ 
            // Reads the current row in column order data, idle, replication and turns it into a
            // session through the factory.
            long idle = -1;
            Object seriData = null;
            UamsSession serData,retSession;
            try {
                // Column 1 is read through the helper and cast to UamsSession; a value of another
                // type raises ClassCastException, which is not caught here and reaches the
                // caller's catch-all.
                seriData = m_DBHelper.getObject(rs,1);
                idle = rs.getLong(2);
                String rep = rs.getString(3);
                serData = (UamsSession)seriData;
               
                // The returned session is what createInstance yields from the stored session and
                // the stored idle value.
                UpdateableIdleSessionSpec uiss =
	                new UpdateableIdleSessionSpec(serData,idle);
	            retSession =sessionFactory.createInstance(uiss);
	            // Trimmed, case-insensitive match: YES or " Yes " sets flag 8, while No or null
	            // leaves it unset.
	            if((rep !=null) && "yes".equals(rep.trim().toLowerCase()))
	            	retSession.setFlags(8L);
             } catch (SQLException e) {
            	UamsOperationException  obe =  new UamsOperationException(900009,
                        new String[] {TABLE_NAME+" / "+IDLE_TABLE_NAME+" :"+
                   			"Failed to get session (to retrive fields): "},e);
                   DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
                   // Callers cannot see breakConn, so the error type carries the signal: 5 for
                   // connection-level codes, 2 otherwise.
                   if(ResourcePool.checkErrorCode(e))
                       throw new UamsOperationException(5,
                       	UamsException.getNestedMessage(e));
                   else{
	                    throw new UamsOperationException(2,
	                   	UamsException.getNestedMessage(e));
                   }
			}
            
            return retSession;
        }

        /* (non-Javadoc)
         * @see mellano.uams.storage.UamsStorageService#setObject(java.lang.Object, mellano.uams.UamsObject)
         */
        @Override
        public void setObject(Object context, UamsObject obj)
                throws UamsNotFoundException, UamsVerificationException,
                UamsNotActiveException, UamsException {
            Connection cn = null;
            PreparedStatement prep_stmt = null;
            PreparedStatement idle_prep_stmt = null;
            // The cast runs before the try, so an object that is not a session raises
            // ClassCastException before any connection is borrowed.
            UamsSession session = (UamsSession)obj;
            boolean flag = false;
            boolean breakConn = false;
            try {
                cn = (Connection)pool.getIndividualResource();
                int rc=0;
                flag = cn.getAutoCommit();
                // Auto-commit off so both table updates commit together at the end of the non-SQL
                // Server branch.
                cn.setAutoCommit(false);
                if (m_dbType != 3) 
                {
	                prep_stmt = cn.prepareStatement(updateStm);
                
                    runUpdatePrepStatement(prep_stmt, session);
	            	// The helper receives marker 6 for the serialized data and its result is
	            	// treated as the update count, so 0 raises not found naming the main table.
	            	rc=m_DBHelper.updateObject(prep_stmt,6,cn,TABLE_NAME,session,m_serdata_type);
	                if (rc==0) {
	                	UamsException ue = new UamsException(900008,
	                			new String[] {session.getName(),TABLE_NAME});
	                	UamsNotFoundException unfe = new UamsNotFoundException(ue.getMessage());
	                	DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_SESSION_CONTROL,unfe);
	                	throw unfe;
	                } 	
                	
                    // The idle update follows the main update; a not-found result from it leaves
                    // the try before commit runs.
                    idle_prep_stmt = cn.prepareStatement(updateIdleStm);
                    runUpdateIdlePrepStatement(idle_prep_stmt, session);
                	cn.commit(); 
                } 
                else
                {
                	// The SQL Server branch switches auto-commit back on and prepares and binds
                	// only the main-table statement; the idle table is not updated in this branch.
                	cn.setAutoCommit(true);
                	prep_stmt = cn.prepareStatement(updateStmMSSQL);
                	runUpdatePrepStatement(prep_stmt, session);
                }    
            } catch (UamsOperationException opex) {
            	// Type 5 from the helper methods sets breakConn here, since those methods cannot
            	// set the flag themselves.
            	rollbackQuietly(cn);
            	if(opex.getErrorType() == 5)
            		breakConn = true;
            	throw opex;
            }catch (UamsException ue) {
                rollbackQuietly(cn);
                throw ue;
            }catch (Exception e) {
                // Any rollback failure on this path sets breakConn, without the error-code check
                // used in addObject.
                String rb_str = "";
                try {
                    if (cn!=null){
                    	cn.rollback();
                    	rb_str = "rolled back";
                    }	
                } catch (SQLException sqle) {
                	breakConn = true;
                    rb_str = " Failed to rollback : " + sqle.toString();
                }
                UamsOperationException  obe =  new UamsOperationException(900009,
                        new String[] {TABLE_NAME+" / "+IDLE_TABLE_NAME+" :"+
                			"Failed to set session  "+rb_str+" "},e);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
                throw obe;
            } finally {
                try {
                	if(prep_stmt != null)
                		prep_stmt.close();
                	if(idle_prep_stmt != null)
                		idle_prep_stmt.close();
                }catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, 
                    		"Failed to close connections " + e);
                }
                // Auto-commit is restored before the connection goes back to the pool.
                if(cn != null){
                	try{
                	cn.setAutoCommit(flag);
                	}catch(Exception e){
                		DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, 
                        		"Failed to set auto commit option " + e);
                	}
                	pool.releaseResource(cn,breakConn);
                }    
            }
        }

        /**
         * Binds markers 1 to 5, adds the serialized stream at 6 on SQL Server only, and always
         * binds the id at 7. SQLException becomes message 200012 with type 5 or 2; other failures
         * become 200012 with the cause attached.
         */
        protected void runUpdatePrepStatement(PreparedStatement prep_stmt,UamsSession session) throws UamsNotFoundException, UamsOperationException {
        	try {
        		prep_stmt.setString(1,session.getUserName());
        		prep_stmt.setLong(2,session.getExpiration());
        		prep_stmt.setString(3,
        				(String)session.getProperty("clientHost"));
        		prep_stmt.setString(4,
        				(String)session.getProperty("accessHost"));
        		if (session.getFlags(4L))
                    prep_stmt.setString(5,SESSION_DISABLED);
                 else
                    prep_stmt.setString(5,SESSION_ENABLED);
        		
        		// Starts at 6; on SQL Server the stream takes 6, and the increment makes the id go
        		// to 7 either way, leaving 6 free for the helper on other databases.
        		int serial_obj = 6;              
        	    if(m_dbType == 3){
        	    	// in MS SQL the session is stored as a binary stream
        	    	ByteArrayInputStream bais = convertSessionToStream(session);
        	    	prep_stmt.setBinaryStream(serial_obj, bais, bais.available());  
        	    }
        	    serial_obj++;
        	    prep_stmt.setString(serial_obj,session.getName());
        	} catch (SQLException sqle) {
        		String [] args = {TABLE_NAME};
                UamsException ue =  new UamsException(200012, args);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, new 
                		UamsOperationException(900009 ,
                        new String[] {ue.getMessage()},sqle));
                if(ResourcePool.checkErrorCode(sqle))
                	throw new UamsOperationException(5, ue);
                throw new UamsOperationException(2, ue);
        	} catch(Exception e){
        		String [] args = {TABLE_NAME};
                UamsOperationException obe = new UamsOperationException(200012,args,e);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, obe);
                throw obe;
        	}
		}
                
        
        /**
         * Binds the new idle value, computed as now minus the session's idle time, and the id,
         * then executes. Any exception is wrapped as 200012 naming the idle table, and zero
         * affected rows raise not found.
         */
        protected void runUpdateIdlePrepStatement(PreparedStatement prep_stmt,UamsSession session) throws UamsNotFoundException, UamsOperationException{
                   
       	    int rc=0;       	    
            try {
            	prep_stmt.setLong(1, System.currentTimeMillis() - session.getIdleTime()); // IDLE           
                prep_stmt.setString(2,session.getName()); // SESSION_ID            	
                
            	rc = prep_stmt.executeUpdate();
            }  catch(Exception e){
            	String [] args = {IDLE_TABLE_NAME};
                UamsOperationException obe = new UamsOperationException(200012,args,e);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, obe);
                throw obe;
        	}
            if (rc==0) {
                UamsException ue = new UamsException(900008,
                        new String[] {session.getName(),IDLE_TABLE_NAME});
                UamsNotFoundException unfe = new UamsNotFoundException(ue.getMessage());
                DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_SESSION_CONTROL,unfe);
                throw unfe;
            } 	
        }
        
                
        /**
         * @param obj - Object to serialize
         * @return ByteArrayInputStream stream for the serialized object and it's size
         * @throws Exception - in case of error
         */
        protected ByteArrayInputStream convertSessionToStream(Object obj) throws Exception{
        	
        	// Serializes with standard Java serialization, so the object must be Serializable or
        	// writeObject throws NotSerializableException.
        	ByteArrayOutputStream bas = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream( bas );
            
        	o.writeObject(obj);
            // Closing before toByteArray flushes the buffered object data, so the byte array holds
            // the complete stream.
            o.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(bas.toByteArray());
            
            return bais;
        }
               
        /* (non-Javadoc)
         * @see mellano.uams.storage.UamsStorageService#getObjects(java.lang.Object, java.lang.String, long)
         */
        @Override
        public UamsEnumeration getObjects(Object context, String filter,
                long number_of_elements) throws UamsNotActiveException,
                UamsException {
            // A zero or negative limit means no limit.
            if (number_of_elements<=0)
                number_of_elements = Long.MAX_VALUE;
            Connection cn = null;
            PreparedStatement prep_stmt = null;
            ResultSet rs = null;
            Vector vec = new Vector();
            int n = 0;
            boolean breakConn = false;
            try {
                cn = (Connection)pool.getIndividualResource();
                // The helper builds the statement from the join query, the filter and the symbol
                // table.
                prep_stmt = m_DBHelper.createPreparedStatement(cn,getObjectsStm,
                        filter,symTable);
                rs = prep_stmt.executeQuery();
               
                // rs.next() runs before the count check and n counts every row read, including
                // failed ones; with a limit of 2 two rows are taken, a third row is advanced to,
                // and 2 < 2 ends the loop.
                while(rs.next() && n++<number_of_elements) {
	                try {
	                    // A failure on one row is logged as a warning and skipped, so the result
	                    // can hold fewer sessions than rows read.
	                    UamsObject session= retrieveFromResSet(rs);  
	                    vec.addElement(session);
					} catch (Exception e) {
						// accidental error to retrieve session - should not fail the retrieval
						DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_SESSION_CONTROL,
		                        UamsException.getNestedMessage(
		                        "---------------\n"+"Non-lethal failure to retrieve single object:"+
		                        "----continuing----: ",e));
					}
                }						
            } catch (SQLException sqle) {
            	String [] args = {TABLE_NAME};
                UamsOperationException obe = 
                    new UamsOperationException(200016,
                            args,sqle);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
                if(ResourcePool.checkErrorCode(sqle)){
                	breakConn = true;
                	throw new UamsOperationException(5, 
                		obe);
                }
                throw new UamsOperationException(2, 
                        obe);
            } catch (UamsOperationException e) {
            	// Reached by UamsOperationException from statement creation; per-row errors are
            	// caught inside the loop. Type 5 sets breakConn before the exception is logged as
            	// 200016 and rethrown unchanged.
            	if(e.getErrorType() == 5)
            		breakConn = true;
            	String [] args = {TABLE_NAME};
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,
                    new UamsOperationException(200016,args,e));
                throw e;
            } catch(Exception e){
            	String [] args = {TABLE_NAME};
                UamsOperationException obe = new UamsOperationException(200016,args,e);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, obe);
                throw obe;
            }  finally {
                try {
                    if (rs!=null)
                        rs.close();
                    if (prep_stmt!=null)
                        prep_stmt.close();
                } catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, 
                    		"Failed to close connection / result set "+e);
                }
                if (cn!=null)
                    pool.releaseResource(cn,breakConn);
            }
            
            
            // The collected sessions are returned as a serializable enumeration.
            return new UamsSerializableEnumeration(vec.elements());
        }

        /* (non-Javadoc)
         * @see mellano.uams.storage.UamsStorageService#getNames(java.lang.Object, java.lang.String, long)
         */
        @Override
        public UamsEnumeration getNames(Object context, String filter,
                long number_of_elements) throws UamsNotActiveException,
                UamsException {
            // A zero or negative limit means no limit.
            if (number_of_elements<=0)
                number_of_elements = Long.MAX_VALUE;
            boolean breakConn = false;
            Connection cn = null;
            PreparedStatement prep_stmt = null;
            ResultSet rs = null;
            Vector vec = new Vector();
            try {
                cn = (Connection)pool.getIndividualResource();
                prep_stmt = m_DBHelper.createPreparedStatement(cn,getNamesStm,
                        filter,symTable);
                rs = prep_stmt.executeQuery();
                
                int n = 0;
                // Same pattern as getObjects: the count check follows rs.next(), so at most
                // number_of_elements ids are kept.
                while(rs.next() && n++<number_of_elements) {
                    String session= rs.getString(1);  
                    vec.addElement(session);
                }
            } catch (SQLException sqle) {
            	String [] args = {TABLE_NAME};
                UamsOperationException  obe =  new UamsOperationException(
                        200015,args ,sqle);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
                if(ResourcePool.checkErrorCode(sqle)){
                	breakConn = true;
                	throw new UamsOperationException(5, obe);
                }
                throw new UamsOperationException(2, obe);
            }  catch (Exception e) {
            	UamsOperationException  obe =  new UamsOperationException(900009,
                		new String[] {TABLE_NAME+" :"+
                			"Failed to get session names  "},e);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
                throw obe;
			} finally {
                try {
                    if (rs!=null)
                        rs.close();
                    if (prep_stmt!=null)
                        prep_stmt.close();
                } catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, "Failed to close connection result set "+e);
                }
                if (cn!=null)
                    pool.releaseResource(cn,breakConn);
            }
            // An empty result gives an empty enumeration rather than an error.
            return new UamsVectorEnumeration(vec);        
        }

        /* (non-Javadoc)
         * @see mellano.uams.storage.UamsStorageService#removeObjects(java.lang.Object, java.lang.String)
         */
        @Override
        public void removeObjects(Object context, String filter)
                throws UamsException {
            Connection cn = null;
            PreparedStatement prep_stmt = null;
            PreparedStatement prepIdle_stmt = null;
            boolean breakConn = false;
            boolean flag = false;
            try {
                // This connection is borrowed first; getNames then borrows and releases a second
                // one to list the ids, so two pooled connections are held during that call.
                cn = (Connection)pool.getIndividualResource();
                
                // Long.MAX_VALUE asks for every matching id.
                UamsEnumeration names = getNames(context, filter, Long.MAX_VALUE);
                
               
                flag = cn.getAutoCommit();
                // Auto-commit off so every delete commits together at the end.
                cn.setAutoCommit(false);
                /*
                 *  1. get all object names
                 *  2. remove each object
                 */
                
                while(names.hasMore()){
                	// For each id the idle row is deleted before the main row; statements are
                	// re-prepared per id and the previous ones closed, so only the last pair is
                	// left for finally.
                	String session = (String)names.next();
                	if(prepIdle_stmt != null)
                		prepIdle_stmt.close();
                	prepIdle_stmt = cn.prepareStatement(deleteIdleStm);
                    // A session missing from either table raises not found, which rolls back every
                    // delete made so far; an empty id list commits with no changes.
                    runRemovePreparedStatement(prepIdle_stmt, session, IDLE_TABLE_NAME);
                	if(prep_stmt != null)
                		prep_stmt.close();
                	prep_stmt = cn.prepareStatement(deleteStm);
                    runRemovePreparedStatement(prep_stmt, session, TABLE_NAME);
                }
                cn.commit();
                
            } catch(SQLException sqle){
            	  // The SQL failure is rolled back and logged in raw form, then reported as 200014
            	  // with type 5 and breakConn for connection-level codes, otherwise type 2.
            	  rollbackQuietly(cn);
            	  DebugLog.log( "N/A", sqle);
                  String [] args = {TABLE_NAME};
                  UamsException ue = new UamsException(200014, args);
                  if (ResourcePool.checkErrorCode(sqle)) { 
                	breakConn = true;
                    throw new UamsOperationException(5, 
                    	ue);
                  }
                  throw new UamsOperationException(2, ue);
	              
			} catch (UamsNotFoundException e) {
				rollbackQuietly(cn);
				throw e;
            } catch (Exception e) {
            	rollbackQuietly(cn);
            	String [] args = {TABLE_NAME+" / "+IDLE_TABLE_NAME};
            	UamsOperationException obe = new UamsOperationException(200014, args,e);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, obe);
                throw obe;
            } finally {
                try {
                	if(prep_stmt != null)
                		prep_stmt.close();
                	if(prepIdle_stmt != null)
                		prepIdle_stmt.close();
                } catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, "Failed to close connections " + e);
                }
                if(cn != null){
                	try{
                		cn.setAutoCommit(flag);
                	}catch(Exception e){
                		DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, 
                        		"Failed to set auto commit option" + e);
                	}
                	pool.releaseResource(cn,breakConn);
                }    
            }
        }

        /* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionStorageService#resetIdleTime(java.lang.Object, java.lang.String)
         */
        @Override
        public void resetIdleTime(Object context, String session)
                throws UamsException {
        	// Uses the current time as the new idle value.
        	resetIdleTime(session, System.currentTimeMillis());
        	
        }
        
        /**
         * Writes idleTime into the idle row of one session, unless its stored value is already
         * past the cutoff; runs with auto-commit on.
         */
        public void resetIdleTime(String session, long idleTime)
		        throws UamsException {
		    Connection cn = null;
		    PreparedStatement prep_stmt = null;
		    boolean flag = false;
		    boolean breakConn = false;
		    try {
		        cn = (Connection)pool.getIndividualResource();
                flag = cn.getAutoCommit();
                cn.setAutoCommit(true);
                
		        prep_stmt = cn.prepareStatement(resetIdleStm);
		        // Marker 3 is bound here before the helper binds 1 and 2. Example: idleTimeout
		        // 1,800,000 and now 10,000,000 give 8,201,000, so a row holding 8,200,000 is not
		        // updated.
		        prep_stmt.setLong(3,System.currentTimeMillis() - idleTimeout + ENSURE_UPDATE);
		        runResetIdlePrepStatement(prep_stmt,session,idleTime);
		    } catch (UamsOperationException opex) {
		    	// Type 5 from the helper sets breakConn before the exception is rethrown.
		    	if(opex.getErrorType() == 5)
		    		breakConn = true;
		    	throw opex;
		    }catch (UamsException ue) {
		        throw ue;
		    } catch (SQLException sqle) {
		    	DebugLog.log( "N/A", sqle);
		    	String [] args = {TABLE_NAME};
                UamsException ue =  new UamsException(200013,args );
                if(ResourcePool.checkErrorCode(sqle)){
                	breakConn = true;
                	throw new UamsOperationException(5, 
                		ue);
                }
                throw new UamsOperationException(2, 
                        ue);
			} catch (Exception e) {
		    	// Other exceptions are logged with 200013 naming the idle table and are not
		    	// rethrown, so the call returns normally.
		    	String [] args = {IDLE_TABLE_NAME};
		        UamsOperationException obe = new UamsOperationException(200013, args, e);
		        DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, obe);
		    } finally {
		        try {
		        	if(prep_stmt != null)
		        		prep_stmt.close();

		        } catch (Exception e) {
		        	DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, "Failed to close connection " + e);
		        }
		        if(cn != null){
                	try{
                	cn.setAutoCommit(flag);
                	}catch(Exception e){
                		DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL, 
                        		"Failed to set auto commit option " + e);
                	}
                	pool.releaseResource(cn,breakConn);
                }   
		    }    
		}
        
        
        /**
         * Binds the new idle value at marker 1 and the id at marker 2, then executes. SQLException
         * becomes 200012 with type 5 or 2; any other exception is logged as 900009 and not
         * rethrown, leaving rc at 0.
         */
        protected void runResetIdlePrepStatement(PreparedStatement prep_stmt,String session,long idleTime)
		throws UamsNotFoundException, UamsOperationException  {
		
		    int rc=0;

	        try {
	        	prep_stmt.setLong(1,idleTime);
	    	    // where
		        prep_stmt.setString(2,session);
		        rc = prep_stmt.executeUpdate();
	        } catch(SQLException sqle){
	      	  DebugLog.log( "N/A", sqle);
	          String [] args = {TABLE_NAME};
	          UamsException ue = new UamsException(200012, args);
	          if (ResourcePool.checkErrorCode(sqle)) 
	            throw new UamsOperationException(5, 
	            	ue);
	          throw new UamsOperationException(2, ue);
				  
			} catch (Exception e) {
				UamsOperationException  obe =  new UamsOperationException(900009,
				        new String[] {IDLE_TABLE_NAME+" :"+
							"Failed to reset session Idle time  "},e);
				DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_SESSION_CONTROL,obe);
	        } 
	           
	        // rc is 0 when the id is absent, when the row is past the cutoff, or after a logged
	        // non-SQL failure; all three cases raise not found naming the idle table.
	        if (rc==0) {
	            UamsException ue = new UamsException(900008,
	                    new String[] {session,IDLE_TABLE_NAME});
	            UamsNotFoundException unfe = new UamsNotFoundException(ue.getMessage());
	            DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_SESSION_CONTROL,unfe);
	            throw unfe;
	        }
		}

        
		/* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionUpdatableStorageService#updateSessions(java.util.List)
         */
        @Override
        public void updateSessions(List<UamsSession> sessions) throws UamsException {
            // For each session the idle value is now minus its idle time, written through
            // resetIdleTime with its own connection and commit; any failure, including not found
            // for a row past the cutoff, is logged as a warning and the loop continues, and an
            // empty list touches no database.
            for (UamsSession session : sessions) {
                long idleMillis = System.currentTimeMillis()-session.getIdleTime();
                try {
                    resetIdleTime(session.getName(), idleMillis);
                } catch (Exception e) {           	
                    DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_SESSION_CONTROL,
                            "Failed to update session "+ session.getName()+
                            " idle in database."+e.getMessage());
                }
            }
        }
              
    }
    

    
}
