package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionExpiredException;
import mellano.uamsimpl.shared.utils.Clock;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A session holding the user's name, properties and roles. Most mutators throw Error here;
 * ManageableSessionImpl enables them.
 */
public class DefUamsSessionImpl implements UamsSession {
	// ###################################################
	// ## Class Constants
	static final long serialVersionUID = 3721529014974120249L;
	public static final String SESSION_EXPIRATION_PN = "session.expiration";
	/**
	 * Seconds: 1800 is a 30-minute absolute lifetime.
	 */
	protected static int DEFAULT_SESSION_EXPIRATION = 1800;

	public static final int SESSION_EXPIRED = 1;
	public static final int SESSION_LOCKED = 2;
	// ###################################################
	// ## Static Members

	// session persistence period
	static {
		long now = Clock.getTimeMillis();
		// verify() compares this against millisecond differences, so it is used as milliseconds.
		idleExpiration = ConstantsAccessor.getIdleTimeOut();
		int expiration = UamsSystem.getPropertyInt(SESSION_EXPIRATION_PN, DEFAULT_SESSION_EXPIRATION);
		// Seconds to milliseconds: 1800 gives 1,800,000. The product is computed as int, so values
		// above 2147483 seconds overflow.
		expirationTimeout = 1000 * expiration;
	};

	// session's max idle time
	protected static long idleExpiration;

	protected static long expirationTimeout;
	// ###################################################
	// ## Instance Members

	protected long lastTouchTime = -1, creationTime = -1;;
	protected long expirationTime = -1;
	protected String userName = null;
	protected String sessionName = null;
	protected UamsProperties props = null;
	protected Vector roles = null;
	protected Object m_secret = null;

	// ###################################################
	// ## Constructors

	/**
	 * Construction
	 * 
	 * @param theName
	 *            session name
	 * @param theUser
	 *            user object
	 */
	public DefUamsSessionImpl(String theName, UamsUser theUser)
			throws UamsException {

		sessionName = theName;

		userName = theUser.getName();
		// theUser must not be null.
		UamsProperties tmpProps = theUser.getProperties();

		// Set user properties into session properties.
		props = (tmpProps != null ? (UamsProperties) tmpProps.clone()
				: new UamsProperties());

		// Set given user roles into session roles.
		roles = new Vector();
		// getRoles() must not return null. The roles are copied into the session's own Vector.
		Enumeration rolesEnum = theUser.getRoles();
		while (rolesEnum.hasMoreElements())
			roles.addElement(rolesEnum.nextElement());

		lastTouchTime = Clock.getTimeMillis();
		creationTime = lastTouchTime;

		// The absolute expiry is fixed at creation. For example, created at T, it expires at T +
		// 1,800,000 ms whatever later activity there is.
		expirationTime = lastTouchTime + expirationTimeout;
	}

	// ###################################################
	// ## Methods

	/**
	 * Returns the time in milliseconds since session inactivation
	 * 
	 * @return the time in milliseconds since session inactivation Session
	 *         idleTime
	 */
	public long getIdleTime() {
		return Clock.getTimeMillis() - lastTouchTime;
	}

	/**
	 * Returns the maximum time in milliseconds a session can be idle before
	 * expiring
	 * 
	 * @return the maximum time in milliseconds a session can be idle before
	 *         expiring Session idleTimeout
	 */
	public long getIdleTimeout() {
		return idleExpiration;
	}

	/**
	 * Reset session's idle time to avoid session expiration Should be called
	 * only if session's property are inspected
	 */
	public void resetIdleTime() {
		// Moves only the idle clock; the absolute expiration stays where the constructor put it.
		lastTouchTime = Clock.getTimeMillis();
	}

	/**
	 * Returns the time in milliseconds since 1970 (Java's convention) when the
	 * session has started
	 * 
	 * @return the time the session has started
	 */
	public long getStartTime() {
		return creationTime;
	}

	/**
	 * Returns the name of the user the session belongs to
	 * 
	 * @return user name Session userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Get session absolute expiration time (in msecs)
	 * 
	 * @return expiration time in milliseconds (since 1970-01-01)
	 */
	public long getExpiration() {
		return expirationTime;
	}

	/**
	 * Set session absolute expiration time; ignored by this implementation
	 */
	public void setExpiration(long expiration) {
		// ignore multiple expiration settings operations...
	}

	// Get and set session flags

