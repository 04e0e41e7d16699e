/*
 * Provides an authorization provider for the weblogic.security.spi interfaces that permits every
 * access request and marks every resource as protected. The module resolves a ticket helper by its
 * configured name in init and clears it in terminate. The inner provider serves as its own
 * AccessDecision and has a getTicket helper that picks the first subject principal the ticket
 * helper accepts. Policy deployment, initialization and application version callbacks all do
 * nothing.
 */
package mellano.uamsimpl.shared.dummy;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

import java.security.Principal;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

import weblogic.management.security.ProviderMBean;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.AccessDecision;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.DeployableAuthorizationProvider;
import weblogic.security.spi.Direction;
import weblogic.security.spi.InvalidPrincipalException;
import weblogic.security.spi.Resource;
import weblogic.security.spi.ResourceCreationException;
import weblogic.security.spi.ResourceRemovalException;
import weblogic.security.spi.Result;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

public class UamsDummyAuthzProviderModule extends UamsAbstractModule {
    
	public static final String PN_TICKET_HELPER = "ticket.helper";
	
    protected UamsTicketHelper ticket_helper = null;
	/**
	 * Passed as the secret to isValid in getTicket; this class never assigns it, so it is null
	 * unless a subclass sets it.
	 */
	protected Object m_secret = null;
    
    public UamsDummyAuthzProviderModule() {
        super();
    }
    
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties prop_list) 
    throws UamsOperationException {
        
        super.init(ctx, prop_list);
        {        
            // Both a missing property and a name that resolves to no service are reported as
            // configuration errors.
            String ticket_helper_name =  prop_list.getString(PN_TICKET_HELPER, null);
            if (ticket_helper_name == null)  {
                throw new UamsConfigurationException("Not configured: " + PN_TICKET_HELPER);
            }
            ticket_helper = (UamsTicketHelper)ctx.lookup(ticket_helper_name);
            if (ticket_helper == null)  {
                throw new UamsConfigurationException("Service not found: " + ticket_helper_name);
            }
        }
    }
    
    public void activate() throws UamsOperationException {
        super.activate();
    }

    public void terminate() throws UamsOperationException {
        
        super.terminate();
        ticket_helper = null;
    }
    
    protected UamsService createService() throws UamsOperationException {
        return new AuthorizationProviderImpl();
    }
    
    //
    // Inner class
    //
    
    protected class AuthorizationProviderImpl implements 
        DeployableAuthorizationProvider, 
        VersionableApplicationProvider, 
        AccessDecision, 
        UamsService {
        
        /**
         * The provider returns itself, so isAccessAllowed below is the decision that is handed
         * out.
         */
        public AccessDecision getAccessDecision() { return this; }
        
        /**
         * Returns PERMIT without looking at the subject, roles, resource, context handler or
         * direction.
         */
        public Result isAccessAllowed( 
                Subject subject, 
                Map roles, 
                Resource resource,
                ContextHandler handler,
                Direction direction) throws InvalidPrincipalException {
        	
        	
        	Result result = null;
            result = Result.PERMIT;
            return result;
        }
        
        /**
         * Receives the errors that getTicket swallows; the body is empty, so they are dropped.
         */
        protected void traceException(String text, UamsException e) {
        }

        public boolean isProtectedResource(Subject arg0, Resource arg1)
        throws InvalidPrincipalException {
            return true;
        }
        
        /**
         * Any policy handed in is discarded, so isAccessAllowed never sees it.
         */
        public void deployPolicy(Resource resource, String[] policy) throws ResourceCreationException {}
        public void undeployPolicy(Resource arg0) throws ResourceRemovalException {}
        
        public void initialize(ProviderMBean aMBean, SecurityServices sserv) {}
        public String getDescription() {return null;}        
        public void shutdown() {            
        }
        
        /**
         * Walks the subject's principals in the set's iteration order and returns the first name
         * that the ticket helper's isValid accepts, or null when none is accepted or the subject
         * has no principals. pname is reset to null after each rejection or UamsException, so it
         * is still set only when the loop ends by break. With the dummy ticket helper, whose
         * isValid always returns true, the first principal's name is returned even if it is a
         * plain user name. A null subject, or a call after terminate on a subject with principals,
         * throws NullPointerException.
         */
        protected String getTicket(Subject subject) {

            String pname = null;
            
            for (Iterator it = subject.getPrincipals().iterator(); it.hasNext(); ) {
                pname = ((Principal)it.next()).getName();
                try {
                    if (ticket_helper.isValid(m_secret, pname)) {
                        break;
                    }
                    pname = null;
                }
                catch (UamsException e) {
                    pname = null;
                    traceException("Ignore UAMS error", e);
                }
            }
            return pname;
        }

		/**
		 * The version and removal callbacks are no-ops.
		 */
		public void createApplicationVersion(String appUID, String versionUID) throws ApplicationVersionCreationException {
		}
		
		public void deleteApplicationVersion(String versionUID) throws ApplicationVersionRemovalException {
		}
		
		public void deleteApplication(String appUID) throws ApplicationRemovalException {
		}
        
    }
}
