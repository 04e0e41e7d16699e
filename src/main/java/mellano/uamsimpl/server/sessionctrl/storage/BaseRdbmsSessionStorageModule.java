/*
 * Stores user sessions as rows of one relational table, reached through a JDBC connection pool and
 * rebuilt into session instances through a session factory. init reads the pool, factory, table
 * name, translation table, serialized-data type and database type from configuration, builds every
 * SQL string and picks a DB helper. The inner SinglePoolSessionStorage, created during
 * construction and returned by getService, runs every add, get, set, remove, query and idle-reset
 * operation against that shared state. Each operation takes its own connection from the pool and
 * hands it back in finally, flagging it bad when ResourcePool.checkErrorCode recognizes the SQL
 * error. SQL Server writes the serialized session inside the insert or update itself, while the
 * other database types write the row first and then the object through the helper in one
 * transaction. init must run before any storage call, since the pool, helper and SQL strings stay
 * null until then.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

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
import mellano.uamsimpl.shared.utils.rdbms.UamsDBHelper;
import mellano.uamsimpl.shared.utils.rdbms.UamsOracleHelper;
import mellano.uamsimpl.shared.utils.rdbms.UniversalDBHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The Generic session provider module. This provider is suited for any DBMS
 * that can support storing session objects as blobbed fields.
 */
public class BaseRdbmsSessionStorageModule extends UamsAbstractModule
{
    /**
     * Only delegates to the base constructor; the field initializers, including the createService
     * call that fills service and the default translation table built from the default column
     * names, run as part of construction.
     */
    public BaseRdbmsSessionStorageModule()
    {
        super();
    }

    /**
     * Returns null, so this module supplies no descriptor of its own.
     */
    @Override
    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    /**
     * The pool from which may be extracted a connection used for updating
     * sessions.
     */
    public static final String PN_JDBC_POOL = "jdbc.pool";

    /** Session factory used for creating instances of Session from session data */
    public static final String PN_SESSION_FACTORY_SERVICE = "session.factory";

    /** Property name of the sessions table name */
    public static final String PN_SESSIONS_TABLE_NAME = "sessions.table.name";

    /** Property name of the serialized data type */
    public static final String PN_SERDATA_TYPE = "serdata.type";

    /* idle timeout value for sessions */
    protected long idleTimeout = -1;

    /*
     * margin in milliseconds added to the lower bound when checking whether
     * the idle time of a session should be reset.
     */
    protected static final long ENSURE_UPDATE = 1000;

    /**
     * This is the default table name. can be overridden by the
     * PN_SESSIONS_TABLE_NAME property in the configuration.
     */
    protected String TABLE_NAME = "UAMS_SESSION";

    /**
     * This is the default column name that stores the session name.
     */
    protected String SID_COLUMN_NAME = "UAMS_SID";

    /**
     * This is the default column name that stores the user name.
     */
    protected String UID_COLUMN_NAME = "UAMS_UID";

    /**
     * This is the default column name that stores the idle time of the session.
     */
    protected String IDLE_COLUMN_NAME = "IDLE";

    /**
     * This is the default column name that stores the expiration time of the
     * session.
     */
    protected String EXPIRATION_COLUMN_NAME = "EXPIRATION";

    /**
     * This is the default column name that stores the host of the client
     * application.
     */
    protected String CLIENT_HOST_COLUMN_NAME = "CLIENT_HOST";

    /**
     * This is the default column name that stores the host where the
     * application is running.
     */
    protected String ACCESS_HOST_COLUMN_NAME = "ACCESS_HOST";

    /**
     * This is the default column name that stores the session obj.
     */
    protected String VALUE_COLUMN_NAME = "SESSION_OBJ";

    /**
     * This is the default column name that stores the session enabled/disabled
     * flag.
     */
    protected String LOG_SID_COLUMN_NAME = "LOG_SID";

    /**
     * The Value that stores the session flag if it is enabled.
     */
    protected String SESSION_ENABLED = "ENABLED";

    /**
     * The Value that stores the session flag if it is disabled.
     */
    protected String SESSION_DISABLED = "DISABLED";

    /**
     * Keeps only hours, minutes and seconds, so a timestamp prints as e.g. 14:05:09 with the date
     * dropped; it is used only to build the failure message in updateSessions.
     */
    private SimpleDateFormat m_dateFormater = new SimpleDateFormat("HH:mm:ss");

    /**
     * Property name of the translation table used for building the symbol
     * table.
     */
    public static final String PN_TRANSLATION_TABLE = "translation.table";

    /**
     * Default translation table
     */
    protected String DEFAULT_TRANSLATION_TABLE = "sid" + ":" + SID_COLUMN_NAME
            + ":" + "string" + ";" + "uid" + ":" + UID_COLUMN_NAME + ":"
            + "string" + ";" + "idle" + ":" + IDLE_COLUMN_NAME + ":" + "long"
            + ";" + "expiration" + ":" + EXPIRATION_COLUMN_NAME + ":" + "long"
            + ";" + "clientHost" + ":" + CLIENT_HOST_COLUMN_NAME + ":"
            + "string" + ";" + "accessHost" + ":" + ACCESS_HOST_COLUMN_NAME
            + ":" + "string";

    /**
     * add statement
     */
    protected String addStm = null;

    /**
     * add statement used DB is MSSQL
     */
    protected String addStmMSSQL = null;

    /**
     * update statement
     */
    protected String updateStm = null;

    /**
     * update statement used DB is MSSQL
     */
    protected String updateStmMSSQL = null;

    /**
     * delete statement
     */
    protected String deleteStm = null;

    /**
     * reset idle time statement.
     */
    protected String resetIdleStm = null;

    /**
     * get names statement
     */
    protected String getNamesStm = null;

    /**
     * get objects statement
     */
    protected String getObjectsStm = null;

    /**
     * remove objects statement
     */
    protected String removeObjectsStm = null;

    /**
     * JDBC connection pool
     */
    protected JDBCObjectPool pool = null;

    /** Session Factory Service reference */
    protected UamsSessionFactory sessionFactory = null;

    /**
     * service instance
     */
    protected UamsService service = this.createService();

    /**
     * Symbol table translating client characteristic column names to the column
     * names actually used.
     */
    protected SymbolTable symTable = null;

    // Serialized data type of the session object.
    protected int m_serdata_type = -1;

    // 0 means Oracle, 1 means MySql, 2 means DB2, 3 means SqlServer;
    protected int m_dbType = 0;

