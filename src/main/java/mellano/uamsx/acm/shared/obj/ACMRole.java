package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsRole;

/**
 * An ACM role, an object type of the ACM extension that the objects importer orders by name.
 * A role has a scope (an application id) and a type: 0 a base role, 1 a public and 2 a private
 * application role.
 */
public interface ACMRole extends UamsRole {

	/** A user-servicable name of the role. */
	public String getDisplayableName();

	/** The scope of the role. */
	public String getScope();

	/** Set the scope of the role. */
	public String setScope(String scope);

	/** The type of the role. */
	public int getType();

	/** Set the type of the role. */
	public int setType(int type);
}
