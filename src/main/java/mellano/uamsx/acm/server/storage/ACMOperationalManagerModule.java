package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;

/**
* Title:        ACMOperational Manager Module<p>
* <p>
* Description:  This module provides methods to perform operations on a user with specific environment,
* which are needed only for batch users. The module adds, updates and removes batch users
* in the operational table (GN1_CONNECT_PARAMS by default).
* The columns written are CONNECT_CODE, SERVER_TYPE, SYS_CREATION_DATE, HOST_NAME,
* CONN_PARAMS and DB_USER_XMKT_IND.
*
* For each batch user we keep:
*   CONN_PARAMS = LOGICAL_ENV=<original env name>;SECUSER=<username>;SECPASS=<passwd>
*   CONNECT_CODE = <env name><connect code constant><env number>
*
* Module parameters:
*    logical.env.token       - (optional) String to remove from Logical Environment name.
*    physical.env.token      - (optional) String to remove from Physical Environment name.
*    operational.table.name  - (optional) Name of operational table.
*    env.role.separator      - (optional) Env/Role separator char, default "&" env.role.separator=&
*    operational.connect.code.constant - (optional) Constant to be added to connect code (connect code)
*    operational.server.type - (optional) Operational table server type column value
*    jdbc.pool.service              - (required) JDBCObjectPool used for communication with DB.
*    user.manager.service    - (optional) User manager used to read a user before removal; default the delegate.
*/
public class ACMOperationalManagerModule extends DelegationObjectManagerModule {
  
  /** Reference to prorerties, which consists of environment token used to parce <envName><envNumber> from Env name */
  protected final static String PN_LOGICAL_ENV_TOKEN = "logical.env.token";
  
  protected final static String PN_PHYSICAL_ENV_TOKEN = "physical.env.token";
  
  protected final static String PN_ENV_ROLE_SEPARATOR = "env.role.separator";
  
  /** Reference to prorerties, which consists of JDBC pool service name */
  protected final static String PN_JDBC_POOL_CLASS = "jdbc.pool.service";
  
  /** Reference to prorerties, which holds Operational table name */
  protected final static String PN_OPERATIONAL_TABLE_NAME = "operational.table.name";
  
  protected final static String PN_OPERATIONAL_CONNECT_CODE_CONST = "operational.connect.code.constant";
  
  /** Property name of the SERVER_TYPE column value of Operational table */
  protected final static String PN_OPERATIONAL_SERVER_TYPE = "operational.server.type";
  
  /** Reference to prorerties, which holds the name of the user manager service used to read users */
  protected final static String PN_USER_MANGER_SERVICE = "user.manager.service";
  
  /** Default EE Logical environment named token, LE */
  protected final static String DEFAULT_LOGICAL_ENV_TOKEN = "LE_";
  
  /** Default EE Physical environment named token, PE */
  protected final static String DEFAULT_PHYSICAL_ENV_TOKEN = "_PE";
  
  /** Default Environment - Role separator, "&" */
  protected final static String DEFAULT_ENV_ROLE_SEPARATOR = "&";
  
  /** Default value of the SERVER_TYPE column of Operational table, which is 'ORA' */
  protected final static String DEFAULT_OPERATIONAL_SERVER_TYPE = "ORA";
  
  /** Default table with operational connect parameters */
  protected final static String DEFAULT_OPERATIONAL_TABLE_NAME = "GN1_CONNECT_PARAMS";
  
  protected final static String USER_BATCH_IND_KEY = "USER_BATCH_IND";
  
  /* Current user's password in context of addObject/setObject methods */
  protected String password;
  
  /** Logical environment named token */
  protected String logicalEnvToken;
  
  /** Physical environment named token */
  protected String physicalEnvToken;
  
  /** Environment-Role separator */
  protected char envRoleSeparator;
  
  /** Environment name parsed from the user's role */
  protected String envName;
  
  protected String envNumber;
  
  protected String originalEnvName;
  
  protected JDBCObjectPool m_pool;
  
  /** Operational connect parameters table */
  protected String m_table;
  
  /** Constant added to the connect code */
  protected String connectCodeConst;
  
  /** Operational table server type column value */
  protected String serverType;
  
  /**
  * User manager used to read a user before it is removed
  */
  protected UamsObjectManager mainUserManager;
  
