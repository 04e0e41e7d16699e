/*
 * Static entry point of the UAMS system. Loading the class prints the version, loads a module
 * management service by reflection and reads the account policy values. It may also start the
 * system with a startup credential. Property lookups, service lookups and the start, stop,
 * activate and deactivate calls all delegate to that single module manager, so it must exist
 * before anything else runs. The UamsManager is created lazily from a configurable class name, and
 * it can be replaced only with a credential that checkSystemCredential accepts.
 */
package mellano.uams;

import java.io.IOException;

public final class UamsSystem
{


	public final static boolean TRACE_ON = false;
    public final static boolean ACCERT_ON = false;
    public final static boolean DEBUG_ON = false;

    /**
     * Current UAMS revision string.
     */
    public static final String UAMS_REVISION = "$Revision: 125 $";


    /**
     * Property name that enables starting UAMS when this class is loaded.
     */
    public static final String PN_START_STATIC =
                            "mellano.uams.staticstart";
    /**
     * Property name that enables using Module Management service
     */
    public static final String PN_USE_MMS =
                             "mellano.uams.mms";
    /**
     * Property name of UAMS storage resource path.
     */
    public static final String PN_STORAGE_RES =
                               "mellano.uams.config.resource";

    /**
     * Property name for storage overloads path.
     */
    public static final String PN_STORAGE_OVERLOAD =
                               "mellano.uams.config.overload";
    /**
     * Property name for exclusion of UAMS event log.
     */
    public static final String PN_START_QUIET =
                               "uams.start.quiet";
  /**
     * Property name for special startup password.
     */
    public static final String PN_STARTUP_PWD =
                               "mellano.uams.startup.password";
  /**
     * Property name for forcing special startup password.
     */
    public static final String PN_STARTUP_FORCE_PWD =
                               "mellano.uams.startup.force.password";
    /**
     * Property name for global account expiration time.
     */
    public static final String PN_EXPIRATION_TIME =
                               "policy.account.expiration.time";
    /**
     * Property name for global account expiring time.
     */
    public static final String PN_EXPIRING_TIME =
                               "policy.account.expiring.time";
    /**
     * Property name for global intruder lockout time.
     */
    public static final String PN_LOCKOUT_TIME =
                               "policy.account.lockout.time";
    /**
     * Property name for maximum attempts of login.
     */
    public static final String PN_BAD_LOGIN_COUNT =
                               "policy.account.lockout.count";

    /**
     * Property name of present UAMS system properties reader module.
     */
    public static final String PN_SYS_PROPS_MODULE_NAME =
                               "sys.props.reader";

    /**
     * Property name for manager factory class name.
     */
    protected static final String PN_MANAGER_SERVICE_CLASS =
                                  "manager.service.class";

    public static final String PN_WL_SERVER_URL =
                               "weblogic.server.url";

