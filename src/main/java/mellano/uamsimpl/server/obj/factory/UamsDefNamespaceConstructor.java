package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsNamespaceImpl;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.impl.UamsDefNamespaceUpdator;

/**
 *        This is UamsNamespace default implementor.
 * @see UamsNamespace
 */
public class UamsDefNamespaceConstructor implements UamsObjectConstructor {
	/**
	 * Create new namespace.
	 * <p>
	 * Accepts: UamsObjectHashtableSpec
	 * 
	 * @param nameSpec
	 *            can be UamsObjectHashtableSpec object.
	 * @exception UamsIllegalArgumentException
	 *                Bad arguments.
	 * @exception UamsException
	 *                Other problem.
	 */
	public UamsObject newObject(String objectName, UamsObjectSpec nameSpec)
			throws UamsIllegalArgumentException, UamsException {
		// Null, empty and whitespace-only names are rejected. An accepted name is stored
		// untrimmed.
		if (objectName == null || objectName.trim().equals("")) {
			throw new UamsIllegalArgumentException("Illegal namespace name.");
		}
		UamsNamespaceImpl ns = new UamsNamespaceImpl(objectName);

		// Any other spec, including null, yields a namespace that has only its name.
		if (nameSpec instanceof UamsObjectHashtableSpec) {
			UamsDefNamespaceUpdator updater = new UamsDefNamespaceUpdator();
			updater.update(ns, nameSpec);
		}

		return ns;
	}
}
