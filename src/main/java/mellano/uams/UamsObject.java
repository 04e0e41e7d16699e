package mellano.uams;

import java.io.Serializable;
import java.security.Principal;

/**
 * Base interface of every object kept by the UAMS storages.
 */
public interface UamsObject extends Principal, Serializable, Cloneable {

	/** Set the name of the object. */
	public void setName(String name);

	/** Check that the object is consistent. */
	public void verify() throws UamsVerificationException;

	public Object clone() throws CloneNotSupportedException;
}
