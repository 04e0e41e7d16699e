/*
 * Provides the login service provider that authenticates a user and opens a session for them. init
 * resolves the authentication, ticket-helper, session-control, profile and user-manager services
 * from the module context by their configured names, and seeds a SecureRandom; init must run
 * before any LoginSP call. On a complete authentication, LoginSP.login opens a session under a
 * freshly generated random name and attaches a profile. Other authentication outcomes become
 * rejected, continuation or failure responses. Every session, ticket and user lookup passes
 * m_secret, and login, failure and logout events are reported only when an event bundle is
 * configured.
 */
package mellano.uamsimpl.server.login.base;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsOptimisticLockException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsSessionHelper;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.ConstraintReason;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.OptimisticLockReason;
import mellano.uamsimpl.shared.login.RejectReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.PrefixAdder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class LoginSPModule extends UamsAbstractModule {

  public static final String PN_AUTH_N_SERVICE = "authentication.service.name";
  public static final String PN_DEFAULT_AUTHN_LEVEL = "authentication.default.level";
  public static final String PN_SESSCTRL_SERVICE = "session_ctrl.service.name";
  public static final String PN_PROFILE_SERVICE = "profile.service.name";
  public static final String PN_USER_MANAGER_SERVICE = "usersmanager.service.name";
  public static final String PN_TICKET_HELPER_SERVICE = "ticket_helper.service.name";
  public static final String PN_EVENT_BUNDLE = "event.bundle";

  /**
   * Instance (not static) property names and overridable defaults for the session-name generator;
   * a null provider default makes init ask SecureRandom for the algorithm from any installed
   * provider.
   */
  public final String PN_RANDOM_PROVIDER_NAME = "login.random.provider";
  protected String DEFAULT_RANDOM_PROVIDER_NAME = null;
  public final String PN_RANDOM_ALGORITHM_NAME = "login.random.algorithm";
  protected String DEFAULT_RANDOM_ALGORITHM = "SHA1PRNG";
  public final String PN_RANDOM_LENGTH = "login.random.length";
  protected int DEFAULT_RANDOM_LENGTH = 12;
  public final String PN_SEED_LENGTH = "login.random.seed.length";
  protected int DEFAULT_SEED_LENGTH = 12;

  protected SecureRandom randomGen = null;
  /**
   * Number of random bytes drawn for each session-name attempt, set by initSessionNamesGenerator.
   */
  protected int randomLength;

  protected UamsAuthenticationService authNService = null;
  /**
   * Stays -1 until init reads the configured level, which falls back to DEFAULT_AUTH_LEVEL (1);
   * used whenever a session carries no parsable auth level.
   */
  protected int defaultAuthLevel = -1;
  protected int DEFAULT_AUTH_LEVEL = 1;

  protected UamsSessionCtrlService sessionService = null;

  protected UamsProfileService profileService = null;

  protected UamsObjectManager usersManager = null;

  protected UamsTicketHelper tHelperService = null;
    
  protected UamsEvents logEvents = null;

  /**
   * Passed as the first argument to every ticket-helper, session-control and object-manager call
   * made by LoginSP.
   */
  protected Object m_secret = null;

  protected UamsConfigProperties moduleProps = null;

  protected UamsModuleManagmentContext moduleCtx = null;

  protected UamsService service = null;

  /**
   * Called from the constructor, so an override runs before any subclass field initializers and
   * must not depend on them.
   */
  protected UamsService createService()
  {
    return new LoginSP();
  }

  public LoginSPModule() {
    this.service = createService();
  }


  public UamsModuleDescriptor introduce()
  {
    return null;
  }

  /**
   * Each required service name must be configured, or UamsConfigurationException is thrown; a name
   * that is configured but not found in the context gives UamsOperationException. The lookups run
   * in order, so the first missing one stops init.
   */
  public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties moduleProps)
    throws UamsOperationException
  {
    this.moduleProps = moduleProps;
    this.moduleCtx = moduleCtx;
    String name = null;

    name = moduleProps.getString(PN_AUTH_N_SERVICE, null);

    if (name == null)
    {
      throw new UamsConfigurationException("not configured: "+PN_AUTH_N_SERVICE);
    }

    authNService = (UamsAuthenticationService)moduleCtx.lookup(name);

    if (authNService == null)
    {
      throw new UamsOperationException("AuthN service not found: "+name);
    }

    name = moduleProps.getString(PN_TICKET_HELPER_SERVICE, null);

    if (name == null)
    {
      throw new UamsConfigurationException("not configured: "+PN_TICKET_HELPER_SERVICE);
    }

    tHelperService = (UamsTicketHelper)moduleCtx.lookup(name);
    
        if (tHelperService == null)
    {
      throw new UamsOperationException("TicketHelper service not found: "+name);
    }
      
      
    // The event bundle is optional: when the property is absent, logEvents stays null and every
    // report and logout lookup below is skipped.
    name = moduleProps.getString(PN_EVENT_BUNDLE,null);
      
    if (name != null) {
        logEvents = (UamsEvents) UamsLogEventBundle.getBundle(name);

        if (logEvents == null)
        {
          throw new UamsOperationException("LogEvents bundle not found: "+name);
        }
    }
      
      

    defaultAuthLevel = moduleProps.getInt(PN_DEFAULT_AUTHN_LEVEL, DEFAULT_AUTH_LEVEL);

    name = moduleProps.getString(PN_SESSCTRL_SERVICE, null);

    if (name == null)
    {
      throw new UamsConfigurationException("not configured: "+PN_SESSCTRL_SERVICE);
    }

    sessionService = (UamsSessionCtrlService)moduleCtx.lookup(name);

    if (sessionService == null)
    {
      throw new UamsOperationException("SessCtrl service not found: "+name);
    }

    name = moduleProps.getString(PN_PROFILE_SERVICE, null);

    if (name == null)
    {
      throw new UamsConfigurationException("not configured: "+PN_PROFILE_SERVICE);
    }

    profileService = (UamsProfileService)moduleCtx.lookup(name);

    if (profileService == null)
    {
      throw new UamsOperationException("not found: "+name);
    }

    name = moduleProps.getString(PN_USER_MANAGER_SERVICE, null);

    if (name == null)
    {
      throw new UamsConfigurationException("not configured: "+PN_USER_MANAGER_SERVICE);
    }

    usersManager = (UamsObjectManager)moduleCtx.lookup(name);

    if (usersManager == null)
    {
      throw new UamsOperationException("not found: "+name);
    }

    // Failures of the random-generator setup, such as an unknown algorithm or provider, are
    // printed and rethrown as UamsOperationException carrying the nested message.
    try
    {
      initSessionNamesGenerator(moduleCtx, moduleProps);
    }
    catch (Exception e)
    {
      name = UamsException.getNestedMessage("failed to init Sessnames generator: ", e);
      System.out.println(name);
      throw new UamsOperationException(name);
    }
  }

  protected void initSessionNamesGenerator(UamsModuleManagmentContext moduleCtx, UamsConfigProperties moduleProps)
    throws Exception
  {
    randomLength = moduleProps.getInt(PN_RANDOM_LENGTH, DEFAULT_RANDOM_LENGTH);

    String provName = moduleProps.getString(PN_RANDOM_PROVIDER_NAME, DEFAULT_RANDOM_PROVIDER_NAME);
    String algoName = moduleProps.getString(PN_RANDOM_ALGORITHM_NAME, DEFAULT_RANDOM_ALGORITHM);

    // With no provider configured, the JCA picks the first installed provider that supports
    // algoName.
    if (provName == null)
    {
      randomGen = SecureRandom.getInstance(algoName);
    }
    else
    {
      randomGen = SecureRandom.getInstance(algoName, provName);
    }
    int seedLength = moduleProps.getInt(PN_SEED_LENGTH, DEFAULT_SEED_LENGTH);

    // Seed bytes come from the generator's own seed source; SecureRandom.setSeed adds to the
    // existing seed rather than replacing it.
    byte seed[] = randomGen.generateSeed(seedLength);

    randomGen.setSeed(seed);
  }

  /**
   * Drops the service references; afterwards getService returns null and the inner service would
   * fail on its next call.
   */
  public void terminate() throws UamsOperationException
  {
    authNService = null;
    sessionService = null;
    profileService = null;
    usersManager = null;
    tHelperService = null;
    logEvents = null;
    service = null;
  }

  public UamsService getService()
  {
    return service;
  }

