package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.rdbms.UamsDBHelper;
import mellano.uamsimpl.shared.utils.rdbms.UamsOracleHelper;
import mellano.uamsimpl.shared.utils.rdbms.UniversalDBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * The <code>GenericObjectSchemaLink</code> class represents generic link to UAMS
 * object schema in RDBMS.
 */
public class GenericObjectSchemaLink implements ExtObjectSchemaLink {
  /**
   * Object table name.
   */
  public static final String PN_OBJECT_TABLE = "object.table";

  /**
   * Object view name.
   */
  public static final String PN_OBJECT_VIEW = "object.view";

  /**
   * OID table.
   */
  public static final String PN_OID_TABLE = "oid.table";

  /**
   * OID to name map table.
   */
  public static final String PN_NAME_TABLE = "name.table";
  
  /**
   * Table with free OID.
   */
  public static final String PN_FREE_OID_TABLE = "free.oid.table";
  
  /**
   * Name of the sequence used to generate OID.
   */
  public static final String PN_FREE_OID_SEQUENCE = "free.oid.sequence";

  /**
   * Object type identifier.
   */
  public static final String PN_OBJECT_TYPE = "object.type";

  /**
   * Serialized data option.
   */
  public static final String PN_SERDATA_TYPE = "serdata.type";

  /**
   * Table preffix.
   */
  public static final String PN_TABLE_PREFFIX = "table.preffix";

  /**
   * Name of the service providing object naming logic.
   */
  public static final String PN_OBJECT_NAME_HELPER = "object.name.helper";

  /**
   * Database type.
   */
  public static final String PN_DB_TYPE = "db.type";

  public static final String DEFAULT_TABLE_PREFFIX = "UAMS_";
  public static final String DEFAULT_OID_TABLE = "OBJECT";
  public static final String DEFAULT_NAME_TABLE = "NAME";
  public static final String DEFAULT_FREE_OID_TABLE = "FREE_OID";
  public static final String DEFAULT_FREE_OID_SEQUENCE = "OID_SQ";
  public static final String DEFAULT_DB_TYPE = "Oracle";
  
  public static final String ORACLE = "Oracle";
  public static final String DB2 = "DB2";
  public static final String MYSQL = "MySql";
  public static final String SQLSERVER = "SqlServer";

  /**
   * Object table.
   */
  protected String m_table = null;

  /**
   * Object view.
   */
  protected String m_table_view = null;

  /**
   * OID table name.
   */
  protected String m_oid_table = null;

  /**
   * Name map table name.
   */
  protected String m_name_table = null;
  
  /**
   * Name of the table holding the free OID.
   */
  protected String m_free_oid_table = null;

  /**
   * Name of the sequence used to generate OID.
   */
  protected String m_free_oid_sequence = null;
  
  /**
   * Type of object managed by the DAO.
   */
  protected String m_type = null;

  /**
   * Table/view preffix.
   */
  protected String m_preffix = null;

  /**
   * Serialized data option.
   */
  protected int m_serdata = -1;

  /**
   * Service providing object naming logic.
   */
  protected UamsObjectNameHelper helper = null;

  protected UamsDBHelper m_DBHelper = null;

  protected String m_sysdate;

  protected int m_dbType = 0;

  protected final int OBJ_NAME = 0;
  protected final int NS_NAME = 1;
  protected final int NAME_COUNT = 2;

