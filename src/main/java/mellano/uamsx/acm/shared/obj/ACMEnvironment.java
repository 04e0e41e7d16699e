package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;

/**
 * An ACM environment, an object type of the ACM extension that the objects importer orders by name.
 * It holds the names of its environment items and the properties <code>Description</code>,
 * <code>MultiSession</code> and <code>TimeRestricted</code>.
 */
public interface ACMEnvironment extends UamsObject, UamsPropertiesOwner {

	/** Add an environment item (by name) to the environment. */
	public void addEnvItem(String envItem);

	/** Remove an environment item (by name) from the environment. */
	public void removeEnvItem(String envItem);

	/** True if the named environment item is part of the environment. */
	public boolean containsEnvItem(String envItem);

	/** The names of the environment items of the environment. */
	public String[] getEnvItems();

	/** Set the names of the environment items of the environment. */
	public void setEnvItems(String[] envItems);
}
