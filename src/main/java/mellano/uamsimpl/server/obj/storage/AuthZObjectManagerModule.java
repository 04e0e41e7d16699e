package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;

/**
 * AuthZObjectManagerModule module delegates object manager operations after
 * authorization check.<br>
 * If deny authorization exist, allow authorization will ignored. If the caller
 * is not in deny role then the allow roles are checked. If the caller is not in
 * any of the allow roles an exception is thrown.<br>
 * <br>
 * <b>Configuration properties</b>:<br>
 * <ul>
 * <li>deny.priority - (optional, true) sets if the deny role list has priority
 * over allow roles list.</li>
 * <li>allow.roles - (optional, none) list of allow roles</li>
 * <li>deny.roles - (optional, none) list of deny roles.</li>
 * <li>role.hierarchy.service - (required) role hierarchy service for check if
 * caller is in role.</li>
 * <li>delegate.service - (required) object manager.</li>
 * </ul>
 */
public class AuthZObjectManagerModule 
	extends DelegationObjectManagerModule {

	/** Configuration property name for allow roles list */
	public static final String PN_ALLOW_ROLE_LIST 	= "allow.roles";
	/** Configuration property name for deny roles list */
	public static final String PN_DENY_ROLE_LIST 	= "deny.roles";
	/** Configuration property name for deny roles priority */
	public static final String PN_DENY_PRIORITY 	= "deny.priority";
	/** Configuration property name for role hierarchy service */
	public static final String PN_ROLE_HIERARCHY 	= "role.hierarchy.service";
	
	/** Default deny priority - if the user is in both a allow and deny list he will not be allowd. */
	public final static boolean DEFAULT_DENY_PRIORITY = true;
	
	/** List of roles that are allowd access (if no deny roles). */
	protected String[] 				allow_roles;
	/** List of roles that are not allowd access (if no allow roles). */
	protected String[] 				deny_roles;
	/** Sets if deny list has priority over allow list. */
	protected boolean 				deny_priority;
	/** The role hierarchy service */
	protected UamsRoleHierarchyService 	roleHierarchy;

	/* doc inherited from UamsAbstractModule.init() */
	public void init(final UamsModuleManagmentContext context, 
					 final UamsConfigProperties props) 
		throws UamsOperationException {
		
		// Base init runs first, so the delegate object manager is resolved before this module
		// reads its role settings. If it throws, none of these fields are set.
		super.init(context, props);
		
		// Either list may be absent. A null list and an empty array are treated the same way by
		// ifAllow and ifDeny.
		allow_roles 	= props.getStringArray(PN_ALLOW_ROLE_LIST, null);
		deny_roles 		= props.getStringArray(PN_DENY_ROLE_LIST, null);
		deny_priority 	= props.getBoolean(PN_DENY_PRIORITY, DEFAULT_DENY_PRIORITY);
		
		// The role hierarchy service is required even when both role lists are empty, so a bad
		// configuration fails here rather than on the first call.
		String roleHierarchyJNDI = 
			props.getString(PN_ROLE_HIERARCHY, null);
		if (roleHierarchyJNDI == null) {
			throw new UamsConfigurationException("Role Hieararchy service not configured.");
		}		
		roleHierarchy = (UamsRoleHierarchyService) context.lookup(roleHierarchyJNDI);
		if (roleHierarchy == null) {
			throw new UamsConfigurationException("Role Hieararchy service " + roleHierarchyJNDI + " not found.");
		}
	}

	/* doc inherited from UamsAbstractModule.terminate() */
	public void terminate() 
		throws UamsOperationException { 
		
		super.terminate();
		roleHierarchy = null;
	}

	/* doc inherited from DelegationObjectManagerModule.createService() */
	protected UamsService createService() {
		// This service is returned whatever the base tracing flag says, so this module never uses
		// the tracing variant.
		return new AuthZObjectManager();
	}
	
	/**
	 * Implements authorization check before delegation.
	 */
	protected class AuthZObjectManager
		extends DelegationObjectManagerModule.DelegationManagerService {
			
		protected AuthZObjectManager() {
			super();
		}

		/** check alow roles */
		protected boolean ifAllow(Object p_session) throws UamsException {
			UamsSession session;
			
			// With no allow roles every caller passes this check, and the session is not
			// inspected.
			if ((allow_roles == null) || (allow_roles.length == 0)) {
				return true;
			}
			
			// A null session is rejected only when there is a role list to check it against.
			if (p_session == null) {
				throw new UamsIllegalArgumentException("Session is null.");
			}
			
			// A session argument of any other type is reported as UamsIllegalArgumentException
			// carrying the ClassCastException message.
			try {
				session = (UamsSession) p_session;
			}
			catch (Exception p_e) {
				throw new UamsIllegalArgumentException(p_e.getMessage());
			}
			
			// Membership in any one allow role is enough, and the loop stops at the first match.
			for (int i = 0; i < allow_roles.length; i++) {
				if (roleHierarchy.isInRole(session, session, allow_roles[i])) {
					return true;
				}
			}
			return false;
		} 

		/** check deny roles */
		protected boolean ifDeny(Object p_session) throws UamsException {
			UamsSession session;
			
			// With no deny roles nobody is denied here, and the session is not inspected.
			if ((deny_roles == null) || (deny_roles.length == 0)) {
				return false;
			}
			
			if (p_session == null) {
				throw new UamsIllegalArgumentException("Session is null.");
			}
			
			try {
				session = (UamsSession) p_session;
			}
			catch (Exception p_e) {
				throw new UamsIllegalArgumentException(p_e.getMessage());
			}
			
			for (int i = 0; i < deny_roles.length; i++) {
				if (roleHierarchy.isInRole(session, session, deny_roles[i])) {
					return true;
				}
			}
			return false;
		} 

		/** Checks permission according to priority configuration */
		protected boolean checkPermission(Object p_session) throws UamsException {
			
			// Example: allow={admin}, deny={guest}, and the caller holds both roles. With deny
			// priority on, the caller is refused. With it off, the deny list is never consulted
			// and the caller is allowed.
			if (deny_priority) {
				if (ifDeny(p_session)) {
					return false;
				}
				
				return ifAllow(p_session);
			}

			if ((allow_roles == null) || (allow_roles.length == 0)) {
				return !ifDeny(p_session);
			}

			return ifAllow(p_session);
		} 

		public void addObject(Object p_session, UamsObject p_uobj) throws UamsException {

			// Every operation, reads included, runs this same check before reaching the delegate.
			// A refusal throws UamsSecurityException and the delegate is not called.
			if (!checkPermission(p_session)) {
				throw new UamsSecurityException("Unsufficient permissions to access method.");
			}
			
			super.addObject(p_session,p_uobj);
		}

		public void removeObject(Object p_session, String p_name) throws UamsException {
			
			if (!checkPermission(p_session)) {
				throw new UamsSecurityException("Unsufficient permissions to access method.");
			}
			
			super.removeObject(p_session,p_name);
		}

		public UamsObject getObject(Object p_session, String p_name) throws UamsException {
			
			if (!checkPermission(p_session)) {
				throw new UamsSecurityException("Unsufficient permissions to access method.");
			}
			
			return super.getObject(p_session,p_name);
		}

		public void setObject(Object p_session, UamsObject p_uobj) throws UamsException {
			
			if (!checkPermission(p_session)) {
				throw new UamsSecurityException("Unsufficient permissions to access method.");
			}
			
			super.setObject(p_session,p_uobj);
		}

		public UamsEnumeration getObjects(Object p_session, String p_filter, long p_maxRetNum) throws UamsException {

			if (!checkPermission(p_session)) {
				throw new UamsSecurityException("Unsufficient permissions to access method.");
			}
			
			return super.getObjects(p_session, p_filter, p_maxRetNum);
		}

		public UamsEnumeration getNames(Object p_session, String p_filter, long p_maxRetNum) throws UamsNotActiveException, UamsException {

			if (!checkPermission(p_session)) {
				throw new UamsSecurityException("Unsufficient permissions to access method.");
			}
			
			return super.getNames(p_session, p_filter, p_maxRetNum);
		}

	}
}
