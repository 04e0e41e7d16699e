/*
 * Login step that keeps the session of the current login transaction in the shared state between
 * steps instead of saving it through the session service. It keeps the base session attribute
 * step's behavior and replaces only how the session is fetched and stored: putSession writes it
 * under "UAMS_SESSION", and getSession reads it from there first. A tracing variant adds entry and
 * exit debug logs around login.
 */
package mellano.uamsx.acm.server.login.step;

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

/**
 * This class overrites the older implementation of SessionAttributeStepModule in order to keep the login transaction session in the shared state between steps.
 */
public class MemorySessionAttributeStepModule extends SessionAttributeStepModule {

    protected UamsService createService() throws UamsOperationException {
        UamsService tp = null;
        if (toTrace) {
            tp = new TraceMemSessAttrStep();
        } else {
            tp = new MemSessAttrStep();
        }
        return tp;
    }


    protected class MemSessAttrStep extends SessionAttributeStepModule.SessAttrStep {

        protected MemSessAttrStep() {
            super();
        }

        /*
         * Retrieves the session related to the login transaction.
         * Taken from memory - instead of retrieving from the session service.
         */
        protected UamsSession getSession(Object owner, StepLoginContext ctx) throws UamsException {
            // Reads the same key that putSession writes, so a session stored by an earlier step of
            // this login is returned without touching storage.
            UamsSession s = (UamsSession) getSharedState(ctx).get("UAMS_SESSION");
            if (s == null) {
                // Fallback used when nothing is in memory yet. The storage result is returned as
                // is, may be null, and is not put into the shared state.
                s = m_sessionService.getSession(owner, ctx.getTicket());
                if (toTrace) {
                    DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Session not found in memory and retrieved from storage: " + (s == null ? "null" : s.getName()));
                }
            } else {
                if (toTrace) {
                    DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Session taken from memory: " + s.getName());
                }
            }
            return s;
        }

        /*
         * Stores the current created session in shared state
         */
        protected void putSession(Object owner, StepLoginContext ctx, UamsSession sess) throws UamsException {
            // Only the shared state is updated; the owner argument is ignored and the session
            // service is not called.
            getSharedState(ctx).put("UAMS_SESSION", sess);
        }

    }


    protected class TraceMemSessAttrStep extends MemorySessionAttributeStepModule.MemSessAttrStep {

        protected TraceMemSessAttrStep() {
            super();
        }

        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data) {
            // enter
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable args = new Hashtable();
                // Nulls become the string "null" since Hashtable rejects null values.
                args.put("ctx", ctx == null ? "null" : ctx);
                args.put("data", data == null ? "null" : data);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
            }

            UamsLoginSPResponse returnObject = super.login(ctx, data);

            // exit
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable args = new Hashtable();
                args.put("returnObject", returnObject == null ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", args);
            }

            return returnObject;

        }

    }

} /* MemorySessionAttributeStepModule */
