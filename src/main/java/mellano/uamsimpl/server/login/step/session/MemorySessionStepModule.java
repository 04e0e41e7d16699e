package mellano.uamsimpl.server.login.step.session;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.BaseSessionSpec;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintsService;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;

/**
 * MemorySessionStepModule is an implementation of the <code>mellano.uamsimpl.shared.login.step.AbstractStepModule</code>.
 * It is used to create, store and retrieve sessions from memory between the login/logout steps.
 * The optional session constraints service is activated right after the session object is created.
 * If the session is marked as stored in the database, it is stored into the persistent storage on commit,
 * otherwise it is added to the session manager.
 * On close the session is removed from memory and, if stored in the database, from the persistent storage.
 */
public class MemorySessionStepModule extends SessionStepModule {
  /**
   * The session storage manager
   * @see mellano.uams.storage.UamsObjectManager
   */
  public static final String PN_OBJECT_MANAGER = "session.manager";
  /**
   * (Optional) session constraints service
   * @see mellano.uamsimpl.server.sessionctrl.SessionConstraintsService
   */
  public static final String PN_SESSION_CONSTRAINTS_SERVICE = "session.constraints.service";

  /**
   * Reference to the constraints service
   */
  protected SessionConstraintsService constrService = null;
  /**
   * Reference to the session storage manager
   */
  protected UamsObjectManager manager = null;

