package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * RORestrictedObjectManagerModule module delegates object manager operations.<br>
 * All write operations are blocked<br>
 * <br>
 * <b>Configuration properties</b>:<br>
 * <ul>
 * <li>delegate.service - (required) object manager.</li>
 * </ul>
 */
public class RORestrictedObjectManagerModule 
	extends DelegationObjectManagerModule {
	
	/* doc inherited from DelegationObjectManagerModule.createService() */
	protected UamsService createService() {
		// The read-only service is returned whatever the base tracing flag says.
		return new RORestrictedObjectManager();
	}
	
	/** block from updating */
	protected class RORestrictedObjectManager 
		extends DelegationObjectManagerModule.DelegationManagerService {
		
		protected RORestrictedObjectManager() {
			super();
		}

		/**
		 * Write operations always throw UamsSecurityException and never reach the delegate.
		 * getObject, getNames and getObjects are inherited and forwarded unchanged.
		 */
		public void addObject(Object session, UamsObject uoObj)
		throws UamsException {
			throw new UamsSecurityException("RORestrictedObjectManager allow only read only access.");
		}

		public void removeObject(Object session, String name)
		throws UamsException {
			throw new UamsSecurityException("RORestrictedObjectManager allow only read only access.");
		}

		public void setObject(Object session, UamsObject obj)
		throws UamsException {
			throw new UamsSecurityException("RORestrictedObjectManager allow only read only access.");
		}
		
	} // RORestrictedObjectManager
	
} // RORestrictedObjectManagerModule
