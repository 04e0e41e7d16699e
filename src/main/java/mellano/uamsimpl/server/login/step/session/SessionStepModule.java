/*
 * A login step that takes the user identified by earlier steps, opens a session for them under a
 * freshly generated random name, stores it in the session control service and records that name as
 * the ticket. init reads the configuration, looks up the session control service, the optional
 * user manager and the session factory, then seeds the random generator. createService hands out a
 * SessionStep, or its tracing subclass when tracing is on, and these inner steps use the module's
 * fields. login leaves the stored session carrying flag 4 and later commit clears it, while
 * rollback closes the session named by the ticket and logout closes one by a given ticket.
 */
package mellano.uamsimpl.server.login.step.session;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.BaseSessionSpec;
import mellano.uamsimpl.server.sessionctrl.UamsSessionFactory;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.TicketPrefixHelper;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Map;

/**
 * Holds the configuration and service references that init sets, the inner step objects read and
 * terminate partly clears.
 */
public class SessionStepModule extends AbstractStepModule {

  public static final String         PN_USER_MANAGER       = "user.manager";

  public static final String         PN_MAYUSE_CONTEXT_USER = "mayuse.context.user";

  public static final boolean        DEFAULT_MAYUSE_CONTEXT_USER = false;

  public static final String         PN_SESSCTRL_SERVICE   = "session.ctrl.service";

  public final String                PN_RANDOM_PROVIDER_NAME       = "random.provider";

  /**
   * Null means init asks SecureRandom for the algorithm without naming a provider.
   */
  protected String                   DEFAULT_RANDOM_PROVIDER_NAME  = null;

  public final String                PN_RANDOM_ALGORITHM_NAME      = "random.algorithm";

  protected String                   DEFAULT_RANDOM_ALGORITHM      = "SHA1PRNG";

  public final String                PN_RANDOM_LENGTH              = "random.length";

  /**
   * Number of random bytes drawn for each candidate session name; 12 by default.
   */
  protected int                      DEFAULT_RANDOM_LENGTH         = 12;

  public final String                PN_SEED_LENGTH                = "random.seed.length";

  protected int                      DEFAULT_SEED_LENGTH           = 12;

  public static final String         PN_MAYUSE_EXTERNAL_ROLES = "mayuse.external.roles";

  public static final boolean        DEFAULT_MAYUSE_EXTERNAL_ROLES = false;

  public static final String         PN_SESSION_FACTORY_SERVICE    = "session.factory.service";

  /**
   * With this null default, init throws unless session.factory.service is configured.
   */
  public static String               DEFAULT_SESSION_FACTORY_SERVICE = null;

  public static final String         PN_ASM_DOMAIN_NAME            = "asm.domain.name";

  /**
   * Property removed from the user object in login before the session is opened from it.
   */
  public static final String         PASSWORD_HISTORY             = "password_history";

  /**
   * Created and seeded in initSessionNamesGenerator; set back to null by terminate.
   */
  protected SecureRandom             randomGen                     = null;

  protected int                      randomLength;

  protected UamsSessionCtrlService   m_sessionService              = null;

  /**
   * Passed as the secret argument to the user manager and session service calls, except the
   * existence check in generateSessionName, which passes null.
   */
  protected Object                   m_secret                      = null;

  /**
   * Stays null when mayuse.context.user is true and user.manager is unset; login then takes the
   * user from shared state only.
   */
  protected UamsObjectManager        userManager                   = null;

  protected boolean                  mayuseCtxUser;

  protected boolean                  mayuseExternalRoles;

  protected String                   asmDomainName                 = null;

  /**
   * True exactly when asm.domain.name is configured; decides whether generated names get the
   * domain added.
   */
  protected boolean                  useAsmDomainName              = false;

  protected UamsSessionFactory       sessionFactory                = null;

