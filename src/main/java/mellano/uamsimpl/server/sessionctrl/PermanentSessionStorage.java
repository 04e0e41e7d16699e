package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.sessionctrl.UamsSession;

/**
 * Storage of sessions keyed by session name. Missing or duplicate sessions are reported as
 * UamsException, not as null or false, except when setSession with an owner finds the session
 * already locked, which returns false.
 */
public interface PermanentSessionStorage {

	/**
	 * Add a session to storage
	 * @param session session
	 * @throws UamsException an error has occured (e.g. such session already exist)
	 */
	public void addSession(UamsSession session) throws UamsException;
	/**
	 * Retrieve session
	 * @param name session name
	 * @return a session stored under given name
	 * @throws UamsException an error has occured (e.g. such session doesn't exist)
	 */
	public UamsSession getSession(String name) throws UamsException;
	/**
	 * Update assigned session
	 * @param ses session
	 * @throws UamsException an error has occured (e.g. such session doesn't exist)
	 */
	public void setSession(UamsSession ses) throws UamsException;
	/**
	 * Update session and make it locked by given owner
	 * @param ses session
	 * @param owner lock owner
	 * @return true if session has been successfully locked (exist, not locked) by given owner, false - session is
	 * already locked
 	 * @throws UamsException an error has occured (e.g. such session doesn't exist)
	 */
	public boolean setSession(UamsSession ses, String owner) throws UamsException;
	/**
	 * Remove a session from storage
	 * @param name session name
	 * @throws UamsException an error has occured (e.g. such session doesn't exist)
	 */
	public void removeSession(String name) throws UamsException;
	/**
	 * Remove a session from storage
	 * @param ses session
	 * @throws UamsException an error has occured (e.g. such session doesn't exist)
	 */
	public void removeSession(UamsSession ses) throws UamsException;
	/**
	 * Activate session, i.e. set session idle time to 0 (not idle)
	 * @param session session object
	 *  @throws UamsException an error has occured (e.g. such session doesn't exist)
	 */
	public void resetIdleTime(UamsSession session) throws UamsException;
	/**
	 * Reset sessions idle time
	 * @param name session name
 	 * @throws UamsException an error has occured (e.g. such session doesn't exist)
	 */
	public void resetIdleTime(String name) throws UamsException;
	/**
	 * Get an enumeration of a user's sessions
	 * @param uid principal name who owns the session
	 * @param max max sessions to get
	 * @return enumeration of sessions
 	 * @throws UamsException an error has occured
	 */
	public UamsEnumeration getSessions(String uid, int max) throws UamsException;
	/**
	 * Looks up sessions by owner like getSessions, but takes no maximum count.
	 */
	public UamsEnumeration getSessionByUID(String uid) throws UamsException;
	/**
	 * Close all sessions of a user
	 * @param uid principal name who owns the sessions
 	 * @throws UamsException an error has occured
	 */
	public void closeSessions(String uid) throws UamsException;
}
