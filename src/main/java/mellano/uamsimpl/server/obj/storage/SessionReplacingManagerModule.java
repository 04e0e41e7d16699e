package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

/**
 * SessionReplacingManagerModule module delegates object manager operations 
 * and replace any session instance for session ID.<br>
 * By default only set,add,remove will replace session ID. If configured get can 
 * also use session ID.<br>
 * <br>
 * <b>Configuration properties</b>:<br>
 * <ul>
 * 	<li>
 * 	sess.ctrl.service - (required) object session control service to handle 
 * 						object retrival.
 * 	</li>
 * 	<li>
 * 	get.replace - (optional, false) also getObject method will replace session 
 * 				  ID with session.
 * 	</li>
 * 	<li>
 * 	delegate.service - (required) object manager.
 * 	</li>
 * </ul>
 */
public class SessionReplacingManagerModule 
	extends DelegationObjectManagerModule {

	/** Configuration property name for session control service. */
	public static final String PN_SESSION_CTRL_SERVICE 	= "sess.ctrl.service";
	/** Configuration property name for replace on get. */
	public static final String PN_REPLACE_ON_GET 		= "get.replace";
	
	/** get.replace default */
	public static final boolean DEFAULT_REPLACE_ON_GET 		= false;

	/** session service */
	protected UamsSessionCtrlService m_sess_ctrl = null;
	/** replace on get enabled flag. */
	protected boolean m_replaceOnGet;

	/**
	 * Init module.
	 */
	public void init(final UamsModuleManagmentContext context, final UamsConfigProperties props) 
	throws UamsOperationException {
		// Base init runs first and resolves the delegate before the session control service is
		// looked up.
		super.init(context, props);
		
		String jndi_sess = props.getString(PN_SESSION_CTRL_SERVICE,null);
		if (jndi_sess == null) {
			throw new UamsConfigurationException("sess.ctrl.serviceis not configured.");
		}
		
		// The session control service is required. A missing property is a configuration error,
		// and an unresolved name is an operation error.
		m_sess_ctrl = (UamsSessionCtrlService)context.lookup(jndi_sess);
		if (m_sess_ctrl == null) {
			throw new UamsOperationException("Session control service " + jndi_sess + " was not found.");
		}
		
		// This is off by default, so read operations pass the caller's session argument through as
		// given.
		m_replaceOnGet = props.getBoolean(PN_REPLACE_ON_GET,DEFAULT_REPLACE_ON_GET);
	}

	/** @inheritDoc */
	protected UamsService createService() {
		return new SessionReplaceService();
	}

	/**
	 * SessionReplacingManagerModule implementation of UamsObjectManager allows replacing 
	 * session ID with session.
	 */
	protected class SessionReplaceService 
		extends DelegationObjectManagerModule.DelegationManagerService {

		protected SessionReplaceService() {
			super();
		}

		/** Replace on get if configured. */
		public UamsObject getObject(Object session, String name) 
		throws UamsException {
			if (m_replaceOnGet) {
				session = getSession(session);
			}
			return super.getObject(session, name);
		}

		/** replace */
		public void addObject(Object session, UamsObject uoObj) 
		throws UamsException {
			// Write operations always convert the session, so the delegate receives a UamsSession
			// or null, never an ID string.
			super.addObject(getWriteSession(session), uoObj);
		}

		/** replace */
		public void setObject(Object session, UamsObject obj) 
		throws UamsException {
			super.setObject(getWriteSession(session), obj);
		}
		
		/** replace */
		public void removeObject(Object session, String name) 
		throws UamsException {
			super.removeObject(getWriteSession(session), name);
		}
		
		/** Replace on get if configured. */
		public UamsEnumeration getObjects(Object session, String filter, long maxRetNum) 
		throws UamsException {
			if (m_replaceOnGet) {
				session = getSession(session);
			}
			return super.getObjects(session, filter, maxRetNum);
		}
		
		/** Replace on get if configured. */
		public UamsEnumeration getNames(Object session, String filter, long maxRetNum) 
		throws UamsNotActiveException, UamsException {
			if (m_replaceOnGet) {
				session = getSession(session);
			}
			return super.getNames(session, filter, maxRetNum);
		}
		
		/** Returns other forms of session as session object. */
		protected Object getSession(Object session) {
			// A UamsSession passes through as is, and a String is looked up as a session ID.
			if (session instanceof UamsSession) {
				return session;
			}
			else if (session instanceof String) {
				try {
					// A failed lookup is swallowed, and null is handed on to the delegate in place
					// of the session.
					return m_sess_ctrl.getSession(null, (String)session);
				}
				catch (UamsException p_e) {
					return null;
				}
			}
			// Any other type, including null, also becomes null.
			return null;
		}
		
		/** Returns session object for write operations, failing when a session ID cannot be resolved. */
		private Object getWriteSession(Object session) throws UamsException {
			if (session instanceof String) {
				return m_sess_ctrl.getSession(null, (String)session);
			}
			return getSession(session);
		}
		
	} // SessionReplaceService
	
} // SessionReplacingManagerModule