//----------------     service  -------------------------------------------

  protected class LoginSP implements UamsLoginSP
  {
    public LoginSP()
    {
    }

    /**
     * Authenticates, maps the authentication status to a response, then reports the outcome; a
     * continuation step of a multi-step login passes back the context returned by the previous
     * call.
     */
    public UamsLoginSPResponse login(
        UamsLoginContext context,
        UamsLoginInputData inputData)
    {
      UamsAuthenticationContext authCtx = null;
      UamsAuthenticationContext authResCtx = null;
      UamsLoginSPResponse response = null;

      // The previous step's authentication context travels in the login context's profile under
      // "AuthCtxKey"; it is null on a first attempt.
      authCtx = getAuthCtx(context);
      
      String ldomain = inputData.getTarget();
      // An empty target is treated like no target, so "" and null both select the default domain.
      String domain = ldomain==null? null:( "".equals(ldomain)? null : ldomain );

      authResCtx =
        authNService.authenticate(
            authCtx,
            inputData.getName(),
            inputData.getCredential(),
            domain,
            inputData.getRequestedFlags(),
            0L,
            inputData.getIndata());

      // Status 1 is complete, 2 needs another step, 3 is a failure whose out data holds the
      // exception, and 4 is a rejection.
      switch (authResCtx.getStatus())
      {
        case 1 :
          response = handleCompleteAuth(context, inputData, authResCtx);
          break;
        case 2 :
          response = handleContNeededAuth(context, inputData, authResCtx);
          break;
        case 3 :
          UamsException e = (UamsException)authResCtx.getOutData();
          response = new SPResponse(LoginContext.FAILURE_CTX, e);
          break;
        case 4 :
          response = handleRejectedAuth(context, inputData, authResCtx);
          break;
      }

      // Judged on the response's own context: 1 reports a success with the new session name as
      // ticket, while 3 and 4 report a failure using the incoming context; status 2 reports
      // nothing.
      switch (response.getLoginCtx().getStatus())
      {
        case 1 :
          reportSuccessLogin(response.getLoginCtx().getTicket(), inputData);
          break;
        case 3 :    
        case 4 :
          reportFailedLogin(context, inputData);
          break;  
      }

      return response;
    }

    /**
     * Checked ticket-helper errors are printed and rethrown as an Error, so callers only ever see
     * a boolean or an unchecked failure.
     */
    public boolean isValidTicket(String ticket)
    {
      try
      {
        return tHelperService.isValid(m_secret, ticket);
      }
      catch (UamsException e)
      {
        e.printStackTrace();
        throw new Error(UamsException.getNestedMessage(e));
      }
    }

    /**
     * Returns true after the session is closed, false when no session matches the ticket or
     * anything else fails.
     */
    public boolean logout(String ticket)
    {
      try
      {
        UamsSession sess = null;

        // The session is read before closeSession so the user name is at hand for the logout
        // event.
        if (logEvents!=null)
            sess = sessionService.getSession(m_secret,ticket);
          
        sessionService.closeSession(m_secret, ticket);

        if (logEvents!=null)
            reportLogOut(sess.getUserName(),ticket);
          
        return true;
      }
      catch (UamsNotFoundException e)
      {
        return false;
      }
      catch (Exception e)
      {
        System.out.println("=========================================");
        System.out.println("LoginSP.logout() : unexpected failure: "+e);
        e.printStackTrace();
        System.out.println("=========================================");
        return false;
      }
    }

    /**
     * Builds a status-4 context with level 0 and no ticket, keeping the authentication context
     * under "AuthCtxKey" so getAuthCtx can recover it on a later call.
     */
    protected UamsLoginSPResponse handleRejectedAuth(UamsLoginContext context, UamsLoginInputData inputData, UamsAuthenticationContext authCtx)
    {
      Hashtable pro = new Hashtable(1);

      pro.put("AuthCtxKey", authCtx);

      LoginContext loginCtx = new LoginContext(
          4,
          0,
          authCtx.getUserStatus(),
          null,
          pro);

      // An optimistic-lock failure gets its own reason; any other rejection carries the user
      // status bits inside AuthReason.
      RejectReason rejectReason = authCtx.getOutData() instanceof UamsOptimisticLockException ? new OptimisticLockReason() : new AuthReason(authCtx.getUserStatus());
        
      UamsLoginSPResponse response = new SPResponse(loginCtx, rejectReason);

      return response;
    }

    /**
     * Builds a status-2 context that keeps the authentication context for the next step, plus
     * optional data that tells the client why another step is needed.
     */
    protected UamsLoginSPResponse handleContNeededAuth(UamsLoginContext context, UamsLoginInputData inputData, UamsAuthenticationContext authCtx)
    {
      Hashtable pro = new Hashtable();

      pro.put("AuthCtxKey", authCtx);

      LoginContext loginCtx = new LoginContext(
          2,
          0,
          authCtx.getUserStatus(),
          null,
          pro);

      Object additionalInfo = null;

      // Bits 0x200 or 0x800 take precedence over 0x100: a status of 0x300 yields the
      // expired-credential data, 0x100 alone yields the not-verified data, and none of them yields
      // null.
      if ((authCtx.getUserStatus() & 0x200L) != 0
          ||
          (authCtx.getUserStatus() & 0x800L) != 0)
      {
        additionalInfo = new CredExpiredRespAdditionalData();
      }
      else if ((authCtx.getUserStatus() & 0x100L) != 0)
      {
        additionalInfo = new CredChangeNotVerifiedAdditionalData();
      }

      UamsLoginSPResponse response = new SPResponse(loginCtx, additionalInfo);

      return response;
    }

    /**
     * Opens and fills a session under a new random name, derives the auth level, attaches a
     * profile and returns a status-1 context whose ticket is the session name; any failure after
     * the session is opened closes it again.
     */
    protected UamsLoginSPResponse handleCompleteAuth(UamsLoginContext context, UamsLoginInputData inputData, UamsAuthenticationContext authCtx)
    {
      String sessionName = "";
      UamsSession session = null;
      UamsLoginSPResponse response = null;

      sessionName = generateSessionName(inputData);
      
      HashMap map = new HashMap();
      populateData(map, context, inputData, authCtx);

      // Exposes the map built by populateData to openSession as read-only properties; a missing
      // key returns the supplied default.
      UamsPropertiesReader props =
        new UamsPropertiesReader()
        {
          Map props = map;

          public Object getProperty(String name)
          {
            return props.get(name);
          }

          public Object getProperty(String name, Object defaultValue)
          {
            Object res = props.get(name);

            return (res == null) ? defaultValue : res;
          }
        };

      try
      {
        String domain = inputData.getTarget();
        // The user object is fetched from the target domain's object manager, or from the default
        // manager when no domain is given.
        UamsUser info = fetchUser(inputData.getName(),domain);

        session = sessionService.openSession(m_secret, sessionName, info, props);

        setSessionProps(session, context, inputData, authCtx);

        sessionService.setSession(m_secret, session);
      }
      catch (SessionConstraintViolationException e)
      {
        // A session constraint violation becomes the default rejected context with a reason naming
        // the constraint and its relevant data.
        response = new SPResponse(SPResponse.DEFAULT_REJECTED.getLoginCtx(),
              new ConstraintReason(e.getFiredConstraint(), e.getRelevantData()));

        return response;
      }
      catch (Exception e)
      {
        System.out.println("=========================================");
        System.out.println("unexpected failure: "+e);
        e.printStackTrace();
        System.out.println("=========================================");

        // A non-null session means openSession succeeded, so a later failure in setSessionProps or
        // setSession closes the session by name before the failure response is returned.
        if (session!=null)
        {
          try
          {
            sessionService.closeSession(m_secret, sessionName);
          }
          catch (Exception e2)
          {
          };
        }

        response = new SPResponse(LoginContext.FAILURE_CTX, e);

        return response;
      }

      // The level is stored as a string property: "3" gives 3, while a missing or unparsable value
      // such as "high" falls back to defaultAuthLevel.
      String strAuthLevel = (String)session.getProperty("AuthLevelKey");
      int authLevel;
      
      if (strAuthLevel != null)
      {
        try
        {
          authLevel = Integer.parseInt(strAuthLevel);
        }
        catch (NumberFormatException e)
        {
          System.out.println("failed to parse auth level: "+strAuthLevel+"  Setting default: "+defaultAuthLevel);
          authLevel = defaultAuthLevel;
        }
      }
      else
      {
        authLevel = defaultAuthLevel;
      }

      Hashtable profile = null;

      // When the profile cannot be built, the session just opened is closed, so a failure response
      // never leaves one behind.
      try
      {
        profile = createProfile(sessionName);
      }
      catch (Exception e)
      {
        System.out.println("profile service failed : "+e);
        e.printStackTrace();

        try
        {
          sessionService.closeSession(m_secret, sessionName);
        }
        catch (Exception e2)
        {
        }

        response = new SPResponse(LoginContext.FAILURE_CTX, e);

        return response;
      }

      LoginContext loginCtx = new LoginContext(
          1,
          authLevel,
          authCtx.getUserStatus(),
          sessionName,
          profile);

      response = new SPResponse(loginCtx);

      return response;
    }

    /**
     * Each attempt draws randomLength bytes (12 by default), encodes them and adds the prefix.
     */
    protected String generateSessionName(UamsLoginInputData inputData)
    {
      byte[] buff = new byte[randomLength];

      String randStr = null;

      // repeat until the generated name is not used by an existing session
      while (true)
      {
        randomGen.nextBytes(buff);
        randStr = PrefixAdder.addPrefix(NonRFCBase64.encode(buff) );
        try
        {
          // Used as an existence probe: a successful lookup means the name is taken and the loop
          // tries again, while any exception is taken to mean the name is free.
          sessionService.getSession(null, randStr);
        }
        catch (Exception e)
        {
          return randStr;
        }
      }
    }

    /**
     * Fills the keys the session service reads through the properties reader: the login input, the
     * authentication context and an empty mutable "ComArea" map.
     */
    protected void populateData(Map map, UamsLoginContext context, UamsLoginInputData inputData, UamsAuthenticationContext authCtx)
    {
      map.put("InDataKey", inputData);
      map.put("AuthCtxKey", authCtx);
      map.put("ComArea", new HashMap());
    }

    /**
     * The domain is stored only when non-empty, and a null authentication ticket is stored as "",
     * so the "ticket" property is never null.
     */
    protected void setSessionProps(UamsSession session, UamsLoginContext context, UamsLoginInputData inputData, UamsAuthenticationContext authCtx)
    {
      String domain = inputData.getTarget();
      
      if ( domain!=null && !domain.equals("") )
        session.setProperty("userDomain", domain);

      session.setProperty("ticket",
              authCtx.getTicket()==null? "" : authCtx.getTicket() );

      session.setProperty("clientHost", inputData.getClientHost());
      session.setProperty("accessHost", inputData.getAccessPointHost());

    }


    /**
     * A non-empty domain is itself the module-context name of the object manager to use; when no
     * such module exists, UamsNotFoundException with "target=<domain>" is thrown.
     */
    protected UamsUser fetchUser(String name, String domain) throws UamsException
    {
      domain = domain==null || "".equals(domain)? null : domain ;
      
      UamsObjectManager manager = null;
      
      if (domain==null)
          manager = usersManager;
      else
      {
          manager = (UamsObjectManager)moduleCtx.lookup(domain);

          if (manager == null)
          {
              throw new UamsNotFoundException("target="+domain);
          }
      }

      return (UamsUser)manager.getObject(m_secret, name);
    }

    /**
     * Null-safe: a null context or profile gives null, the normal case for a first login step.
     */
    protected UamsAuthenticationContext getAuthCtx(UamsLoginContext context)
    {
      return context==null? null : (UamsAuthenticationContext)(context.getProfile()==null? null : context.getProfile().get("AuthCtxKey"));
    }

/**
 * Reads the hosts from the session that handleCompleteAuth just stored; the application id comes
 * from the "appId" input entry, and the user falls back from the session's name to the login name
 * and then to "N/A". Reporting errors are printed and never change the login result.
 */
protected void reportSuccessLogin(String theTicket, UamsLoginInputData inputData ) {
    if (logEvents!=null)
    {
        try {
            UamsSession session=sessionService.getSession(m_secret, theTicket);
            String clientHost=(String)session.getProperty("clientHost");
            String accessPointHost=(String)session.getProperty("accessHost");

            String clientApplication="N/A";
            
            if (inputData!=null && inputData.getIndata()!=null) {
                clientApplication=(String)inputData.getIndata().get("appId");
                if (clientApplication==null) clientApplication="N/A";
            }

            String userInfo="N/A";
            
            if (session!=null)
                userInfo=session.getUserName();
            
            if (userInfo==null && inputData!=null) userInfo=inputData.getName();
                
            if (userInfo==null) userInfo="N/A";
            
            logEvents.reportLOGIN_SUCCESSEvent( "UAMS",
                                                theTicket,
                                                "UAMS",
                                                accessPointHost,
                                                clientHost,
                                                clientApplication.trim(),
                                                session.flagsToLong(),
                                                userInfo );

            
        } catch (Exception e) {
            System.out.println(UamsException.getNestedMessage("<< UAMS >> failed to report : ", e));
        }            
    }
}


/**
 * Unlike the success report, the hosts come from the login input, and the ticket and user status
 * come from the incoming login context, which is null on a first attempt and leaves the defaults
 * "N/A" and 0.
 */
protected void reportFailedLogin(UamsLoginContext context, UamsLoginInputData inputData) {
    if (logEvents!=null) {
        try {
            String clientHost=inputData.getClientHost();
            String accessPointHost=inputData.getAccessPointHost();
            String clientApplication="N/A";
            
            if (inputData!=null && inputData.getIndata()!=null) {
                clientApplication=(String)inputData.getIndata().get("appId");
                if (clientApplication==null) clientApplication="N/A";
            }
            
            String theTicket="N/A";
            long   userStatus=0;

            if (context!=null) {
                theTicket=context.getTicket();
                userStatus=context.getUserStatus();
            }
            
            String userInfo="N/A";
            
            if (inputData!=null)
                userInfo=inputData.getName();
            
            if (userInfo==null) userInfo="N/A";

            logEvents.reportLOGIN_FAILUREEvent( "UAMS",
                                                theTicket,
                                                "UAMS",
                                                accessPointHost,
                                                clientHost,
                                                clientApplication.trim(),
                                                userStatus,
                                                userInfo,
                                                (String)(context == null || context.getProfile() == null ? null : context.getProfile().get("loginsp.name")) );

        } catch (Exception e) {
            System.out.println( UamsException.getNestedMessage(  "<< UAMS >> failed to report : ", e  ) );
        }    
    }
}


/**
 * The client host is looked up from the ticket through UamsSessionHelper after the session was
 * closed; any error is printed and swallowed.
 */
protected void reportLogOut( String userInfo, String theTicket) {

try { 
    if (logEvents!=null) {
        String clientHost=UamsSessionHelper.getClientHost(theTicket);

        logEvents.reportLOGOUTEvent(
                                     "UAMS", theTicket,
                                     "UAMS", userInfo,
                                      clientHost); 
       }
    }catch (Exception e) {
        System.out.println(UamsException.getNestedMessage(  "<< UAMS >> failed to report : ", e  ));   
    }
}


/**
 * Overridable hook for building the profile stored in a successful login context.
 */
protected Hashtable createProfile(String sessionName)
      throws UamsException
    {
      return profileService.getProfile(sessionName);
    }

  }

}