  /**
  * Initializes module according to given parameters
  *
  * @param  props  different definitions and configuration data
  *
  * @exception  UamsOperationException  operation of module initialization has been
  * failed
  */
  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props ) throws UamsOperationException {
    super.init( ctx, props );
    
    logicalEnvToken = props.getString(PN_LOGICAL_ENV_TOKEN, DEFAULT_LOGICAL_ENV_TOKEN);
    physicalEnvToken = props.getString(PN_PHYSICAL_ENV_TOKEN, DEFAULT_PHYSICAL_ENV_TOKEN);
    envRoleSeparator = props.getString(PN_ENV_ROLE_SEPARATOR, DEFAULT_ENV_ROLE_SEPARATOR).charAt(0);
    m_table = props.getString(PN_OPERATIONAL_TABLE_NAME, DEFAULT_OPERATIONAL_TABLE_NAME);   
    m_pool = (JDBCObjectPool)ctx.lookup(props.getString(PN_JDBC_POOL_CLASS, null));
    if(m_pool == null) {
      throw new UamsConfigurationException("Failed to intialialize JDBC pool object");
    }
    
    connectCodeConst = props.getString(PN_OPERATIONAL_CONNECT_CODE_CONST, "");
    serverType = props.getString(PN_OPERATIONAL_SERVER_TYPE, "ORA");
    mainUserManager = (UamsObjectManager)ctx.lookup(props.getString(PN_USER_MANGER_SERVICE, null));
  }
  
  /**
  * This method is called to create instance of UamsService object, that corresponds
  * to Object Manager implementation. The methods of this instance can use defined
  * storage resources via class variables but active methods must be thread safe,
  * i.e. allowed execute in multi thread environment.
  */
  protected UamsService createService() {
    return new ACMOperationManager();
  }
  
  
  /**
  *  Object Manager implementation corresponds this module
  *  Object Manager -  operate user objects
  */
  protected class ACMOperationManager extends DelegationManagerService {
   
    /**
    * Object Manager constructor
    */
    protected ACMOperationManager() {   
    }
    
    
    /**
    * Stores a specified object in the underlying storage.
    * For batch users an entry is added to the operational table as well.
    *
    * @param  ctx  a user defined context
    * @param  obj  Object itself
    *
    * @exception  UamsException  if the object could not be stored.
    */
    public void addObject( Object ctx, UamsObject obj ) throws UamsException {
      
      UamsUser user;
      UamsCredential cred;
      Object isBatch;
      //Check if user is batch
      user = (UamsUser)obj;
      isBatch = user.getProperty(USER_BATCH_IND_KEY);
      
      if(isBatch != null && isBatch instanceof Boolean && ((Boolean)isBatch).booleanValue()) {
        synchronized(ACMOperationalManagerModule.this) {
        //Get user password to store in operational table
        cred = user.getCredentials();
        if(!(cred instanceof UamsPasswordCredential))
          throw new UamsException("User " + user.getName() + " is a batch user and must have a password credential.");
        password = ((UamsPasswordCredential)cred).getPassword();
        
        //Check user has environment associated with it
        Enumeration roles = user.getRoles();
        if(roles == null || !roles.hasMoreElements())
          throw new UamsException("User " + user.getName() + " is a batch user and must have environment associated with it.");
        
        //Add user to User Manager DB User Table
        super.addObject(ctx, obj);
        try {
          addOperationalUser(user);
        }
        catch(UamsException ex) {
          //Roll back the user added above, since the operational entry could not be created
          try {
            super.removeObject(ctx, user.getName());
          }
          catch(Exception ee) {
            DebugLog.log("Could not remove a batch user from UAMS DB. This user has the same env as an existing one. Betch users may have only one user per env relation:", ex);
          }
          throw ex;
        }
        }
      }
      else super.addObject(ctx, obj);
    }
    
    /**
    * Remove specified object from the storage.
    *
    * @param  ctx  a user defined context
    * @param  name  Object name
    */
    public void removeObject( Object ctx, String name ) throws UamsException {
      UamsUser user;
      Object isBatch;
      
      //Check if user is batch
      user = (UamsUser)(mainUserManager != null ? mainUserManager.getObject(ctx, name) : getObject(ctx, name));
      isBatch = user != null ? user.getProperty(USER_BATCH_IND_KEY) : null;
      
      //Remove the found object
      super.removeObject(ctx, name);
      
      if(isBatch != null && isBatch instanceof Boolean && ((Boolean)isBatch).booleanValue()) {
        synchronized(ACMOperationalManagerModule.this) {
          removeOperationalUser(user);
        }
      }
    }
    
    /**
    * Updates a specified object in the underlying storage.
    * For batch users with a password credential the operational table entry is updated too.
    *
    * @param  ctx  a user defined context
    * @param  obj  Object itself
    *
    * @exception  UamsException  Thrown in cases, there are problems with
    * storage access like: storage unavailability, communication problems
    * etc.
    */
    public void setObject( Object ctx, UamsObject obj ) throws UamsException {
      UamsUser user;
      UamsCredential cred;
      Object isBatch;
      
      //Check if user is batch
      user = (UamsUser)obj;
      isBatch = user.getProperty(USER_BATCH_IND_KEY);
      cred = user.getCredentials();
      
      if(isBatch != null && isBatch instanceof Boolean && ((Boolean)isBatch).booleanValue()) {
        synchronized(ACMOperationalManagerModule.this) {
        //Get user password to store in operational table
        if(cred instanceof UamsPasswordCredential)
          password = ((UamsPasswordCredential)cred).getPassword();
        
        //Check user has environment associated with it
        Enumeration roles = user.getRoles();
        if(roles == null || !roles.hasMoreElements()) {
          //Retract update
          user.setProperty(USER_BATCH_IND_KEY, new Boolean(false));
          throw new UamsException("User " + user.getName() + " is a batch user and must have environment associated with it.");
        }
        
        //Update user in User Manager DB User Table
        super.setObject(ctx, obj);
        if(cred instanceof UamsPasswordCredential)
          setOperationalUser(user);
        }
      }
      else super.setObject(ctx, obj);
    }
    
    
    /**
    * Add operational user
    *
    * @param  user       A user to add to Operational DB.
    *
    * @exception  UamsException   if the user could not be added; it is
    * thrown with error information as message.
    */
      protected void addOperationalUser(UamsUser user) throws UamsException {
        Connection conn = null;
        boolean error = false;
        
        String roleName = (String)user.getRoles().nextElement();
        if(roleName == null)
          throw new UamsException("User " + user.getName() + " has no roles and therefore no environment associated");
        if(roleName.indexOf(envRoleSeparator) < 0)
          throw new UamsException("Role " + roleName + " of user " + user.getName() + " has no environment associated");
        
        parseEnvNameAndNumber(roleName);
        
        //Add into DB
        try {
          conn = (Connection) m_pool.getIndividualResource();
          PreparedStatement stat =conn.prepareStatement("insert into " + m_table + " (CONNECT_CODE,SERVER_TYPE,SYS_CREATION_DATE,HOST_NAME,CONN_PARAMS,DB_USER_XMKT_IND) values(?,?,?,?,?,?)");
          
          stat.setString(1, envName + connectCodeConst + envNumber);
          stat.setString(2, serverType);
          stat.setDate(3, new Date(System.currentTimeMillis()));
          stat.setString(4, InetAddress.getLocalHost().getHostName());
          stat.setString(5, buildOperationalConnectParams(user));
          stat.setString(6, "N");
          try {
            stat.executeUpdate();
          }
          finally {
            if(stat != null) stat.close();
          }
        }
        catch (SQLException ee) {
          String connectException = UamsException.getNestedMessage(m_table , ee);
          if ((ee.getErrorCode() == m_pool.getKeyDuplicationCode())) {
              throw new UamsDuplicationException(m_table + ":There may be only one user entry per environment in operational table. An entry for this user's environment already exists.");
          } else if (ResourcePool.checkErrorCode(ee)) {
            error = true;
            throw new UamsOperationException(5,
            connectException);
          }
          else
            throw new UamsOperationException(2,
            connectException);
        }
        catch(Exception e) {
          throw new UamsOperationException(-1,
                                           UamsException.getNestedMessage(null, e));
        }
        finally {
          if(conn != null)
            m_pool.releaseResource(conn, error);
        }
      }
      
      /**
      * Update operational user psw, or add the entry when there is none yet
      *
      * @param  user       A user to update.
      *
      * @exception  UamsException   if the user could not be updated; it is
      * thrown with error information as message.
      */
      protected void setOperationalUser(UamsUser user) throws UamsException {
        Connection conn = null;
        boolean error = false;
        boolean insert = false;
        Enumeration roles = user.getRoles();
        
        if(roles == null || !roles.hasMoreElements())
          return;
        
        String roleName = (String)roles.nextElement();
        if(roleName == null)
          throw new UamsException("User " + user.getName() + " has no roles and therefore not environment associated");
        if(roleName.indexOf(envRoleSeparator) < 0)
          throw new UamsException("Role " + roleName + " of user " + user.getName() + " has no environment associated");
        
        parseEnvNameAndNumber(roleName);
        
        //Update in DB
        try {
          conn = (Connection) m_pool.getIndividualResource();
          PreparedStatement stat =conn.prepareStatement("update " +  m_table + " set CONN_PARAMS=? WHERE CONNECT_CODE=? AND SERVER_TYPE=?");
          
          stat.setString(1, buildOperationalConnectParams(user));
          stat.setString(2, envName + connectCodeConst + envNumber);
          stat.setString(3, serverType);
          
          try {
            if(stat.executeUpdate() == 0) insert = true;
          }
          finally {
            if(stat != null) stat.close();
          }
        }
        catch (SQLException ee) {
          String connectException = UamsException.getNestedMessage(m_table , ee);
          if (ResourcePool.checkErrorCode(ee)) {
            error = true;
            throw new UamsOperationException(5,
            connectException);
          }
          else
            throw new UamsOperationException(2,
            connectException);
        }
        catch(Exception e) {
          throw new UamsOperationException(-1,
                                           UamsException.getNestedMessage(null, e));
        }
        finally {
          if(conn != null)
            m_pool.releaseResource(conn, error);
        }
        if(insert)
          addOperationalUser(user);
      }
      
      /**
      * Remove operational user
      *
      * @param  user       A user to remove from Operational DB.
      * @exception  UamsException   if the user could not be removed; it is
      * thrown with error information as message.
      */
      protected void removeOperationalUser(UamsUser user) throws UamsException {
        Connection conn = null;
        boolean error = false;
        //The environment is taken from the first role
        Enumeration roles = user.getRoles();
        
        if(roles == null || !roles.hasMoreElements())
          return;
        
        String roleName = (String)roles.nextElement();
        if(roleName == null)
          throw new UamsException("User " + user.getName() + " has no roles and therefore not environment associated");
        if(roleName.indexOf(envRoleSeparator) < 0)
          return;
        
        parseEnvNameAndNumber(roleName);
        
        //Remove from DB
        try {
          conn = (Connection) m_pool.getIndividualResource();
          PreparedStatement stat =conn.prepareStatement("delete from " + m_table + " WHERE CONNECT_CODE=? AND SERVER_TYPE=?");
          
          stat.setString(1, envName + connectCodeConst + envNumber);
          stat.setString(2, serverType);
          
          try {
            stat.executeUpdate();
          }
          finally {
            if(stat != null) stat.close();
          }
        }
        catch (SQLException ee) {
          String connectException = UamsException.getNestedMessage(m_table , ee);
          if (ResourcePool.checkErrorCode(ee)) {
            error = true;
            throw new UamsOperationException(5,
            connectException);
          }
          else
            throw new UamsOperationException(2,
            connectException);
        }
        catch(Exception e) {
          throw new UamsOperationException(-1,
                                           UamsException.getNestedMessage(null, e));
        }
        finally {
          if(conn != null)
            m_pool.releaseResource(conn, error);
        }
      }
      
      /**
      * Parse environment name and number
      *
      * @param  roleString Full name of the role.
      */
      private void parseEnvNameAndNumber(String roleString) {
        String name = null;
        int index = 0;
        
        //Extract environment name out of role
        name = roleString.substring(0, roleString.indexOf(envRoleSeparator));
        originalEnvName=name;
        
        //Get rid of LE_base_PE part
        if(name.startsWith(logicalEnvToken)) {
          name = name.substring(logicalEnvToken.length());
        }
        else if(name.endsWith(logicalEnvToken)) {
          name = name.substring(0, name.indexOf(logicalEnvToken));
        }
        
        if(name.startsWith(physicalEnvToken)) {
          name = name.substring(physicalEnvToken.length());
        }
        else if(name.endsWith(physicalEnvToken)) {
          name = name.substring(0, name.indexOf(physicalEnvToken));
        }
        
        //Split leading letters from end integers
        int size = name.length();
        while(index < size) {
          if(!Character.isLetter(name.charAt(index))) {
            break;
          }
          index++;
        }
        
        envName = name.substring(0, index);
        
        try {
          envNumber = name.substring(index);
          int n = Integer.parseInt(envNumber);
          envNumber = "" + n;
        }
        catch(NumberFormatException ee) {
          //Failed to get one or both environment parts, use the whole name
          envNumber = "";
          envName = name;
        }
      }
      
      private String buildOperationalConnectParams(UamsUser user) {
        return "LOGICAL_ENV=" + originalEnvName
               + ";SECUSER=" + user.getName()
               + ";SECPASS=" + password;
      }
  }
}
