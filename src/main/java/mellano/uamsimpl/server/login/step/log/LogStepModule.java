/*
 * Reports login success, login failure and logout as events to a log service, while always letting
 * the login chain succeed: every hook returns true. init looks up an optional log service and a
 * required ticket helper in the module context and loads the event bundle, and terminate clears
 * them. createService returns either the plain step or a tracing subclass that wraps each hook
 * with debug entry and exit records. The inner step reads names, hosts and ids from the shared
 * state of the step context, but logout takes the principal and client host from the ticket.
 * Errors while reporting are logged as warnings and never change the result.
 */
package mellano.uamsimpl.server.login.step.log;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.server.sessionctrl.UamsSessionHelper;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;

/**
 * Login step module that reports login and logout events
 * to a configured log service.
 */
public class LogStepModule extends AbstractStepModule
{
    ///////////////////////////////////////////////////////////////////////////
    //          P R O P E R T I E S     S E C T I O N                       //
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     *  Property Name (PN) : log.service
     *  Name of the log service, located in the current context
     */
    public static final String PN_LOG_SERVICE =  "log.service";

    /**
     *  Property Name (PN) : ticket.helper
     *  Name of the ticket helper, located in the current context
     */
    public static final String PN_TICKET_HELPER =  "ticket.helper";



    ///////////////////////////////////////////////////////////////////////////
    //          A T T R I B U T E S    S E C T I O N                         //
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Events bundle.
     */
    protected UamsEvents logEvents = null;    
    
    /**
     * Log service. 
     * The log service is used to report events of interest 
     */
    protected UamsLogService logService = null;
    
    /**
     * Ticket helper. 
     * The ticket helper to use in getting the principal name from the ticket
     */
    protected UamsTicketHelper ticketHelper = null;
    
    /**
     * Secret used in the ticket helper.
     */
    protected Object m_secret=null;
    
