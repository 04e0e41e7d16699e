/*
 * Direct login module that, after a successful login, records the caller's appId from the login
 * environment as an attribute on the issued ticket. init looks up a ticket attribute helper by its
 * configured name, in addition to the parent's setup. The inner service runs the parent's login
 * first and then asks the helper for a ticket that carries the attribute. It returns a context
 * wrapping the original one with that new ticket, or a failure context if the helper throws.
 */
package mellano.uamsx.acm.client.login.direct;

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
import mellano.uamsimpl.client.login.direct.DirectLoginServiceModule;
import mellano.uamsimpl.shared.login.DirectLoginContext;
import mellano.uamsimpl.shared.login.ExtTicketDirectLoginContext;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

public class ExtTicketDirectLoginModule extends DirectLoginServiceModule {
    public static final String PN_TICKET_ATTR_HELPER = "ticket.attr.helper";
    
    protected UamsTicketAttrHelper helper = null;
    
    
    public void init(
            UamsModuleManagmentContext context, 
            UamsConfigProperties config)
            throws UamsOperationException {
        
        super.init(context, config);
        
        String helperName = config.getString(PN_TICKET_ATTR_HELPER, null);
        if (helperName == null) {
            throw new UamsConfigurationException("Service " + PN_TICKET_ATTR_HELPER + " was not configured.");
        }
        // The configured name must resolve to a UamsTicketAttrHelper; a null lookup is reported as
        // a configuration error.
        helper = (UamsTicketAttrHelper)context.lookup(helperName);
        if (helper == null) {
            throw new UamsConfigurationException("Service " + helperName + " was not faound.");
        }
    }

    protected UamsService createService() {
		return new ExtTicketDirectLogin();
	}

	public void terminate() 
	throws UamsOperationException {    
        super.terminate();        
        helper = null;
    }
    
    /**
     * Only the full login form is overridden; other operations keep the parent service's
     * behaviour.
     */
    protected class ExtTicketDirectLogin extends MyLoginService {
        protected ExtTicketDirectLogin() {
            super();
        }
        
        public UamsDirectLoginContext login(UamsLoginContext oldContext, String user, UamsCredential credential, String localeName, long connectionId, String clientHost, String serverHost, Hashtable environment) {
            UamsDirectLoginContext ctx = super.login(oldContext, user, credential, localeName, connectionId, clientHost, serverHost, environment);
            // Only status 1 continues to the ticket step; any other context from the parent login
            // is returned as it is.
            if (ctx.getStatus() != 1) {
                //fail on error
                return ctx;
            }
            
            UamsTicketAttribute[] attributes = new UamsTicketAttribute[1];
            attributes[0] = new UamsTicketAttributeImpl("appId");
            // The environment table is read without a null check, so callers must pass one;
            // without an "appId" entry the plain login context is returned.
            String appId = (String)environment.get("appId");
			if (appId == null) {
			    //do nothing
			    return ctx;
			}
			try {
			    // If adding the value is rejected, the attribute is still sent to the helper
			    // without it.
			    attributes[0].add(appId);
			} catch (UamsIllegalArgumentException e) {
			    //ignored
			}
			String ticket = null;
			try {
			    // The current ticket is passed in both of the first two positions, and the
			    // helper's result becomes the ticket of the returned context.
			    ticket = helper.setAttributes(ctx.getTicket(), ctx.getTicket(), attributes, null);
			} catch (UamsException e) {
				System.out.println("Failed to set ticket attributes ; " + e.getMessage());
				DebugLog.log("NA", e);
			    // A helper failure turns the whole login into a failure context with the helper's
			    // message, even though the underlying login succeeded.
			    return new DirectLoginContext(LoginContext.FAILURE_CTX, e.getMessage());
			}
			return new ExtTicketDirectLoginContext(ctx, ticket);
        }        
    }
}
