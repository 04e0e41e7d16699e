/*
 * Wraps another session storage so that only single-session lookups and idle-time resets reach it.
 * Every other operation throws UamsSecurityException without touching the delegate. init looks up
 * the delegate by its configured name and builds the wrapper, which getService returns until
 * terminate clears both fields.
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
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionStorageService;

public class RORestrictedSessionStorageModule extends UamsAbstractModule
{
    /**
     * Config key for the wrapped storage. A missing key gives a configuration exception, while a
     * failed lookup gives an operation exception.
     */
    public static final String PN_DELEGATE_STORAGE = "delegate.session.storage";
    protected UamsSessionStorageService delegate = null;
    protected UamsService service = null;


    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void init( UamsModuleManagmentContext m_context, UamsConfigProperties m_config ) throws UamsOperationException
    {
        String name = m_config.getString( PN_DELEGATE_STORAGE, null );
        if ( name == null )
            throw new UamsConfigurationException( "not configured: "+PN_DELEGATE_STORAGE );

        // A service of another type makes this cast throw ClassCastException instead of the
        // exception below.
        delegate = (UamsSessionStorageService)m_context.lookup( name );
        if ( delegate == null )
            throw new UamsOperationException( "not found delegate storage: " + name );

        // Must follow the lookup, because createService passes the current delegate field to the
        // wrapper.
        service = createService();
    }

    public void terminate() throws UamsOperationException
    {
        delegate = null;
        service = null;
    }


    public UamsService getService()
    {
        return service;
    }

    protected UamsService createService()
    {
        return new RestrictedSessionStorage( delegate );
    }


    protected class RestrictedSessionStorage extends AbstractSessionUpdatableStorageService
    {
        public RestrictedSessionStorage( UamsSessionStorageService delegate )
        {
            super( delegate );
        }

        /**
         * Allowed: the idle-time reset goes to the delegate with the name unchanged.
         */
        public void resetIdleTime( Object m_secret, String m_name ) throws UamsException
        {
            delegate.resetIdleTime( m_secret, m_name );
        }

        public void addObject( Object m_secret, UamsObject m_object ) throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException
        {
            // Writes are refused here before any delegate call, as are removeObject, setObject and
            // removeObjects.
            throw new UamsSecurityException();
        }

        public void removeObject( Object m_secret, String m_name ) throws UamsNotFoundException, UamsNotActiveException, UamsException
        {
            throw new UamsSecurityException();
        }

        /**
         * The only read that passes through: a single named lookup succeeds, while listings
         * through getObjects or getNames are refused.
         */
        public UamsObject getObject( Object m_secret, String m_name ) throws UamsNotFoundException, UamsNotActiveException, UamsException
        {
            return delegate.getObject( m_secret, m_name );
        }

        public void setObject( Object m_secret, UamsObject m_object ) throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException
        {
            throw new UamsSecurityException();
        }

        public UamsEnumeration getObjects( Object m_secret, String m_filter, long m_max ) throws UamsNotActiveException, UamsException
        {
            throw new UamsSecurityException();
        }

        public UamsEnumeration getNames( Object m_secret, String m_filter, long m_max ) throws UamsNotActiveException, UamsException
        {
            throw new UamsSecurityException();
        }

        public void removeObjects( Object m_secret, String m_filter ) throws UamsException
        {
            throw new UamsSecurityException();
        }
    }
}