    /**
     * Corba object name.
     */
    public static final String LN_UAMS_DATA_MANAGER =
                               "UamsDataManager";
    public static final String LN_UAMS_AUTHENTICATION =
                               "UamsAuthentication";
    public static final String LN_UAMS_TICKET_HELPER =
                               "UamsTicketHelper";
    public static final String LN_UAMS_TICKET_ATTR_HELPER =
                               "UamsTicketAttrHelper";
    public static final String LN_UAMS_OBJECT_FACTORY =
                               "UamsObjectFactory";
    public final static String LN_UAMS_WL_REALM =
                               "UamsWLRealm";
    public final static String LN_UAMS_STARTUP =
                               "UamsStartup";
    public final static String LN_UAMS_LOGIN =
                               "UamsLogin";
    public final static String LN_UAMS_PROMPT_LOGIN =
                               "UamsPromptLogin";
    public final static String LN_UAMS_GUI_LOGIN =
                               "UamsGuiLogin";
    public final static String LN_UAMS_DIRECT_LOGIN =
                               "UamsDirectLogin";
    public final static String LN_UAMS_CRED_LOGIN =
                               "UamsCredLogin";
    public final static String LN_UAMS_SERVLET_LOGIN =
    							"UamsServletLogin";
    public final static String LN_UAMS_LOGIN_SP =
                               "UamsLoginSP";
        public final static String LN_UAMS_TOKEN_LOGIN =
                               "UamsTokenLogin";
    public final static String LN_UAMS_LOG = 
                               "UamsLog";
    public final static String LN_UAMS_SESSIONCTRL =
                               "UamsSessionControl";
    public final static String LN_UAMS_ADMIN_MANAGER =
                               "UamsAdminManager";
    public final static String LN_UAMS_PROFILE =
                               "UamsProfileService";
    public final static String LN_UAMS_SYS_PROPERTIES =
                               "UamsSystemProperties";
    public final static String LN_UAMS_PWD_SERVICE =
                               "UamsPasswordService";
    public final static String LN_UAMS_EVENT_SERVICE =
                               "UamsEventService";
    public final static String LN_UAMS_ROLE_HIERARCHY =
                               "UamsRoleHierarchy";
    public final static String LN_UAMS_AUDIT =
                               "UamsAuditService";
    public final static String LN_UAMS_AUTHORIZATION =
                               "UamsAuthorizationService";
    public static final String LN_UAMS_ENCRYPTION =
                               "UamsEncryptionService";
    public final static String LN_UAMS_OBJ_NAME_HELPER =
                               "UamsObjectNameHelper";
    public final static String LN_UAMS_LOGIN_SERVLET_FILTER =
                               "UamsLoginServletFilter";
    public final static String LN_UAMS_AUTHZ_SERVLET_FILTER =
                               "UamsAuthzServletFilter";
    public final static String LN_UAMS_WEBSPHERE_USER_REGISTRY =
                               "UamsWSUserRegistry";
    public final static String LN_UAMS_PWD_GENERATOR =
                               "UamsPasswordGenerationService";
    public final static String LN_UAMS_SESSIONCONTROL =
                               "UamsSessionControlService";
    public static final String LN_UAMS_NATIVE_SESSION =
                               "UamsNativeSessionService";
    public static final String LN_UAMS_PWD_CRED_MAPPING =
                               "UamsPwdExternalCredentialsMappingService";
    public static final String LN_UAMS_SESSION_ATTR_SERVICE =
                               "UamsSessionAttributesService";
    public static final String LN_UAMS_INTERNAL_DIRECT_LOGIN =
                               "UamsInternalDirectLogin";
    public static final String LN_UAMS_SECONDARY_DIRECT_LOGIN =
                               "UamsSecondaryDirectLogin";
    public static final String LN_UAMS_TICKET_DIRECT_LOGIN =
                               "CrmAmssDirectLogin";
    public static final String LN_UAMS_POOL_DSPATCHER =
                               "UamsPoolDispatcher";

    /**
     * Default global expiration time, in days.
     */
    public final static int  DEFAULT_EXPIRATION_TIME =
                              60 * 30;
    /**
     * Default global expiring time.
     */
    public final static int  DEFAULT_EXPIRING_TIME =
                              14; // 14 days
    /**
     * Default global lockout time.
     */
    public final static int  DEFAULT_LOCKOUT_TIME =
                              60 * 15; // 15 min
    /**
     * Default maximum attempts of login.
     */
    public final static int  DEFAULT_BAD_LOGIN_COUNT =
                                          3;

    /**
     * Name of UAMS default Root (having all roles).
     */
    public final static String UAMS_ADMIN_USER =
                                new String("root");
    /**
     * Name of UAMS default administration role.
     */
    public final static String UAMS_ADMIN_ROLE =
                                new String("admin");
    /**
     * Default name of manager implementation class.
     */
    protected final static String DEFAULT_MANAGER_SERVICE_CLASS =
                                  "mellano.uamsimpl.shared.obj.manager.UamsManagerWrapper";

    public final static String DEBUG_LOG_BUNDLE_NAME =
                                "mellano.uamsimpl.shared.log.UamsEvents";

    /**
     * Default start quiet mode.
     */
    public final static String DEFAULT_START_QUIET =
                                "false";
    /**
     * Name of UAMS initialization file.
     */
    protected final static String UAMS_INI_FILE =
                                  "uams.properties";
   /**
     * Property name of the home directory.
     */
    public static final String HOME_PROPERTY_NAME =
                               "mellano.system.home";
    
    public final static String CONFIG_LOG_DIRECTORY =
                               "mellano.uams.config.log.dir";

    public static final String SECURITY_HOME_PROPERTY_NAME =
    						   "mellano.security.home";
    public static final String SECURITY_ROOT_PROPERTY_NAME =
							   "mellano.security.root";

