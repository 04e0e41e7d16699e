/*
 * Holds the bytes of one credential digest and copies them on the way in and out, so callers
 * cannot change the stored array. isEqual compares the contents byte by byte. Serialization writes
 * the length followed by the bytes.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

// mellano.uamsimpl.server.obj.storage.policy.credential.UamsCredentialDigest

public class UamsCredentialDigest
	implements Serializable , Cloneable
{

	protected byte[] digest;

	public UamsCredentialDigest( byte[] digestData )
	{
		this.digest = digestData.clone();
	}

	public byte[] getRawData()
	{
		return digest.clone();
	}

	public final boolean isEqual( UamsCredentialDigest another )
	{
		if ( (this.digest == null) || (another == null) )
		{
			return false;
		}

		// Reading the other instance's field directly avoids the copy that getRawData would make.
		byte b[] = another.digest;

		return Arrays.equals( this.digest , b );
	}

	public Object clone()
		throws CloneNotSupportedException
	{
		UamsCredentialDigest userClone = (UamsCredentialDigest)super.clone();
		userClone.digest = (this.digest == null) ? null : this.digest.clone();
		return userClone;
	}

	private void writeObject(
		ObjectOutputStream output )
		throws IOException
	{
		output.writeInt( digest.length );
		output.write( digest );
	}

	private void readObject(
		ObjectInputStream input )
		throws IOException , ClassNotFoundException
	{
		// readFully reads exactly dataLength bytes, matching what writeObject wrote, and throws
		// EOFException if the stream ends first.
		int dataLength = input.readInt();
		digest = new byte[dataLength];
		input.readFully( digest , 0 , dataLength );
	}
}