  /**
   * Initializes the schema link with configuration properties.
   */
  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props)
      throws UamsOperationException {
    //---------
    // Common properties
    //---------

    // Get preffix and use it with all table names
    m_preffix = props.getString(PN_TABLE_PREFFIX, DEFAULT_TABLE_PREFFIX);

    // Load table names, falling back to defaults
    m_oid_table = props.getString(PN_OID_TABLE, m_preffix + DEFAULT_OID_TABLE);
    if (!m_oid_table.startsWith(m_preffix)) {
      m_oid_table = m_preffix + m_oid_table;
    }
    
    m_name_table = props.getString(PN_NAME_TABLE,
        m_preffix + DEFAULT_NAME_TABLE);
    if (!m_name_table.startsWith(m_preffix)) {
      m_name_table = m_preffix + m_name_table;
    }
    
    m_free_oid_table = props.getString(PN_FREE_OID_TABLE,
        m_preffix + DEFAULT_FREE_OID_TABLE);
    if (!m_free_oid_table.startsWith(m_preffix)) {
      m_free_oid_table = m_preffix + m_free_oid_table;
    }

    m_free_oid_sequence = props.getString(PN_FREE_OID_SEQUENCE,
        m_preffix + DEFAULT_FREE_OID_SEQUENCE);
    if (!m_free_oid_sequence.startsWith(m_preffix)) {
      m_free_oid_sequence = m_preffix + m_free_oid_sequence;
    }
    
    m_serdata = props.getInt(PN_SERDATA_TYPE, 0);

    //---------
    // Object properties
    //---------

    // Load mandatory properties
    m_table = props.getString(PN_OBJECT_TABLE, null);
    if (m_table == null) {
      throw new UamsConfigurationException("Object table name not configured.");
    }

    // Add preffix
    if (!m_table.startsWith(m_preffix)) {
      m_table = m_preffix + m_table;
    }

    // Load mandatory properties
    m_table_view = props.getString(PN_OBJECT_VIEW, null);
    if (m_table_view == null) {
      throw new UamsConfigurationException("Object view name not configured.");
    }

    // Add preffix
    if (!m_table_view.startsWith(m_preffix)) {
      m_table_view = m_preffix + m_table_view;
    }

    m_type = props.getString(PN_OBJECT_TYPE, null);
    if (m_type == null) {
      throw new UamsConfigurationException("Object type not configured.");
    }
    String m_dbTypeSTR = props.getString(PN_DB_TYPE, DEFAULT_DB_TYPE);

    if (m_dbTypeSTR.equalsIgnoreCase(ORACLE)) {
      m_dbType = 0;
    } else if (m_dbTypeSTR.equalsIgnoreCase(MYSQL)) {
      m_dbType = 1;
    } else if (m_dbTypeSTR.equalsIgnoreCase(DB2)) {
      m_dbType = 2;
    } else if (m_dbTypeSTR.equalsIgnoreCase(SQLSERVER)) {
      m_dbType = 3;
    }

    if (m_dbType == 0) { // Oracle
      m_DBHelper = new UamsOracleHelper();
    } else { // MySQL, DB2, SqlServer
      m_DBHelper = new UniversalDBHelper();
    }
    if (m_dbType == 3) { // SqlServer
      m_sysdate = "GETDATE()";
    } else if (m_dbType == 2) { // DB2
      m_sysdate = "CURRENT DATE";
    } else if (m_dbType == 1) { // MySQL
      m_sysdate = "CURRENT_DATE";
    } else { // Oracle
      m_sysdate = "SYSDATE";
    }

    // Load naming helper
    String helpername = props.getString(PN_OBJECT_NAME_HELPER, null);
    if (helpername == null) {
      throw new UamsConfigurationException(
          "Service "
          + PN_OBJECT_NAME_HELPER
          + " was not configured.");
    }

    helper = (UamsObjectNameHelper) ctx.lookup(helpername);
    if (helper == null) {
      throw new UamsConfigurationException("Service " + helpername
          + " was not found.");
    }
  }
  
  /**
   * Set Autocommit state to given stae and provides consistant
   * exceptions for error's during this operation.
   * @param  con        Connection on which autocommit state will be set
   * @param  autocommit true indecates Auto commit is to be on
   * @throws UamsOperationException on Error.
   */
  protected void setAutoCommit(Connection con, boolean autocommit) 
                  throws UamsOperationException
  {
      try{
        con.setAutoCommit(autocommit);
      } catch (SQLException e){
            if(ResourcePool.checkErrorCode(e))
                throw new UamsOperationException(
                    UamsOperationException.RAC_ERROR,
                    UamsException.getNestedMessage(e)
                );
            throw new UamsOperationException(
                UamsOperationException.JDBC_ERROR,
                UamsException.getNestedMessage(e)
            );
      }
  }

  /**
   * Get free OID value.
   * 
   * @param  connection           Database connection.
   * @return                      free OID value.
   * @throws UamsOperationException    exception
   */
  protected long getFreeId(Object ctx, Connection connection)
      throws UamsOperationException {
    long oid = -1;
    PreparedStatement pstmIn = null;
    PreparedStatement pstmUp = null;
    ResultSet resOut = null;

    boolean aCommit = true;
    
    synchronized(GenericObjectSchemaLink.class){
      try {
        try {
            aCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);
            if(m_dbType==3){
                pstmUp=connection.prepareStatement("SELECT OID from "+m_free_oid_table+" (XLOCK)");
            } else {
               pstmUp=connection.prepareStatement("SELECT OID from "+m_free_oid_table+" FOR UPDATE");
            }
            // Lock the table pessimistically
            resOut = pstmUp.executeQuery();
            if (resOut.next())
            { // Get current value
              oid = resOut.getLong("OID");
              // Increment
              pstmIn = connection.prepareStatement("UPDATE "+m_free_oid_table+" SET OID=?");
              pstmIn.setLong(1, ++oid);
              pstmIn.executeUpdate();
              // Commit increment
              connection.commit();
            } else {
              // Increment
              pstmIn = connection.prepareStatement("INSERT INTO "+m_free_oid_table+" VALUES(?)");
              pstmIn.setLong(1, ++oid);
              pstmIn.executeUpdate();
              connection.commit();
            }
        } finally {
            connection.setAutoCommit(aCommit); // Set to previous
            if (resOut!=null)  resOut.close();
            if (pstmIn!=null)  pstmIn.close();
            if (pstmUp!=null)  pstmUp.close();
        }
      } catch (SQLException e) {
          if(ResourcePool.checkErrorCode(e))
              throw new UamsOperationException(
                  UamsOperationException.RAC_ERROR,
                  UamsException.getNestedMessage(m_free_oid_table,e)
              );
          throw new UamsOperationException(
              UamsOperationException.JDBC_ERROR,
              UamsException.getNestedMessage(m_free_oid_table,e)
          );
      }
    }
    return oid;
  }

  /**
   * Get OID value for object with specified name.
   * 
   * @param  connection               Database connection.
   * @param  name                     Object name.
   * @return                          OID value for object with specified name.
   * @throws UamsNotFoundException    If object not found.
   * @throws UamsOperationException   On SQL error.
   */
  protected long getObjectOID(Object ctx, Connection connection, String name)
      throws UamsNotFoundException,
      UamsOperationException {
    PreparedStatement pstm = null;
    ResultSet res = null;
    long oid = -1;

    try {
      try {
        pstm = connection
            .prepareStatement("select OID from " + m_name_table + " where PATH=?");

        if (name.equals("")) {
          name = helper.getRootNamespace();
        }

        // Execute select
        pstm.setString(1, name);
        res = pstm.executeQuery();

        // Check results
        if (!res.next()) {
          throw new UamsNotFoundException("Uams object " + name
              + " was not found.");
        }

        oid = res.getLong("OID");
      } finally {
        // Close result set
        if (res != null)  res.close();
        // Close prepared statement
        if (pstm != null) pstm.close();
      }
    } catch (SQLException e) {
      if(ResourcePool.checkErrorCode(e))
          throw new UamsOperationException(
              UamsOperationException.RAC_ERROR,
              UamsException.getNestedMessage(m_name_table,e)
          );
      throw new UamsOperationException(
          UamsOperationException.JDBC_ERROR,
          UamsException.getNestedMessage(m_name_table,e)
      );
    }

    return oid;
  }

  /**
   * Get path for object with specified OID.
   * 
   * @param  connection               Database connection.
   * @param  oid                      OID value.
   * @return                          Path for object with specified OID.
   * @throws UamsNotFoundException    If object not found.
   * @throws UamsOperationException   On SQL error.
   */

  protected String getObjectPath(Object ctx, Connection connection,
      long oid)
      throws UamsNotFoundException,
      UamsOperationException {
    PreparedStatement pstm = null;
    ResultSet res = null;
    String name = null;

    try {
      try {
        pstm = connection.prepareStatement("select PATH from "
            + m_name_table + " where OID=?");

        // Execute select
        pstm.setLong(1, oid);
        res = pstm.executeQuery();

        // Check results
        if (!res.next()) {
          throw new UamsNotFoundException("Uams object with OID " + oid
              + " was not found.");
        }

        name = res.getString("PATH");
      } finally {
        // Close result set
        if (res != null) res.close();
        // Close prepared statement
        if (pstm != null) pstm.close();
      }
    } catch (SQLException e) {
      if(ResourcePool.checkErrorCode(e))
            throw new UamsOperationException(
                UamsOperationException.RAC_ERROR,
                UamsException.getNestedMessage(m_name_table,e)
            );
      throw new UamsOperationException(
          UamsOperationException.JDBC_ERROR,
          UamsException.getNestedMessage(m_name_table,e)
      );
    }

    return name;
  }

  /**
   * Split specified object name to object name/namespace name.
   * 
   * @param  name Full name.
   * @return      Object name/namespace name array.
   */
  protected String[] splitName(String name) {
    String[] names = new String[2];
    names[OBJ_NAME] = name;
    names[NS_NAME] = helper.getRootNamespace();

    // Get namespace name
    String ns_name = helper.getObjectNamespace(name);
    if (ns_name != null) {
      names[NS_NAME] = ns_name;
      names[OBJ_NAME] = helper.getObjectName(name);
    }

    return names;
  }

  /**
   * Add object of specified name
   * 
   * @param  connection               Database connection.
   * @param  object                   Object itself.
   * @param  error                    SQL error code signalling a duplicate.
   * @throws UamsDuplicationException If object already exist.
   * @throws UamsException            On other errors.
   */
  public void addObject(Object ctx, Connection connection, UamsObject object, int error)
      throws UamsException {
      
    setAutoCommit(connection, false);
    
    PreparedStatement pstm = null;
    PreparedStatement prOIDInsert = null;
    long oid = -1;

    try {
        try {
          // Check if object already exists
          String name = object.getName().trim();
          String[] names = splitName(name);
          try {
            oid = getObjectOID(ctx, connection, name);
          } catch (UamsNotFoundException e) {
              // Object does not exist yet
          }
          if (oid != -1) {
            throw new UamsDuplicationException("Uams object " + name
                + " already exists.");
          }

          oid = getFreeId(ctx, connection);
          
          try {      
            // Create instance in OID table
            prOIDInsert = connection.prepareStatement("insert into "
                    + m_oid_table + " values (?, '" + m_type + "')");
                    
            // Add instance in OID table
            prOIDInsert.setLong(1, oid);
            prOIDInsert.executeUpdate();
          }finally {
                if (prOIDInsert != null) prOIDInsert.close();
          }
          myAddObject(ctx, connection, oid, object);
          
          // Create instance in name map table
          
          try {
            // Resolve namespace OID; the root namespace refers to itself
            long ns_oid = -1;
            String ns = helper.getRootNamespace();
            if (name.equals(ns) || (names[OBJ_NAME].equals(ns) && names[NS_NAME].equals(ns))) {
               ns_oid = oid;
            }
            else {
               ns_oid = getObjectOID(ctx, connection, helper.toCanonicalForm(names[NS_NAME]));
            }
            if (ns_oid == -1) {
              throw new UamsNotFoundException("Namespace " + names[NS_NAME] + " was not found");
            }
            
            pstm = connection.prepareStatement("insert into "
                + m_name_table + " values( ?, ?, ?, ?)");

            // Set values
            pstm.setLong(1, ns_oid);
            pstm.setString(2, names[OBJ_NAME]);
            pstm.setString(3, name);
            pstm.setLong(4, oid);
                        
            // Add instance
            pstm.executeUpdate();
          }finally {
                if (pstm != null) pstm.close();
          }
          connection.commit();
        } catch (SQLException e) {
          if(e.getErrorCode()==error)
              throw new UamsDuplicationException(
                  UamsException.getNestedMessage(m_name_table,e));
          if(ResourcePool.checkErrorCode(e))
              throw new UamsOperationException(
                  UamsOperationException.RAC_ERROR,
                  UamsException.getNestedMessage(m_name_table,e)
              );
          throw new UamsOperationException(
              UamsOperationException.JDBC_ERROR,
              UamsException.getNestedMessage(m_name_table,e)
          );
        } catch (UamsException e) {
          throw e;
        } catch (Exception e) {
          throw new UamsOperationException(
              -1,UamsException.getNestedMessage(e));
        }
      }catch (UamsException e){
        try{
            if(connection!=null) connection.rollback();
        }catch(SQLException sql){}
        throw e;
      }finally{
          setAutoCommit(connection, true);
      }
  }

  /**
   * Add object of specified name
   * 
   * @param  connection               Database connection.
   * @param  oid                      OID to be used for new object.
   * @param  object                   Object itself.
   * @throws UamsException            On other errors.
   * @throws SQLException             On SQL error.
   * @throws Exception                On wrong object type.
   */
  protected void myAddObject(Object ctx, Connection connection,
      long oid,
      UamsObject object)
      throws UamsException, SQLException, Exception {
      
    PreparedStatement pstm = null;
    
    try {
        // Create instance in object table
        pstm = connection.prepareStatement(
            "insert into " +
            m_table + " values( ?, null )"
            );

        // Fill object table
        pstm.setLong(1, oid);
        pstm.executeUpdate();

        // Fill serialized object
        m_DBHelper.updateObject(
            connection, m_table, "OID", new Long(oid), "SER_DATA", object,
            m_serdata);
    } finally {
        if (pstm != null) pstm.close();
    }
  }

  /**
   * Get object of specified name
   * 
   * @param  connection               Database connection.
   * @param  name                     Object name.
   * @return                          Requested object.
   * @throws UamsException            on wrong object type or internal error.
   */
  public Object getObject(Object ctx, Connection connection, String name)
    throws UamsException
  {
      Object retO = null;
      setAutoCommit(connection, false);
      
      long oid = -1;
      
    try {
      try {
          oid = getObjectOID(ctx, connection, name.trim());
          if (oid == -1) {
            throw new UamsNotFoundException("Uams object " + name + " was not found.");
          }
          retO = myGetObject(ctx, connection, oid, name);
      } catch (UamsException e) {
          throw e;
      } catch (SQLException e) {
          if(ResourcePool.checkErrorCode(e))
              throw new UamsOperationException(
                  UamsOperationException.RAC_ERROR,
                  UamsException.getNestedMessage(m_name_table,e)
              );
          throw new UamsOperationException(
              UamsOperationException.JDBC_ERROR,
              UamsException.getNestedMessage(m_name_table,e)
          );
      } catch (Exception e) {
        throw new UamsOperationException(
            -1,
            UamsException.getNestedMessage(e)
        );
      }
      } catch (UamsException e){
        try{
            if(connection!=null) connection.rollback();
        }catch(SQLException sql){}
        throw e;
      }finally{
          setAutoCommit(connection, true);
      }
      return retO;
  }

  /**
   * Get object of specified name
   * 
   * @param  connection               Database connection.
   * @param  name                     Object name.
   * @return                          Requested object.
   * @throws UamsException            on wrong object type or internal error.
   */
  protected UamsObject myGetObject(Object ctx, Connection connection,
      long oid,
      String name) throws UamsException, SQLException, Exception {
      
        PreparedStatement pstm = null;
        UamsObject obj = null;
        ResultSet res = null;
      
        try {
            pstm = connection.prepareStatement(
                "select OID, SER_DATA from " +
                m_table + " where OID=?"
                );

            // Fill object table
            pstm.setLong(1, oid);

            // Execute select and fill object table
            res = pstm.executeQuery();

          // Check results
            if (!res.next()) {
              throw new UamsNotFoundException("Uams object with OID "
                  + oid
                  + " was not found.");
            }

            obj = (UamsObject)m_DBHelper.getObject(res, "SER_DATA");
        } finally {
            if (res != null)  res.close();
            if (pstm != null) pstm.close();
        }

        return obj;
  }

  /**
   * Set object of specified name
   * 
   * @param  connection               Database connection.
   * @param  object                   Object itself.
   * @throws UamsException            on wrong object type or internal error.
   */
  public void setObject(Object ctx, Connection connection,
      UamsObject object)
      throws UamsException {
    setAutoCommit(connection, false);
    long oid = -1;
    try{
        try {
          String name = object.getName().trim();
          oid = getObjectOID(ctx, connection, name);
          if (oid == -1) {
            throw new UamsNotFoundException("Uams object " + name + " was not found.");
          }
          mySetObject(ctx, connection, oid, object);
          connection.commit();
        } catch (UamsException e) {
          throw e;
        } catch (SQLException e) {
          if(ResourcePool.checkErrorCode(e))
              throw new UamsOperationException(
                  UamsOperationException.RAC_ERROR,
                  UamsException.getNestedMessage(m_name_table,e)
              );
          throw new UamsOperationException(
              UamsOperationException.JDBC_ERROR,
              UamsException.getNestedMessage(m_name_table,e)
          );
        } catch (Exception e) {
          throw new UamsOperationException(
              -1,
              UamsException.getNestedMessage(e)
          );
        }
      }catch (UamsException e){
        try{
            if(connection!=null) connection.rollback();
        }catch(SQLException sql){}
        throw e;
      }finally{
          setAutoCommit(connection, true);
      }
  }

  /**
   * Set object with specified OID
   * 
   * @param  connection               Database connection.
   * @param  oid                      Object OID.
   * @param  object                   Object itself.
   * @throws UamsException            on wrong object type or internal error.
   */

  protected void mySetObject(Object ctx, Connection connection,
      long oid,
      UamsObject object)
      throws UamsException, SQLException, Exception {
      
        PreparedStatement pstm = null;
        try {
            // Fill serialized object
            m_DBHelper.updateObject(
                connection, m_table, "OID", new Long(oid), "SER_DATA", object,
                m_serdata);
        } finally {
            if (pstm != null) pstm.close();
        }
  }

  /**
   * Delete object of specified name
   * 
   * @param  connection               Database connection.
   * @param  name                     Object name.
   * @throws UamsException            on wrong object type or internal error.
   */

  public void deleteObject(Object ctx, Connection connection, String name)
    throws UamsException
  {
    setAutoCommit(connection, false);
    
    long oid = -1;

    try {
      try {
          oid = getObjectOID(ctx, connection, name.trim());
          if (oid == -1) {
            throw new UamsNotFoundException("Uams object " + name + " was not found.");
          }
          myDelObject(ctx, connection, oid, name);
          connection.commit();
      } catch (UamsException e) {
          throw e;
      } catch (SQLException e) {
          if(ResourcePool.checkErrorCode(e))
              throw new UamsOperationException(
                  UamsOperationException.RAC_ERROR,
                  UamsException.getNestedMessage(m_name_table,e)
              );
          throw new UamsOperationException(
              UamsOperationException.JDBC_ERROR,
              UamsException.getNestedMessage(m_name_table,e)
          );
      } catch (Exception e) {
        throw new UamsOperationException(
            -1,
            UamsException.getNestedMessage(e)
        );
      }
      } catch (UamsException e){
        try{
            if(connection!=null) connection.rollback();
        }catch(SQLException sql){}
        throw e;
      }finally{
          setAutoCommit(connection, true);
      }
  }

  /**
   * Delete object of specified name
   * 
   * @param  connection               Database connection.
   * @param  name                     Object name.
   * @throws UamsException            on wrong object type or internal error.
   */
  protected void myDelObject(Object ctx, Connection connection,
      long oid,
      String name)
      throws UamsException, SQLException, Exception {
      
        PreparedStatement pstm = null;
        
        try {
            // Delete object from OID table
            pstm = connection.prepareStatement(
                "delete from " + m_oid_table + " where OID=?"
                );
            pstm.setLong(1, oid);
            if(pstm.executeUpdate()==0)
                throw new UamsNotFoundException(
                    "object " + name + " was not found.");
        } finally {
              if (pstm != null) pstm.close();
        }
  }

  /**
   * Enum objects of specified type
   * 
   * @param  connection               Database connection.
   * @param  whereClause              SQL WHERE clause to enum objects by.
   * @param  maxCount                 Maximum number of objects to return.
   * @return UamsEnumeration for objects enumerated with specified WHERE clause
   */
  public UamsEnumeration enumObjects(Object ctx,
      Connection connection,
      String whereClause,
      long maxCount)
      throws UamsException {
      
        Statement stm = null;
        ResultSet res = null;
        Vector vEnum = null;
        
        try {
          try {
            // Select instances
            stm = connection.createStatement();
            res = stm.executeQuery(
                    "select  SER_DATA from " + m_table_view
                    + ((whereClause != null) ? (" where " + whereClause) : ""));
           
            vEnum = new Vector();
            for (int i=0; (res.next()) && (i<maxCount); ++i) {
                vEnum.addElement((UamsObject)m_DBHelper.getObject(res, "SER_DATA"));
            }
          } finally {
            if (res != null)  res.close();
            if (stm != null)  stm.close();
          }
        } catch (SQLException e) {
            if(ResourcePool.checkErrorCode(e))
              throw new UamsOperationException(
                UamsOperationException.RAC_ERROR,
                UamsException.getNestedMessage(m_table_view,e)
              );
            throw new UamsOperationException(
                UamsOperationException.JDBC_ERROR,
                UamsException.getNestedMessage(m_table_view,e)
            );
        } catch (Exception e) {
            throw new UamsOperationException(
                UamsOperationException.JDBC_ERROR,
                UamsException.getNestedMessage(m_table_view,e)
            );
        }
        return new UamsVectorEnumeration(vEnum);


  }

  /**
   * Returns objects' mames list of specified type
   * 
   * @param  ctx                        Functional context.
   * @param  connection                 Database connection.
   * @param  whereClause                SQL WHERE clause to enum objects by.
   * @param  maxCount                   Maximum number of names, 0 for no limit.
   * @return Vector of object names (Strings)
                enumerated with specified WHERE clause
   * @throws UamsException              If operation failed for some reason.
   */

  public Vector getObjectsNames(Object ctx,
      Connection connection,
      String whereClause,
      long maxCount)
      throws UamsException {
      
        Statement stm = null;
        ResultSet res = null;
        Vector vNames = null;
        
        if (maxCount == 0) {
           maxCount = Long.MAX_VALUE;
        }
        
        try {
          try {
            // Select instances
            stm = connection.createStatement();
            res = stm.executeQuery(
                "select PATH from " + m_table_view
                + ((whereClause != null) ? (" where " + whereClause) : ""));
            
            vNames = new Vector();
            for(int i=0; res.next() && (i<maxCount); ++i) {
                vNames.addElement(res.getString("PATH"));
            }
          } finally {
            if (res != null) res.close();
            if (stm != null) stm.close();
          }
        } catch (SQLException e) {
            if(ResourcePool.checkErrorCode(e))
              throw new UamsOperationException(
                  UamsOperationException.RAC_ERROR,
                  UamsException.getNestedMessage(m_table_view,e)
              );
            
            throw new UamsOperationException(
                UamsOperationException.JDBC_ERROR,
                UamsException.getNestedMessage(m_table_view,e)
            );
        } catch (Exception e) {
            throw new UamsOperationException(
                UamsOperationException.JDBC_ERROR,
                UamsException.getNestedMessage(m_table_view,e)
            );
        }
        return vNames;
  }
}
