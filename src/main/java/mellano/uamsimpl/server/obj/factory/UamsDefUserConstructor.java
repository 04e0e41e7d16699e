/*
 * Builds a user object in the same way as the role constructor, but a bad name is logged and
 * reported with a numeric error code instead of a text message.
 */
package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsUserImpl;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.impl.UamsDefUserUpdator;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

public class UamsDefUserConstructor implements UamsObjectConstructor {

	public UamsObject newObject(final String name, final UamsObjectSpec spec) throws UamsIllegalArgumentException, UamsException {
		if (name == null || name.trim().equals("")) {
			// The exception is logged before it is thrown, so the error reaches the debug log even
			// if the caller swallows it.
			UamsIllegalArgumentException ex = new UamsIllegalArgumentException(800002);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}

		UamsUserImpl rc = new UamsUserImpl(name);
		// Only a hashtable spec is applied; null or any other spec type leaves the user with just
		// its name.
		if (spec instanceof UamsObjectHashtableSpec) new UamsDefUserUpdator().update(rc, spec);

		return rc;
	}

}
