/*
 * Creates an environment item from a name that must not be null or blank, and fills its other data
 * from a hashtable spec through ACMUamsDefEnvItemUpdator.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsx.acm.shared.obj.manage.impl.ACMUamsDefEnvItemUpdator;

public class ACMUamsEnvItemConstructor implements UamsObjectConstructor {

	/**
	 * Creates a new object with the given name and spec.
	 * @exception UamsIllegalArgumentException an illegal name was given.
	 */
	public UamsObject newObject(String name, UamsObjectSpec spec) throws UamsIllegalArgumentException, UamsException {

		// A name of only spaces fails here because it is trimmed before the comparison.
		if (name == null || name.trim().equals(""))
			throw new UamsIllegalArgumentException("Illegal environment item name.");
		if (name == null || name.trim().equals(""))
			throw new UamsIllegalArgumentException("Illegal user name.");

		//Create environment item
		ACMEnvironmentItemImpl user = new ACMEnvironmentItemImpl(name);
		// Any other spec type, including null, fails this test, so the item keeps only its name.
		if (spec instanceof UamsObjectHashtableSpec)
			new ACMUamsDefEnvItemUpdator().update(user, spec);

		return user;
	}
}