  @Override
  public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException{

    // Base initialisation runs first so the base state is ready before this module's own settings
    // are read.
    super.init(context, props);

    String serviceName = props.getString(PN_SESSCTRL_SERVICE, null);
    if (serviceName == null) {
      throw new UamsConfigurationException("Session control service not configured : "
          + PN_SESSCTRL_SERVICE);
    }
    // The lookup result is cast without a type check, so a service of another type fails here with
    // a ClassCastException.
    m_sessionService = (UamsSessionCtrlService) context.lookup(serviceName);
    if (m_sessionService == null) {
      throw new UamsConfigurationException("Session control service " + serviceName
          + " was not found.");
    }

    mayuseCtxUser = props.getBoolean(PN_MAYUSE_CONTEXT_USER, DEFAULT_MAYUSE_CONTEXT_USER);
    String userRepName = props.getString(PN_USER_MANAGER, null);
    // The user manager is only mandatory when the context user may not be used, since otherwise
    // login would have no way to find a user.
    if (userRepName == null && !mayuseCtxUser) {
      throw new UamsConfigurationException("User manager service not configured : "
          + PN_USER_MANAGER);
    }

    if (userRepName != null) {
      // The lookup result is not checked here; login simply skips the repository while userManager
      // is null.
      userManager = (UamsObjectManager) context.lookup(userRepName);
    }

    mayuseExternalRoles = props.getBoolean(PN_MAYUSE_EXTERNAL_ROLES, DEFAULT_MAYUSE_EXTERNAL_ROLES);

    asmDomainName = props.getString(PN_ASM_DOMAIN_NAME, null);
    useAsmDomainName = (asmDomainName != null);
    if (useAsmDomainName) {
      // Registered before any session name is generated, so addDomainName in generateSessionName
      // can use it.
      TicketPrefixHelper.setDomainName(asmDomainName);
    }

    String sessionFactoryName =
      props.getString(PN_SESSION_FACTORY_SERVICE, DEFAULT_SESSION_FACTORY_SERVICE);
    if (sessionFactoryName == null) {
      throw new UamsConfigurationException("not configured: " + PN_SESSION_FACTORY_SERVICE);
    }
    sessionFactory = (UamsSessionFactory) context.lookup(sessionFactoryName);
    if (sessionFactory == null) {
      // Unlike the other lookups, a missing factory is reported as an operation error rather than
      // a configuration error.
      throw new UamsOperationException("session factory service not found: " + sessionFactoryName);
    }

    initSessionNamesGenerator(context, props);
  }

  protected void initSessionNamesGenerator(UamsModuleManagmentContext context,
      UamsConfigProperties props) throws UamsOperationException{
    // Sizes the byte array that generateSessionName fills for each candidate name.
    randomLength = props.getInt(PN_RANDOM_LENGTH, DEFAULT_RANDOM_LENGTH);

    String providerName = props.getString(PN_RANDOM_PROVIDER_NAME, DEFAULT_RANDOM_PROVIDER_NAME);
    String algorithm = props.getString(PN_RANDOM_ALGORITHM_NAME, DEFAULT_RANDOM_ALGORITHM);
    try {
      // A null provider name picks the first provider that supports the algorithm; otherwise that
      // exact provider is required.
      randomGen =
          (providerName == null) ? SecureRandom.getInstance(algorithm) : SecureRandom
              .getInstance(algorithm, providerName);
    }
    catch (Exception e) {
      // Any failure to obtain the generator, such as an unknown algorithm or provider, is wrapped
      // as error 100008 with the algorithm name as its parameter.
      String[] params = new String[1];
      params[0] = algorithm;
      throw new UamsOperationException(100008, params, e);
    }
    int seedLength = props.getInt(PN_SEED_LENGTH, DEFAULT_SEED_LENGTH);
    // generateSeed draws seedLength bytes (12 by default) from the generator's seed source, and
    // setSeed adds them to its state.
    byte[] bytseed = randomGen.generateSeed(seedLength);
    randomGen.setSeed(bytseed);
  }

  @Override
  public void terminate() throws UamsOperationException{
    super.terminate();
    // The service and generator references are dropped so this module no longer holds them after
    // shutdown.
    m_sessionService = null;
    randomGen = null;
    userManager = null;
  }

  @Override
  protected UamsService createService() throws UamsOperationException{
    // toTrace comes from the base module and chooses the variant that logs entry and exit of each
    // call.
    if (toTrace) {
      return new TraceSessionStep();
    }
    else {
      return new SessionStep();
    }
  }

  protected class SessionStep extends AbstractStepModule.AbstractStep {

    protected SessionStep() {
      super();
    }

    @Override
    public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData input) {
      // Stays null; it is only handed to BaseSessionSpec, which needs no real ticket to report an
      // expiration.
      String ticket = null;

      try {
        Hashtable sharedState = getSharedState(ctx);

        // look for preloaded user on context
        UamsUser user = null;
        // The user stored in shared state by earlier steps is consulted only when the
        // configuration allows it.
        if (mayuseCtxUser) {
          user = (UamsUser) getSharedState(ctx).get("login.user");
          if (toTrace) {
            if (user == null) {
              DebugLog
                  .log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "MayUseCtxUser property is "
                      + mayuseCtxUser + ". " + "User not found on login context. Trying to find in repository");
            }
            else {
              DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "MayUseCtxUser property is "
                  + mayuseCtxUser + ". " + "User " + user.getName() + " found on login context.");
            }
          }

        }

