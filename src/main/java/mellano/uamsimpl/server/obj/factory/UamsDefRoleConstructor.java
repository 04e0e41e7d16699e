/*
 * Builds a role object from a name and an optional spec, rejecting a null or blank name and
 * applying the spec only when it is a hashtable spec.
 */
package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsRoleImpl;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.impl.UamsDefRoleUpdator;

public class UamsDefRoleConstructor implements UamsObjectConstructor {

	public UamsObject newObject(final String name, final UamsObjectSpec spec) throws UamsIllegalArgumentException, UamsException {
		// trim() makes a whitespace-only name such as "   " count as empty.
		if (name == null || name.trim().equals("")) {
			throw new UamsIllegalArgumentException("Illegal role name.");
		}

		UamsRoleImpl rc = new UamsRoleImpl(name);
		// Any other spec type, including null, is ignored, so the role carries only its name.
		if (spec instanceof UamsObjectHashtableSpec) new UamsDefRoleUpdator().update(rc, spec);

		return rc;
	}

}
