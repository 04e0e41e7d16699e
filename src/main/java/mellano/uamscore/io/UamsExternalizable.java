package mellano.uamscore.io;

import java.io.IOException;

/**
 * Classes that write and read themselves on the UAMS object streams (and travel as Java
 * serialized objects too).
 */
public interface UamsExternalizable extends java.io.Serializable {

	public void writeExternal(UamsObjectOutput out) throws IOException;

	/** @return the object read (this, or the wrapped object of a wrapper) */
	public Object readExternal(UamsObjectInput in) throws IOException;
}
