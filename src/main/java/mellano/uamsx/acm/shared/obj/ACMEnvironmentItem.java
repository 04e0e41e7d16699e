package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;

/**
 * An item of an ACM environment, an object type of the ACM extension that the objects importer orders by name.
 * It has a scope (an application), a type and properties such as <code>key</code>, <code>host</code>,
 * <code>port</code> and <code>Description</code>.
 */
public interface ACMEnvironmentItem extends UamsObject, UamsPropertiesOwner {

	/** The scope (application) of the item. */
	public String getScope();

	/** Set the scope (application) of the item. */
	public void setScope(String scope);

	/** The type of the item. */
	public String getType();

	/** Set the type of the item. */
	public void setType(String type);
}