        String userName = (String) getSharedState(ctx).get("login.username");
        // The repository is searched only when no context user was found and a user manager
        // exists; userName is whatever earlier steps stored and may be null.
        if (user == null && userManager != null) {
          user = (UamsUser) userManager.getObject(m_secret, userName);
          if (toTrace) {
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "User " + userName
                + " found in repository.");
          }
        }
        // No user from either source ends the step with status 3 and the error in the response
        // instead of an exception.
        if (user == null) {
          UamsConfigurationException uamsE = new UamsConfigurationException(100010);
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uamsE);
          return new SPResponse(setStatus(ctx, 3), uamsE);
        }

        // The login properties may be absent; they are passed as they are to openSession.
        UamsPropertiesReader props =
            (UamsPropertiesReader) sharedState.get("login.props");

        // remove the password history information when generating the ticket
        if (user.getProperty(PASSWORD_HISTORY) != null) {
          user.removeProperty(PASSWORD_HISTORY);
        }

        // add to the user object the fact that the user logged in by
        // impersonation
        Boolean isImpersonated =
            (Boolean) getSharedState(ctx).get("auth.impersonation");
        // Boolean.TRUE.equals maps both a missing and a false entry to false, so the property is
        // always set.
        user.setProperty("ImpersonatedLogin", Boolean.TRUE.equals(isImpersonated));

        // We create the user's session spec here in order to determine the session timeout.
        // The ticket is null, and that's ok.
        BaseSessionSpec sessionSpec = new BaseSessionSpec(ticket, user);
        // The factory builds a throwaway session only to read its expiration, which selects the
        // partition part of the session name.
        long expiry = sessionFactory.createInstance(sessionSpec).getExpiration();

        // create a session for the user
        String sessionName = generateSessionName(input, expiry);

        // use m_sessionService to open a session for this user
        UamsSession session = openSession(m_secret, sessionName, user, props, ctx);
        session.setName(sessionName);
        // Flag 4 is set here and cleared only by commit, so it marks a session that has been
        // opened but not yet committed.
        session.setFlags(4L);

        // set some more properties
        if (input.getClientHost() != null) {
          // Each of these three properties is stored only when the input supplies a non-null
          // value.
          session.setProperty("clientHost", input.getClientHost());
        }
        if (input.getAccessPointHost() != null) {
          session.setProperty("accessHost", input.getAccessPointHost());
        }
        if (input.getTarget() != null) {
          session.setProperty("userDomain", input.getTarget());
        }

        // External roles are copied only when configured and present; the entry must hold a String
        // array or the cast fails.
        if (sharedState.get("roleList") != null && mayuseExternalRoles) {
          String roleList[] =
              (String[]) sharedState.get("roleList");
          for (int roleIdx = 0; roleIdx < roleList.length; roleIdx++) {
            session.addRole(roleList[roleIdx]);
          }
          if (toTrace) {
            // The trace string keeps a trailing comma, so roles a and b print as "a,b,".
            String rolesStr = "";
            for (int roleIdx = 0; roleIdx < roleList.length; roleIdx++) {
              rolesStr += roleList[roleIdx] + ",";
            }
            DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "List of roles: " + rolesStr
                + " added to session " + sessionName);

          }
        }

        // store the session in the session service
        putSession(m_secret, ctx, session);

        // The session name becomes the ticket that commit, rollback and getSession use to find the
        // session.
        setTicket(ctx, sessionName);

      }
      catch (UamsException uamse) {
        // Any session or repository failure is wrapped as error 200006 and ends the step with
        // status 3.
        UamsException e = new UamsException(200006, uamse);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);

        return new SPResponse(setStatus(ctx, 3), e);
      }
      // Only a fully stored session reaches this point, and the base step builds the final
      // response.
      return super.login(ctx, input);
    }

    @Override
    public boolean logout(String ticket, Map state) {
      try {
        // Any failure to close, including an unknown ticket, is reported as false rather than
        // thrown.
        m_sessionService.closeSession(m_secret, ticket);
        return true;
      }
      catch (UamsException ignored) {
        return false;
      }
    }

    @Override
    public boolean commit(StepLoginContext ctx) throws UamsException{
      // Finds the session through the ticket that login set, then clears the pending flag and
      // stores it again.
      UamsSession session = getSession(m_secret, ctx);
      session.clearFlags(4L);
      commitSession(m_secret, session, ctx);
      return true;
    }

    @Override
    public boolean rollback(StepLoginContext ctx) throws UamsException{
      // A ticket exists only if login got as far as setTicket, so there is a stored session to
      // close; otherwise only the ticket is reset.
      if (ctx.getTicket() != null) {
        closeSession(ctx);
      }
      setTicket(ctx, null);
      return true;
    }

    protected void closeSession(StepLoginContext ctx) throws UamsException{
      m_sessionService.closeSession(m_secret, ctx.getTicket());
    }

    protected UamsSession getSession(Object secret, StepLoginContext ctx) throws UamsException{
      return m_sessionService.getSession(secret, ctx.getTicket());
    }

    protected void putSession(Object secret, StepLoginContext ctx, UamsSession session)
        throws UamsException{
      // putSession and commitSession both add flag 16 and write the session back.
      session.setFlags(16L);
      m_sessionService.setSession(secret, session);
    }

    protected void commitSession(Object secret, UamsSession session, StepLoginContext ctx) throws UamsException{
      session.setFlags(16L);
      m_sessionService.setSession(secret, session);
    }

    protected String generateSessionName(UamsLoginInputData input, long expiration)
        throws UamsException {
      // create a session for the user
      byte[] bytrnd = new byte[randomLength];

      // retry until a name is found that no existing session uses
      while (true) {
        // Each candidate is new random bytes, encoded and then given the optional domain, the
        // expiration partition and the prefix.
        randomGen.nextBytes(bytrnd);
        String sessionName = NonRFCBase64.encode(bytrnd);
        if (useAsmDomainName) {
          sessionName = TicketPrefixHelper.addDomainName(sessionName);
        }
        sessionName = TicketPrefixHelper.addPartition(sessionName, expiration);
        sessionName = TicketPrefixHelper.addPrefix(sessionName);
        try {
          // A session found under the candidate means the name is taken and the loop draws again;
          // only UamsNotFoundException ends it, and any other error propagates to the caller.
          m_sessionService.getSession(null, sessionName);
        }
        catch (UamsNotFoundException notFoundEx) {
          return sessionName;
        }
      }
    }

    protected void setSessionProps(UamsSession session, UamsLoginContext ctx,
        UamsLoginInputData input) {

      // Unlike login, this skips an empty target and sets both host properties even when the input
      // gives null.
      String ud = input.getTarget();
      if (ud != null && !ud.equals("")) {
        session.setProperty("userDomain", ud);
      }
      session.setProperty("clientHost", input.getClientHost());
      session.setProperty("accessHost", input.getAccessPointHost());
    }

    protected UamsSession openSession(Object secret, String sessionName, UamsUser user,
        UamsPropertiesReader props, StepLoginContext ctx) throws UamsException{
      // Returns the session as opened by the service; login then sets its name and flags.
      UamsSession session =
          m_sessionService.openSession(secret, sessionName, user, props);
      return session;
    }
  }

  /**
   * Wraps each step method with debug entry and exit logs and otherwise delegates to SessionStep.
   */
  protected class TraceSessionStep extends SessionStep {

    protected TraceSessionStep() {
      super();
    }

    @Override
    public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData input) {
      // Arguments are only collected when debug logging is enabled, and nulls are replaced by the
      // string "null" because a Hashtable rejects null values.
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("ctx", (ctx == null) ? "null" : (Object) ctx);
        args.put("data", (input == null) ? "null" : (Object) input);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
      }

      UamsLoginSPResponse response = super.login(ctx, input);

      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable ret = new Hashtable();
        // The response is logged the same way, with null replaced by text.
        ret.put("returnObject", (response == null) ? "null" : (Object) response);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", ret);
      }

      return response;
    }

    @Override
    public boolean logout(String ticket, Map state) {

      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("ticket", (ticket == null) ? "null" : (Object) ticket);
        args.put("state", (state == null) ? "null" : (Object) state);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
      }

      // The real close runs between the entry and exit logs.
      boolean tempRet = super.logout(ticket, state);// continue normal
      // flow
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable ret = new Hashtable();
        // The primitive result is boxed because a Hashtable can only hold objects.
        ret.put("returnObject", new Boolean(tempRet));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", ret);
      }
      return tempRet;
    }

    @Override
    public boolean commit(StepLoginContext ctx) throws UamsException{

      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("ctx", (ctx == null) ? "null" : (Object) ctx);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
      }

      // Delegates to the real commit; an exception from it skips the exit log.
      boolean tempRet = super.commit(ctx);// continue normal flow
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable ret = new Hashtable();
        ret.put("returnObject", new Boolean(tempRet));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", ret);
      }
      return tempRet;

    }

    @Override
    public boolean rollback(StepLoginContext ctx) throws UamsException{
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("ctx", (ctx == null) ? "null" : (Object) ctx);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
      }

      // Delegates to the real rollback; an exception from it skips the exit log.
      boolean tempRet = super.rollback(ctx);// continue normal flow
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable ret = new Hashtable();
        ret.put("returnObject", new Boolean(tempRet));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", ret);
      }
      return tempRet;

    }

  }

}
