package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;

import java.security.Principal;

/**
 * A session whose properties and roles can change after creation.
 */
public class ManageableSessionImpl extends DefUamsSessionImpl {

	// ###################################################
	// ## Class Constants
	static final long serialVersionUID = 3721529014974120250L;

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
	public ManageableSessionImpl(String theName, UamsUser theUser)
			throws UamsException {
		super(theName, theUser);

	}

	// ###################################################
	// ## Methods

	/**
	 * Set session properties
	 * 
	 * @param properties
	 *            new properties
	 */
	public void setProperties(UamsProperties properties) {
		// Stores a clone, so the caller's object stays separate. A null argument throws
		// NullPointerException.
		props = (UamsProperties) properties.clone();
	}

	/**
	 * Set session property Properties are per session
	 * 
	 * @param name
	 *            property name
	 * @param value
	 *            propert value
	 * @return true
	 */
	public boolean setProperty(String name, Object value) {
		// Always reports success, including when it replaces an existing value.
		props.put(name, value);
		return true;
	}

	/**
	 * Remove session property Properties are per session
	 * 
	 * @param name
	 *            property name
	 * @return the property old value
	 */
	public Object removeProperty(String name) {
		return props.remove(name);
	}

	/**
	 * Add (associate) a role (principal) to the session
	 * 
	 * @param role
	 *            principal to associate
	 * @return true if success / false if already exist
	 */
	public boolean addRole(Principal role) {
		return addRole(role.getName());
	}

	/**
	 * Add (associate) a role (principal) to the session
	 * 
	 * @param role
	 *            principal name to associate
	 * @return true if success / false if already exist
	 */
	public boolean addRole(String role) {

		// Ensure non existence in the roles
		if (roles.contains(role)) {
			return false;
		}

		// Add role
		roles.addElement(role);

		return true;
	}

	/**
	 * Removes the role associated with the session
	 * 
	 * @param role
	 *            principal to remove
	 * @return true if exist (removed)
	 */
	public boolean removeRole(Principal role) {
		return removeRole(role.getName());
	}

	/**
	 * Removes the role associated with the session
	 * 
	 * @param role
	 *            principal to remove
	 * @return true if exist (removed)
	 */
	public boolean removeRole(String role) {
		// Null is rejected here. addRole has no such check and would store a null.
		if (role == null)
			return false;

		// Remove role from the list
		return roles.removeElement(role);
	}
}
