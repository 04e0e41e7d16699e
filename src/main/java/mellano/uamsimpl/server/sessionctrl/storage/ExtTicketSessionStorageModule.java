/*
 * Wraps another session storage and, for reads, removals and idle-time resets, first turns the
 * caller's name into a ticket with a configured ticket attribute helper, then passes the call on.
 * init looks up the delegate storage and the helper by their configured names, then builds the
 * wrapping service. getService returns that service until terminate clears all three fields. Adds,
 * updates, listings and filtered removals reach the delegate unchanged.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uams.ticket.UamsTicketAttrHelper;

public class ExtTicketSessionStorageModule extends UamsAbstractModule
{
    /**
     * Config key holding the lookup name of the storage that receives every call. init fails with
     * a configuration exception when the key is missing or the lookup yields null.
     */
    public static final String PN_DELEGATE_STORAGE = "delegate.session.storage";
    protected UamsSessionStorageService delegate       = null;

    /**
     * Config key naming the helper that maps a name to its ticket; it is required in the same way
     * as the delegate.
     */
    public static final String PN_TICKET_ATTR_HELPER = "ticket.attr.helper";
    protected UamsTicketAttrHelper    ticketHelper   = null;

    protected UamsService service        = null;


    public UamsModuleDescriptor introduce()
    {
	return null;
    }


    public void init( UamsModuleManagmentContext context, UamsConfigProperties config ) throws UamsOperationException
    {
	String storageName = config.getString( PN_DELEGATE_STORAGE  , null );
	if ( storageName == null )
	    throw new UamsConfigurationException( "Service "+PN_DELEGATE_STORAGE+" was not configured." );

	// A service of another type makes this cast throw ClassCastException; only a null lookup
	// result is reported as a configuration error.
	delegate = (UamsSessionStorageService)context.lookup( storageName );
	if ( delegate == null )
	    throw new UamsConfigurationException( "Service "+storageName+" was not found." );

        String helperName = config.getString( PN_TICKET_ATTR_HELPER   , null );
        if ( helperName == null )
            throw new UamsConfigurationException( "Service "+PN_TICKET_ATTR_HELPER+" was not configured." );

        ticketHelper = (UamsTicketAttrHelper)context.lookup( helperName );
        if ( ticketHelper == null )
            throw new UamsConfigurationException( "Service "+helperName+" was not found." );

	// Must run after both lookups, because createService hands the current delegate field to the
	// wrapper; building it earlier would wrap null.
	service = createService();
    }

    /**
     * After this, getService returns null until init runs again.
     */
    public void terminate() throws UamsOperationException
    {
	service = null;
	delegate = null;
        ticketHelper = null;
    }


    public UamsService getService()
    {
	return service;
    }


    public UamsService createService()
    {
	return new ExtTicketSessionStorage( delegate );
    }


    protected class ExtTicketSessionStorage extends AbstractSessionUpdatableStorageService
    {
        public ExtTicketSessionStorage( UamsSessionStorageService delegate )
        {
            super( delegate );
        }

        /**
         * The name is mapped with getInitTicket(secret, name), and the delegate sees only the
         * resulting ticket. removeObject and getObject use the same mapping, so all three reach
         * the same entry.
         */
        public void resetIdleTime( Object m_secret, String m_name ) throws UamsException
        {
            delegate.resetIdleTime( m_secret, ticketHelper.getInitTicket( m_secret, m_name ) );
        }

        /**
         * Passed through as is; the name the object carries is not mapped.
         */
        public void addObject( Object m_secret, UamsObject m_object ) throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException
        {
            delegate.addObject( m_secret, m_object );
        }

        public void removeObject( Object m_secret, String m_name ) throws UamsNotFoundException, UamsNotActiveException, UamsException
        {
            delegate.removeObject( m_secret, ticketHelper.getInitTicket( m_secret, m_name ) );
        }

        public UamsObject getObject( Object m_secret, String m_name ) throws UamsNotFoundException, UamsNotActiveException, UamsException
        {
            return delegate.getObject( m_secret, ticketHelper.getInitTicket( m_secret, m_name ) );
        }

        public void setObject( Object m_secret, UamsObject m_object ) throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException
        {
            delegate.setObject( m_secret, m_object );
        }

        /**
         * The filter and the limit go straight to the delegate, so they match stored keys rather
         * than the names callers give to getObject.
         */
        public UamsEnumeration getObjects( Object m_secret, String m_filter, long m_max ) throws UamsNotActiveException, UamsException
        {
            return delegate.getObjects( m_secret, m_filter, m_max );
        }

        public UamsEnumeration getNames( Object m_secret, String m_filter, long m_max ) throws UamsNotActiveException, UamsException
        {
            return delegate.getNames( m_secret, m_filter, m_max );
        }

        public void removeObjects( Object m_secret, String m_filter ) throws UamsException
        {
            delegate.removeObjects( m_secret, m_filter );
        }
    }
}
