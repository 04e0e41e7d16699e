/*
 * Gives storage modules a common base that forwards every object manager call to another object
 * manager. init reads the delegate.service property, looks that name up through the module context
 * and keeps the result in delegateManager, which every service call then uses. createService hands
 * out either a plain forwarding service or one that also writes debug entry and exit records
 * around each call. init must succeed before any service call, and terminate clears the delegate
 * again.
 */
package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * DelegationObjectManagerModule module implement base class for all delegating
 * object manager modules.<br>
 * All operation will modify or use the passed session according to module 
 * functionality.<br>
 * <br>
 * <b>Configuration properties</b>:<br>
 * <ul>
 * <li>delegate.service - (required) object manager.</li>
 * </ul>
 */
public abstract class DelegationObjectManagerModule 
	extends UamsAbstractModule {
	
	/** Configuration property name for delegate uams object manager service */
	public static final String PN_DELEGATE_SERVICE 	= "delegate.service";
	
	/** Configured delegate manager */
	protected UamsObjectManager delegateManager = null;
	
	/** Session used to get deleget service */
	protected Object delegateSession = null;

	/**
	 * Initlize the delagation object manager.
	 */
	public void init(final UamsModuleManagmentContext context, 
					 final UamsConfigProperties props) 
		throws UamsOperationException {
		
		// The base module is initialised first; only then is the delegate resolved, so a failure
		// here leaves delegateManager null.
		super.init(context, props);
		
		String jndi_name = 
			props.getString(PN_DELEGATE_SERVICE, null);
		// A missing property raises a configuration error, while a configured name that the
		// context cannot resolve raises an operation error below. After a normal return
		// delegateManager is never null.
		if (jndi_name == null) {
			throw new UamsConfigurationException("Delegation service not configured: " + PN_DELEGATE_SERVICE);
		}
		
		delegateManager = (UamsObjectManager) context.lookup(jndi_name);
		if (delegateManager == null) {
			throw new UamsOperationException("Delegation service not found: " + jndi_name);
		}
	}

	/**
	 * Cleans up object manager.
	 */
	public void terminate() 
		throws UamsOperationException { 
		
		super.terminate();
		// Until init runs again the forwarding methods have no delegate to call.
		delegateManager 	= null;
	}

	/* doc inherited from UamsAbstractModule.createService() */
	protected UamsService createService() 
		throws UamsOperationException {
		
		// Both services forward in the same way; toTrace, from the base module, only chooses
		// whether each call also produces debug log records.
		if (toTrace) {
			return new TraceDelegationManagerService();
		}
		
		return new DelegationManagerService();
	}

	/**
	 * The delegation implementation call the configured object manager.
	 */
	protected class DelegationManagerService implements UamsObjectManager  {
		
		/**
		 * Each method passes its arguments to the delegate unchanged and returns the delegate's
		 * result, letting its exceptions pass to the caller. Subclasses override single methods
		 * and call super for the forwarding itself.
		 */
		public UamsObject getObject(Object session, String name)
		throws UamsException {
			return delegateManager.getObject(session, name);
		}

		public UamsEnumeration getNames(Object session, String filter, long max)
		throws UamsNotActiveException, UamsException {
			return delegateManager.getNames(session, filter, max);
		}

		public void setObject(Object session, UamsObject obj)
		throws UamsException {
			delegateManager.setObject(session, obj);
		}

		public void addObject(Object session, UamsObject uoObj) throws UamsException {
			delegateManager.addObject(session, uoObj);
		}

		public void removeObject(Object session, String name) throws UamsException {
			delegateManager.removeObject(session, name);
		}

		public UamsEnumeration getObjects(Object session, String filter, long maxRetNum) throws UamsException {
			return delegateManager.getObjects(session,filter,maxRetNum);
		}
	}

	/**
	 * Tracing implementation.
	 */
	protected class TraceDelegationManagerService
		extends DelegationManagerService {

		protected TraceDelegationManagerService() {
			super();
		}

		public UamsObject getObject(Object session, String name)
		throws UamsException {

			// The check comes first so the parameter table is built only when debug output for
			// object storage is enabled; it is checked again at exit because the two records are
			// independent.
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				// Hashtable rejects null values, so a null argument is stored as the text "null";
				// a call with no session logs session=null instead of failing.
				h.put("session", 	session == null ? "null" : session);
				h.put("name", 		name == null ? "null" : name);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method entry", h);
			}
			
			// When the delegate throws, the exception leaves this method at once and no exit
			// record is written.
			UamsObject ret = super.getObject(session, name);
			
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				h.put("returnObject", 	ret == null ? "null" : ret);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method exit", h);
			}
			return ret;
		}

		public UamsEnumeration getNames(Object session, String filter, long max)
		throws UamsNotActiveException, UamsException {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				h.put("session", 	session == null ? "null" : session);
				h.put("filter", 	filter == null ? "null" : filter);
				// The primitive long is wrapped in a Long because a Hashtable can only hold
				// objects.
				h.put("max", 		new Long(max));
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method entry", h);
			}
			
			UamsEnumeration ret = super.getNames(session, filter, max);
			
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				h.put("returnObject", 	ret == null ? "null" : ret);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method exit", h);
			}
			return ret;
		}

		public void setObject(Object session, UamsObject obj) 
		throws UamsException {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				h.put("session", 	session == null ? "null" : session);
				h.put("user", 		obj == null ? "null" : obj);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method entry", h);
			}

			super.setObject(session, obj);
			
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				// Void methods have no result to record, so the exit record carries an empty table
				// and only marks that the call completed.
				Hashtable h = new Hashtable();
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method exit", h);
			}
		}

		public void addObject(Object session, UamsObject uoObj) 
		throws UamsException {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				h.put("session", 	session == null ? "null" : session);
				h.put("object", 	uoObj == null ? "null" : uoObj);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method entry", h);
			}

			super.addObject(session, uoObj);
			
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method exit", h);
			}
		}

		public void removeObject(Object session, String name) 
		throws UamsException {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				h.put("session", 	session == null ? "null" : session);
				h.put("name", 		name == null ? "null" : name);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method entry", h);
			}

			super.removeObject(session, name);
			
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method exit", h);
			}
		}

		public UamsEnumeration getObjects(Object session, String filter, long max) 
		throws UamsException {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				h.put("session", 	session == null ? "null" : session);
				h.put("filter", 	filter == null ? "null" : filter);
				h.put("max", 		new Long(max));
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method entry", h);
			}
			
			// As with getObject, the returned enumeration itself is logged, not the objects it
			// will yield.
			UamsEnumeration ret = super.getObjects(session, filter, max);
			
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE)) {
				Hashtable h = new Hashtable();
				h.put("returnObject", 	ret == null ? "null" : ret);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_OBJECT_STORAGE, "method exit", h);
			}
			return ret;
		}

	} // TraceDelegationManagerService
	
} // DelegationObjectManagerModule
