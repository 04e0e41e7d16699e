/*
 * Resolves the repository account for a login whose user name and attributes arrive in the login
 * input data or the shared state. init looks up an object factory and a password generation
 * service and reads the step options, and createService returns a plain step or a tracing one
 * depending on toTrace. The step's getUser validates the input and rewrites its environment and
 * business-entity entries, then reads the user or builds a new one with a rejecting credential. It
 * publishes an environment/role array, plus the user itself when creation is discarded, on the
 * shared state, and commit and rollback remove those entries before delegating.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserInfo;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordGenerationService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.shared.credentials.UamsRejectCredential;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.impl.UamsDefUserUpdator;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TrustedAccountStepModule extends AccountStepModule {

  public static final String PN_OBJECT_FACTORY         = "object.factory";
  public static final String PN_PWD_GENERATOR          = "pwd.generator";
  public static final String PN_MANDATORY_PROPERTIES   = "mandatory.props";
  public static final String PN_BUSINESS_ENTITY        = "business.entity";
  public static final String PN_PROFILE_UPDATE_LIST    = "profile.update.list";
  public static final String PN_DISCARD_USER_CREATION  = "discard.user.creation";
  /**
   * With this default, a user missing from the repository is added there during getUser unless the
   * configuration sets discard.user.creation to true.
   */
  public static final boolean DEF_DISCARD_USER_CREATION = false;
  public static final String PN_ALLOW_EXTERNAL_ROLES   = "allow.external.roles";
  public static final String PN_DEFAULT_ROLE           = "default.role";
  public static final String DEF_DEFAULT_ROLE          = "";
  
  protected UamsObjectFactory m_objFactory = null;
  protected UamsPasswordGenerationService m_pwdGenerator = null;
  protected Object m_secret = null;
  /**
   * init always overwrites this initial true with the configured value, whose default is false.
   * While true, new users are kept only on the shared state under login.user.
   */
  protected boolean m_disableUserCreation = true;
  protected String m_defaultRole = null;
  protected String[] m_mandatoryProperties = null;
  protected String[] m_updateProfileProperties = null;
  protected String  m_businessEntity;
  protected boolean m_allowExternalRoles = false;
  
  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties cfg)
    throws UamsOperationException 
  {
    super.init(ctx, cfg);
    
    String name = null;
    
    // Both services are required. A missing key throws UamsConfigurationException, and a name that
    // the context cannot resolve throws UamsOperationException, so init stops at the first
    // failure.
    name = cfg.getString(PN_OBJECT_FACTORY, null);
    if (name == null) {
      throw new UamsConfigurationException("Not configured: "+PN_OBJECT_FACTORY);
    } else {
      
      m_objFactory = (UamsObjectFactory)ctx.lookup(name);
      if (m_objFactory == null) {
        throw new UamsOperationException("Service "+name+" not found");
      }
    }
    
    name = cfg.getString(PN_PWD_GENERATOR, null);
    if (name == null) {
      throw new UamsConfigurationException("Not configured: "+PN_PWD_GENERATOR);
    } else {
      
      m_pwdGenerator = (UamsPasswordGenerationService)ctx.lookup(name);
      if (m_pwdGenerator == null) {
        throw new UamsOperationException("Service "+name+" not found");
      }
    }

    m_disableUserCreation = cfg.getBoolean(PN_DISCARD_USER_CREATION, DEF_DISCARD_USER_CREATION);
    m_defaultRole = cfg.getString(PN_DEFAULT_ROLE, DEF_DEFAULT_ROLE);
    
    // Empty arrays rather than null as defaults let the loops in getUser run zero times when
    // nothing is configured.
    m_mandatoryProperties = cfg.getStringArray(PN_MANDATORY_PROPERTIES, new String[0]);
    m_updateProfileProperties = cfg.getStringArray(PN_PROFILE_UPDATE_LIST, new String[0]);
    
    // When this stays null, getUser leaves the origBE and BE entries of the input table untouched.
    m_businessEntity = cfg.getString(PN_BUSINESS_ENTITY, null);
    
    m_allowExternalRoles = cfg.getBoolean(PN_ALLOW_EXTERNAL_ROLES, false);
  }
  
  protected UamsService createService()
    throws UamsOperationException 
  {
    // toTrace selects the variant that wraps each step method with entry and exit debug logging.
    if (toTrace) {
      return new TraceTrustedAccountStep();
    } 
    else  {
      return new TrustedAccountStep();
    }
  }   
  
  
  public class TrustedAccountStep extends AccountStepModule.AccountStep {
    
    /**
     * Returns the user to authenticate. Validation failures throw UamsVerificationException rather
     * than returning a response, and a not-found lookup is turned into a newly built user.
     */
    protected UamsUser getUser(StepLoginContext ctx, UamsLoginInputData data) 
      throws UamsNotFoundException, UamsNotActiveException, UamsException
    {
      UamsUser    user = null;
      Hashtable   inData = null;
      
      String username = data.getName();

      // If not supplied in the data, get from the shared state
      if (username == null) {
        // A name absent from the input falls back to the login.username entry of the shared state.
        // Blank or whitespace-only names are rejected just below.
        username = (String) getSharedState(ctx).get("login.username");
      }
      
      if ((username == null) || username.trim().equals("") ) {
        throw new UamsVerificationException("Trusted account step error: User name was not supplied."); 
      }
      
      inData = data.getIndata();
      
      if ((inData == null) || !(inData instanceof Hashtable) ){
        throw new UamsVerificationException("Trusted account step error: Input data was not supplied or is invalid.");
      }
      
      Hashtable inH = inData;
      String role = null;
      
      // Each configured key must map to a non-null value, and the first missing key aborts. With
      // mandatory.props {"a","b"} and only "b" present, the message names "a".
      for (int i = 0; i < m_mandatoryProperties.length; i++) {
        
        if (inH.get(m_mandatoryProperties[i]) == null) {
          throw new UamsVerificationException("Trusted account step error: Mandatory property " + 
                                      m_mandatoryProperties[i] + " was not supplied.");
        }
      }
      
      String inEnv = null;
      try {
        // A non-String Env value raises ClassCastException here, and the exception message reports
        // that value's actual class.
        inEnv = (String)inH.get("Env");
      }
      catch(ClassCastException e) {
        throw new UamsVerificationException("Trusted account step error: Invalid Environment code object class: " + 
                                            inH.get("Env").getClass().getName());
      }
      
      // A supplied Env is copied under SELECTED_USER_ENV_KEY. Otherwise inEnv takes whatever that
      // key already holds.
      if (inEnv != null ) {
        inH.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, inEnv);
      }
      else {
        inEnv = (String)inH.get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY);
      }

      // A configured business entity overwrites both origBE and BE, whatever the caller sent.
      if (m_businessEntity != null) {
        inH.put("origBE", m_businessEntity);
        inH.put("BE", m_businessEntity);
      }
      
      // The caller's role is honored only when allow.external.roles is true. Otherwise, or when it
      // is absent, the configured default is used, which is the empty string unless configured.
      if (m_allowExternalRoles) {
        role = (String)inH.get("role");
      }
      
      if (role == null) {
        role = m_defaultRole;
      }
      
      // Only UamsNotFoundException leads to building a new user. Any other failure from the read
      // manager propagates to the caller.
      try {
        // Read the user object to get its environments info
        user = (UamsUser)defaultReadManager.getObject(m_secret, username);
      }
      catch(UamsNotFoundException e) {
        
        if (toTrace) {
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "User "+username+" not found in repository. ");
        }

        // New users are created through the factory using the type id registered for the UamsUser
        // class name.
        int typeId = m_objFactory.getTypeId(UamsUser.class.getName());
  
        user = (UamsUser)m_objFactory.newObject(m_secret, username, typeId);

        user.setCredentials(new UamsRejectCredential());
        // Flags start at 16 and are replaced entirely by the context's user status when that
        // status is non-zero.
        user.setFlags(16L);
        user.setExpiration(UamsUserInfo.MAX_EXPIRATION);
        if (ctx.getUserStatus() != 0L) {
          user.setFlags(ctx.getUserStatus());
        }

        user.addRole(role);
        
        // Only the listed keys that have non-null values in the context profile are applied. With
        // profile.update.list {"mail","phone"} and a profile holding only mail, only mail reaches
        // the updater.
        if ( (m_updateProfileProperties.length > 0) && (ctx.getProfile() != null) ) {
          Hashtable prof = new Hashtable();
          Map inProf = ctx.getProfile();
          for (int i = 0; i < m_updateProfileProperties.length; i++) {
            String val = m_updateProfileProperties[i];
            Object obj = inProf.get(val);
            if (obj != null) {
              prof.put(val, obj);
            }
          } // end for i...
          (new UamsDefUserUpdator()).update(user, new UamsObjectHashtableSpec(prof));
        }
  
        // After the add, the user is read back so that the returned object is the repository's
        // stored copy, not the locally built one.
        if (!m_disableUserCreation) {
          defaultReadManager.addObject(m_secret, user);
          user = (UamsUser)defaultReadManager.getObject(m_secret, username);
          if (toTrace) {
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, 
                             "User "+username+" created in repository");
          }
        } else {
          if (toTrace) {
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, 
                             "Creation of user "+username+ " discarded by property "+
                             PN_DISCARD_USER_CREATION+"="+m_disableUserCreation+".");
          }
        }
      } // end catch
      
      // Computed for both existing and newly built users, so later steps always find
      // login.envrole.arr after a successful getUser.
      String[][] userEnvRoleArray = getUserEnvRoleArray(user);
  
      getSharedState(ctx).put("login.envrole.arr", userEnvRoleArray);

      setStatus(ctx, 1);
 
      // When creation is discarded, the user exists nowhere else, so it is handed on through
      // login.user.
      if (m_disableUserCreation) {
        if (toTrace) {
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, 
                           "User "+username+" stored on the shared state only.");
        }
        getSharedState(ctx).put("login.user", user);
      }
  
      return user;
    }
    
    /**
     * Collects only roles containing '&' into a TreeSet, which sorts them and drops duplicates,
     * and splits each at its first '&'. For example, roles "prod&user", "x", "dev&admin" and
     * "dev&admin" give [["dev","prod"],["admin","user"]]. A user with no such roles yields a 2x0
     * array.
     */
    protected String[][] getUserEnvRoleArray(UamsUser user) {
      Enumeration rolesEnum = user.getRoles();
      int index = -1;
      
      Set    rolesDB  = new TreeSet();
      String origRole = null;
      while (rolesEnum.hasMoreElements()) {
        origRole = (String) rolesEnum.nextElement();
        
        index = origRole.indexOf((int)'&');
        if(index == -1) {
          continue;
        }
        rolesDB.add(origRole);
      }
      
      // Row 0 holds the environments, row 1 the roles
      String[][] userEnvRoleArray = new String[2][rolesDB.size()];
      int arrIndex = 0;
   
      for( Iterator rolesIt = rolesDB.iterator(); rolesIt.hasNext();) {
        origRole = (String)rolesIt.next();
        
        index = origRole.indexOf((int)'&');
        if(index == -1) {
          userEnvRoleArray[0][arrIndex] = "";
          userEnvRoleArray[1][arrIndex] = "";
        } else {
          // Because the split is at the first '&', "a&b&c" gives the environment "a" and the role
          // "b&c".
          userEnvRoleArray[0][arrIndex] = origRole.substring(0, index);
          userEnvRoleArray[1][arrIndex] = origRole.substring(index+1, origRole.length());
        }
        arrIndex++;
      }
      
      return userEnvRoleArray;
    }
    
    /**
     * Clears both shared-state entries so they do not outlive this login attempt, then defers to
     * the parent's commit.
     */
    public boolean commit(StepLoginContext ctx) throws UamsException {
      
      getSharedState(ctx).remove("login.envrole.arr");
      getSharedState(ctx).remove("login.user");
      
      return super.commit(ctx);
    }        
    
    /**
     * The same cleanup as commit, so a failed login leaves no user or environment/role array
     * behind.
     */
    public boolean rollback(StepLoginContext ctx) throws UamsException {
      
      getSharedState(ctx).remove("login.envrole.arr");
      getSharedState(ctx).remove("login.user");
      
      return super.rollback(ctx);
    }        
    
  }
  
  /**
   * Each override logs its arguments on entry and its result on exit when debug logging is
   * enabled, and delegates to TrustedAccountStep for the work.
   */
  protected class TraceTrustedAccountStep extends TrustedAccountStep {
    
    protected TraceTrustedAccountStep() {
      super();
    }
    
    protected UamsUser getUser(StepLoginContext ctx, UamsLoginInputData data) 
      throws UamsNotFoundException, UamsNotActiveException, UamsException
    {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable arguments = new Hashtable();
        // Null arguments are logged as the string "null" because Hashtable rejects null values.
        arguments.put("ctx", (ctx == null ? "null" : ctx));
        arguments.put("data", (data == null ? "null" : data));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", arguments);
      }
      UamsUser returnObject = super.getUser(ctx, data);
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable arguments = new Hashtable();
        arguments.put("returnObject", (returnObject == null ? "null" : returnObject));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", arguments);
      }
      return returnObject;
    }
    
    protected String[][] getUserEnvRoleArray(UamsUser user) {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable arguments = new Hashtable();
        arguments.put("user", (user == null ? "null" : user));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", arguments);
      }
      String[][] returnObject = super.getUserEnvRoleArray(user);
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable arguments = new Hashtable();
        arguments.put("returnObject", (returnObject == null ? "null" : returnObject));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", arguments);
      }
      return returnObject;
    }
    
    protected boolean isImpersonationMode(UamsLoginInputData lData) {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable arguments = new Hashtable();
        arguments.put("data", (lData == null ? "null" : lData));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", arguments);
      }
      boolean returnObject = super.isImpersonationMode(lData);
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable arguments = new Hashtable();
        // The primitive result is boxed because a Hashtable value must be an object.
        arguments.put("returnObject", new Boolean(returnObject));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", arguments);
      }
      return returnObject;
    }
    
    public boolean commit(StepLoginContext ctx) throws UamsException {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable arguments = new Hashtable();
        arguments.put("ctx", (ctx == null ? "null" : ctx));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", arguments);
      }
      boolean returnObject = super.commit(ctx);
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable arguments = new Hashtable();
        arguments.put("returnObject", new Boolean(returnObject));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", arguments);
      }
      return returnObject;
    }
    
    public boolean rollback(StepLoginContext ctx) throws UamsException {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable arguments = new Hashtable();
        arguments.put("ctx", (ctx == null ? "null" : ctx));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", arguments);
      }
      boolean returnObject = super.rollback(ctx);
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable arguments = new Hashtable();
        arguments.put("returnObject", new Boolean(returnObject));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", arguments);
      }
      return returnObject;
    }
  }
}