    /**
     * present values of expiration time
     */
    public static long m_expiration_time =
                         DEFAULT_EXPIRATION_TIME;
    /**
     * Each policy field starts at its raw default and is overwritten in the static initializer.
     * The two day values and the lockout second value become milliseconds there, while the
     * bad-login count stays a plain count.
     */
    public static long m_expiring_time =
                         DEFAULT_EXPIRING_TIME;
    public static long m_lockout_time =
                         DEFAULT_LOCKOUT_TIME;
    public static int m_bad_login_count =
                         DEFAULT_BAD_LOGIN_COUNT;
    /**
     * Sentinel password used at static start when no startup password is given and none is forced,
     * so the console prompt is skipped.
     */
    public static String NONE_STARTUP_PASSWORD = "none";

    public static final String[] trueStringValues =
        {"true", "yes", "y", "1", Boolean.TRUE.toString()};

    // UAMS manager instance
    protected static volatile UamsManager m_manager = null;

    /**
     * The system credential. Startup or the first accepted start(credential) sets it, and a
     * credential accepted by checkSystemCredential replaces it.
     */
    protected static UamsCredential m_cred = null;

    // module management service
    protected static UamsModuleManagment m_moduleManager = null;
	
    /**
     * True unless the mellano.uams.mms system property is exactly "false". It decides whether
     * static start runs and which default class getUamsManager loads.
     */
    protected static boolean useMMS = false;

    /**
     * Static initializers run in textual order, so the version line is printed before the module
     * manager is loaded or any startup output appears.
     */
    static
    {
    	System.out.println(getVersionString());
    }
    
    static
    {

		// A missing property gives null, which is not equal to "false", so module management is on
		// by default. "FALSE" also leaves it on, because the comparison is case-sensitive.
		useMMS = !"false".equals(System.getProperty(PN_USE_MMS));
        // get basic property manager class 
        try
        {
            // Every other static method depends on this instance. If creating it fails, the
            // InternalError aborts initialization of UamsSystem, and later uses of the class then
            // fail with NoClassDefFoundError.
            m_moduleManager = (UamsModuleManagment)
            Class.forName("mellano.uamsimpl.shared.module.UamsModuleManagmentServiceImpl").newInstance();
        }
        catch(Exception ex)
        {
            String exLog = "UamsSystem fatal error: failed to load module management.";
            exLog = UamsException.getNestedMessage(exLog, ex);
            System.out.println(exLog);
            throw new InternalError(exLog);
        }

        // retrieve default values for present system.
        m_expiration_time = getPropertyInt(PN_EXPIRATION_TIME, 
                                           PN_SYS_PROPS_MODULE_NAME,
                                           DEFAULT_EXPIRATION_TIME);
        // The configured value is in days. The default of 1800 days becomes 1800 * 86,400,000 =
        // 155,520,000,000 ms, which is why the field is a long.
        m_expiration_time *= (long)24 * 60 * 60 * 1000;
        m_expiring_time = getPropertyInt(PN_EXPIRING_TIME, 
                                         PN_SYS_PROPS_MODULE_NAME,
                                         DEFAULT_EXPIRING_TIME);
        // The default of 14 days becomes 14 * 86,400,000 = 1,209,600,000 ms.
        m_expiring_time *= (long)24 * 60 * 60 * 1000;
        m_lockout_time = getPropertyInt(PN_LOCKOUT_TIME, 
                                        PN_SYS_PROPS_MODULE_NAME,
                                        DEFAULT_LOCKOUT_TIME);
        // The lockout value is in seconds, so the default of 900 becomes 900,000 ms, that is 15
        // minutes.
        m_lockout_time *= 1000;
        m_bad_login_count = getPropertyInt(PN_BAD_LOGIN_COUNT, 
                                           PN_SYS_PROPS_MODULE_NAME,
                                           DEFAULT_BAD_LOGIN_COUNT);

        // check main condition of starting uams manager
        if (useMMS && getPropertyBoolean(PN_START_STATIC, true))
        {
            // read password
            String pwd = System.getProperty(PN_STARTUP_PWD);
            // A blank password is replaced by the "none" sentinel unless forcing is enabled. Only
            // in the forced case does the next check still see a blank value and prompt on the
            // console.
            if ((pwd == null || pwd.trim().equals("")) &&
                !getPropertyBoolean(PN_STARTUP_FORCE_PWD, false))
            {
                pwd = NONE_STARTUP_PASSWORD;
            }

            if (pwd == null || pwd.trim().equals(""))
            {
                String prompt = "<< UAMS >> Please enter UAMS startup password: ";
                // Failing to read the prompted password aborts class initialization, like the
                // other startup failures.
                try
                {
                    pwd = UamsPasswordCredential.readPromptPassword(prompt);
                }
                catch(IOException ex)
                {
                    String exLog = "UamsSystem fatal error: failed to read startup password.";
                    exLog = UamsException.getNestedMessage(exLog, ex);
                    System.out.println(exLog);
                    throw new InternalError(exLog);
                }
            }
            // m_cred is assigned before start runs, so start's fallback assignment leaves it
            // unchanged. This credential is the one checkSystemCredential compares against from
            // then on.
            m_cred = new UamsPasswordCredential(pwd);
            System.out.println("<< UAMS >> Starting UAMS System...");
            try
            {
                // Security and operation failures from start both become InternalError carrying
                // the nested message, so a rejected startup password keeps UamsSystem from
                // initializing.
                start(m_cred); 
            }
            catch(UamsSecurityException ex)
            {
                String exLog = "UamsSystem fatal error: illegal access.";
                exLog = UamsException.getNestedMessage(exLog, ex);
                throw new InternalError(exLog);
            }

            catch(UamsOperationException ex)
            {
                String exLog = "UamsSystem fatal error: ";
                exLog = UamsException.getNestedMessage(exLog, ex);
                throw new InternalError(exLog);
            }
        }
    }