	/**
	 * Set state flags in a session Flags are per session, normally should be
	 * assigned with [OR], then use getFlags()
	 * 
	 * @param flags
	 *            user flag bits to set
	 */
	public void setFlags(long flags) {
		throw new Error("Unsupported operation: Session.setFlags");

	}

	/**
	 * Remove state flags in a session Flags are per session, normally should be
	 * assigned with [AND NOT]
	 * 
	 * @param flags
	 *            user flag bits to clear
	 */
	public void clearFlags(long flags) {
		throw new Error("Unsupported operation: Session.clearFlags");

	}

	/**
	 * Test state flags in a session Flags are per session, normally should be
	 * tested with [AND], e.g.: if( ( session.getFlags( SESS_FLG_FIRST_CALL)
	 * 
	 * @param flags
	 *            a user flag bits to test
	 * @return true if at least one of the bits is set
	 */
	public boolean getFlags(long flags) {
		throw new Error("Unsupported operation: Session.getFlags");

	}

	/**
	 * Test state flags in a session for updates Flags are per session, normally
	 * should be tested with [AND], e.g.: if( ( session.getUpdatedFlags(
	 * SESS_FLG_FIRST_CALL)
	 * 
	 * @param flags
	 *            a user flag bits to test
	 * @return true if at least one of the bits is marked as updated
	 */
	public boolean getUpdatedFlags(long flags) {
		throw new Error("Unsupported operation: Session.getUpdatedFlags");

	}

	/**
	 * Return all flags as long
	 * 
	 * @return the flags bits
	 */
	public long flagsToLong() {
		throw new Error("Unsupported operation: Session.getFlags");

	}

	/**
	 * Get session properties (clone of properties object assigned with the
	 * session) Properties are per session
	 * 
	 * @return clone of properties object assigned with the session
	 */
	public UamsProperties getProperties() {
		// Callers get a clone, so changing it does not alter the session.
		return (UamsProperties) props.clone();
	}

	/**
	 * Set session properties
	 * 
	 * @param properties
	 *            new properties
	 */
	public void setProperties(UamsProperties properties) {
		throw new Error("Unsupported operation: Session.setProperties");

	}

	/**
	 * Get session property Properties are per session
	 * 
	 * @param name
	 *            property name
	 * @return value; null if not set
	 */
	 public Object getProperty(String name) {
		return (props != null ? props.get(name) : null);
	}

	/**
	 * Get session property Properties are per session
	 * 
	 * @param name
	 *            property name
	 * @param def
	 *            value to return if property not set
	 * @return property value, def if not set
	 */
	public Object getProperty(String name, Object def) {
		Object obj = getProperty(name);

		// A property stored with a null value also yields def.
		return (obj != null ? obj : def);
	}

	/**
	 * Set session property Properties are per session
	 * 
	 * @param name
	 *            property name
	 * @param value
	 *            propert value
	 * @return true if the property was set
	 */
	public boolean setProperty(String name, Object value) {
		throw new Error("Unsupported operation: Session.setProperty");

	}

	/**
	 * Remove session property Properties are per session
	 * 
	 * @param name
	 *            property name
	 * @return the property old value
	 */
	public Object removeProperty(String name) {
		throw new Error("Unsupported operation: Session.removeProperty");

	}

	/**
	 * Add (associate) a role (principal) to the session
	 * 
	 * @param role
	 *            principal to associate
	 * @return true if success / false if already exist
	 */
	public boolean addRole(Principal role) {
		throw new Error("Unsupported operation: Session.addRole");

	}

	/**
	 * Add (associate) a role (principal) to the session
	 * 
	 * @param role
	 *            principal to associate
	 * @return true if success / false if already exist
	 */
	public boolean addRole(String role) {
		throw new Error("Unsupported operation: Session.addRole");

	}

	/**
	 * Removes the role associated with the session
	 * 
	 * @param role
	 *            principal to remove
	 * @return true if exist
	 */
	public boolean removeRole(Principal role) {
		throw new Error("Unsupported operation: Session.removeRole");

	}

	/**
	 * Removes the role associated with the session
	 * 
	 * @param role
	 *            principal to remove
	 * @return true if exist
	 */
	public boolean removeRole(String role) {
		throw new Error("Unsupported operation: Session.removeRole");

	}

	/**
	 * Check if a principal is a member of the group
	 * 
	 * @param role
	 *            principal to test
	 * @return true - the object is member of the group
	 */
	public boolean isInRole(Principal role) {
		// A null role throws NullPointerException.
		return isInRole(role.getName());
	}

