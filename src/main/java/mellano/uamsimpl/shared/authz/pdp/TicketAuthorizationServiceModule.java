/*
 * Wraps another authorization service with a ticket check. init resolves a ticket helper and a
 * delegate service by their configured names. checkAccess first requires a valid ticket for the
 * subject's name and then passes the unchanged context to the delegate. The other two service
 * methods go straight to the delegate without any ticket check.
 */
package mellano.uamsimpl.shared.authz.pdp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectSpec;

public class TicketAuthorizationServiceModule extends UamsAbstractModule
{
    /**
     * init also writes these keys out as literals, which must stay equal to these constants.
     */
    public static final String PN_UAMS_AUTHZ_CLASS = "delegate.authz.service";
    public static final String PN_TICKET_HELPER = "ticket.helper";
    protected UamsAuthorizationService m_delegator;
    protected UamsTicketHelper m_ticketHelper;

    public TicketAuthorizationServiceModule()
    {
        m_delegator = null;
        m_ticketHelper = null;
    }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
        throws UamsOperationException
    {
        super.init(context, config);
        // The ticket helper is resolved first; a missing key or unresolved name ends init with a
        // configuration error before the delegate is looked at.
        String ticketHelperName = config.getString("ticket.helper", null);
        if(ticketHelperName == null)
        {
            throw new UamsConfigurationException("Service " + "ticket.helper" + " was not configured.");
        } else
        {
            m_ticketHelper = (UamsTicketHelper)context.lookup(ticketHelperName);
            if(m_ticketHelper == null)
                throw new UamsConfigurationException("Service " + ticketHelperName + " was not found.");
        }
        String delegateName = config.getString("delegate.authz.service", null);
        if(delegateName == null)
        {
            throw new UamsConfigurationException("Service " + "delegate.authz.service" + " was not configured.");
        } else
        {
            m_delegator = (UamsAuthorizationService)context.lookup(delegateName);
            if(m_delegator == null)
                throw new UamsConfigurationException("Service " + delegateName + " was not found.");
            else
                return;
        }
    }

    public void terminate()
        throws UamsOperationException
    {
        super.terminate();
        m_delegator = null;
        m_ticketHelper = null;
    }

    protected UamsService createService()
        throws UamsOperationException
    {
        return new TicketAuthzService();
    }

    protected class TicketAuthzService
        implements UamsAuthorizationService
    {

        public UamsAuthorizationResult checkAccess(UamsAuthorizationContext ctx)
            throws UamsSecurityException, UamsException
        {
            // A failed ticket check throws, so the delegate is consulted only for subjects with a
            // valid ticket, and its result is returned as is.
            checkTicket(ctx.getCaller(), ctx.getSubject());
            return m_delegator.checkAccess(ctx);
        }

        private void checkTicket(Object session, Object subject)
            throws UamsSecurityException, UamsException
        {
            String name = null;
            // The name comes from a String subject itself or from a session's getName; any other
            // type, including null, fails with code 400006 naming the subject's class or "null".
            if(subject instanceof String)
                name = (String)subject;
            if(subject instanceof UamsSession)
                name = ((UamsSession)subject).getName();
            if(name == null)
            {
                String typeName = subject != null ? subject.getClass().getName() : "null";
                throw new UamsSecurityException(400006, new String[] {
                    typeName
                });
            }
            // The helper judges validity for the caller's session and that name; a refusal throws
            // code 400007 with the name.
            if(!m_ticketHelper.isValid(session, name))
                throw new UamsSecurityException(400007, new String[] {
                    name
                });
            else
                return;
        }

        public boolean isProtectedResource(Object session, UamsResource resource)
            throws UamsSecurityException, UamsException
        {
            // Asking whether a resource is protected, or creating a resource instance, requires no
            // ticket.
            return m_delegator.isProtectedResource(session, resource);
        }

        public UamsResource newResourceInstance(Object session, UamsObjectSpec spec)
            throws UamsSecurityException, UamsException
        {
            return m_delegator.newResourceInstance(session, spec);
        }

    }

}
