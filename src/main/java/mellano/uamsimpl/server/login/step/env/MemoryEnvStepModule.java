package mellano.uamsimpl.server.login.step.env;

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
 * This module keeps the session inside the login context (shared state) for
 * use by next SPs. If the session is not found there, it is loaded from the
 * object manager. When the session is stored, it is either put into the
 * storage (if it was already added to the repository) or added to the
 * object manager.
 */
public class MemoryEnvStepModule extends EnvStepModule {

    /**
     *  @see mellano.uams.module.UamsModule#createService()
     */
    protected UamsService createService() throws UamsOperationException {
        // When tracing is on, the traced subclass is used. It behaves the same but also logs entry
        // and exit of login.
        if (toTrace) {
            return new TraceMemEnvStep();
        }
        return new MemEnvStep();
    }
    
    
    /**
     *  This implementation does not have state variables
     */
    protected class MemEnvStep extends EnvStepModule.EnvStep {

        protected MemEnvStep() {
            super();
        }

        /**
         *  If session is found in HashTable this method 
         *  will return it. Otherwise, it will look into
         *  the object manager.
         *  
         *  @see #getSharedState(StepLoginContext)
         */
        protected UamsSession getSession(Object user, StepLoginContext ctx) 
            throws UamsException
        {
            // The copy held in the shared state takes priority. A session placed there by
            // putSession is returned without going to the object manager.
            UamsSession session = (UamsSession)
                getSharedState(ctx).get("UAMS_SESSION");
                
            if (session == null) { // retrieve from storage
                // Fallback to the object manager. The result may still be null, and it is not
                // cached back into the shared state.
                session = (UamsSession)manager.getObject(user, ctx.getTicket());
                if (toTrace) DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Session not found in cache and retrieved from storage: " + (session == null ? "null" : session.getName()));
            } else {
                if (toTrace) DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Session taken from memory: " + session.getName());
            }
            
            return session;
        }

        /**
         *  Stores session in HashTable
         *  
         *  @see #getSharedState(StepLoginContext)
         */
        protected void putSession(Object user, StepLoginContext ctx, UamsSession session) 
            throws UamsException
        {
            // Only the shared state is written here. Nothing reaches the object manager until
            // storeSession runs.
            getSharedState(ctx).put("UAMS_SESSION", session);
        }

        /**
         *  Stores session
         *  
         *  If the session was already added to the repository it is stored
         *  in the storage, otherwise it is added to the repository.
         */
        protected void storeSession(UamsSession session, StepLoginContext ctx) 
            throws UamsException
        {
            boolean sessionInDB = false;
            Hashtable shared = getSharedState(ctx);

            // A missing flag means the session was never added to the repository, so it is treated
            // as false.
            if (shared.get("session.in.db") != null) {
                sessionInDB = ((Boolean)shared.get("session.in.db")).booleanValue();
            }             

            if (sessionInDB) {
                // Store session in the DB
                super.putSession(null, ctx, session);
                // Dropping the cached copy makes the next getSession reload the session from
                // storage.
                shared.remove("UAMS_SESSION");
                if(toTrace) DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Session stored in storage:" + session.getName());
            } else {
                // On the first store the session is added and the flag is set. Any later
                // storeSession in the same context takes the update branch instead.
                addSession(null, ctx, session);
                if(toTrace) DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Session stored in memory: " + session.getName());
            }            
        }

        /**
         *  Adds session to the object manager and marks it as stored
         *  in the shared state
         *  
         *  @see #getSharedState(StepLoginContext)
         */
        protected void addSession(Object user, StepLoginContext ctx, UamsSession session) 
            throws UamsException
        {

            manager.addObject(user, session);

            // The cached copy is removed so that later reads go to the object manager. The flag is
            // what decides how the next storeSession behaves.
            getSharedState(ctx).remove("UAMS_SESSION");
            getSharedState(ctx).put("session.in.db", new Boolean(true));

            if (toTrace) DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Status is continue needed. Session stored in repository: " + session.getName());

        }
    }    
    
    protected class TraceMemEnvStep extends MemEnvStep {

        protected TraceMemEnvStep() {
            super();
        }
        
        public UamsLoginSPResponse login(
            StepLoginContext ctx, UamsLoginInputData info) 
        {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable debugInfo = new Hashtable();
                debugInfo.put("ctx"  , (ctx == null)  ? "null" : ctx);
                debugInfo.put("data" , (info == null) ? "null" : info);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, 
                    UamsLog.F_UAMS_LOGIN_SERVICE,
                    "method entry", debugInfo);
            }             

            UamsLoginSPResponse response = super.login(ctx, info);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable debugInfo = new Hashtable();

                debugInfo.put("returnObject", (response== null) 
                ? "null" : response);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                    "method exit", debugInfo);
            }         

            return response;
        }

    }
     
     
}
