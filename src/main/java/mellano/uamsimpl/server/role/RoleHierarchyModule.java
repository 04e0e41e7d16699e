/*
 * Answers role-membership questions by walking a containment hierarchy of roles loaded by name
 * through a configured object manager. init resolves the role manager and a session-control
 * service from the module context and reads a depth limit; createService then returns either the
 * plain service or a subclass that adds debug logging. Ticket-based calls turn a ticket into a
 * role player through the session-control service and pass it to the player-based calls. Those
 * calls check input lengths and then recurse through role objects, each of which is itself a role
 * player. The role manager, session service and depth limit are set by init and read by every
 * service instance the module creates.
 */
package mellano.uamsimpl.server.role;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.FieldLengthValidator;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoleHierarchyModule extends UamsAbstractModule {

	/**
	 * module initialization property
	 */
	public static final String PN_ROLE_MANAGER = "role.manager";

	/**
	 * Config key for the recursion limit; it is read with getInt and falls back to
	 * DEFAULT_SEARCH_DEPTH when absent.
	 */
	public static final String PN_SEARCH_DEPTH = "search.depth";
	
	/**
	 * Config key naming the session-control service in the module context; init fails without it.
	 */
	public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

	/**
	 * Used when search.depth is absent, so up to 256 levels of contained roles below a player are
	 * examined.
	 */
	public static final int DEFAULT_SEARCH_DEPTH = 256;

	/**
	 * Source of role objects by name. Every method here treats a UamsNotFoundException from
	 * getObject as "no such role" and skips that name rather than propagating the exception.
	 */
	protected UamsObjectManager role_manager;

	/**
	 * Resolves a ticket to its role player for the ticket-based isInRole and getRoles.
	 */
	protected UamsSessionCtrlService sessCtrService = null;
	
	/**
	 * Recursion bound shared by isInRole and listRoles: a level at depth d descends into its roles
	 * only while d is below this value.
	 */
	protected int searchDepth;


	/**
	 * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext,
	 *      mellano.uams.module.UamsConfigProperties)
	 */
	@Override
	public void init(UamsModuleManagmentContext context,
			UamsConfigProperties config) throws UamsOperationException {
		// Base init runs first so the inherited module state is set before the lookups below.
		super.init(context, config);
		
		// The property holds a lookup name, not the manager itself. A missing property and a name
		// that resolves to null both abort init.
		String manager = config.getString(PN_ROLE_MANAGER, null);
		if (manager == null) {
			throw new UamsConfigurationException("Role manager not configured.");
		}
		role_manager = (UamsObjectManager) context.lookup(manager);

		if (role_manager == null) {
			throw new UamsConfigurationException("Role manager " + manager
					+ " was not found.");
		}
		
		// The same local is reused for the session-control service name; a missing name throws
		// UamsConfigurationException, while a failed lookup throws UamsOperationException.
		manager = config.getString(PN_SESSCTRL_SERVICE, null);
		if (manager == null) {
			throw new UamsConfigurationException("not configured: " +
				PN_SESSCTRL_SERVICE);
		}
		sessCtrService = (UamsSessionCtrlService) context.lookup(manager);
		if (sessCtrService == null) {
			throw new UamsOperationException("session_ctrl service not found: " +
				manager);
		}

		searchDepth = config.getInt(PN_SEARCH_DEPTH, DEFAULT_SEARCH_DEPTH);
	}

	/**
	 * @see mellano.uams.module.UamsAbstractModule#terminate()
	 */
	@Override
	public void terminate() throws UamsOperationException {
		super.terminate();
		role_manager = null;
	}

	/**
	 * @see mellano.uams.module.UamsAbstractModule#createService()
	 */
	@Override
	protected UamsService createService() throws UamsOperationException {
		// toTrace, inherited from the base module, selects the subclass that logs entry and exit
		// of each overridden method.
		if (toTrace) {
			return new TraceRoleHierarchyService();
		}
		return new RoleHierarchyService();
	}

	/**
	 * Keeps no state of its own beyond the module's fields: each call builds its own visited map
	 * or set, so concurrent calls share no search state.
	 */
	protected class RoleHierarchyService implements UamsRoleHierarchyService {

		/**
		 * Check if role player posses the given role.
		 * 
		 * @param session
		 *            UAMS session object.
		 * @param player
		 *            role player to check.
		 * @param role
		 *            role requested.
		 * @return <code>true</code> mean role player has requested role.
		 *         <code>false</code> otherwise.
		 */
		public boolean isInRole(Object session, UamsRolePlayer player, String role)
				throws UamsException {

			// checkStrMaxLen returns true when the string is over the limit, so each guard rejects
			// oversized input before any lookup; the session is length-checked only when it is a
			// String.
			if (FieldLengthValidator.checkStrMaxLen(role)) {
				throw new UamsVerificationException("Role string is too long.");
			}
			
			if (session instanceof String &&
				FieldLengthValidator.checkStrMaxLen((String)session)) { 
				throw new UamsVerificationException("Session string is too long.");
			}

			// Existence is checked once up front, so a role the manager cannot find yields false
			// even if the player lists that name directly.
			if (!doesExist(session, role)) {
				// if role does not exist, nobody is in it.
				return false;
			}

			// Starts the recursive walk at depth 0 with an empty visited map owned by this call.
			return isInRole(session, player, role, 0, new HashMap());
		}

		/**
		 * Returns true when the role manager returns the role; only UamsNotFoundException maps to
		 * false, and any other UamsException propagates.
		 */
		protected boolean doesExist(Object session, String role) throws UamsException {
			try {
				role_manager.getObject(session, role);
			} catch (UamsNotFoundException e) {
				return false;
			}
			return true;
		}

		/**
		 * Get roles for particular session
		 * 
		 * @param session
		 *            UAMS session object.
		 * @param ticket
		 *            session ticket.
		 * @return Enumeration of role names.
		 */
		public UamsEnumeration getRoles(Object session, String ticket)
				throws UamsException {
			UamsRolePlayer sessObj = null;

			if (FieldLengthValidator.checkStrMaxLen(ticket)) {
				throw new UamsVerificationException("Ticket string is too long.");
			}
			
			if (session instanceof String &&
				FieldLengthValidator.checkStrMaxLen((String)session)) { 
				throw new UamsVerificationException("Session string is too long.");
			}

			// The ticket is resolved with a null session argument, regardless of the caller's
			// session; the resulting player then goes through the player-based getRoles.
			sessObj = sessCtrService.getSession(null, ticket);
			return getRoles(session, sessObj);
		}


		/**
		 * Check if the session of the given ticket posses the given role.
		 * 
		 * @param session
		 *            UAMS session object.
		 * @param ticket
		 *            session ticket.
		 * @param role
		 *            role requested.
		 * @return <code>true</code> mean role player has requested role.
		 *         <code>false</code> otherwise.
		 */
		public boolean isInRole(Object session, String ticket, String role) 
			throws UamsException 
		{
			UamsRolePlayer sessObj = null;

			if (FieldLengthValidator.checkStrMaxLen(role)) {
				throw new UamsVerificationException("Role string is too long.");
			}

			if (FieldLengthValidator.checkStrMaxLen(ticket)) {
				throw new UamsVerificationException("Ticket string is too long.");
			}
			
			if (session instanceof String &&
				FieldLengthValidator.checkStrMaxLen((String)session)) { 
				throw new UamsVerificationException("Session string is too long.");
			}

			// Delegates to the public player-based overload, so the role's existence is checked
			// there and the role and session lengths are validated a second time.
			sessObj = sessCtrService.getSession(null, ticket);
			return isInRole(session, sessObj, role);
		}

		/**
		 * Get all roles which player posseses.
		 * 
		 * @param session
		 *            UAMS session object.
		 * @param player
		 *            role player to check.
		 * @return enumeration of role names, without duplicates.
		 */
		public UamsEnumeration getRoles(Object session, UamsRolePlayer player)
				throws UamsException {
			// Keeps first-seen order, and copyList ensures no name appears twice.
			List result = new ArrayList();
			UamsRole role;

			if (session instanceof String &&
				FieldLengthValidator.checkStrMaxLen((String)session)) { 
				throw new UamsVerificationException("Session string is too long.");
			}
			
			Enumeration roles = player.getRoles();
			// One visited set spans every direct role, so a role reached under one direct role is
			// not walked again under another.
			Set enteredRoles = new HashSet();
			while (roles.hasMoreElements()) {
				String roleName = (String) roles.nextElement();
				try {
					// A direct role name the manager cannot find is neither listed nor walked; a
					// found one is marked visited before its subtree is listed.
					role = (UamsRole) role_manager.getObject(session, roleName);
					enteredRoles.add(roleName);
				} catch (UamsNotFoundException e) {
					continue;
				}
				// Example: the player holds A, A contains B, and B contains C; listRoles(A)
				// returns [C, B, A], which is appended to result.
				copyList(result, listRoles(session, role, 0, enteredRoles));
			}
			return new UamsArrayEnumeration(result.toArray());
		}

		/**
		 * Do actual role checking.
		 * 
		 * @param session
		 *            UAMS session object.
		 * @param player
		 *            role player to check.
		 * @param role
		 *            role requested.
		 * @param depth
		 *            current search depth.
		 * @param enteredRoles
		 *            names of the roles walked in this check, each with the least depth it was
		 *            walked at.
		 * @return <code>true</code> mean role player has requested role.
		 *         <code>false</code> otherwise.
		 */
		protected boolean isInRole(Object session, UamsRolePlayer player,
				String role, int depth, Map enteredRoles) throws UamsException {

			// Each level checks direct roles before loading any role object.
			if (isInImmediateRole(player, role)) {
				return true;
			}
			// recursively check containment hierarchy, limited by searchDepth.
			Enumeration roles = player.getRoles();
			String roleName;
			UamsRole roleObj;
			// The depth test runs before each name is taken, so at depth == searchDepth the
			// player's direct roles are still matched by name but none are loaded. With
			// search.depth 1, the player's roles are loaded at depth 1 and only their direct role
			// names are matched.
			while (roles.hasMoreElements() && depth < searchDepth) {
				roleName = (String) roles.nextElement();
				// A role already walked at this depth or nearer finds nothing more; this is what
				// ends containment cycles.
				Integer entered = (Integer) enteredRoles.get(roleName);
				// Example: the player holds A and B, and both contain C. A is walked at depth 1
				// and C is recorded as 2; when B at depth 1 reaches C, 2 <= 2, so C is skipped. If
				// C had been recorded as 3 through a longer path, a later path reaching it at 2
				// walks it again, because it then has one more level of depth budget.
				if (entered != null && entered.intValue() <= depth + 1) {
					continue;
				}
				try {
					// Unknown role names are skipped here, as in getRoles.
					roleObj = (UamsRole) role_manager.getObject(session, roleName);
				} catch (UamsNotFoundException e) {
					continue;
				}
				// Recorded before recursing so deeper levels see this role as entered; a cycle
				// leading back to it from depth d+1 compares d+1 against d+2 and stops.
				enteredRoles.put(roleName, Integer.valueOf(depth + 1));
				if (isInRole(session, roleObj, role, depth + 1, enteredRoles)) {
					return true;
				}
			}
			// Reached when no direct or contained role matched, when the depth limit cut the walk,
			// or when every remaining name was unknown or already entered.
			return false;
		}

		/**
		 * Plain name comparison over the player's own roles, with no lookup; because role is the
		 * receiver of equals, a null role throws NullPointerException here.
		 */
		protected boolean isInImmediateRole(UamsRolePlayer player, String role) {
			Enumeration roles = player.getRoles();
			String roleName;
			while (roles.hasMoreElements()) {
				roleName = (String) roles.nextElement();
				if (role.equals(roleName)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Post-order: contained roles are appended before this role's own name, so deeper roles
		 * come before the roles that contain them. Unlike isInRole, visited names are kept in a
		 * plain set, so each role is walked at most once per getRoles call, whatever depth it is
		 * first met at. At depth >= searchDepth only the role's own name is returned.
		 */
		protected List listRoles(Object session, UamsRole role, int depth,
				Set enteredRoles) throws UamsException {
			String roleName;
			ArrayList res;
			String name = role.getName();
			UamsRole roleObj;
			res = new ArrayList();
			Enumeration roles = role.getRoles();
			while (roles.hasMoreElements() && depth < searchDepth) {
				roleName = (String) roles.nextElement();
				if (enteredRoles.contains(roleName)) {
					continue;
				}
				try {
					roleObj = (UamsRole) role_manager.getObject(session, roleName);
					// A name is marked only after a successful load, so an unknown name is looked
					// up again each time it appears under another role.
					enteredRoles.add(roleName);
				} catch (UamsNotFoundException e) {
					continue;
				}
				copyList(res, listRoles(session, roleObj, depth + 1, enteredRoles));
			}
			res.add(name);
			return res;
		}

		/**
		 * Appends each element of roleList that res does not already hold, keeping the order of
		 * res; contains scans res for every element.
		 */
		protected void copyList(List res, List roleList) {
			for (Iterator i = roleList.iterator(); i.hasNext();) {
				Object obj = i.next();
				if (!res.contains(obj)) {
					res.add(obj);
				}
			}
		}

	}

	/**
	 * Wraps each service method in entry and exit debug records when DebugLog allows the debug
	 * level for the authorization facility. The base class calls its own protected methods through
	 * virtual dispatch, so recursive isInRole and listRoles calls and copyList are logged at every
	 * level.
	 */
	protected class TraceRoleHierarchyService extends RoleHierarchyService {

		public boolean isInRole(Object session, String ticket, String role) 
			throws UamsException
		{
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				// Hashtable rejects null values, so nulls are logged as the string "null".
				info.put("session", session == null ? "null" : session);
				info.put("ticket", ticket == null ? "null" : ticket);
				info.put("role", role == null ? "null" : role);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			// The super call reaches this class's player-based isInRole, so one request produces
			// nested entry records.
			boolean res = super.isInRole(session, ticket, role);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("returnObject", new Boolean(res));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
			return res;
		}

		/**
		 * @see mellano.uamsimpl.server.role.RoleHierarchyModule.RoleHierarchyService#isInRole(java.lang.Object, 
		 * mellano.uams.UamsRolePlayer, java.lang.String, int, java.util.Map)
		 */
		protected boolean isInRole(Object session, UamsRolePlayer player,
				String role, int depth, Map enteredRoles) throws UamsException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("session", session == null ? "null" : session);
				info.put("owner", player == null ? "null" : player);
				info.put("role", role == null ? "null" : role);
				// Depth is logged so the nesting of recursive calls can be read from the log.
				info.put("depth", new Integer(depth));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			boolean res = super.isInRole(session, player, role, depth, enteredRoles);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("returnObject", new Boolean(res));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
			return res;
		}

		public boolean isInRole(Object session, UamsRolePlayer player, String role)
				throws UamsException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("session", session == null ? "null" : session);
				info.put("owner", player == null ? "null" : player);
				info.put("role", role == null ? "null" : role);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			boolean res = super.isInRole(session, player, role);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("returnObject", new Boolean(res));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
			return res;
		}

		protected boolean doesExist(Object session, String role) throws UamsException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("session", session == null ? "null" : session);
				info.put("role", role == null ? "null" : role);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			boolean res = super.doesExist(session, role);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("returnObject", new Boolean(res));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
			return res;
		}

		public UamsEnumeration getRoles(Object session, UamsRolePlayer player)
				throws UamsException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("session", session == null ? "null" : session);
				info.put("owner", player == null ? "null" : player);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			UamsEnumeration res = super.getRoles(session, player);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info
						.put("returnObject", res == null ? "null"
								: (Object) res);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
			return res;
		}

		public UamsEnumeration getRoles(Object session, String ticket)
				throws UamsException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("session", session == null ? "null" : session);
				info.put("ticket", ticket == null ? "null" : ticket);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			UamsEnumeration res = super.getRoles(session, ticket);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info
						.put("returnObject", res == null ? "null"
								: (Object) res);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
			return res;
		}

		protected boolean isInImmediateRole(UamsRolePlayer player, String role) {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("rolePlayer", player == null ? "null" : player);
				info.put("role", role == null ? "null" : role);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			boolean res = super.isInImmediateRole(player, role);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("returnObject", new Boolean(res));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
			return res;
		}

		protected List listRoles(Object session, UamsRole role, int depth,
				Set enteredRoles) throws UamsException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("session", session == null ? "null" : session);
				info.put("role", role == null ? "null" : role);
				info.put("depth", new Integer(depth));
				info.put("enteredRoles", enteredRoles == null ? "null"
						: (Object) enteredRoles);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			List res = super.listRoles(session, role, depth, enteredRoles);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("returnObject", res == null ? "null" : (Object) res);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
			return res;
		}

		protected void copyList(List res, List roleList) {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("res", res == null ? "null" : (Object) res);
				info.put("roleList", roleList == null ? "null"
						: (Object) roleList);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			super.copyList(res, roleList);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				// copyList returns nothing, so its exit record carries an empty table.
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
		}

	}
}