    // Helper Instance.
    protected UamsDBHelper m_DBHelper = null;

    /**
     * Must complete before any storage call. It resolves the pool and session factory by name
     * through ctx, copies the factory's idle timeout, builds the symbol table and every SQL string
     * from the possibly overridden table name, and selects the DB helper. Only the table name is
     * configurable; the column names keep their defaults.
     */
    @Override
    public void init(UamsModuleManagmentContext ctx,
            UamsConfigProperties properties) throws UamsOperationException
    {
        // Init
        super.init(ctx, properties);

        // Lookup the pool
        String pName = properties.getString(PN_JDBC_POOL, null);
        // Checked before the lookup so an absent property is reported as
        // UamsConfigurationException, while a name that resolves to nothing is reported as
        // UamsOperationException just below.
        if (pName == null)
            throw new UamsConfigurationException("not configured: "
                    + PN_JDBC_POOL);
        // The looked-up object is cast to JDBCObjectPool, so an object of another type fails here
        // with ClassCastException rather than a UAMS exception.
        pool = (JDBCObjectPool) ctx.lookup(pName);
        if (pool == null)
            throw new UamsOperationException("jdbc pool not found: " + pName);

        // Lookup the session factory
        String smName = properties.getString(PN_SESSION_FACTORY_SERVICE, null);
        if (smName == null)
        {
            throw new UamsConfigurationException("not configured: "
                    + PN_SESSION_FACTORY_SERVICE);
        }
        // Same cast-then-null-check pattern as the pool: a missing entry raises
        // UamsOperationException naming the configured factory.
        sessionFactory = (UamsSessionFactory) ctx.lookup(smName);
        if (sessionFactory == null)
        {
            throw new UamsOperationException("session factory not found: "
                    + smName);
        }
        // Copied once; runResetIdlePrepStatement uses it to compute the lower bound of the idle
        // window, so a later change in the factory's timeout is not seen until init runs again.
        idleTimeout = sessionFactory.getIdleTimeout();

        // Extract the translation table - properties
        String translTable = properties.getString(PN_TRANSLATION_TABLE,
                DEFAULT_TRANSLATION_TABLE);
        // Without the property, the default table maps the filter names sid, uid, idle,
        // expiration, clientHost and accessHost to their columns and value types, written as
        // key:column:type entries joined by semicolons, e.g. sid:UAMS_SID:string.
        symTable = new HashSymbolTable(translTable);

        // Extract sessions table name
        TABLE_NAME = properties.getString(PN_SESSIONS_TABLE_NAME, TABLE_NAME);

        // preparing constant SQL statements
        addStm = "insert into " + TABLE_NAME + " values ( ?, ?, ?, ?, ?, ?, ?, null)";
        // Both inserts list no columns, so the eight values must follow the table's own column
        // order: session id, user, idle, expiration, client host, access host, LOG_SID flag,
        // session object. The general form puts a literal null in the object column for the helper
        // to fill afterwards; this SQL Server form binds the object as the eighth parameter.
        addStmMSSQL = "insert into " + TABLE_NAME
                + " values ( ?, ?, ?, ?, ?, ?, ?, ?)";
        // Placeholders 1 to 6 take user, idle, expiration, both hosts and the enabled/disabled
        // flag; the session id is the seventh and last, matching the index order used in
        // runUpdatePrepStatement.
        updateStm = "update " + TABLE_NAME + " set " + UID_COLUMN_NAME
                + "=?, " + IDLE_COLUMN_NAME + "=?, " + EXPIRATION_COLUMN_NAME
                + "=?, " + CLIENT_HOST_COLUMN_NAME + "=?, "
                + ACCESS_HOST_COLUMN_NAME + "=?, " + LOG_SID_COLUMN_NAME + "=? "
                + " where " + SID_COLUMN_NAME + "=?";
        // Adds the object column as the seventh placeholder, pushing the session id to the eighth;
        // runUpdatePrepStatement shifts its index for database type 3 to match.
        updateStmMSSQL = "update " + TABLE_NAME + " set " + UID_COLUMN_NAME
                + "=?, " + IDLE_COLUMN_NAME + "=?, "
                + EXPIRATION_COLUMN_NAME + "=?, " + CLIENT_HOST_COLUMN_NAME
                + "=?, " + ACCESS_HOST_COLUMN_NAME + "=?, "
                + LOG_SID_COLUMN_NAME + "=?, " + VALUE_COLUMN_NAME + "=? "
                + " where " + SID_COLUMN_NAME + "=?";
        // Deletes by session id only; runRemovePreparedStatement turns a zero row count into
        // UamsNotFoundException.
        deleteStm = "delete from " + TABLE_NAME + " where " + SID_COLUMN_NAME
                + " = ?";
        // Conditional idle update: the row changes only when its stored idle value lies above the
        // lower bound and not above the new value, so a row that has gone past the window, or that
        // already holds a newer value, is left alone and the update count is zero.
        resetIdleStm = "update " + TABLE_NAME + " set " + IDLE_COLUMN_NAME
                + " = ? where " + SID_COLUMN_NAME + " = ? and "
                + IDLE_COLUMN_NAME + " > ? and " + IDLE_COLUMN_NAME + " <= ?";
        // Base query for single and bulk reads: column 1 is the serialized object and column 2 the
        // idle value, the order retrieveFromResSet reads. getObject appends its own where clause,
        // while getObjects hands it with the filter to the helper.
        getObjectsStm = "select " + VALUE_COLUMN_NAME + ", "
                + IDLE_COLUMN_NAME + " from " + TABLE_NAME;
        // Returns session ids only; getNames hands it with the filter to
        // m_DBHelper.createPreparedStatement.
        getNamesStm = "select " + SID_COLUMN_NAME + " from " + TABLE_NAME;
        // Delete with no condition of its own; removeObjects hands it with the filter to
        // m_DBHelper.createPreparedStatement.
        removeObjectsStm = "delete from " + TABLE_NAME;

        // Extract Database type
        m_serdata_type = properties.getInt(PN_SERDATA_TYPE, 0);

        // Matching is case-insensitive; a value outside the four listed names leaves m_dbType
        // unchanged, which is 0 on a first init, so the Oracle helper is chosen.
        String _dbType = properties.getString("db.type", "Oracle");
        if (_dbType.equalsIgnoreCase("Oracle"))
        {
            m_dbType = 0;
        } else if (_dbType.equalsIgnoreCase("MySql"))
        {
            m_dbType = 1;
        } else if (_dbType.equalsIgnoreCase("DB2"))
        {
            m_dbType = 2;
        } else if (_dbType.equalsIgnoreCase("SqlServer"))
        {
            m_dbType = 3;
        }

        // Initialize the DBHelper.
        if (m_dbType == 0)
        {
            // Only the Oracle type gets UamsOracleHelper; MySql, DB2 and SqlServer share
            // UniversalDBHelper, and SqlServer also takes the type-3 branches in the storage
            // methods.
            m_DBHelper = new UamsOracleHelper();
        } else
        {
            m_DBHelper = new UniversalDBHelper();
        }
    }

