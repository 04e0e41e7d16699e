/*
 * Adds a reverse index to the cached role-hierarchy service so that invalidating a role also
 * clears every cached entry whose role list contains that role. put records, for each role name in
 * a cached list, the name of the entry that stored the list. invalidate clears the named entry,
 * then each recorded dependent, then drops that role's index. Both run while holding the service
 * object's monitor, so index updates and the inherited cache calls they wrap do not interleave
 * between threads. createService picks the logging variant when toTrace is set.
 */
package mellano.uamsimpl.server.role;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uamsimpl.shared.utils.collection.StringOrderedEntry;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncCacheRoleHierarchyModule extends CacheRoleHierarchyModule {

	/**
	 * Overrides the parent module's factory so this module returns the dependency-tracking service
	 * or its logging subclass.
	 */
	protected UamsService createService() throws UamsOperationException {
		if (toTrace) {
			return new TraceSyncCacheRoleHierarchy();
		}
		return new SyncCacheRoleHierarchy();
	}

	/**
	 * Extends the inherited cache service and changes only put and invalidate; every lookup method
	 * is inherited unchanged.
	 */
	protected class SyncCacheRoleHierarchy extends CacheRoleHierarchy {
		// role name -> names of cached entries whose role lists contain it
		private HashMap depend = new HashMap();

		/**
		 * Example: after put of entry "e1" with [A, B], depend maps both A and B to {e1};
		 * invalidate(A) clears A, then e1, and removes A's key, while B still maps to {e1}.
		 */
		public void invalidate(Object session, String name) throws UamsException {
			// depend is a plain HashMap used only in this method and in put, both under this same
			// lock.
			synchronized (this) {
				super.invalidate(session, name);
				Set items = (Set) depend.get(name);
				// A name never seen in a cached list has no dependents, so only its own entry is
				// invalidated.
				if (items == null) {
					return;
				}
				for (Iterator iter = items.iterator(); iter.hasNext();) {
					String role = (String) iter.next();
					// Dependents are cleared through super.invalidate, not through this method, so
					// depend is not followed onward from them and their own keys stay in place.
					super.invalidate(session, role);
				}
				// Dropped once every dependent is invalidated; a later put of a list containing
				// this name rebuilds the set.
				depend.remove(name);
			}
		}

		/**
		 * Stores the list in the cache first, then indexes each role name in it under the entry's
		 * name. A repeated put of the same entry adds to the existing sets, and HashSet ignores
		 * the duplicate.
		 */
		protected void put(StringOrderedEntry entry, List list) {
			synchronized (this) {
				super.put(entry, list);
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					// Each element is cast to String, so the list must hold only role names or the
					// cast throws ClassCastException.
					String role = (String) iter.next();
					Set items = (Set) depend.get(role);
					// Sets are created on demand, one for each role name seen in any cached list.
					if (items == null) {
						items = new HashSet();
						depend.put(role, items);
					}
					items.add(entry.getName());
				}
			}
		}

	}

	/**
	 * Logs entry and exit around put, invalidate and each inherited service method when DebugLog
	 * allows the debug level for the authorization facility; nulls are logged as the string "null"
	 * because Hashtable rejects null values.
	 */
	protected class TraceSyncCacheRoleHierarchy extends SyncCacheRoleHierarchy {
		protected void put(StringOrderedEntry entry, List list) {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("entry", entry == null ? "null" : entry);
				info.put("res", list == null ? "null" : (Object) list);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			// Logging happens before and after super.put, so it runs outside the lock that put
			// takes.
			super.put(entry, list);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
		}

		public void invalidate(Object session, String name) throws UamsException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("session", session == null ? "null" : session);
				info.put("name", name == null ? "null" : name);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			// Dependents are invalidated inside super through the parent's invalidate rather than
			// this override, so they get no entry or exit records of their own.
			super.invalidate(session, name);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
		}

		public boolean isInRole(Object session, String ticket, String role)
				throws UamsException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("session", session == null ? "null" : session);
				info.put("ticket", ticket == null ? "null" : ticket);
				info.put("role", role == null ? "null" : role);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", info);
			}
			// Calls made inside super, including the nested player-based isInRole, dispatch back
			// to the overrides below and are logged at each level.
			boolean res = super.isInRole(session, ticket, role);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("returnObject", new Boolean(res));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
			return res;
		}

	 	protected boolean isInRole(Object session, UamsRolePlayer player,
				String role, int depth, Map enteredRoles) throws UamsException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				info.put("session", session == null ? "null" : session);
				info.put("owner", player == null ? "null" : player);
				info.put("role", role == null ? "null" : role);
				// The boxed depth shows the recursion level of each entry record.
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
			// copyList returns nothing, so its exit record carries an empty table.
			super.copyList(res, roleList);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable info = new Hashtable();
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", info);
			}
		}
	}
}
