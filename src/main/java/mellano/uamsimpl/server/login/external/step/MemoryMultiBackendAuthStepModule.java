/*
 * Provides a multi-backend authentication step that holds the session in the shared state until it
 * is first handed to a configured object manager, and afterwards writes it through the inherited
 * putSession. init must run before any store: it resolves the manager named by the
 * "session.manager" property through the module context. The "session.in.db" flag in the shared
 * state records that the manager has received the session, and storeSession reads it to choose
 * between the two paths. createService returns a tracing subclass when toTrace is set.
 */
package mellano.uamsimpl.server.login.external.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;

public class MemoryMultiBackendAuthStepModule extends MultiBackendAuthStepModule {
    /** Manager property name */
    public static final String PN_OBJECT_MANAGER =     "session.manager";
    
    
    /**
     * Stays null until init succeeds; addSession dereferences it without a check.
     */
    protected UamsObjectManager manager = null;
    
    /**
     * The parent init runs first, so anything it sets up is in place before the manager is
     * resolved; a failure in either aborts initialisation.
     */
    public void init(UamsModuleManagmentContext uamsModuleManagmentContext, UamsConfigProperties componentConfig) throws UamsOperationException {
        super.init(uamsModuleManagmentContext, componentConfig);
        //       Get Manager
        String managerName =  componentConfig.getString(PN_OBJECT_MANAGER, null);
        if( managerName == null ){
            throw new UamsConfigurationException("Session manager not configured : "+PN_OBJECT_MANAGER);
        }
        // A found object of the wrong type would fail this cast, while a null result is caught by
        // the check below.
        manager = (UamsObjectManager) uamsModuleManagmentContext.lookup(managerName);
        if( manager == null ){
            throw new UamsOperationException("Session manager not found: "+managerName);
        }
    }
    
    
    protected UamsService createService() throws UamsOperationException {
        if ( toTrace ) {
            return new TraceMemMultiBackendAuthStep();
        } else {
            return new MemMultiBackendAuthStep();
        }
    }
    
    public class MemMultiBackendAuthStep extends MultiBackendAuthStep {
        /* Looks the session up in the shared state first, then falls back to the session service */
        protected UamsSession getSession(Object command, StepLoginContext ctx) throws mellano.uams.UamsException  {
            // Reads the same "UAMS_SESSION" key that addSession and storeSession remove, so once
            // the session has been stored the lookup falls through to m_sessionService.
            UamsSession us = (UamsSession)getSharedState(ctx).get("UAMS_SESSION");
            if (us == null) {
                us = MemoryMultiBackendAuthStepModule.this.m_sessionService.getSession(command, ctx.getTicket());
                if ( MemoryMultiBackendAuthStepModule.this.toTrace) {
                    DebugLog.log( UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Session not found in memory and retrieved from storage: "+(us == null ? "null" : us.getName()));
                }
            }
            else {
                if ( MemoryMultiBackendAuthStepModule.this.toTrace) {
                    DebugLog.log( UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Session taken from memory: "+us.getName());
                }
            }
            return us;
        }
        
        
        /**
         * Puts the session into storage once it has been added to the repository,
         * otherwise adds it to the repository.
         */
        protected void storeSession(UamsSession us, StepLoginContext ctx) throws UamsException {
            // With no flag in the shared state the session is treated as not yet given to the
            // manager.
            boolean doStoreSession = false;
            Hashtable ss = getSharedState(ctx);
            if (ss.get("session.in.db") != null) {
                // The flag must be a Boolean; any other value under "session.in.db" makes this
                // cast throw.
                doStoreSession = ((Boolean)ss.get("session.in.db")).booleanValue();
            }
            if (doStoreSession) {
                // Example: on the first store the flag is absent, so addSession passes the session
                // to the manager and sets the flag to true; on the next store the flag is true, so
                // this branch writes via the inherited putSession and drops the cached copy.
                super.putSession(null, ctx, us);
                ss.remove("UAMS_SESSION");
                if ( MemoryMultiBackendAuthStepModule.this.toTrace) {
                    DebugLog.log( UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Session stored in storage: "+us.getName());
                }
            } else {
                // Calls through this, so a subclass override of addSession is used on the first
                // store.
                this.addSession(null, ctx, us);
                if ( MemoryMultiBackendAuthStepModule.this.toTrace) {
                    DebugLog.log( UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Session stored in memory: "+us.getName());
                }
            }
        }
        
        protected  void addSession(Object command, StepLoginContext ctx, UamsSession us) throws mellano.uams.UamsException   {
            // The manager call comes first, so if it throws, the cached session and the flag are
            // left as they were and the next store tries addSession again.
            MemoryMultiBackendAuthStepModule.this.manager.addObject(command, us);
            Hashtable ss = getSharedState(ctx);
            ss.remove("UAMS_SESSION");
            // Setting the flag is what moves every later storeSession for this login onto the
            // putSession branch.
            ss.put("session.in.db", new Boolean(true));
            if ( MemoryMultiBackendAuthStepModule.this.toTrace) {
                DebugLog.log( UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Status is continue needed. Session stored in repository: "+us.getName());
            }
        }
    }
    
    protected class TraceMemMultiBackendAuthStep extends MemMultiBackendAuthStep {
        protected TraceMemMultiBackendAuthStep() {
            super();
        }
        
        /**
         * Null arguments are logged as "null" because Hashtable rejects null values; the result is
         * logged after the inherited login returns.
         */
        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData ild) {
            if ( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable params = new Hashtable();
                params.put("ctx", ctx == null ? "null" : ctx);
                params.put("data", ild == null ? "null" : ild);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", params);
            }
            UamsLoginSPResponse returnObject = super.login(ctx, ild);
            if ( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable params = new Hashtable();
                params.put("returnObject", returnObject == null ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", params);
            }
            return returnObject;
        }
        
        /**
         * Only adds debug records; the rollback itself and its result come unchanged from the
         * superclass.
         */
        public boolean rollback(StepLoginContext ctx) throws UamsException {
            if ( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable params = new Hashtable();
                params.put("ctx", ctx == null ? "null" : ctx);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", params);
            }
            boolean returnObject = super.rollback(ctx);
            if ( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable params = new Hashtable();
                params.put("returnObject", new Boolean(returnObject));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", params);
            }
            return returnObject;
        }
        
        /**
         * The token is logged under "ticket" and the map under "state", and the boolean result is
         * boxed for the exit record.
         */
        public boolean logout(String token, Map ctxrt) {
            if ( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable params = new Hashtable();
                params.put("ticket", token == null ? "null" : token);
                params.put("state", ctxrt == null ? "null" : ctxrt);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", params);
            }
            boolean returnObject = super.logout(token, ctxrt);
            if ( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable params = new Hashtable();
                params.put("returnObject", new Boolean(returnObject));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", params);
            }
            return returnObject;
        }
    }
}
