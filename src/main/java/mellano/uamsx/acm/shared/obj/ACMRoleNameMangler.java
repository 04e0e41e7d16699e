package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsService;

/**
 * Makes and reads ACM role names: a base role keeps its name, a public application role is named
 * "PB:scope:name" and a private one "PR:scope:name".
 */
public interface ACMRoleNameMangler extends UamsService {

	/** The name of a role of the given base name, type and scope. */
	public String createName(String roleName, int type, String scope);

	/** The type of the named role. */
	public int getType(String roleName);

	/** The scope of the named role, or null for a base role. */
	public String getScope(String roleName);

	/** The base name of the named role. */
	public String getBaseName(String roleName);
}
