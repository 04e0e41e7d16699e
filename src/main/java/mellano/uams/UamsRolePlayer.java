package mellano.uams;

import java.security.Principal;
import java.util.Enumeration;

/**
 * An object that may be a member of roles.
 */
public interface UamsRolePlayer {

	public boolean addRole(String roleName);

	public boolean addRole(Principal role);

	public boolean removeRole(String roleName);

	public boolean removeRole(Principal role);

	public boolean isInRole(String roleName);

	public boolean isInRole(Principal role);

	/** @return the names of the roles */
	public Enumeration getRoles();
}
