/*
 * Wraps another session storage service, found by name at init, and exposes a decorator that
 * forwards each storage call to it unchanged, except idle-time reset, which is passed on only when
 * allow.reset.idle is true (the default). init must run before getService returns a service,
 * because the decorator is built only after the delegate lookup and the flag read. The decorator's
 * methods read the module's delegate field on every call, so the module's state, not the
 * decorator, decides where calls go.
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

/**
 * Service module decorating a session storage with capability to block idle-time refresh
 */
public class RefreshBlockSessionStorageModule 
	extends UamsAbstractModule  {
	
	/**
	 * name of configuration property that defines name of storage service this module is decorating
	 */
	public final static String PN_DELEGATE_STORAGE = "delegate.session.storage";
	
	/**
	 * name of configuration property that defines whether idle-time reset is blocked or not
	 */
	public final static String PN_ALLOW_REFRESH = "allow.reset.idle";
	
	
	/**
	 * delegate session storage service we are wrapping
	 */
	protected UamsSessionStorageService delegate = null;
	
	/**
	 * service exposed by this module
	 */
	protected UamsService service = null;
	
	/**
	 * configuration parameter defining whether idle-time is updatable
	 */
	protected boolean allowRefresh = true;
	
	public RefreshBlockSessionStorageModule() {
		super();
	}

	// UamsAbstractModule
	
	public UamsModuleDescriptor introduce() {
		// No descriptor is supplied; the module describes itself only through its configuration
		// properties.
		return null;
	}
	
	/**
	 * Fails fast on a missing property or an unknown service name, so a module that finishes init
	 * always holds a non-null delegate and service; the lookup result is cast to the storage
	 * interface.
	 */
	public void init(UamsModuleManagmentContext a_context, UamsConfigProperties a_properties) 
		throws UamsOperationException {
		
		// get underlying delegate storage 
		String delegateName = a_properties.getString( PN_DELEGATE_STORAGE, null );
		// A missing property is reported as a configuration error before any lookup is tried.
		if ( delegateName == null )
			throw new UamsConfigurationException( "not configured: " + PN_DELEGATE_STORAGE );
		this.delegate = (UamsSessionStorageService) a_context.lookup( delegateName );
		// A name that is configured but not registered in the context is an operation error, not a
		// configuration error.
		if ( this.delegate == null )
			throw new UamsOperationException( "not found delegate storage: " + delegateName );
		
		// check if refresh is allowed
		this.allowRefresh = a_properties.getBoolean( PN_ALLOW_REFRESH, true );
		
		// create service decorator
		this.service = createService();
	}
	
	/**
	 * Clearing both references makes getService return null until init runs again.
	 */
	public void terminate() throws UamsOperationException {
		this.delegate = null;
		this.service = null;
	}

	public UamsService getService() {
		return this.service;
	}
	
	/**
	 * creates service decorator
	 */
	protected UamsService createService() {
		// Must run after the delegate is assigned; init calls it as its last step, so the
		// decorator's constructor receives the looked-up storage.
		return new RefreshBlockSessionStorage( this.delegate );
	}

	/**
	 * Service decorator providing mechanism to block idle-time refresh
	 */
	protected class RefreshBlockSessionStorage 
		extends AbstractSessionUpdatableStorageService {
		
		public RefreshBlockSessionStorage( UamsSessionStorageService a_storage ) {
			super( a_storage );
		}
		
		/**
		 * With allow.reset.idle set to false, a call such as resetIdleTime(secret, "x") returns
		 * without error and without reaching the delegate, so the object's idle time is not reset.
		 */
		public void resetIdleTime(Object a_secret, String a_name) 
			throws UamsException {
			
			if ( allowRefresh )
				RefreshBlockSessionStorageModule.this.delegate.resetIdleTime( a_secret, a_name );
		}

		public void addObject( Object a_secret, UamsObject a_object ) 
			throws UamsDuplicationException, UamsVerificationException, 
					UamsNotActiveException, UamsException {
			
			// Forwards through the outer module's delegate field rather than the storage given to
			// the constructor; the remaining methods do the same, and their exceptions reach the
			// caller unchanged.
			RefreshBlockSessionStorageModule.this.delegate.addObject(a_secret, a_object);
		}

		public void removeObject( Object a_secret, String a_name ) 
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			
			RefreshBlockSessionStorageModule.this.delegate.removeObject( a_secret, a_name );
		}

		public void removeObjects( Object a_secret, String a_filter ) 
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			
			RefreshBlockSessionStorageModule.this.delegate.removeObjects(a_secret, a_filter);
		}

		public UamsObject getObject( Object a_secret, String a_name ) 
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			
			return RefreshBlockSessionStorageModule.this.delegate.getObject(a_secret, a_name);
		}

		public void setObject( Object a_secret, UamsObject a_object ) 
			throws UamsNotFoundException, UamsVerificationException, 
					UamsNotActiveException, UamsException {
			
			RefreshBlockSessionStorageModule.this.delegate.setObject(a_secret, a_object);
		}

		public UamsEnumeration getObjects( Object a_secret, String a_filter, long a_limit ) 
			throws UamsNotActiveException, UamsException {
				
			return RefreshBlockSessionStorageModule.this.delegate.getObjects(a_secret, a_filter, a_limit);
		}

		public UamsEnumeration getNames( Object a_secret, String a_filter, long a_limit ) 
			throws UamsNotActiveException, UamsException {
			
			return RefreshBlockSessionStorageModule.this.delegate.getNames(a_secret, a_filter, a_limit);
		}

	} // end of service decorator

}
