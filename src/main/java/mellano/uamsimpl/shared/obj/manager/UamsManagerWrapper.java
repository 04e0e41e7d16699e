/*
 * Exposes the UamsManager interface over a single UamsDataManager and tells users from roles by a
 * numeric type id passed with every call. openUamsSession looks the data manager up from
 * UamsSystem for the given principal and resolves both type ids, so it must run before any other
 * method; until then manager is null and both ids are -1. The manager and ids live in instance
 * fields, so each later openUamsSession replaces them for every caller of this instance. A context
 * is either an Object array, whose element 0 serves users and element 1 serves roles, or a single
 * object used for both.
 */
package mellano.uamsimpl.shared.obj.manager;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsDataManager;

import java.security.Principal;

public class UamsManagerWrapper implements UamsManager {

	protected final String DATA_MANAGER_SERVICE_NAME = "UamsDataManager";

	protected UamsDataManager manager = null;
	/**
	 * Placeholder until openUamsSession replaces both ids with those the data manager returns for
	 * the user and role class names.
	 */
	protected int userTypeId = -1;
	protected int roleTypeId = -1;

	public UamsManagerWrapper() {
	}

	public Object openUamsSession(Principal p) throws UamsException {
		// The service found for the principal is cast to UamsDataManager, and the principal is
		// then returned as the context.
		manager = (UamsDataManager) UamsSystem.getService(p,
				DATA_MANAGER_SERVICE_NAME);
		userTypeId = manager.getTypeId("mellano.uams.UamsUser");
		roleTypeId = manager.getTypeId("mellano.uams.UamsRole");
		return p;
	}

	/**
	 * Nothing is released; the data manager and type ids stay set after closing.
	 */
	public void closeUamsSession(Object session) throws UamsException {
	}

	public void addUser(Object session, UamsUser user)
			throws UamsDuplicationException, UamsVerificationException,
			UamsException {

		Object sessionObj = getSession(session, 0);
		manager.addObject(sessionObj, user, userTypeId);
	}

	public void removeUser(Object session, String username)
			throws UamsNotFoundException, UamsException {

		Object sessionObj = getSession(session, 0);
		manager.removeObject(sessionObj, username, userTypeId);
	}

	public void removeUser(Object session, Principal p)
			throws UamsNotFoundException, UamsException {
		// Principal overloads delegate by name, so a null principal throws NullPointerException
		// here.
		removeUser(session, p.getName());
	}

	public UamsUser getUser(Object session, String username)
			throws UamsNotFoundException, UamsException {
		Object sessionObj = getSession(session, 0);
		return (UamsUser) manager.getObject(sessionObj, username, userTypeId,
				null);
	}

	public UamsUser getUser(Object session, Principal p)
			throws UamsNotFoundException, UamsException {
		return getUser(session, p.getName());
	}

	public void setUser(Object session, UamsUser user)
			throws UamsNotFoundException, UamsVerificationException,
			UamsException {
		Object sessionObj = getSession(session, 0);
		manager.setObject(sessionObj, user, userTypeId);
	}

	public UamsEnumeration getUsers(Object session, String pattern, long limit)
			throws UamsException {
		Object sessionObj = getSession(session, 0);
		return manager
				.getObjects(sessionObj, pattern, limit, userTypeId, null);
	}

	public void addRole(Object session, UamsRole role)
			throws UamsDuplicationException, UamsVerificationException,
			UamsException {
		Object sessionObj = getSession(session, 1);
		manager.addObject(sessionObj, role, roleTypeId);
	}

	public void removeRole(Object session, Principal p)
			throws UamsNotFoundException, UamsException {
		removeRole(session, p.getName());
	}

	public void removeRole(Object session, String role_name)
			throws UamsNotFoundException, UamsException {
		Object sessionObj = getSession(session, 1);
		manager.removeObject(sessionObj, role_name, roleTypeId);
	}

	public UamsRole getRole(Object session, Principal p)
			throws UamsNotFoundException, UamsException {
		return getRole(session, p.getName());
	}

	public UamsRole getRole(Object session, String rolename)
			throws UamsNotFoundException, UamsException {
		Object sessionObj = getSession(session, 1);
		return (UamsRole) manager.getObject(sessionObj, rolename, roleTypeId,
				null);
	}

	public void setRole(Object session, UamsRole role)
			throws UamsNotFoundException, UamsException {
		Object sessionObj = getSession(session, 1);
		manager.setObject(sessionObj, role, roleTypeId);
	}

	public UamsEnumeration getRoles(Object session, String pattern, long limit)
			throws UamsException {
		Object sessionObj = getSession(session, 1);
		return manager
				.getObjects(sessionObj, pattern, limit, roleTypeId, null);
	}

	/**
	 * Returns null for a null context and the context itself when it is not an Object array;
	 * otherwise it returns the element at pos. An array without that position throws
	 * ArrayIndexOutOfBoundsException, so a one-element array serves users but not roles.
	 */
	private Object getSession(Object allSessions, int pos) {

		if (allSessions == null) {
			return null;
		}

		

		Object[] sessionArray;
		try {
			sessionArray = (Object[]) allSessions;
		} catch (Exception ex) {
			// only one session
			return allSessions;
		}
		return sessionArray[pos];
	}

}
