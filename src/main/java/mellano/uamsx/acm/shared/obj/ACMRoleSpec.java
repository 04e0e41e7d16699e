package mellano.uamsx.acm.shared.obj;

import mellano.uams.storage.UamsObjectSpec;

/**
 * The specification of a new ACM role: its type and its scope (application id).
 */
public interface ACMRoleSpec extends UamsObjectSpec {

	/** The scope (application id) of the role. */
	public String getScope();

	/** The type of the role. */
	public int getType();
}