    /**
     * Drops the pool, factory and service references without closing anything; afterwards
     * getService returns null, and storage calls made through a kept service reference find pool
     * null.
     */
    @Override
    public void terminate() throws UamsOperationException
    {
        // Release the references
        pool = null;
        sessionFactory = null;
        service = null;
    }

    /**
     * Returns the SinglePoolSessionStorage made during construction, or null once terminate has
     * run.
     */
    @Override
    public UamsService getService()
    {
        return service;
    }

    /**
     * Invoked from the service field's initializer, so it runs while the object is still being
     * constructed; an override therefore runs before a subclass's own field initializers.
     */
    @Override
    protected UamsService createService()
    {
        return new SinglePoolSessionStorage();
    }

    // ****************************************************/
    // The SessionStorage implementation
    // ****************************************************/
    protected class SinglePoolSessionStorage implements
            UamsSessionUpdatableStorageService
    {
        // ****************************************************/
        // Add Object Operations
        // ****************************************************/
        @Override
        public void addObject(Object userContext, UamsObject obj)
                throws UamsDuplicationException, UamsVerificationException,
                UamsNotActiveException, UamsException
        {
            Connection theConnection = null;
            PreparedStatement pstmt = null;
            // The cast sits before the try, so a non-session object raises ClassCastException
            // directly instead of being wrapped as UamsOperationException.
            UamsSession session = (UamsSession) obj;
            // Holds the connection's original auto-commit mode, restored in finally before the
            // connection goes back to the pool.
            boolean initialCommitState = false;
            // Passed to releaseResource; set only when ResourcePool.checkErrorCode recognizes the
            // SQL error that ended the call.
            boolean badConnection = false;
            try
            {
                theConnection = (Connection) pool.getIndividualResource();
                initialCommitState = theConnection.getAutoCommit();
                // Turns auto-commit off so the row insert and the helper's object write commit or
                // roll back together.
                theConnection.setAutoCommit(false);
                // SQL Server: auto-commit is switched back on and the single insert carries the
                // serialized object, so no separate object write or commit follows.
                if (m_dbType == 3)
                {
                    theConnection.setAutoCommit(true);
                    pstmt = theConnection.prepareStatement(addStmMSSQL);
                    runAddPreparedStatement(pstmt, session, addStmMSSQL);
                } else
                {
                    // Other databases insert the row with a null object first, then the helper
                    // writes the session into the object column located by session id, using
                    // m_serdata_type; the row must exist before that write.
                    pstmt = theConnection.prepareStatement(addStm);
                    // insert the session without the object.
                    runAddPreparedStatement(pstmt, session, addStm);
                    // update the object for session.
                    m_DBHelper.updateObject(theConnection, TABLE_NAME,
                            SID_COLUMN_NAME, session.getName(),
                            VALUE_COLUMN_NAME, session, m_serdata_type);
                    if (toTrace)
                        DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
                                "addObject: DBHelper invocation for updateObject.");
                    // Commits both steps at once; a failure in either reaches a catch block that
                    // rolls back, which also undoes the insert.
                    theConnection.commit();
                }

            }
            catch (SQLException sqle)
            {
                // The message is taken before the rollback so it carries the original SQL error.
                String theMessage = UamsException.getNestedMessage(null, sqle);
                try
                {
                    if (theConnection != null)
                    {
                        theConnection.rollback();
                    }
                }
                catch (SQLException e1)
                {
                    DebugLog.log("N/A", "Failed to rollback : " + e1.toString());
                }
                // A driver error code equal to the pool's key-duplication code means the session
                // id already exists and becomes UamsDuplicationException; otherwise the error is
                // type 5 when checkErrorCode recognizes it, with the connection flagged bad, or
                // type 2.
                if (sqle.getErrorCode() == pool.getKeyDuplicationCode())
                {
                    throw new UamsDuplicationException(theMessage);
                } else if (ResourcePool.checkErrorCode(sqle))
                {
                    badConnection = true;
                    throw new UamsOperationException(5, theMessage);
                } else
                {
                    throw new UamsOperationException(2, theMessage);
                }

            }
            catch (Exception e)
            {
                // Catches non-SQL failures such as serialization errors from
                // convertSessionToStream or exceptions from the helper; after rollback a
                // UamsException is rethrown unchanged and anything else becomes a type-2
                // UamsOperationException.
                DebugLog.log("N/A", e);
                try
                {
                    if (theConnection != null)
                    {
                        theConnection.rollback();
                    }
                }
                catch (SQLException e1)
                {
                    DebugLog.log("N/A", "Failed to rollback : " + e1.toString());
                }
                if (e instanceof UamsException)
                {
                    throw (UamsException) e;
                }
                throw new UamsOperationException(2,
                        UamsException.getNestedMessage(e));
            }
            finally
            {
                try
                {
                    // Close failures are ignored so the auto-commit restore and the release below
                    // still run.
                    pstmt.close();
                }
                catch (Exception e)
                {
                } // ignore
                if (theConnection != null)
                {
                    try
                    {
                        // Restores the mode the connection had when taken from the pool, since the
                        // pool hands the same connection to later operations.
                        theConnection.setAutoCommit(initialCommitState);
                    }
                    catch (Exception e)
                    {
                    }
                    // Hands the connection back with the bad-connection flag set by the catch
                    // blocks above.
                    pool.releaseResource(theConnection, badConnection);
                }
            }
        }