    // property services
    public static final String getProperty(String key,
                                           String def)
    {  
        // The property helpers forward to the module manager, which is why the policy reads can
        // use them later in the same static initializer.
        return m_moduleManager.getProperty(key, def);
    }

    public static final int getPropertyInt(String key,
                                           int def)
    {
        return m_moduleManager.getPropertyInt(key, def);
    }


    public static final int getPropertyInt(String key, 
                                           String module,
                                           int def)
    {
        // Reads the key from the named module, as the policy lookups do with sys.props.reader.
        return m_moduleManager.getPropertyInt(key, module, def);
    }

    public static final boolean getPropertyBoolean(String key, 
                                                   boolean def)
    {
        return m_moduleManager.getPropertyBoolean(key, def);
    }

    //  Application number and version number
    public static final long getVersion()
    {
        return UamsVersion.getVersion();
    }

    public static final String getVersionString()
    {
        return UamsVersion.getVersionString();
    }

    public static final UamsManager getUamsManager()
    {
        // Double-checked locking. The outer test skips the lock once an instance exists, and the
        // inner test under the class lock keeps two threads from both creating one. The volatile
        // field makes the published instance visible to other threads.
        if (m_manager == null)
        {
            synchronized(UamsSystem.class)
            {
                if (m_manager == null)
                {
                    // get default manager classes
         		    String manager_class = DEFAULT_MANAGER_SERVICE_CLASS;
					try
					{
                        // A manager.service.class property, when set, overrides the default class.
                        // The default is the wrapper class when module management is on and the
                        // stub class otherwise. Any reflection failure is rethrown as Error.
                        manager_class = 
                        useMMS ?DEFAULT_MANAGER_SERVICE_CLASS :
			            				"mellano.uams.UamsManagerStub";
						m_manager = (UamsManager)
                        Class.forName(UamsSystem.getProperty(PN_MANAGER_SERVICE_CLASS,
                                      manager_class)).newInstance();
					}
					catch(Exception ex)
					{
                        String exLog = "UamsSystem error: failed to load UAMS manager class " +
                                        manager_class;
                        exLog = UamsException.getNestedMessage(exLog, ex);
                        System.out.println(exLog);
						throw new Error(exLog);
					}
                }
            }
        }
        return m_manager;
    }

    /**
     * Being static synchronized, this locks UamsSystem.class, the same monitor getUamsManager
     * holds while creating the instance. A rejected credential leaves the manager unchanged and
     * returns false.
     */
    public static final synchronized boolean setUamsManager(UamsCredential cred,
                                                            UamsManager manager)
    {
        if (checkSystemCredential(cred))
        {
            m_manager = manager;
            return true;
        }
        return false;
    }

    public static final long getExpirationTime()
    {
        // Returns an absolute deadline rather than a duration. With the default 1800 days and
        // current time T, the result is T + 155,520,000,000. A configured expiration of 0 returns
        // 0.
        return 
            m_expiration_time != 0 ? 
            System.currentTimeMillis() + m_expiration_time : 
            0L;
    }