  /**
   * Default constructor
   */
  public MemorySessionStepModule() {
  }
  /**
   * Step component initialization.
   * Looks for session manager using <code>session.manager</code> parameter.
   * Looks for the session constraints service using optional <code>session.constraints.service</code> parameter.
   * @param context <code>mellano.uams.module.UamsModuleManagmentContext</code> component
   * @param config <code>mellano.uams.module.UamsConfigProperties</code> step configuration properties
   * @exception UamsOperationException if the session manager or the constraints service is not found
   */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
    super.init(context, config);
    String mName = config.getString(PN_OBJECT_MANAGER, null);
    if (mName == null) {
      // A missing manager name is a configuration error; the constraints service, by contrast, may
      // be left unconfigured.
      throw new UamsConfigurationException("Session manager not configured : "+PN_OBJECT_MANAGER);
    }
    // The lookup result is cast directly, so a name bound to a different type fails here with
    // ClassCastException.
    manager = (UamsObjectManager) context.lookup(mName);
    if (manager == null) {
      throw new UamsOperationException("Session manager not found: "+mName);
    }
    mName = config.getString(PN_SESSION_CONSTRAINTS_SERVICE, null);
    if (mName != null) {
      // When the constraints service is named, it must resolve, or init fails; it stays null only
      // when the parameter is absent.
      constrService = (SessionConstraintsService) context.lookup(mName);
      if (constrService == null) {
        throw new UamsOperationException("constraints service not found: "+mName);
      }
    }
  }
  /**
   * Cleans references to the session storage manager, session constraints service and session factory.
   */
  public void terminate() throws UamsOperationException {
    super.terminate();
    manager = null;
    constrService = null;
    // sessionFactory is inherited, but it is cleared here together with this class's own
    // references.
    sessionFactory = null;
  }
  /**
   * Creates and returns new session step implementation instance
   */
  protected UamsService createService() throws UamsOperationException {
    if (toTrace) {
      return new TraceMemSessionStep();
    }
    else {
      return new MemSessionStep();
    }
  }

  /**
   * Step implementation.
   */
  protected class MemSessionStep extends SessionStep {
    /**
     * Default constructor
     */
    protected MemSessionStep() {
    }
    /**
     * Gets session from memory storage
     */
    protected UamsSession getSession(Object tran, StepLoginContext ctx) throws UamsException {
      Hashtable state = getSharedState(ctx);
      // "UAMS_SESSION" holds the session in shared state from putSession until commitSession or
      // closeSession removes it.
      UamsSession retValue = (UamsSession) state.get("UAMS_SESSION");
      if (retValue == null) { //not in memory - try to get from the storage
        // Falls back to the storage lookup by ticket; the result may be null, which the trace line
        // allows for.
        retValue = m_sessionService.getSession (tran, ctx.getTicket());
        if (toTrace) {
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Session not found in memory and retrieved from storage: "+ (retValue == null ? "null" : retValue.getName()));
        }
      }
      else {
        if (toTrace) {
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Session taken from memory: "+ retValue.getName());
        }
      }
      return retValue;
    }
    /**
     * Stores session into the memory storage
     */
    protected void putSession(Object tran, StepLoginContext ctx, UamsSession session) throws UamsException {
      Hashtable state = getSharedState(ctx);
      state.put("UAMS_SESSION", session);
    }
    /**
     * Creates a new session and activates the session constraints service if configured.
     */
    protected UamsSession openSession(Object tran, String name, UamsUser user, UamsPropertiesReader props, StepLoginContext ctx) throws UamsException {
      UamsSession retValue = null;
      BaseSessionSpec spec = new BaseSessionSpec (name, user);
      retValue = sessionFactory.createInstance(spec);
      if (constrService != null) {
        // Constraints are applied to the new session before it is returned, using the login
        // properties passed in.
        constrService.runOn(retValue, props);
      }
      return retValue;
    }
    /**
     * Stores session to the persistent storage if it is marked as stored in the database,
     * otherwise adds it to the session manager. Then removes it from the memory storage.
     */
    protected void commitSession(Object tran, UamsSession session, StepLoginContext ctx) throws UamsException {
      Hashtable state = getSharedState(ctx);
      boolean bStoreInDb = false;
      // An absent "session.in.db" entry means false. A present entry must be a Boolean, or the
      // cast throws ClassCastException.
      if (state.get("session.in.db") != null) {
        bStoreInDb = ((Boolean)state.get("session.in.db")).booleanValue();
      }
      if (bStoreInDb) {
        // This calls the base class putSession, not this class's override, so a database-flagged
        // session goes to persistent storage rather than back into shared state.
        super.putSession(tran, ctx, session);
      }
      else {
        manager.addObject(tran, session);
      }
      // This runs only after the store or add succeeds; if either throws, the session stays in
      // memory under "UAMS_SESSION".
      state.remove("UAMS_SESSION");
    }
    /**
     * Removes session from the memory storage and optionally from the persistent storage.
     * @param ctx mellano.uamsimpl.shared.login.step.StepLoginContext
     */
    protected void closeSession(StepLoginContext ctx) throws UamsException {
      Hashtable state = getSharedState(ctx);
      boolean bStoreInDb = false;
      if (state.get("session.in.db") != null) {
        bStoreInDb = ((Boolean)state.get("session.in.db")).booleanValue();
      }
      if (bStoreInDb) {
        // Only database-flagged sessions are removed from persistent storage here; sessions added
        // to the manager on commit are not removed by this method.
        super.closeSession(ctx);
        if (toTrace) {
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Remove session "+ctx.getTicket()+" from storage");
        }
      }
      // The memory entry is removed whether or not the session was flagged for the database.
      state.remove("UAMS_SESSION");
      if (toTrace) {
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Remove session "+ctx.getTicket()+" from memory");
      }
    }
  }
  /**
   * Tracing variant, chosen by createService when toTrace is set. It logs entry and exit of login,
   * logout, commit and rollback around the base behaviour.
   */
  protected class TraceMemSessionStep extends MemSessionStep {
    /**
     * Default constructor
     */
    protected TraceMemSessionStep() {
    }
    /**
     * Traces entry and exit of the login call.
     *
     * @param ctx <code>mellano.uamsimpl.shared.login.step.StepLoginContext</code>
     * @param data <code>mellano.uams.login.UamsLoginInputData</code>
     * @return <code>mellano.uams.login.UamsLoginSPResponse</code> returned by the base step
     */
    public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data) {
      if (DebugLog.isLoggable (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("ctx", (ctx == null ? "null" : ctx));
        args.put("data", (data == null ? "null" : data));
        DebugLog.log (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
      }
      UamsLoginSPResponse retValue = super.login(ctx, data);
      if (DebugLog.isLoggable (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("returnObject", (retValue == null ? "null" : retValue));
        DebugLog.log (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", args);
      }
      return retValue;
    }
    /**
     * Traces entry and exit of the logout call.
     *
     * @param ticket user's ticket
     * @param state information required for the logout
     * @return boolean returned by the base step
     */
    public boolean logout(String ticket, Map state) {
      if (DebugLog.isLoggable (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("ticket", (ticket == null ? "null" : ticket));
        args.put("state", (state == null ? "null" : state));
        DebugLog.log (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
      }
      boolean retValue = super.logout(ticket, state);
      if (DebugLog.isLoggable (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        // The primitive result is wrapped because Hashtable holds only objects.
        args.put("returnObject", new Boolean(retValue));
        DebugLog.log (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", args);
      }
      return retValue;
    }
    /**
     * Traces entry and exit of the commit call.
     *
     * @param ctx <code>mellano.uamsimpl.shared.login.step.StepLoginContext</code>
     */
    public boolean commit(StepLoginContext ctx) throws UamsException {
      if (DebugLog.isLoggable (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("ctx", (ctx == null ? "null" : ctx));
        DebugLog.log (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
      }
      boolean retValue = super.commit(ctx);
      if (DebugLog.isLoggable (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("returnObject", new Boolean(retValue));
        DebugLog.log (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", args);
      }
      return retValue;
    }
    /**
     * Traces entry and exit of the rollback call.
     *
     * @param ctx <code>mellano.uamsimpl.shared.login.step.StepLoginContext</code>
     */
    public boolean rollback(StepLoginContext ctx) throws UamsException {
      if (DebugLog.isLoggable (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("ctx", (ctx == null ? "null" : ctx));
        DebugLog.log (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
      }
      boolean retValue = super.rollback(ctx);
      if (DebugLog.isLoggable (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("returnObject", new Boolean(retValue));
        DebugLog.log (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", args);
      }
      return retValue;
    }
  }
}
