package mellano.uamsimpl.server.login.step.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * Looks the profile up by session and application id rather than by ticket. The session comes from
 * shared state first and from the session control service otherwise.
 */
public class MemoryProfileStepModule extends ProfileStepModule
{

    ///////////////////////////////////////////////////////////////////////////
    //          P R O P E R T I E S     S E C T I O N                       //
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     *  Property Name (PN) : session.ctrl.service
     *  Name of the session service, located in the current context
     */
    public static final String PN_SESSCTRL_SERVICE =  "session.ctrl.service";
    
    /**
     *  Property Name (PN) : appid.name
     *  Name of the application Id.
     *  Note this name is retrieved in the shared state. 
     */
    public static final String PN_APPID_NAME =  "appid.name";
    
    /**
     * If overides do not exist for the application Id name, the
     * following default name is used.
     */
    public static final String PN_DEFAULT_APPID_NAME =  "appId";
    
       ///////////////////////////////////////////////////////////////////////////
    //          A T T R I B U T E S    S E C T I O N                         //
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * To retrive profile from session, we need to optain the session
     */
    protected UamsSessionCtrlService m_sessionService = null;
    
    /**
     * Name of the application id in shared state
     */
    protected String appName=null;
        
    ///////////////////////////////////////////////////////////////////////////
    //                M E T H O D S                S E C T I O N             //
    ///////////////////////////////////////////////////////////////////////////

    
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) 
            throws UamsOperationException
    {
        // call the init method of the superclass
        super.init(ctx,props);
                
        // initialize session access service (needed for session retrieval)
        String sessionServiceName = props.getString(PN_SESSCTRL_SERVICE,null);
        // The session control service is mandatory. A missing name or a failed lookup aborts init,
        // so login can use m_sessionService without checking it.
        if (sessionServiceName==null) {
            throw new UamsConfigurationException("Session control service not configured : "+PN_SESSCTRL_SERVICE);
        }
        m_sessionService = (UamsSessionCtrlService)ctx.lookup(sessionServiceName);
        if (m_sessionService==null) {
            throw new UamsConfigurationException("Session control service "+sessionServiceName+" was not found.");
        }    
        
        // if no overides for application id name than use a default value
        appName = props.getString(PN_APPID_NAME,PN_DEFAULT_APPID_NAME);
    }
    
    public void terminate() throws UamsOperationException
    {
        // call the terminate of the superclass
        super.terminate();
        
        // release resources under this instance
        m_sessionService = null;
    }
     
    protected UamsService createService() throws UamsOperationException
    {
        if (toTrace) {
            return new TraceMemProfileStep();
        }
        return new MemProfileStep();
    }
            
            //*************************************
            // THE STEP CONTEXT SERVICE ITSELF
    protected class MemProfileStep extends ProfileStep
    {
        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData indata)
        {
            Hashtable profile = null;
         
            Hashtable shared =getSharedState(ctx);
            UamsSession session = (UamsSession)shared.get("UAMS_SESSION");
            // appName is the shared-state key set by appid.name, defaulting to appId. A missing
            // entry gives a null appId, which is passed to the profile service as is.
            String appId = (String)shared.get(appName);

            if (session==null) {
                try {
                    // getSession checks shared state again, so here it reaches the session service
                    // by ticket with a null secret.
                    session = getSession(null,ctx);
                }
                catch(UamsException x) {
                    // The ticket goes into the error parameters so the failing login can be found
                    // in the debug log. The step ends with status 3 and the wrapped error in the
                    // response.
                    String[] params = new String[]{ctx.getTicket()};
                    x = new UamsException(200001,params,x);
                    DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,x);
                    return new SPResponse(setStatus(ctx,3),x);
                }
            }
            
            try {
                profile = profileService.getProfile(session,appId); // pass also client application id
                // The trace line prints the whole profile map, so it is built only when tracing is
                // on.
                if (toTrace) {
                    DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"User "+((session==null)?"null":session.getUserName())+" : Profile ="+profile.toString());
                }                
            }
            catch (UamsException x) {
                String[] params = new String[]{"get profile"};
                x = new UamsException(100002,params,x);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,x);
                return new SPResponse(setStatus(ctx,3),x);
            }
            
            // The value returned by setProfile becomes the response status, and no error is
            // attached.
            return new SPResponse(
                            setProfile(ctx,profile),null);            
        }
        
        /**
         * Prefers the session cached under UAMS_SESSION. Otherwise it fetches the session by
         * ticket from the service. A fetched session is not stored back, so each uncached call
         * reaches the service again.
         */
        protected UamsSession getSession(Object secret, StepLoginContext ctx)
                throws UamsException
        {
           Hashtable shared =getSharedState(ctx);
           UamsSession tmp = (UamsSession)shared.get("UAMS_SESSION");

           if (tmp==null) {
               tmp = m_sessionService.getSession(secret,ctx.getTicket());
               if (toTrace) {
                   DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,
                                "Session not found in memory and retrieved from storage: "+
                                ((tmp==null)?"null":tmp.getName()));
               }               
           }
           else {
               if (toTrace) {
                   DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"Session taken from memory: "+tmp.getName());
               }               
           }
           return tmp; 
        }

    }
    
    
    /**
     * Null arguments and results are stored as the string "null" because Hashtable rejects null
     * values. The wrapped login always runs.
     */
    protected class TraceMemProfileStep extends MemProfileStep
    {
        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData indata){
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable p = new Hashtable();
                p.put("ctx", (ctx==null) ?"null":ctx);
                p.put("data", (indata==null) ?"null":indata);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry",p);            
            }
            
            UamsLoginSPResponse returnObject = super.login(ctx,indata);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable p = new Hashtable();
                p.put("returnObject",(returnObject==null) ?"null":returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit",p);           
            }
            return returnObject;
        }   
    }
        
}
