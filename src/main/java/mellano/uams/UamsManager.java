/*
 * User and role storage calls, each taken inside a session object. openUamsSession returns that
 * session for a principal, and closeUamsSession ends it. A caller therefore opens a session first,
 * passes it to every add, remove, get, set and listing call, and then closes it. Users and roles
 * can each be reached either by name or by Principal. The two listings return a UamsEnumeration
 * narrowed by a name pattern, with maxSize as their size limit.
 */
package mellano.uams;

import java.security.Principal;

/**
 * User and role management interface.
 */
public interface UamsManager {

	public Object openUamsSession(Principal principal) throws UamsException;

	public void closeUamsSession(Object session) throws UamsException;

	public void addUser(Object session, UamsUser user) throws UamsException;

	public void removeUser(Object session, String name) throws UamsException;

	public void removeUser(Object session, Principal principal) throws UamsException;

	public UamsUser getUser(Object session, String name) throws UamsException;

	public UamsUser getUser(Object session, Principal principal) throws UamsException;

	public void setUser(Object session, UamsUser user) throws UamsException;

	public UamsEnumeration getUsers(Object session, String pattern, long maxSize) throws UamsException;

	public void addRole(Object session, UamsRole role) throws UamsException;

	public void removeRole(Object session, String name) throws UamsException;

	public void removeRole(Object session, Principal principal) throws UamsException;

	public UamsRole getRole(Object session, Principal principal) throws UamsException;

	public UamsRole getRole(Object session, String name) throws UamsException;

	public void setRole(Object session, UamsRole role) throws UamsException;

	public UamsEnumeration getRoles(Object session, String pattern, long maxSize) throws UamsException;
}
