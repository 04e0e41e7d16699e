package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ACMUamsRole.
 *
 */
public class ACMUamsRoleImpl extends UamsPrincipalImpl implements ACMRole {

	static final long serialVersionUID = 5406534349093973986L;

	protected Vector m_roles = null;
	protected UamsProperties m_properties = null;
	protected String scope = null;
	protected int roleType = -1;

	/**
	 * Creates a new ACMUamsRoleImpl with the given name, type and scope
	 */
	public ACMUamsRoleImpl(String name, int type, String scope) {
		super(name);
		// setDomainName is rerun whenever the name is set, both here and in setName. Keep the two
		// in step if another path assigns m_name.
		setDomainName();
		// A null scope becomes an empty string, and surrounding whitespace is removed. setScope
		// does neither.
		this.scope = scope != null ? scope.trim(): "";
		this.roleType = type;
	}

	/**
	 * Set role's  name
	 * @param name New principal name.
	 */
	public void setName(String name) {
		this.m_name = name;
		setDomainName();
	}

	/**
	 * Verify that the data is valid.
	 *
	 * @exception  UamsVerificationException  Thrown If an invalid data has been found.
	 */
	public void verify() throws UamsVerificationException {
		// check the name
		if ((m_name == null) || (m_name.equals(""))) {
			throw new UamsVerificationException("Illegal role name");
		}
		// only type 0 roles may have no scope
		if (((scope==null) || (scope.equals("")))&&(roleType != 0)) {
			throw new UamsVerificationException("Illegal scope name");
		}
		// Only types 0, 1 and 2 are accepted. The scope check runs first, so a type 5 role with no
		// scope reports an illegal scope.
		if ((roleType != 0) && (roleType != 2) && (roleType != 1)) {
			throw new UamsVerificationException("Illegal role type");
		}
		if (m_properties != null)
			m_properties.verify();
	}

	/**
	 * Adds another role to the current one.
	 *
	 * @param  role  The role to add.
	 */
	public boolean addRole(Principal role) {
		// A null Principal throws NullPointerException before the list is touched.
		return addRole(role.getName());
	}

	/**
	 * Adds another role to the current one.
	 *
	 * @param  role  The role to add.
	 */
	public boolean addRole(String role) {
		// The list is created on first use. A role already present is refused with false, so the
		// list holds no duplicates.
		if (m_roles == null) {
			m_roles = new Vector(1, 1);
		}
		else {
			if(m_roles.contains(role))
				return false;
		}
		m_roles.addElement(role);
		return true;
	}

	/**
	 * removes another role from the current one.
	 *
	 * @param  role  The role to remove.
	 */
	public boolean removeRole(Principal role) {
		 return removeRole(role.getName());
	}

	/**
	 * removes another role from the current one.
	 *
	 * @param  role  The role to remove.
	 */
	public boolean removeRole(String role) {
		boolean removed = false;
		if (role != null && m_roles != null) {
			removed = m_roles.removeElement(role);
			// An emptied list goes back to null, the same state as never having roles. Readers
			// test for null.
			if (m_roles.isEmpty()) {
			   m_roles = null;
			}
		}
		return removed;
	}

	/**
	 * Checks if the given principal belongs to this role.
	 *
	 * @param  role  The role to check.
	 * @return  <code>true</code> if  given principal is in this role, <code>false</code> otherwise.
	 */
	public boolean isInRole(Principal role) {
		return isInRole(role.getName());
	}

	/**
	 * Checks if the given principal belongs to this role.
	 *
	 * @param  role  The role to check.
	 * @return  <code>true</code> if  given principal is in this role, <code>false</code> otherwise.
	 */
	public boolean isInRole(String role) {
		if (m_roles == null)
			return false;
		if (m_roles.contains(role))
			return  true;
		return false;
	}

	/**
	 * Get roles enumeration.
	 */
	public Enumeration getRoles() {
		// getRoles allocates an empty list so that callers always receive an enumeration, never
		// null.
		if (m_roles == null)
			m_roles = new Vector(1, 1);
		return m_roles.elements();
	}

	/**
	 * clones.
	 */
	public synchronized Object clone() throws CloneNotSupportedException {
		// The role list is copied, so a clone can add or remove roles independently. m_properties
		// is not copied here.
		ACMUamsRoleImpl ret = (ACMUamsRoleImpl)super.clone();
		if (m_roles != null)
			ret.m_roles = (Vector)m_roles.clone();
		return ret;
	}

	/**
	 * toString.
	 */
	public String toString() {
		return super.toString() +
				"scope = " + scope + "\n" +
				"type = " + roleType + "\n" +
				"roles = " + (m_roles != null ? m_roles.toString() : "null") + "\n" +
				"properties = " + (m_properties != null ? m_properties.toString() : "null") + "\n";
	}

	/**
	 * Get the properties of this role element.
	 *
	 * @return  The properties of role element.
	 */
	public UamsProperties getProperties() {
		return m_properties;
	}

	/**
	 * Set the properties of this role element.
	 *
	 * @param  props  The properties.
	 */
	public void setProperties(UamsProperties props) {
		m_properties = props;
	}

	/**
	 * Get the value of the property.
	 *
	 * @param  key  The name of the property.
	 * @return  The value of the property.
	 */
	public Object getProperty(String key) {
		return m_properties != null ? m_properties.get(key) : null;
	}

	/**
	 * Return the value of the property. If the property is not set, return the
	 * given default.
	 *
	 * @param  key  The name of the property.
	 * @param  dflt  The default value for the property.
	 */
	public Object getProperty(String key, Object dflt) {
		Object value = getProperty(key);
		return (value != null) ? value : dflt;
	}

	/**
	 * Sets the value of <code>key</code> property to <code>value</code>.
	 *
	 * @param  key  The name of the property.
	 * @param value The value of the property.
	 */
	public boolean setProperty(String key, Object value) {
		// Properties are created on first write. This method always returns true.
		if (m_properties == null)
			m_properties = new UamsProperties();
		m_properties.put(key, value);
		return true;
	}

	/**
	 * Removes a property.
	 *
	 * @param  key  The name of the property to remove.
	 */
	public Object removeProperty(String key) {
		return m_properties == null ? null : m_properties.remove(key);
	}

	/**
	 * Get user-servicable name for this element.
	 * @return A user-servicable name.
	 */
	public String getDisplayableName() {
		return getName();
	}

	/**
	 * Get role's  scope
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * Sets the element's scope.
	 * @param scope New scope
	 * @return Always <code>null</code>.
	 */
	public String setScope(String scope) {
		// Stored as given, without the null-to-empty conversion and trimming that the constructor
		// applies.
		this.scope = scope;
		return null;
	}

	/**
	 * Gets the role's type.
	 *
	 * @return Type of the element.
	 */
	public int getType() {
		return roleType;
	}

	/**
	 * Sets role's  type.
	 *
	 * @param newType int new elem type.
	 *
	 * @return Always -1.
	 */
	public int setType(int newType) {
		roleType = newType;
		return -1;
	}



}
