/*
 * Output half of the UAMS object streams: DataOutput plus writes for objects, arrays and single
 * codes.
 */
package mellano.uamscore.io;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Output of the UAMS object streams.
 */
public interface UamsObjectOutput extends DataOutput {

	public void writeObject(Object object) throws IOException;

	/**
	 * UamsWHash and UamsWVector pass null as arrayName.
	 */
	public void writeArray(Object object, String arrayName) throws IOException;

	public void writeCode(int code) throws IOException;
}
