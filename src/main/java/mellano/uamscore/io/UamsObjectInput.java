package mellano.uamscore.io;

import java.io.DataInput;
import java.io.IOException;

/**
 * Input of the UAMS object streams.
 */
public interface UamsObjectInput extends DataInput {

	public Object readObject() throws IOException;

	public Object readArray() throws IOException;

	public byte readCode() throws IOException;
}
