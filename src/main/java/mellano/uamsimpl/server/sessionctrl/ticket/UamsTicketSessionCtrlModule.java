package mellano.uamsimpl.server.sessionctrl.ticket;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.ticket.UamsTicketAttrHelper;

/**
 * Module <code>UamsTicketSessionCtrlModule</code> implement ticket based session control module. <br> <br>
 * Clients call next operations these operations call delegated session control module.
 * Operations taking a ticket first map it through the ticket attribute helper.
 * <pre>
 *
 *    UamsSession openSession(Object context, String ticket, UamsUser user, UamsPropertiesReader properties);
 *    UamsSession getSession(Object context, String ticket);
 *    void setSession(Object context, UamsSession session);
 *    void closeSession(Object context, String ticket);
 *    UamsEnumeration getSessions(Object context, String user, int count);
 *    UamsEnumeration getNames(Object context, String name, int count);
 *    void closeSessions(Object context, String user);
 *    void resetIdleTime(Object context, String ticket);
 *
 * </pre>
 */
public class UamsTicketSessionCtrlModule extends UamsAbstractModule
{
    /**
     * Property naming the lookup name of the session control service that every call is forwarded
     * to; init fails if it is absent.
     */
    public static final String PN_DELEGATE = "delegate.service";
    /**
     * Property naming the lookup name of the helper that maps a client ticket before getSession,
     * closeSession and resetIdleTime.
     */
    public static final String PN_TICKET_ATTR_HELPER = "ticket.attribute.helper";

    protected UamsSessionCtrlService delegate;
    protected UamsTicketAttrHelper helper;
    /**
     * Null before init and after terminate, so getService reports the module as unavailable at
     * those times.
     */
    protected UamsSessionCtrlService service;

/**
 * Get the module descriptor. This method will be called at module loading stage to describe the module.
 *
 * @return  <code>ModuleDescriptor</code> object that describe the module.
 */
    public UamsModuleDescriptor introduce ()
        { return null; }

/**
 * Initialize the module. This method will be called after module is loaded and before it becomes available.
 *
 * @param   context  <code>ModuleManagmentContext</code> of that the module is part of.
 * @param   properties  <code>ConfigurationProperties</code> of the module.
 * @see  mellano.uams.module.UamsModuleManagmentContext
 * @see  mellano.uams.module.UamsConfigProperties
 */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
        throws UamsOperationException
    {
        // The delegate is resolved before the helper. A missing property raises a configuration
        // exception, while a name the context cannot find raises an operation exception.
        String s = properties.getString(PN_DELEGATE, null);

        if (s == null)
            throw new UamsConfigurationException("not configured: " + PN_DELEGATE);

        delegate = (UamsSessionCtrlService) context.lookup(s);

        if (delegate == null)
            throw new UamsOperationException("not found: " + s);

        s = properties.getString(PN_TICKET_ATTR_HELPER, null);

        if (s == null)
            throw new UamsConfigurationException("not configured: " + PN_TICKET_ATTR_HELPER);

        helper = (UamsTicketAttrHelper) context.lookup(s);

        if (helper == null)
            throw new UamsOperationException("not found: " + s);

        // Created last, so an init that throws never exposes a service.
        service = new UamsTicketSessionCtrlSrv();
    }

/**
 * Terminate the module. This method will be called before the module will be unloaded and removed from management system.
 */
    public void terminate()
        throws UamsOperationException
    {
        // Cleared first, so getService returns null before the dependencies are dropped.
        service = null;
        helper = null;
        delegate = null;
    }

/**
 * Get the object implement <em>Service</em> interface to access module's functionality.
 * If the function returns null, module is not available.
 *
 * @return  <code>Object</code> implementing required interface, or null.
 * @see  #introduce
 */
    public UamsService getService ()
        { return service; }

    /**
     * Reads delegate and helper of the enclosing module on every call, so calls made after
     * terminate hit null fields.
     */
    class UamsTicketSessionCtrlSrv
    implements UamsSessionCtrlService
    {
        public UamsSession openSession(Object clientContext, String ticket, UamsUser user, UamsPropertiesReader initCtx)
            throws UamsException
        {
            // The ticket is passed as given here, without mapping through the helper.
            return delegate.openSession(clientContext, ticket, user, initCtx);
        }

        public UamsSession getSession(Object clientContext, String ticket)
            throws UamsException
        {
            // The client's ticket is mapped by the helper first, and the delegate is asked with
            // the resulting ticket.
            return delegate.getSession(clientContext, helper.getInitTicket(clientContext, ticket));
        }

        public void setSession(Object clientContext, UamsSession session)
            throws UamsException
        {
            delegate.setSession(clientContext, session);
        }

        public void closeSession(Object clientContext, String ticket)
            throws UamsException
        {
            delegate.closeSession(clientContext, helper.getInitTicket(clientContext, ticket));
        }

        public UamsEnumeration getSessions(Object clientContext, String userID, int timeLeft)
            throws UamsException
        {
            // User and name queries are forwarded unchanged and involve no ticket mapping.
            return delegate.getSessions(clientContext, userID, timeLeft);
        }

        public UamsEnumeration getNames(Object clientContext, String nameContext, int timeLeft)
            throws UamsException
        {
            return delegate.getNames(clientContext, nameContext, timeLeft);
        }

        public void closeSessions(Object clientContext, String userID)
            throws UamsException
        {
            delegate.closeSessions(clientContext, userID);
        }

        public void resetIdleTime(Object clientContext, String ticket)
            throws UamsException
        {
            delegate.resetIdleTime(clientContext, helper.getInitTicket(clientContext, ticket));
        }
    }
}