    public static final long getExpiringTime()
    {
        // Unlike getExpirationTime, this getter and the next two return the stored duration or
        // count unchanged.
        return m_expiring_time;
    }

    public static final long getLockoutTime()
    {
        return m_lockout_time;
    }

    public static final long getMaxBadLogin()
    {
        return m_bad_login_count;
    }

    public static final long getUserStatus(String userName)
                                             throws UamsException
    {
        // Reads the field directly instead of calling getUamsManager, so it throws unless the
        // manager was already created or set. The user is then fetched with a null session and its
        // flags returned as a long.
        if (m_manager == null)
        {
            System.err.println("Uams manager is not initialized.");
            throw new Error("Uams manager is not initialized.");
        }
        // read user object
        return m_manager.getUser(null, userName).flagsToLong();
    }

    public static final String getAdminUserName()
    {
        // Both admin names are fixed constants, and no property can override them.
        return UAMS_ADMIN_USER;
    }

    // retrieve current admin role name
    public static final String getAdminRoleName()
    {
        return UAMS_ADMIN_ROLE;
    }

    /**
     * The stored credential's check must return 0 for the given credential, so no check happens
     * until a system credential exists.
     */
    protected static boolean checkSystemCredential(UamsCredential cred)
    {
        // instanceof rejects null. While no system credential exists, no credential is accepted.
        if ((cred instanceof UamsCredential) &&
            (m_cred != null &&
            m_cred.check(cred) == 0))
        {
            m_cred = cred;
            return true;
        }
        return false;
    }

    // module management methods
    public static UamsService        getService(Object session,
                                                String name)
    throws UamsSecurityException,
           UamsNotFoundException
    {
        // The service methods forward their arguments unchanged to the module manager and let its
        // exceptions propagate.
        return m_moduleManager.getService(session, name);
    }

    public static UamsService        getService(Object session,
                                                int sid)
    throws UamsNotFoundException,
           UamsSecurityException
    {
        return m_moduleManager.getService(session, sid);
    }

    public static int                getServiceIndex(Object session,
                                                     String name)
    throws UamsSecurityException,
           UamsNotFoundException
    {
        return m_moduleManager.getServiceIndex(session, name);
    }

    public static UamsServiceAccessInfo[] publishServices(Object cred)
    throws UamsSecurityException
    {
      return m_moduleManager.publishServices(cred);
    }

    public static void start(UamsCredential credential)
    throws UamsSecurityException,
           UamsOperationException
    {
        // If the module manager rejects the credential by throwing, the fallback assignment below
        // is skipped.
        m_moduleManager.start(credential);
        // A credential that the module manager accepted at start becomes the system credential
        // when the static start stored none.
        if (m_cred == null)
            m_cred = credential;
    }

    public static void stop(UamsCredential credential)
    throws UamsSecurityException,
           UamsOperationException
    {
        // Unlike start, stop and the activate and deactivate variants never touch m_cred.
        m_moduleManager.stop(credential);
    }
    public static void activate(UamsCredential credential)
    throws UamsSecurityException,
           UamsOperationException
    {
        m_moduleManager.activate(credential);
    }

    public static void deactivate(UamsCredential credential)
    throws UamsSecurityException,
           UamsOperationException
    {
        m_moduleManager.deactivate(credential);
    }

    public static void activateService(UamsCredential credential,
                                       String srvName)
    throws UamsSecurityException,
           UamsNotFoundException,
           UamsOperationException,
           UamsNotFoundException
    {
        m_moduleManager.activateService(credential, srvName);
    }

    public static void deactivateService(UamsCredential credential,
                                         String srvName)
    throws UamsSecurityException,
           UamsNotFoundException,
           UamsOperationException
    {
        m_moduleManager.deactivateService(credential, srvName);
    }

    public static void activateService(UamsCredential credential,
                                       int srvIndex)
    throws UamsSecurityException,
           UamsNotFoundException,
           UamsOperationException
    {
        m_moduleManager.activateService(credential, srvIndex);
    }

    public static void deactivateService(UamsCredential credential,
                                         int srvIndex)
    throws UamsSecurityException,
           UamsNotFoundException,
           UamsOperationException
    {
        m_moduleManager.deactivateService(credential, srvIndex);
    }

    public static void main(String args[]) 
    {
       // Running main first initializes the class, so the version line and, when enabled, the
       // startup sequence happen before the properties are printed.
       System.out.println(System.getProperties());
    }
}
