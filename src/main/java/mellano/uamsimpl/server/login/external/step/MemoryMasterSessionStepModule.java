/*
 * Provides a master-session login step that keeps the session in a per-login shared-state table
 * rather than writing it back to the session service. createService picks the plain or the tracing
 * variant from the inherited toTrace flag. getSession checks the shared state first and only then
 * asks the enclosing module's m_sessionService, using the context's ticket. The tracing variant
 * only adds entry and exit debug records around the inherited commit, login and logout.
 */
package mellano.uamsimpl.server.login.external.step;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;

public class MemoryMasterSessionStepModule extends MasterSessionStepModule {
    
    /**
     * Both candidates are non-static inner classes, so each instance is bound to this module and
     * reads its m_sessionService and toTrace fields at call time.
     */
    protected UamsService createService() throws UamsOperationException {
        if ( toTrace ) {
            return new TraceMemMultiBackendSessionStep();
        } else {
            return new MemMultiBackendSessionStep();
        }
    }
    
    public class MemMultiBackendSessionStep extends MultiBackendSessionStep {
        
        public MemMultiBackendSessionStep() {
            super();

        }
        
        /* Looks the session up in the shared state first, then falls back to the session service */
        protected UamsSession getSession(Object command, StepLoginContext ctx) throws mellano.uams.UamsException  {
          // "UAMS_SESSION" is the same key putSession writes, so a session stored earlier in this
          // login is returned without touching the session service; a non-session value under that
          // key would fail this cast.
          UamsSession us = (UamsSession)getSharedState(ctx).get("UAMS_SESSION");
          if (us == null) {
              // The fallback may still yield null, which is returned unchanged to the caller, so
              // callers must handle a missing session.
              us = MemoryMasterSessionStepModule.this.m_sessionService.getSession(command, ctx.getTicket());
              if ( MemoryMasterSessionStepModule.this.toTrace) {
                  // The null check inside the message is needed because the storage lookup above
                  // can return null.
                  DebugLog.log( UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Session not found in cache and retrieved from storage: "+(us == null ? "null" : us.getName()));
              }
          }
          else
              if ( MemoryMasterSessionStepModule.this.toTrace) {
                  DebugLog.log( UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Session taken from memory: "+us.getName());
              }
          return us;
        }

        /* Keeps the session in the shared state only */
        protected void putSession(Object command, StepLoginContext ctx, UamsSession us) throws mellano.uams.UamsException   {
            // Nothing reaches the session service here; a later put replaces the earlier one, and
            // the session is visible only to getSession calls that share this context's state.
            getSharedState(ctx).put("UAMS_SESSION", us);
        }
    }
    
    protected class TraceMemMultiBackendSessionStep extends MemMultiBackendSessionStep {
        
        protected TraceMemMultiBackendSessionStep() {
            super();
        }
        
        /**
         * Loggability is tested separately before and after the call, so the parameter tables are
         * built only when debug output for this facility is enabled.
         */
        public boolean commit(StepLoginContext ctx) throws UamsException {
            if ( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable params = new Hashtable();
                params.put("ctx", ctx == null ? "null" : ctx);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", params);
            }
            boolean returnObject = super.commit(ctx);
            if ( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable params = new Hashtable();
                // The primitive result is boxed because a Hashtable can hold only objects.
                params.put("returnObject", new Boolean(returnObject));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", params);
            }
            return returnObject;
            
        }
        
        /**
         * Null arguments are logged as the text "null", since Hashtable rejects null values.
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
         * The token is recorded under the "ticket" key and the map under "state"; the logout
         * itself is left entirely to the superclass.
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
