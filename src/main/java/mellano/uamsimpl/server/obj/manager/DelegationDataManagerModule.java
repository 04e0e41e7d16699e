/*
 * Forwards every data manager call unchanged to another data manager, which init finds by service
 * name. init reads that name, looks the service up, then calls createService, which subclasses
 * override to supply their own service class. The inner service reads delegateManager from the
 * enclosing module on each call, so calls are only meaningful between init and terminate.
 */
package mellano.uamsimpl.server.obj.manager;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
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
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

/**
 * Object manager, which delegates all the requests to another object manager.
 * 
 * Module Parameters:
 * <br>
 * "delegate.service" (mandatory) - delegation service name.
 */
public abstract class DelegationDataManagerModule extends UamsAbstractModule {

	// ********************************* Instance Management *****************************
	
	protected UamsDataManager delegateManager = null;
	protected Object delegateSession = null;

	/**
	 * Built by createService during init and returned by getService; null before init and after
	 * terminate.
	 */
	protected UamsService service = null;
	
    //***************************** Module Parameter Keys *********************************
	
    public static final String PN_DELEGATE_SERVICE = "delegate.service";


    //***************************** UamsModule Implementation *********************************

    public UamsModuleDescriptor introduce (){
        return null;
    }
    
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException{
        // A missing property is a configuration error, while a name that resolves to nothing is an
        // operation error, so the two cases differ by exception type.
        String delegateName = properties.getString(PN_DELEGATE_SERVICE, null);

		if (delegateName == null)
			throw new UamsConfigurationException("Delegation service not configured: " + PN_DELEGATE_SERVICE);

		// The looked-up service must implement UamsDataManager; anything else fails this cast with
		// a ClassCastException.
		delegateManager = (UamsDataManager)context.lookup(delegateName);
		
		if (delegateManager == null)
			throw new UamsOperationException("Delegation service not found: " + delegateName);

        // Called only after delegateManager is set, so a subclass's service sees a ready delegate;
        // overriding createService is how subclasses change behavior.
        service = createService();
    }

    public void terminate()  throws UamsOperationException{
		// After this, calls through a service object obtained earlier find delegateManager null.
		service = null;
		delegateManager = null;
    }

    public UamsService getService(){
        return service;
    }


	//	***************************** Data manager service

	protected UamsService createService() {
		// Factory hook called once per init; the default returns a plain forwarding service.
		return new DelegationDataManagerService();
	}
	
	/**
	 * DataManager implementation
	 */
	protected class DelegationDataManagerService implements UamsDataManager {

		public UamsObject newObject(Object session, String name, int typeId) throws UamsIllegalArgumentException, UamsException {
			// Session, name, type id, spec and view pass through untouched in all the forwarding
			// methods, and exceptions from the delegate propagate as they are.
			return delegateManager.newObject(session, name, typeId);
		}

		public UamsObject newObject(Object session, String name, UamsObjectSpec spec, int typeId) throws UamsIllegalArgumentException, UamsException {
			return delegateManager.newObject(session, name, spec, typeId);
		}

		public UamsObject newObject(Object session, String name, int typeId, UamsObjectView view) throws UamsIllegalArgumentException, UamsException {
			return delegateManager.newObject(session, name, typeId, view);
		}

		public UamsObject newObject(Object session, String name, UamsObjectSpec spec, int typeId, UamsObjectView view)
			throws UamsIllegalArgumentException, UamsException {
			return delegateManager.newObject(session, name, spec, typeId, view);
		}

		/**
		 * Type queries take no session, so subclasses that rewrite sessions can leave these three
		 * methods inherited.
		 */
		public int getTypeCount() throws UamsException {
			return delegateManager.getTypeCount();
		}

		public int getTypeId(String typeName) throws UamsNotFoundException, UamsException {
			return delegateManager.getTypeId(typeName);
		}

		public String[] getTypes() throws UamsException {
			return delegateManager.getTypes();
		}

		public void addObject(Object session, UamsObject object, int typeId)
			throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException {
			// Mutations go straight to the delegate; no validation or duplicate check happens at
			// this layer.
			delegateManager.addObject(session, object, typeId);
		}

		public void removeObject(Object session, String name, int typeId)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			delegateManager.removeObject(session, name, typeId);
		}

		public UamsObject getObject(Object session, String name, int typeId, UamsObjectView view)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			return delegateManager.getObject(session, name, typeId, view);
		}

		public UamsObject getObject(Object session, String name, int typeId)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			return delegateManager.getObject(session, name, typeId);
		}

		public void setObject(Object session, UamsObject object, int typeId)
			throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException {
			delegateManager.setObject(session, object, typeId);
		}

		public UamsEnumeration getObjects(Object session, String prefix, long limit, int typeId, UamsObjectView view)
				throws UamsNotActiveException, UamsException {
			// Prefix, limit and view filtering are left entirely to the delegate.
			return delegateManager.getObjects(session, prefix, limit, typeId, view);
		}

		public UamsEnumeration getObjects(Object session, String prefix, long limit, int typeId)
				throws UamsNotActiveException, UamsException {
			return delegateManager.getObjects(session, prefix, limit, typeId);
		}

		public UamsEnumeration getNames(Object session, String prefix, long limit, int typeId)
				throws UamsNotActiveException, UamsException {
			return delegateManager.getNames(session, prefix, limit, typeId);
		}

	}
}
