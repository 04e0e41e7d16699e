package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.login.DirectLoginContext;
import mellano.uamsimpl.shared.login.ExtTicketDirectLoginContext;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * 
 * This sample login service uses the ticket attrbute helper in order to create
 * extended tickets. The ticket attribute will contain the appId property passed to 
 * the login service.
 * The object configured in properties to replace this must implement UamsTicketAttrHelper 
 * interface. 
 * <br/>
 * This service expects a service name in this property : <br/>
 * <b>ticket.attr.helper</b> - should point to the ticket attribute helper service
 */
public class ExtTicketDirectLoginModule extends DirectLoginServiceModule {

	/**
	 * the ticket attribute helper property name.
	 * this is a sample name that has no special role other than pointing
	 * to a service name that will be used by this module 
	 */
    public static final String PN_TICKET_ATTR_HELPER = "ticket.attr.helper";   

    /**
     * the helper object
     */
    protected UamsTicketAttrHelper helper = null;

    /**
     * super.init runs first, so a bad delegate configuration fails before the helper is checked. A
     * missing or unresolved helper name throws UamsConfigurationException.
     */
    public void init(UamsModuleManagmentContext context,
            UamsConfigProperties props) throws UamsOperationException {
        super.init(context, props);
        
        String helperName = props.getString(PN_TICKET_ATTR_HELPER, null);
        if (helperName == null) {
            throw new UamsConfigurationException("Service " + PN_TICKET_ATTR_HELPER +
                    " was not configured.");
        }
        
        // lookup the service by name
        helper = (UamsTicketAttrHelper) context.lookup(helperName);
        if (helper == null) {
            throw new UamsConfigurationException("Service " + helperName +
                    " was not faound.");
        }

    }

    /**
     * Clears only the helper, after the base module has terminated.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        helper = null;
    }

    protected UamsService createService() throws UamsOperationException {
        if (toTrace) return new TraceExtTicketDirectLogin(); 
        return new ExtTicketDirectLogin();
    }

    /**
     * The main login service. This code attaches the appId property (if it was
     * set) into an extended ticket.
     *
     */
    protected class ExtTicketDirectLogin extends DirectLoginServiceModule.MyLoginService {

        /**
         * Extends a successful login with an "appId" ticket attribute. Failed logins, logins with
         * no indata and logins with no appId return the base result unchanged.
         */
        public UamsDirectLoginContext login(UamsLoginContext ctx, String name,
                UamsCredential cred, String target, long req_flags,
                String clientHost, String accessHost, Hashtable indata) {
            
            
            //call default login
            UamsDirectLoginContext ret = super.login(ctx, name, cred, target, req_flags, clientHost, accessHost, indata);
            
            //if there was some error in login - return the returned object
            if (ret.getStatus() != 1) return ret; 
            
            if (indata == null) return ret;
            
            /*
             * code that adds extended ticket attributes:
             *   we want to put the appId attribute (if was provided
             *   in the login request) within the ticket
             */
            String newTicket = null; //the ticket to set as the extended ticket
            UamsTicketAttribute[] attrs = new UamsTicketAttribute[1]; //the ticket attributes array (contains only the applicationId)
            attrs[0] = new UamsTicketAttributeImpl("appId");
            // A non-String value under "appId" throws ClassCastException here.
            String applicationId = (String)indata.get("appId");
            if (applicationId == null) return ret;
            
            try {
                attrs[0].add(applicationId);
            }
            catch (UamsIllegalArgumentException e) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, 
                        "Failed to add appId ticket attribute ; " + e.getMessage());
                return new DirectLoginContext(LoginContext.FAILURE_CTX, e.getMessage());
            }
            
            try {
                // The login's own ticket is passed as both of the first two arguments, with null
                // as the fourth.
                newTicket = helper.setAttributes(
                        ret.getTicket(), 
                        ret.getTicket(),
                        attrs, 
                        null);
            }
            catch (UamsException e) {
                // A helper failure turns an otherwise successful login into a FAILURE_CTX context
                // carrying the exception message. The base login's ticket is not returned.
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, 
                        "Failed to set ticket attributes ; " + e.getMessage());
                return new DirectLoginContext(LoginContext.FAILURE_CTX, e.getMessage());
            }
            
            //return the extended ticket login context
            return new ExtTicketDirectLoginContext(ret, newTicket); 
        }


    } // class ExtTicketDirectLogin

    /**
     * traces calls in and out of the login service
     *
     */
    protected class TraceExtTicketDirectLogin extends  ExtTicketDirectLogin {
        /**
         * Logs entry and exit around the extended login. The exit record shows the
         * ExtTicketDirectLoginContext, or the failure context.
         */
        public UamsDirectLoginContext login(UamsLoginContext ctx, String name,
                UamsCredential cred, String target, long req_flags,
                String clientHost, String accessHost, Hashtable indata) {
            
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("ctx", (ctx == null) ? "null" : ctx);
                entrydata.put("name", (name == null) ? "null" : name);
                entrydata.put("cred", (cred == null) ? "null" : cred);
                entrydata.put("target", (target == null) ? "null" : target);
                entrydata.put("req_flags", new Long(req_flags));
                entrydata.put("clientHost", (clientHost == null) ? "null" : clientHost);
                entrydata.put("accessHost", (accessHost == null) ? "null" : accessHost);
                entrydata.put("indata", (indata == null) ? "null" : indata);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", entrydata);
            }
            
            UamsDirectLoginContext ret = super.login(ctx, name, cred, target, req_flags, clientHost, accessHost, indata);
            
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("returnObject", (ret == null) ? "null" : ret);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", entrydata);
            }
            
            return ret;
        }
        
    } // class TraceExtTicketDirectLogin
    

}