        /**
         * Binds the seven common insert parameters in table column order and, for SQL Server, the
         * serialized session as the eighth; the sql argument is used only in the trace message.
         */
        protected void runAddPreparedStatement(PreparedStatement pstmt,
                UamsSession session, String sql) throws Exception
        {
            pstmt.setString(1, session.getName());
            pstmt.setString(2, session.getUserName());
            // Stores a timestamp, not a duration: current time minus the session's idle time.
            // Example: now 1,000,000 ms and getIdleTime() 30,000 stores 970,000.
            pstmt.setLong(3, System.currentTimeMillis() - session.getIdleTime());
            pstmt.setLong(4, session.getExpiration());
            pstmt.setString(5, (String) session
                    .getProperty("clientHost"));
            pstmt.setString(6, (String) session
                    .getProperty("accessHost"));
            // Flag bit 4 selects the DISABLED marker for the LOG_SID column; any session without
            // that bit is stored as ENABLED.
            if (session.getFlags(4L))
            {
                pstmt.setString(7, SESSION_DISABLED);
            } else
            {
                pstmt.setString(7, SESSION_ENABLED);
            }

            if (m_dbType == 3)
            {
                ByteArrayInputStream bais = convertSessionToStream(session);
                // available() on a fresh ByteArrayInputStream equals the full serialized length,
                // e.g. 512 bytes written gives 512, so the whole array is bound.
                pstmt.setBinaryStream(8, bais, bais.available());
            }

            // The update count is not checked here; a duplicate id surfaces as an SQLException
            // that addObject classifies.
            pstmt.executeUpdate();
            if (toTrace)
                DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
                        "runAddPreparedStatement: SQL executed: " + sql);
        }

        // ****************************************************/
        // Remove Object Operations
        // ****************************************************/
        @Override
        public void removeObject(Object userContext, String name)
                throws UamsNotFoundException, UamsNotActiveException,
                UamsException
        {
            Connection theConnection = null;
            PreparedStatement pstmt = null;
            boolean initialCommitState = false;
            boolean badConnection = false;
            try
            {
                theConnection = (Connection) pool.getIndividualResource();
                initialCommitState = theConnection.getAutoCommit();
                // A single delete needs no transaction, so auto-commit is forced on for this call
                // and restored in finally.
                theConnection.setAutoCommit(true); // no transaction
                pstmt = theConnection.prepareStatement(deleteStm);
                runRemovePreparedStatement(pstmt, name, deleteStm);
            }
            catch (UamsNotFoundException unf)
            {
                // Rethrown before the generic Exception catch so a missing session stays
                // UamsNotFoundException instead of becoming a type-2 operation error.
                throw unf;
            }
            catch (SQLException sqle)
            {
                DebugLog.log("N/A", sqle);
                // Recognized SQL errors flag the connection bad and become type 5; all others
                // become type 2.
                if (ResourcePool.checkErrorCode(sqle))
                {
                    badConnection = true;
                    throw new UamsOperationException(5,
                            UamsException.getNestedMessage(sqle));
                } else
                {
                    throw new UamsOperationException(2,
                            UamsException.getNestedMessage(sqle));
                }
            }
            catch (Exception e)
            {
                DebugLog.log("N/A", e);
                throw new UamsOperationException(2,
                        UamsException.getNestedMessage(e));
            }
            finally
            {
                try
                {
                    if (pstmt != null)
                        pstmt.close();
                }
                catch (Exception e)
                {
                } // ignore
                if (theConnection != null)
                {
                    try
                    {
                        theConnection.setAutoCommit(initialCommitState);
                    }
                    catch (Exception e)
                    {
                    }
                    pool.releaseResource(theConnection, badConnection);
                }
            }
        }

        /**
         * Deletes the row for sessionName and treats zero affected rows as a missing session; the
         * statement text is passed only for tracing.
         */
        protected void runRemovePreparedStatement(PreparedStatement pstmt,
                String sessionName, String theDeleteStm) throws SQLException,
                UamsNotFoundException
        {
            int count = 0;
            pstmt.setString(1, sessionName);
            count = pstmt.executeUpdate();
            if (toTrace)
                DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
                        "runRemovePreparedStatement: SQL executed: "
                                + theDeleteStm);

            // Zero rows covers both an id that never existed and a row already deleted by an
            // earlier call.
            if (count == 0)
                throw new UamsNotFoundException("Session " + sessionName
                        + " was not found");
        }

        // ****************************************************/
        // get Object Operations
        // ****************************************************/
        /*
         * Returns the session stored under the given session id. If no such
         * session exists, an UamsNotFoundException is thrown to the user.
         */
        @Override
        public UamsObject getObject(Object userContext, String query)
                throws UamsNotFoundException, UamsNotActiveException,
                UamsException
        {
            Connection theConnection = null;
            PreparedStatement pstmt = null;
            String sql = null;
            ResultSet results = null;
            Object session = null;
            // Built per call from getObjectsStm, so the result columns are object then idle, as
            // retrieveFromResSet expects; query is bound as the session id.
            sql = getObjectsStm + " where " + SID_COLUMN_NAME + " = ? ";
            boolean badConnection = false;
            try
            {
                // Auto-commit is not touched here because the call only reads.
                theConnection = (Connection) pool.getIndividualResource();
                pstmt = theConnection.prepareStatement(sql);
                pstmt.setString(1, query);
                results = pstmt.executeQuery();

                if (toTrace)
                    DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL, "getObject: SQL executed: "
                                    + sql);
                /* check if there are any results. if there are - return it. */
                if (results.next())
                {
                    // Only the first matching row is used; returning from inside the try still
                    // runs finally, which closes the result set and statement and releases the
                    // connection.
                    return retrieveFromResSet(results);
                }
                // No row means the id is unknown; the catch just below rethrows this unchanged
                // rather than wrapping it.
                throw new UamsNotFoundException("Session " + query
                        + " was not found.");
            }
            catch (UamsNotFoundException unf)
            {
                throw unf;
            }
            catch (SQLException sqle)
            {
                UamsOperationException uoe;
                // SQL errors are wrapped with code 900009 and error type 5 or 2, logged at error
                // level, then thrown; type 5 also flags the connection bad.
                if (ResourcePool.checkErrorCode(sqle))
                {
                    badConnection = true;
                    uoe = new UamsOperationException(900009,
                            5, new String[] {
                                    "Failed to get session : ", }, sqle);
                } else
                {
                    uoe = new UamsOperationException(900009,
                            2, new String[] {
                                    "Failed to get session : ", }, sqle);
                }
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uoe); // show the error
                throw uoe;
            }
            catch (UamsOperationException uoe)
            {
                // Failures from retrieveFromResSet arrive here; type 5 flags the connection bad
                // just as a direct SQL error would.
                if (uoe.getErrorType() == 5)
                    badConnection = true;
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uoe); // show the error
                throw uoe;
            }
            catch (Exception e)
            {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL,
                        new UamsOperationException(900009, new String[] {
                                "Failed to get session : ", }, e));
                // Any other failure, such as a cast error on the deserialized object, is logged
                // with code 900009 and rethrown as an operation exception carrying only
                // e.toString().
                throw new UamsOperationException(e.toString());
            }
            finally
            {
                try
                {
                    if (results != null)
                        results.close();
                    // Close errors are swallowed so the release below always runs.
                    pstmt.close();
                }
                catch (Exception e)
                {
                } // ignore
                if (theConnection != null)
                {
                    pool.releaseResource(theConnection, badConnection);
                }
            }
        }

        /* create the uamsobject */
        protected UamsSession retrieveFromResSet(ResultSet results)
                throws UamsOperationException
        {
            long idle = -1;
            try
            {
                // The helper rebuilds column 1 into an object; the result must be a UamsSession,
                // otherwise the cast throws an unchecked exception this method does not catch.
                UamsSession session = (UamsSession) m_DBHelper.getObject(
                        results, 1);
                if (toTrace)
                {
                    DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
                            "retrieveFromResSet: DBHelper invocation for getObject. ");
                }
                // Column 2 is the stored idle value; together with the deserialized session it
                // goes into UpdateableIdleSessionSpec, and the factory's new instance, not the
                // deserialized object itself, is returned.
                idle = results.getLong(2);
                // Instantiate UamsSession object
                UpdateableIdleSessionSpec spec = new UpdateableIdleSessionSpec(session, idle);
                UamsSession uamsSession = sessionFactory.createInstance(spec);
                return uamsSession;
            }
            catch (SQLException e)
            {
                DebugLog.log("N/A", e);
                // Only SQL errors are converted here, to type 5 or 2; callers such as getObject
                // and getObjects decide from that type whether to flag the connection bad.
                if (ResourcePool.checkErrorCode(e))
                {
                    throw new UamsOperationException(5,
                            UamsException.getNestedMessage(e));
                } else
                {
                    throw new UamsOperationException(2,
                            UamsException.getNestedMessage(e));
                }
            }
        }

        // ****************************************************/
        // set Object Operations
        // ****************************************************/
        @Override
        public void setObject(Object userContext, UamsObject object)
                throws UamsNotFoundException, UamsVerificationException,
                UamsNotActiveException, UamsException
        {
            Connection theConnection = null;
            // As in addObject, the cast precedes the try, so a wrong type is not wrapped.
            UamsSession session = (UamsSession) object;
            PreparedStatement pstmt = null;
            boolean initialCommitState = false;
            boolean badConnection = false;
            try
            {
                theConnection = (Connection) pool.getIndividualResource();
                // Saved before either branch so finally can restore it; the non-SQL-Server branch
                // reads it again just before switching auto-commit off.
                initialCommitState = theConnection.getAutoCommit();
                if (m_dbType == 3)
                { // SQL Server: the session object is written by the update
                  // statement itself, in auto-commit mode.
                    theConnection.setAutoCommit(true);
                    pstmt = theConnection.prepareStatement(updateStmMSSQL);
                    runUpdatePrepStatement(pstmt, session, updateStmMSSQL);
                } else
                {
                    initialCommitState = theConnection.getAutoCommit();
                    theConnection.setAutoCommit(false);
                    // Row columns first, then the helper rewrites the object column for the same
                    // session id; both land together at the commit below, or neither does after
                    // rollback.
                    pstmt = theConnection.prepareStatement(updateStm);
                    runUpdatePrepStatement(pstmt, session, updateStm);
                    m_DBHelper.updateObject(theConnection, TABLE_NAME,
                            SID_COLUMN_NAME, session.getName(),
                            VALUE_COLUMN_NAME, session, m_serdata_type);
                    if (toTrace)
                        DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
                                "setObject: DB helper invocation for updateObject. ");
                    theConnection.commit();
                }
            }
            catch (UamsOperationException uoe)
            {
                // Any UamsOperationException, including those runUpdatePrepStatement raises for
                // SQL errors, triggers a rollback before rethrowing; type 5 flags the connection
                // bad.
                try
                {
                    if (theConnection != null)
                    {
                        theConnection.rollback();
                    }
                }
                catch (SQLException e1)
                {
                    DebugLog.log("N/A", "Failed to rollback : " + e1);
                }
                if (uoe.getErrorType() == 5)
                    badConnection = true;
                throw uoe;
            }
            catch (UamsException e)
            {
                // Other UamsException types, such as UamsNotFoundException from a zero update
                // count, pass through here without a rollback; finally still restores auto-commit
                // and releases the connection.
                throw e;
            }
            catch (SQLException sqle)
            {
                // SQL errors raised outside runUpdatePrepStatement, such as from prepareStatement
                // or commit, end here and are classified as type 5 or 2 after rollback.
                DebugLog.log("N/A", "Failed to set session : " + sqle);
                try
                {
                    if (theConnection != null)
                    {
                        theConnection.rollback();
                    }
                }
                catch (SQLException e1)
                {
                    DebugLog.log("N/A", "Failed to rollback : " + e1);
                }
                if (ResourcePool.checkErrorCode(sqle))
                {
                    badConnection = true;
                    throw new UamsOperationException(5,
                            UamsException.getNestedMessage(sqle));
                } else
                {
                    throw new UamsOperationException(2,
                            UamsException.getNestedMessage(sqle));
                }
            }
            catch (Exception e)
            {
                DebugLog.log("N/A", "Failed to set session : " + e);
                try
                {
                    if (theConnection != null)
                    {
                        theConnection.rollback();
                    }
                }
                catch (SQLException e1)
                {
                    DebugLog.log("N/A", "Failed to rollback : " + e1);
                }
                // Any remaining exception becomes a type-2 operation error after the rollback
                // attempt.
                throw new UamsOperationException(2,
                        UamsException.getNestedMessage(e));
            }
            finally
            {
                try
                {
                    if (pstmt != null)
                    {
                        pstmt.close();
                    }
                }
                catch (Exception e)
                {
                } // ignore
                if (theConnection != null)
                {
                    try
                    {
                        // Restores the original auto-commit mode on every path before the
                        // connection returns to the pool.
                        theConnection.setAutoCommit(initialCommitState);
                    }
                    catch (Exception e)
                    {
                    }
                    pool.releaseResource(theConnection, badConnection);
                }
            }
        }

        /**
         * Binds user, idle timestamp, expiration, both hosts and the enabled flag at positions 1
         * to 6, then the session id at the next free position, executes, and reports zero updated
         * rows as UamsNotFoundException. SQL errors become type 5 or 2 and any other failure type
         * 2.
         */
        protected void runUpdatePrepStatement(PreparedStatement pstmt,
                UamsSession session, String theUpdateStm)
                throws UamsNotFoundException, UamsOperationException
        {
            int count = 0;
            try
            {

                // use preparedstatement to set data in database,this working
                // for all DBMS.
                pstmt.setString(1, session.getUserName());
                // Same timestamp rule as on insert: current time minus getIdleTime().
                pstmt.setLong(2, System.currentTimeMillis()
                        - session.getIdleTime());
                pstmt.setLong(3, session.getExpiration());
                pstmt.setString(4, (String) session
                        .getProperty("clientHost"));
                pstmt.setString(5, (String) session
                        .getProperty("accessHost"));
                if (session.getFlags(4L))
                {
                    pstmt.setString(6, SESSION_DISABLED);
                } else
                {
                    pstmt.setString(6, SESSION_ENABLED);
                }

                // i tracks the session id's position: 7 normally; for SQL Server the serialized
                // object takes 7 and i becomes 8, matching the placeholders of updateStmMSSQL.
                int i = 7;
                if (m_dbType == 3)
                {
                    ByteArrayInputStream bais = convertSessionToStream(session);
                    pstmt.setBinaryStream(7, bais, bais.available());
                    i++;
                }

                pstmt.setString(i, session.getName());
                count = pstmt.executeUpdate();
                if (toTrace)
                    DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
                            "runUpdatePrepStatement: SQL executed: "
                                    + theUpdateStm);

            }
            catch (SQLException sqle)
            {
                DebugLog.log("N/A", sqle);
                if (ResourcePool.checkErrorCode(sqle))
                {
                    throw new UamsOperationException(5,
                            UamsException.getNestedMessage(
                                    "Failed to update session : ", sqle));
                } else
                {
                    throw new UamsOperationException(2,
                            UamsException.getNestedMessage(
                                    "Failed to update session : ", sqle));
                }
            }
            catch (Exception e)
            {
                DebugLog.log("N/A", e);
                throw new UamsOperationException(2,
                        UamsException.getNestedMessage(
                                "Failed to update session : ", e));
            }
            // Checked after the try so this exception is not wrapped by the catch blocks above.
            if (count == 0)
                throw new UamsNotFoundException("Session " + session.getName()
                        + " was not found");
        }

        // convert session object to BinaryStream. the method will be used only
        // when DBMS is SQL Server
        protected ByteArrayInputStream convertSessionToStream(Object session)
                throws Exception
        {
            // convert the session object into binary stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Standard Java serialization; every object reachable from the session must be
            // Serializable or writeObject throws NotSerializableException, which the callers turn
            // into a type-2 error.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(session);
            // Closing flushes the object stream's buffer, so toByteArray below holds the complete
            // serialized form.
            oos.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(baos
                    .toByteArray());
            return bais;
        }

        // ****************************************************/
        // get Objects Operations
        // ****************************************************/
        /*
         * Get all objects that refer to the given query.
         */
        @Override
        public UamsEnumeration getObjects(Object userContext, String query,
                long maxResults) throws UamsNotActiveException, UamsException
        {
            // Zero or a negative value means no limit on the number of sessions returned.
            if (maxResults <= 0)
                maxResults = Long.MAX_VALUE;
            Connection theConnection = null;
            PreparedStatement pstmt = null;
            ResultSet results = null;
            Vector alls = new Vector();
            boolean badConnection = false;
            try
            {
                theConnection = (Connection) pool.getIndividualResource();
                // Get the objects
                pstmt = m_DBHelper.createPreparedStatement(theConnection,
                        getObjectsStm, query, symTable);
                // The statement was built just above by the helper from getObjectsStm, the filter
                // query and the symbol table that maps filter names to column names and types.
                results = pstmt.executeQuery();
                if (toTrace)
                    DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
                            "getObjects: SQL executed. " + getObjectsStm
                                    + " with filter: " + query);
                long curr = 0;
                // next() runs before the limit test, and curr++ compares the old value. With
                // maxResults 2, rows one and two are read; on the third pass the cursor advances,
                // 2 < 2 is false and the loop stops.
                while (results.next() && curr++ < maxResults)
                {
                    try
                    {
                        // A row that fails to convert is printed to standard output and skipped,
                        // so one bad row does not fail the call and the result can hold fewer
                        // sessions than matching rows.
                        alls.addElement(retrieveFromResSet(results));
                    }
                    catch (Exception ex)
                    {
                        System.out.println(UamsException.getNestedMessage(
                                "----------------\nNon-lethal failure to retrieve single object:: ",
                                ex));
                        ex.printStackTrace();
                        System.out.println("----continuing----");
                    }
                }
            }
            catch (SQLException sqle)
            {
                DebugLog.log("N/A", sqle);
                if (ResourcePool.checkErrorCode(sqle))
                {
                    badConnection = true;
                    throw new UamsOperationException(5,
                            UamsException.getNestedMessage(TABLE_NAME
                                    + ":" + "Failed to get sessions : ", sqle));
                } else
                {
                    throw new UamsOperationException(2,
                            UamsException.getNestedMessage(TABLE_NAME + ":"
                                    + "Failed to get sessions : ", sqle));
                }
            }
            catch (UamsOperationException uoe)
            {
                // Reached only by operation errors raised outside the per-row catch, such as
                // during statement creation; type 5 flags the connection bad.
                if (uoe.getErrorType() == 5)
                    badConnection = true;
                DebugLog.log("N/A", uoe);
                throw uoe;
            }
            catch (Exception e)
            {
                DebugLog.log("N/A", e);
                throw new UamsOperationException(2,
                        UamsException.getNestedMessage(TABLE_NAME
                                + ":" + "Failed to get sessions : ", e));
            }
            finally
            {
                try
                {
                    if (results != null)
                    {
                        results.close();
                    }
                    if (pstmt != null)
                    {
                        pstmt.close();
                    }
                }
                catch (Exception e)
                {
                } // ignore
                if (theConnection != null)
                {
                    pool.releaseResource(theConnection, badConnection);
                }
            }
            // Return an enumeration of the list
            return new UamsSerializableEnumeration(alls.elements());
        }

        // ****************************************************/
        // get Names Operations
        // ****************************************************/
        @Override
        public UamsEnumeration getNames(Object userContext, String query,
                long maxResults) throws UamsNotActiveException, UamsException
        {
            // Same limit rule as getObjects: zero or negative means unlimited.
            if (maxResults <= 0)
                maxResults = Long.MAX_VALUE;
            Connection theConnection = null;
            PreparedStatement pstmt = null;
            ResultSet results = null;
            Vector objectIds = new Vector();
            boolean badConnection = false;
            try
            {
                theConnection = (Connection) pool.getIndividualResource();
                pstmt = m_DBHelper.createPreparedStatement(theConnection,
                        getNamesStm, query, symTable);
                results = pstmt.executeQuery();
                if (toTrace)
                    DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL, "getNames: SQL executed: "
                                    + getNamesStm + " with filter: " + query);
                long curr = 0;
                // Same cursor-then-count order as getObjects, so at most maxResults ids are
                // collected.
                while (results.next() && curr++ < maxResults)
                {
                    // Column 1 of getNamesStm is the session id column.
                    objectIds.addElement(results.getString(1));
                }
            }
            catch (SQLException sqle)
            {
                DebugLog.log("N/A", sqle);
                if (ResourcePool.checkErrorCode(sqle))
                {
                    badConnection = true;
                    throw new UamsOperationException(5,
                            UamsException.getNestedMessage(TABLE_NAME
                                    + ":" + "Failed to get sessions names : ",
                                    sqle));
                } else
                {
                    throw new UamsOperationException(2,
                            UamsException.getNestedMessage(TABLE_NAME + ":"
                                    + "Failed to get sessions names : ", sqle));
                }
            }
            catch (Exception e)
            {
                DebugLog.log("N/A", e);
                throw new UamsOperationException(2,
                        UamsException.getNestedMessage(TABLE_NAME + ":"
                                + "Failed to get sessions names : ", e));
            }
            finally
            {
                try
                {
                    if (results != null)
                    {
                        results.close();
                    }
                    if (pstmt != null)
                    {
                        pstmt.close();
                    }
                }
                catch (Exception e)
                {
                } // ignore
                if (theConnection != null)
                {
                    pool.releaseResource(theConnection, badConnection);
                }

            }
            // Returned after finally, so the connection is already released; the enumeration wraps
            // the collected ids in row order.
            return new UamsVectorEnumeration(objectIds);
        }

        // ****************************************************/
        // Remove Objects Operations
        // ****************************************************/
        /*
         * Delete all objects that fulfill the given query.
         */
        @Override
        public void removeObjects(Object userContext, String query)
                throws UamsException
        {
            Connection theConnection = null;
            PreparedStatement pstmt = null;
            boolean badConnection = false;
            // Decides in finally between commit and rollback; set only after the delete has
            // executed and been traced without error.
            boolean mustCommit = false;
            try
            {
                // Auto-commit is left as the pool supplies it; the outcome is settled by the
                // commit or rollback in finally.
                theConnection = (Connection) pool.getIndividualResource();
                pstmt = m_DBHelper.createPreparedStatement(theConnection,
                        removeObjectsStm, query, symTable);
                // The affected row count is not checked, so a filter that matches nothing is not
                // an error.
                pstmt.executeUpdate();

                if (toTrace)
                    DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
                            "removeObjects: SQL executed: "
                                    + removeObjectsStm + " with filter: "
                                    + query);

                mustCommit = true;
            }
            catch (SQLException sqle)
            {
                DebugLog.log("N/A", sqle);
                if (ResourcePool.checkErrorCode(sqle))
                {
                    badConnection = true;
                    throw new UamsOperationException(5,
                            UamsException.getNestedMessage(TABLE_NAME
                                    + ":" + "Failed to remove sessions : ",
                                    sqle));
                } else
                {
                    throw new UamsOperationException(2,
                            UamsException.getNestedMessage(TABLE_NAME + ":"
                                    + "Failed to remove sessions : ", sqle));
                }
            }
            catch (Exception e)
            {
                DebugLog.log("N/A", e);
                throw new UamsOperationException(2,
                        UamsException.getNestedMessage(TABLE_NAME + ":"
                                + "Failed to remove sessions : ", e));
            }
            finally
            {
                try
                {
                    // Runs on both paths: commit after success, rollback after a failure. If
                    // commit, rollback or close throws, the exception raised below replaces any
                    // exception already propagating from the try block.
                    if (mustCommit)
                    {
                        theConnection.commit();
                    } else
                    {
                        theConnection.rollback();
                    }
                    if (pstmt != null)
                    {
                        pstmt.close();
                    }
                }
                catch (SQLException sqle)
                {
                    DebugLog.log("N/A", sqle);
                    if (ResourcePool.checkErrorCode(sqle))
                    {
                        // Recognized errors release the connection with the flag set to true and
                        // throw type 5 here, because throwing skips the normal release at the end
                        // of finally.
                        boolean ok = true;
                        if (theConnection != null)
                        {
                            pool.releaseResource(theConnection, ok);
                        }

                        throw new UamsOperationException(
                                5, UamsException
                                        .getNestedMessage(TABLE_NAME
                                                + ":"
                                                + "Failed to commit removing sessions : ",
                                                sqle));
                    } else
                    {
                        // Other SQL errors release with badConnection as the try block left it,
                        // then throw type 2.
                        if (theConnection != null)
                        {
                            pool.releaseResource(theConnection, badConnection);
                        }
                        throw new UamsOperationException(
                                2, UamsException
                                        .getNestedMessage(TABLE_NAME
                                                + ":"
                                                + "Failed to commit removing sessions : ",
                                                sqle));
                    }
                }
                catch (Exception e)
                {
                    DebugLog.log("N/A", e);
                    // Any other failure during commit, rollback or close also releases the
                    // connection before throwing type 2.
                    if (theConnection != null)
                    {
                        pool.releaseResource(theConnection, badConnection);
                    }
                    throw new UamsOperationException(2,
                            UamsException.getNestedMessage(TABLE_NAME
                                    + ":" + "Failed to commit removing sessions : ",
                                    e));
                }
                // Normal path, reached only when commit or rollback and the statement close all
                // succeeded.
                if (theConnection != null)
                {
                    pool.releaseResource(theConnection, badConnection);
                }
            }
        }

        // ****************************************************/
        // reset idle time operation
        // ****************************************************/
        @Override
        public void resetIdleTime(Object userContext, String sessionID)
                throws UamsException
        {
            // Uses the current time as the new idle value, so the stored value is refreshed only
            // while it still lies inside the idle window.
            resetIdleTime(sessionID, System.currentTimeMillis());
        }

        /**
         * Runs the conditional idle update on its own connection in auto-commit mode. Zero updated
         * rows raise UamsNotFoundException from runResetIdlePrepStatement, which passes through
         * the UamsException catch unchanged.
         */
        private void resetIdleTime(String sessionID, long idle)
                throws UamsException
        {

            Connection theConnection = null;
            PreparedStatement pstmt = null;
            boolean initialCommitState = false;
            boolean badConnection = false;
            try
            {
                theConnection = (Connection) pool.getIndividualResource();
                initialCommitState = theConnection.getAutoCommit();
                // A single statement needs no transaction, so auto-commit is forced on here and
                // restored in finally.
                theConnection.setAutoCommit(true);
                pstmt = theConnection.prepareStatement(resetIdleStm);
                if (toTrace)
                    DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
                            "runResetIdlePrepStatement: SQL executed: "
                                    + resetIdleStm);

                runResetIdlePrepStatement(pstmt, sessionID, idle);

            }
            catch (UamsOperationException uoe)
            {
                // Type 5 from runResetIdlePrepStatement flags the connection bad before
                // rethrowing.
                if (uoe.getErrorType() == 5)
                    badConnection = true;
                throw uoe;
            }
            catch (UamsException e)
            {
                throw e;
            }
            catch (SQLException sqle)
            {
                DebugLog.log("N/A", sqle);
                if (ResourcePool.checkErrorCode(sqle))
                {
                    badConnection = true;
                    throw new UamsOperationException(5,
                            UamsException.getNestedMessage(TABLE_NAME
                                    + ":" + "Failed to reset idle : ", sqle));
                } else
                {
                    throw new UamsOperationException(2,
                            UamsException.getNestedMessage(TABLE_NAME + ":"
                                    + "Failed to reset idle : ", sqle));
                }
            }
            catch (Exception e)
            {
                DebugLog.log("N/A", e);
                throw new UamsOperationException(2,
                        UamsException.getNestedMessage(TABLE_NAME + ":"
                                + "Failed to reset idle : ", e));
            }
            finally
            {
                try
                {
                    if (pstmt != null)
                    {
                        pstmt.close();
                    }
                }
                catch (Exception e)
                {
                } // ignore

                if (theConnection != null)
                {
                    try
                    {
                        theConnection.setAutoCommit(initialCommitState);
                    }
                    catch (Exception e)
                    {
                    }
                    pool.releaseResource(theConnection, badConnection);
                }
            }

        }

        /**
         * The method assumed that the idle time is the first variable in the
         * string update
         */
        protected void runResetIdlePrepStatement(PreparedStatement pstmt,
                String sessionID, long idle) throws UamsNotFoundException,
                UamsOperationException
        {
            int count = 0;
            try
            {
                // The lower bound comes from the call time, not from idle. Example: idleTimeout
                // 1,800,000 and now 10,000,000 give 10,000,000 - 1,800,000 + 1,000 = 8,201,000;
                // with idle equal to now the row updates only if 8,201,000 < stored value <=
                // 10,000,000.
                long oldIdle = System.currentTimeMillis();
                pstmt.setLong(1, idle);
                pstmt.setString(2, sessionID);
                // lower bound: the stored idle value must still be within the
                // idle timeout window (plus a margin).
                pstmt.setLong(3, oldIdle - idleTimeout + ENSURE_UPDATE);
                // upper bound: a newer stored idle value is not overwritten.
                pstmt.setLong(4, idle);
                // The count tells whether the conditional update matched a row; it is checked
                // after the try.
                count = pstmt.executeUpdate();

            }
            catch (SQLException sqle)
            {
                DebugLog.log("N/A", sqle);
                if (ResourcePool.checkErrorCode(sqle))
                {
                    throw new UamsOperationException(5,
                            UamsException.getNestedMessage(TABLE_NAME
                                    + ":" + "Failed to update session : ", sqle));
                } else
                {
                    throw new UamsOperationException(2,
                            UamsException.getNestedMessage(TABLE_NAME + ":"
                                    + "Failed to update session : ", sqle));
                }
            }
            catch (Exception e)
            {
                DebugLog.log("N/A", e);
                throw new UamsOperationException(2,
                        UamsException.getNestedMessage(TABLE_NAME + ":"
                                + "Failed to update session : ", e));
            }
            // Zero rows means the id is missing or the stored idle value fell outside the window;
            // both cases are reported as not found.
            if (count == 0)
                throw new UamsNotFoundException(
                        "Session "
                                + sessionID
                                + " was not found in database."
                                + "It may be as a result of logout or expired session cleaned by session cleaner");
        }

        /**
         * Update the sessions - reset their idle period
         */
        @Override
        public void updateSessions(List<UamsSession> uamsSessions) throws UamsException
        {
            // Each session is handled on its own: a failure is logged at debug level and the loop
            // goes on, so one failed session does not stop the rest or reach the caller.
            for (UamsSession session : uamsSessions)
            {
                String name = session.getName();
                // The new idle value is derived from the in-memory session, current time minus its
                // idle time, the same rule used on insert and update.
                long idle = System.currentTimeMillis() - session.getIdleTime();
                try
                {
                    /* Reset the session idle timeout */
                    resetIdleTime(name, idle);
                }
                catch (Exception e)
                {

                    // The message combines the exception text, the session name, the current time
                    // and the expiration, each time formatted as HH:mm:ss.
                    StringBuilder sb = new StringBuilder();
                    sb.append("Failed to update session.");
                    sb.append(e.getMessage());
                    sb.append(". ").append("Session=").append(session.getName());
                    sb.append(" Now=").append(
                            m_dateFormater.format(new Date(System
                                    .currentTimeMillis())));
                    // Only for the message: adds the session's idle timeout to the computed
                    // timestamp, e.g. 970,000 plus 1,800,000 gives 2,770,000, which is printed as
                    // HH:mm:ss.
                    idle = idle + session.getIdleTimeout();
                    sb.append(" Idle=").append(
                            m_dateFormater.format(new Date(idle)));
                    sb.append(" Expiration=").append(
                            m_dateFormater.format(new Date(session
                                    .getExpiration())));
                    DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL, sb.toString());

                }

            }
        }
    }
}