    ///////////////////////////////////////////////////////////////////////////
    //                M E T H O D S                S E C T I O N             //
    ///////////////////////////////////////////////////////////////////////////

    
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) 
            throws UamsOperationException
    {
        // call the init method of the superclass
        super.init(ctx,props);
                
        // extract configuration attributes (SIMPLE properties not datastructure)
        String logServiceName = props.getString(PN_LOG_SERVICE,null);
        // The log service is optional: with no name configured, logService stays null and every
        // hook returns true without reporting anything.
        if (logServiceName!=null)
        {
            // The lookup result is not checked here, so a name that resolves to null switches
            // reporting off the same way a missing name does.
            logService = (UamsLogService)ctx.lookup(logServiceName);
        }          
        
        // Unlike the log service, the ticket helper is required: a missing property fails init
        // with a configuration exception, and an unresolved name fails it at the null check below.
        String ticketHelperName = props.getString(PN_TICKET_HELPER,null);
        if (ticketHelperName==null) {
            throw new UamsConfigurationException("Ticket helper not configured : "+PN_TICKET_HELPER );
        }
        ticketHelper = (UamsTicketHelper)ctx.lookup(ticketHelperName);
        if (ticketHelper==null) {
            throw new UamsOperationException("Ticket helper not found: "+ticketHelperName);
        }
        
        // initialize other resources
        logEvents = (UamsEvents)UamsLogEventBundle.getBundle(UamsEvents.class.getName());
    }
    
    /**
     * After terminate, logService is null, so any hook still called returns true before it touches
     * the cleared ticket helper or event bundle.
     */
    public void terminate() throws UamsOperationException
    {
        // call the terminate of the superclass
        super.terminate();
        
        // release resources under this instance
        ticketHelper = null;
        logService = null;
        logEvents = null;
    }
     
    /**
     * toTrace is inherited from the superclass; when it is set, each hook is wrapped with debug
     * entry and exit records, and the reporting itself stays the same.
     */
    protected UamsService createService() throws UamsOperationException
    {
        if (toTrace) {
            return new TraceLogStep();
        }
        return new LogStep();
    }
            
            //*************************************
            // THE STEP CONTEXT SERVICE ITSELF
    protected class LogStep extends AbstractStep
    {
        
        /**
         * Reports a logout for the given ticket. The state map is not read, and the result is true
         * whether or not the event could be reported.
         */
        public boolean logout(String ticket, Map state) {
          
            String NOT_AVAILABLE ="N/A";

            // log service not configured, lets have a successful logout                          
            if (logService==null)
                return true;
            
            // report the EVENT
            try {
                
                // The principal is resolved from the ticket through the helper, using the secret
                // held in m_secret; a null answer is logged as "N/A" rather than dropping the
                // event.
                String cp_principalName = ticketHelper.getPrincipalName(m_secret,ticket);
                if (cp_principalName==null) {
                    cp_principalName=NOT_AVAILABLE;
                }
                
                // The client host comes from the session helper keyed by the ticket, and is passed
                // on as returned, even when null.
                String cp_clientHost =  UamsSessionHelper.getClientHost(ticket);
                
                // Source and target are both "UAMS", and the ticket serves as the source session
                // id.
                logEvents.reportLOGOUTEvent(       
                    "UAMS",              //sourceName
                    ticket,              //sourceSessionId
                    "UAMS",              //targetName
                    cp_principalName,    //user name
                    cp_clientHost,       //client host
                    logService           
                );                
            }
            catch (Exception x) {
                // Any exception while resolving or reporting, including one thrown by the helper,
                // is wrapped with code 100013 and the event name "logout", then logged as a
                // warning; logout still succeeds.
                String params[] = new String[] {"logout"};
                DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_LOGIN_SERVICE, new UamsOperationException(100013,params, x));
            }
            return true;
        }
        
        /**
         * Gives the user name to put in success and failure events. It starts from
         * "login.username" in the shared state, or "N/A" when that is absent. Under impersonation
         * it is replaced by the DN of the ticket credential. For example, username "u1",
         * impersonation true and a credential with DN "cn=u2" return "cn=u2".
         */
        private String getPrincipalName(StepLoginContext ctx)
        {
            String cp_principalName = (String)getSharedState(ctx).get("login.username");
            if (cp_principalName==null) {
                cp_principalName = "N/A";
            }
            
            // on impersonation, the principal is taken from the ticket credential
            Boolean impersonation = (Boolean)getSharedState(ctx).get("auth.impersonation");
            // A missing "auth.impersonation" entry counts as no impersonation; only Boolean true
            // switches to the ticket credential.
            if (impersonation!=null && impersonation.booleanValue()==true) {
                
                UamsPropertiesReader props = (UamsPropertiesReader)getSharedState(ctx).get("login.props");
                // If "login.props" or its "InDataKey" entry is missing, this throws; both callers
                // run this method inside their try, so the event is skipped and a warning is
                // logged.
                LoginInputData in = (LoginInputData)props.getProperty("InDataKey");
                
                // retrieve credential from login chain cycle
                UamsCredential cred = in.getCredential();
                // A credential of any other type leaves the name from "login.username" (or "N/A")
                // in place.
                if (cred instanceof UamsTicketCredential) {
                    UamsTicketCredential tc = (UamsTicketCredential)cred;
                    cp_principalName =  tc.getDN();
                }
            }
            
            return cp_principalName;
        }


        /**
         * Reports a successful login built from the shared state and the context's ticket and user
         * status; it always returns true.
         */
        public boolean commit(StepLoginContext ctx) throws UamsException
        {
            String NOT_AVAILABLE ="N/A";
            
            // log service not configured, lets have a successful commit                          
            if (logService==null)
                return true;
            
            // report the EVENT LoginSuccess
            try {
           
               // parse state to extract user name
               String cp_loginUserName = getPrincipalName(ctx);
               
               // authentication name
               String cp_userName = (String)getSharedState(ctx).get("login.username");
                              
               // The client and access hosts are passed on as found, possibly null; only the
               // application id gets a default.
               String cp_clientHost = (String)getSharedState(ctx).get("login.client.host");

               String cp_accessHost = (String)getSharedState(ctx).get("login.access.host");               
  
               // "appId" must be replaced when null, because it is trimmed when the event is built
               // and a null would throw there.
               String cp_applicationId = (String)getSharedState(ctx).get("appId");
               if (cp_applicationId==null) {
                   cp_applicationId = NOT_AVAILABLE ;
               }   
               
               String cp_serverPointName = (String)getSharedState(ctx).get("loginsp.name");                   
               
                // sourceUserId is the possibly impersonated principal, while profileKey stays the
                // raw "login.username", so the two differ under impersonation.
                logEvents.reportLOGIN_SUCCESSEvent(    
                    cp_loginUserName,        //sourceUserId
                    ctx.getTicket(),         //sourceSessionId
                    "UAMS",                  //targetName
                    cp_accessHost,           //targetHost
                    cp_clientHost,           //sourceHost
                    cp_applicationId.trim(), //applicationId
                    ctx.getUserStatus(),     //userStatusId
                    cp_userName,             //profileKey
                    cp_serverPointName,      //serverPointName
                    logService
                );                
            }
            catch (Exception x) {
                String params[] = new String[] {"login success"};
                DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_LOGIN_SERVICE, new UamsOperationException(100013,params, x));
            }
            return true;
        }
        
        /**
         * Reports a failed login. Its fields match commit, except that the user status may be
         * overridden from the shared state. It always returns true so the rollback chain
         * continues.
         */
        public boolean rollback(StepLoginContext ctx) throws UamsException
        {
            String NOT_AVAILABLE ="N/A";
            
            // log service not configured, lets have a successful rollback                          
            if (logService==null)
                return true;
            
            // report the EVENT LoginFailure                                          
            try {

                // The context status is the default; a Long under "login.user.status" wins. For
                // example, context status 0 with 5L in shared state reports 5.
                long cp_userStatus = ctx.getUserStatus();

                Long lstatus = (Long)getSharedState(ctx).get("login.user.status");
                if (lstatus!=null)
                    cp_userStatus = lstatus.longValue();

                String cp_loginUserName = getPrincipalName(ctx);

                String cp_userName = (String)getSharedState(ctx).get("login.username");
                        
                String cp_clientHost = (String)getSharedState(ctx).get("login.client.host");
 
                String cp_accessHost = (String)getSharedState(ctx).get("login.access.host");               
                
                // As in commit, a null "appId" becomes "N/A" before it is trimmed.
                String cp_applicationId = (String)getSharedState(ctx).get("appId");
                if (cp_applicationId==null) {
                    cp_applicationId = NOT_AVAILABLE;
                }   

                String cp_serverPointName = (String)getSharedState(ctx).get("loginsp.name");                   
               
                
                logEvents.reportLOGIN_FAILUREEvent(    
                    cp_loginUserName,        //sourceUserId
                    ctx.getTicket(),         //sourceSessionId
                    "UAMS",                  //targetName
                    cp_accessHost,           //targetHost
                    cp_clientHost,           //sourceHost
                    cp_applicationId.trim(), //applicationId
                    cp_userStatus,           //userStatusId
                    cp_userName,             //profileKey
                    cp_serverPointName,      //serverPointName
                    logService
                );           
                
            }
            catch (Exception x) {
                // The warning names "login failure" so it can be told apart from the success and
                // logout warnings that share code 100013.
                String params[] = new String[] {"login failure"};
                DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_LOGIN_SERVICE, new UamsOperationException(100013,params, x));
            }   
            return true;
        }
    }    
    
    /**
     * Tracing variant chosen by createService; each hook logs its arguments at entry and its
     * result at exit, and delegates the reporting to LogStep.
     */
    protected class TraceLogStep extends LogStep
    {
       public boolean logout(String ticket, Map state) {
            // The level check avoids building the parameter map when debug logging is off.
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable p = new Hashtable();
                // Hashtable rejects null values, so null arguments are stored as the string
                // "null".
                p.put("ticket", (ticket==null) ?"null":ticket);
                p.put("state", (state==null) ?"null":state);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry",p);            
            }
            
            // The delegate never throws out of logout, so the exit record is written whenever
            // debug logging is on.
            boolean returnObject = super.logout(ticket,state);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable p = new Hashtable();
                // The boolean result is boxed because Hashtable holds only objects.
                p.put("returnObject",new Boolean(returnObject));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit",p);           
            }
            return returnObject;
        }

        public boolean commit(StepLoginContext ctx) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable p = new Hashtable();
                // A null context is recorded as the string "null" for the same Hashtable reason.
                p.put("ctx", (ctx==null) ?"null":ctx);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry",p);            
            }
            
            // Exceptions from commit are not caught here, so a throw would skip the exit record.
            boolean returnObject = super.commit(ctx);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable p = new Hashtable();
                p.put("returnObject",new Boolean(returnObject));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit",p);           
            }
            return returnObject;            
        }

        public boolean rollback(StepLoginContext ctx) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable p = new Hashtable();
                p.put("ctx", (ctx==null) ?"null":ctx);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry",p);            
            }
            
            // As with commit, the exit record is written only when rollback returns normally.
            boolean returnObject = super.rollback(ctx);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable p = new Hashtable();
                p.put("returnObject",new Boolean(returnObject));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit",p);           
            }
            return returnObject;            
        }
    }
    
    

}
