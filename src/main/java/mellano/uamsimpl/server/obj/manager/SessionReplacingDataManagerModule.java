/*
 * Extends the forwarding data manager so that, before each call that takes a session reaches the
 * delegate, the caller's session argument is resolved through a session control service and its
 * idle time is reset. A UamsSession passes through after its idle time is reset; a String is
 * treated as a session name, reset, and replaced by the session object the control service
 * returns; anything else becomes null. Type queries take no session and stay inherited
 * pass-throughs. init relies on the parent's init to find the delegate and build the service, then
 * locates the session control service.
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
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

/**
 * Object manager, which replaces session with current user's session.
 * 
 * Module Parameters:
 * <br>
 * "sess.ctrl.service" (mandatory) - session control service name.
 */
public class SessionReplacingDataManagerModule extends DelegationDataManagerModule {

	// ********************************* Instance Management *****************************
	
    public static final String PN_SESSION_CTRL_SERVICE = "sess.ctrl.service";
	
	/**
	 * Read by the inner service at call time, so it must be set before the first data call
	 * arrives.
	 */
	protected UamsSessionCtrlService m_sess_ctrl = null;
	

    //***************************** UamsModule Implementation *********************************

    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException{
    	
    	// Runs first: the parent finds the delegate and calls createService, which builds
    	// SessionReplacingDataManager before m_sess_ctrl is assigned below.
    	super.init(context, properties);

        // A missing property is a configuration error; a name that resolves to nothing is an
        // operation error.
        String sessionCtrlName = properties.getString(PN_SESSION_CTRL_SERVICE, null);

		if (sessionCtrlName == null)
			throw new UamsConfigurationException(PN_SESSION_CTRL_SERVICE + "is not configured.");

		// The service must implement UamsSessionCtrlService, or this cast throws
		// ClassCastException.
		m_sess_ctrl = (UamsSessionCtrlService)context.lookup(sessionCtrlName);
		
		if (m_sess_ctrl == null)
			throw new UamsOperationException("Session control service " + sessionCtrlName + " was not found.");

    }


	//	***************************** Data manager service

	protected UamsService createService() {
		return new SessionReplacingDataManager();
	}
	
	/**
	 * DataManager implementation
	 */
	protected class SessionReplacingDataManager extends DelegationDataManagerService {
		
		protected SessionReplacingDataManager() {
			super();
		}
		
		/**
		 * Both branches reset idle time with a null first argument before returning; any exception
		 * from the control service, whatever its type, is rewrapped as UamsOperationException
		 * carrying the nested message.
		 */
		protected Object getSession(Object session) throws UamsOperationException {
			
			if (session instanceof UamsSession) {
				try {
					// The session object itself is returned unchanged; only its name is used for
					// the reset.
					m_sess_ctrl.resetIdleTime(null, ((UamsSession)session).getName());
					return session;
				} catch (UamsException x) {
					throw new UamsOperationException(UamsException.getNestedMessage(x));
				}
			} else if (session instanceof String) {
				try {
					// The reset runs before the lookup, so a reset failure stops the call before
					// the session is fetched; for "s42", the session named "s42" is reset, then
					// its object replaces the string.
					m_sess_ctrl.resetIdleTime(null, (String)session);
					return m_sess_ctrl.getSession(null, (String)session);
				} catch (UamsException x) {
					throw new UamsOperationException(UamsException.getNestedMessage(x));
				}
				
			}
				
			// Null and any other argument type reach the delegate as null rather than being
			// rejected here.
			return null;
		}
		
		public UamsObject newObject(Object session, String name, int typeId) throws UamsIllegalArgumentException, UamsException {
			// Every override swaps in the resolved session and passes its other arguments
			// unchanged to the parent, which forwards them to the delegate.
			return super.newObject(getSession(session), name, typeId);
		}

		public UamsObject newObject(Object session, String name, UamsObjectSpec spec, int typeId) throws UamsIllegalArgumentException, UamsException {
			return super.newObject(getSession(session), name, spec, typeId);
		}

		public UamsObject newObject(Object session, String name, int typeId, UamsObjectView view) throws UamsIllegalArgumentException, UamsException {
			return super.newObject(getSession(session), name, typeId, view);
		}

		public UamsObject newObject(Object session, String name, UamsObjectSpec spec, int typeId, UamsObjectView view)
			throws UamsIllegalArgumentException, UamsException {
			return super.newObject(getSession(session), name, spec, typeId, view);
		}

		public void addObject(Object session, UamsObject object, int typeId)
			throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException {
			// Resolution happens before the delegate is called, so a failed session lookup means
			// the object is never added.
			super.addObject(getSession(session), object, typeId);
		}

		public void removeObject(Object session, String name, int typeId)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			super.removeObject(getSession(session), name, typeId);
		}

		public UamsObject getObject(Object session, String name, int typeId, UamsObjectView view)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			// Reads count as activity too: every call that takes a session resets the idle time,
			// whatever the operation.
			return super.getObject(getSession(session), name, typeId, view);
		}

		public UamsObject getObject(Object session, String name, int typeId)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			return super.getObject(getSession(session), name, typeId);
		}

		public void setObject(Object session, UamsObject object, int typeId)
			throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException {
			super.setObject(getSession(session), object, typeId);
		}

		public UamsEnumeration getObjects(Object session, String prefix, long limit, int typeId, UamsObjectView view)
				throws UamsNotActiveException, UamsException {
			return super.getObjects(getSession(session), prefix, limit, typeId, view);
		}

		public UamsEnumeration getObjects(Object session, String prefix, long limit, int typeId)
				throws UamsNotActiveException, UamsException {
			return super.getObjects(getSession(session), prefix, limit, typeId);
		}

		public UamsEnumeration getNames(Object session, String prefix, long limit, int typeId)
				throws UamsNotActiveException, UamsException {
			// Name listings also resolve the session and reset idle time, like every other call
			// that takes a session.
			return super.getNames(getSession(session), prefix, limit, typeId);
		}

	}
}
