/*
 * Builds an environment item from a name that must not be blank and maps the entries of a
 * hashtable spec onto it. Application becomes the item's scope, Type its type and key a property.
 * Every other entry is copied into the item's properties as well.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.util.Iterator;

public class ACMXmlEnvItemConstructor implements UamsObjectConstructor {

	public static final String NAME_KEY             = "name";
	public static final String DESCRIPTION_KEY      = "Description";
	public static final String APPLICATION_KEY      = "Application";
	public static final String TYPE_KEY             = "Type";
	public static final String CONNECTION_NAME_KEY  = "key";
	/**
	 * Creates a new object with the given name and spec.
	 * @exception UamsIllegalArgumentException an illegal name was given.
	 */
	public UamsObject newObject(String name, UamsObjectSpec spec) throws UamsIllegalArgumentException, UamsException {

		if (name == null || name.trim().equals(""))
			throw new UamsIllegalArgumentException("Illegal environment item name.");
		if (name == null || name.trim().equals(""))
			throw new UamsIllegalArgumentException("Illegal user name.");

		ACMEnvironmentItem env = new ACMEnvironmentItemImpl(name);
		if (spec instanceof UamsObjectHashtableSpec) {
			UamsObjectHashtableSpec hashSpec = (UamsObjectHashtableSpec)spec;
			// A new property set is used when the item has none; either way it is stored back on
			// the item at the end.
			UamsProperties envProps = env.getProperties();
			if(envProps == null)
				envProps = new UamsProperties();

			String appName = (String)hashSpec.get(APPLICATION_KEY);
			if(appName!=null) {
				env.setScope(appName);
				// Handled keys are removed from the caller's spec so the copy loop below does not
				// add them again; this changes the spec passed in.
				hashSpec.remove(APPLICATION_KEY);
			}
			String typeStr = (String)hashSpec.get(TYPE_KEY);
			if(typeStr!=null) {
				env.setType(typeStr);
				hashSpec.remove(TYPE_KEY);
			}

			String connectionName = (String)hashSpec.get(CONNECTION_NAME_KEY);
			if(connectionName!=null) {
				envProps.put(CONNECTION_NAME_KEY,connectionName);
				hashSpec.remove(CONNECTION_NAME_KEY);
			}

			// copy the remaining spec entries into the properties
			Iterator keyslist = hashSpec.keySet().iterator();
			Iterator valuelist = hashSpec.values().iterator();
			// Keys and values come from two separate iterators walked in step, and each remaining
			// key and value must be a String or the cast throws.
			while(keyslist.hasNext()&&valuelist.hasNext()){
				envProps.put((String)keyslist.next(),(String)valuelist.next());
			}
			env.setProperties(envProps);
		}

		return env;
	}
}
