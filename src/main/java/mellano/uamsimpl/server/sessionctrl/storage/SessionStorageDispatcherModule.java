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
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;

import java.util.List;

/**
 * Session storage dispatcher.
 * Selects one of two storages (responsible for regular mode and for interoperability)
 * according to flag interoperability.mode
 * and dispatches calls to that storage manager.
 *
 */
public class SessionStorageDispatcherModule
	extends UamsAbstractModule {

	/**
	 * Name of the property of the manager to be used as the manager responsible
	 * for regular mode sessions. 
	 */
	public static final String PN_REGULAR_MANAGER = "regular.sess.backend.stor";

	/**
	 * Name of the property of the manager to be used as the manager responsible
	 * for interoperability sessions. 
	 */
	public static final String PN_INTROPBLTY_MANAGER = "interoperability.sess.backend.stor";

	/**
	 * Name of the property which shows whether UAMS is in interoperability mode or not. 
	 */
	public static final String PN_INTROPBLTY_MODE = "interoperability.mode";

	/**
	 * delegate session storage service.
	 */
	protected UamsSessionUpdatableStorageService m_delegateManager = null;

	/**
	 * Interoperability mode of the product.
	 */
	protected boolean m_intropbltyMode = false;

	/**
	 * 'structor
	 */
	public SessionStorageDispatcherModule() {
		super();
	}

    // UamsAbstractModule

    public void init( UamsModuleManagmentContext a_context, UamsConfigProperties a_props )
		    throws UamsOperationException {
	    super.init( a_context, a_props );
    	
		// The mode is read once here, and the storage chosen stays in use until the next init.
		// Only the property for the selected mode has to be set.
		boolean intropbltyMode = a_props.getBoolean( PN_INTROPBLTY_MODE, false );
		
		String delegateManagerName = null;
		if ( intropbltyMode ) {
			
			// when in interoperability mode - use interoperability manager
			delegateManagerName = a_props.getString( PN_INTROPBLTY_MANAGER, null );
			if ( delegateManagerName == null )
				throw new UamsConfigurationException( PN_INTROPBLTY_MANAGER + " is not configured." );
		}
		else {
			// when in regular mode - use regular mode storage manager
			delegateManagerName = a_props.getString( PN_REGULAR_MANAGER, null );
			if ( delegateManagerName == null )
				throw new UamsConfigurationException( PN_REGULAR_MANAGER + " is not configured." );
		}
		
		// The looked-up service must implement UamsSessionUpdatableStorageService, or the cast
		// throws ClassCastException; a missing service stops init.
		m_delegateManager = (UamsSessionUpdatableStorageService)a_context.lookup( delegateManagerName );
		if ( m_delegateManager == null )
			throw new UamsOperationException( "Session control service " + delegateManagerName + " was not found." );
    }


    /**
     * Each call returns a new dispatcher. Every dispatcher reads m_delegateManager on each call,
     * so all of them follow the storage chosen by the latest init.
     */
    public UamsService createService() {
	    return new SessionStorageManager();
    }
    
    public void terminate() throws UamsOperationException {
    	super.terminate();
    	m_delegateManager = null;
    }

	/**
	 * session storage dispatching manager
	 */
	protected class SessionStorageManager
		implements UamsSessionUpdatableStorageService {
	
		/**
		 * Every operation is forwarded unchanged to the storage chosen in init; this class adds no
		 * logic of its own.
		 */
		public void removeObjects(Object a_secret, String a_filter) 
			throws UamsException {
			
			m_delegateManager.removeObjects(a_secret, a_filter);
		}
		
		public void resetIdleTime(Object a_secret, String a_name) 
			throws UamsException {
			
			m_delegateManager.resetIdleTime(a_secret, a_name);
		}

		public void addObject(Object a_secret, UamsObject a_object) 
			throws UamsDuplicationException, UamsVerificationException, 
					UamsNotActiveException, UamsException {
		
			m_delegateManager.addObject(a_secret, a_object);
		}

		public UamsEnumeration getNames(Object a_secret, String a_filter, long a_limit)
			throws UamsNotActiveException, UamsException {
		
			return m_delegateManager.getNames(a_secret, a_filter, a_limit);
		}

		public UamsObject getObject(Object a_secret, String a_name)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
		
			return m_delegateManager.getObject(a_secret, a_name);
		}

		public UamsEnumeration getObjects(Object a_secret, String a_filter, long a_limit)
			throws UamsNotActiveException, UamsException {
		
			return m_delegateManager.getObjects(a_secret, a_filter, a_limit);
		}

		public void removeObject(Object a_secret, String a_name)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
		
			m_delegateManager.removeObject(a_secret, a_name);
		}

		public void setObject(Object a_secret, UamsObject a_object)
			throws UamsNotFoundException, UamsVerificationException, 
					UamsNotActiveException, UamsException {
		
			m_delegateManager.setObject(a_secret, a_object);
		}


		// UamsSessionUpdatableStorageService
		
		public void updateSessions(List<UamsSession> sessions) 
			throws UamsException {

			// updateSessions exists only on the updatable interface, which is why the delegate is
			// held with that type rather than as a plain storage service.
			m_delegateManager.updateSessions(sessions);
		}
		
	} // end of inner class

}