	/**
	 * Check if a role (by name) belongs to the group
	 * 
	 * @param roleName
	 *            authorization name to check
	 * @return true - the object is member of the authorization
	 */
	public boolean isInRole(String roleName) {
		// follow parent's roles (parent's session) to see if getName() is
		// member of roleName
		// e.x. session.isInRole("admins"); result = member

		if (roles == null)
			return false;

		int size;
		String roleNameDomainName = null;
		String roleNamePrincipalName = null;
		String userNameDomainName = null;
		String userNamePrincipalName = null;

		// Splits on the last slash: "east/sub/admins" gives domain "east/sub" and name "admins".
		int nInd = roleName.lastIndexOf('/');

		if (nInd != -1) {
			roleNameDomainName = roleName.substring(0, nInd);
			roleNamePrincipalName = roleName.substring(nInd + 1);

			nInd = userName.lastIndexOf('/');
			if (nInd != -1)
				userNameDomainName = userName.substring(0, nInd);
			else
				userNameDomainName = null;

		} else {
			roleNameDomainName = null;
		}

		// check same domain
		if (roleNameDomainName != null
				&& (userNameDomainName == null || (!roleNameDomainName
						.equals(userNameDomainName)))) {
			return false;
		}

		// compare role name to user session roles
		if (roles.contains(roleName)) {
			return true;
		}

		// get UamsManager high level service implementation
		UamsManager uamsManager = UamsSystem.getUamsManager();

		// Otherwise each session role is asked whether it contains roleName. Any exception,
		// including a missing role, gives false rather than an error.
		try {
			// create a session
			Object uamsSession = uamsManager.openUamsSession(null);
			try {
				size = roles.size();
				for (int i = 0; i < size; i++) {
					if (uamsManager.getRole(null, (String) roles.elementAt(i))
							.isInRole(roleName))
						return true;
				}
			} finally {
				// Closed even when a match returns early.
				uamsManager.closeUamsSession(uamsSession);
			}
		} catch (Exception exc) {
			return false;
		}
		return false;
	}

	/**
	 * List session roles i.e. roles the session belongs to
	 * 
	 * @return list of role names (String objects)
	 */
	public Enumeration getRoles() {
		// Enumerates the live Vector, not a copy.
		return (roles.elements());
	}

	/**
	 * Verify session
	 * 
	 * @throws UamsVerificationException
	 *             if session expired or idle for too long
	 */
	public void verify() throws UamsVerificationException {
		// Two independent limits apply: the absolute expiration and the idle timeout. Both use
		// strict "greater than", so a session exactly at a limit is still valid.
		long now = Clock.getTimeMillis();

		// Check if it's time to discard the session
		if ((now > expirationTime) || ((now - lastTouchTime) > idleExpiration))
			throw new UamsSessionExpiredException();
	}

	/**
	 * Returns a copy of the session (clone) Implementation dependable
	 * 
	 * @return a copy of the object
	 */
	public synchronized Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the copy shares props and the roles Vector. A role added to
		// one through the subclass shows in the other.
		DefUamsSessionImpl res = (DefUamsSessionImpl) super.clone();

		// Object no need for clone - this object properties are immutable
		res.userName = userName;
		res.sessionName = sessionName;

		return res;
	}

	/**
	 * Compares sessions by name
	 * 
	 * @return true if the given object is a session with the same name
	 */
	public boolean equals(Object obj) {
		// Equality uses the name only and accepts any UamsSession, consistent with hashCode. A
		// null sessionName throws here.
		if (!(obj instanceof UamsSession))
			return false;
		else {
			return sessionName.equals(((UamsSession) obj).getName());
		}
	}

	/**
	 * Get object name i.e. a unique name of the instance within an instances
	 * collection
	 * 
	 * @return name of the object
	 */
	public String getName() {
		return sessionName;
	}

	/**
	 * Returns a hashcode based on the session name
	 * 
	 * @return a hashcode of the instance
	 */
	public int hashCode() {
		return sessionName.hashCode();
	}

	/**
	 * Returns string representation of the object
	 * 
	 * @return string representing the object
	 */
	public String toString() {
		return sessionName + "/" + userName;
	}

	/**
	 * Set object name
	 * 
	 * @param name
	 *            name to assign
	 */
	public void setName(String name) {
		throw new Error("Unsupported operation: setName");

	}
}
