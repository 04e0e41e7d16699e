package mellano.uams;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsWHash;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Registry of the named properties. This implementation extend Hashtable and implement
 * UamsExternalizable.
 * This similar to java.util.Properties */

public class UamsProperties extends Hashtable
	implements UamsExternalizable, UamsVerifiable, Serializable, Cloneable
{
	public static final String PASSWORD = "password";

	static final long serialVersionUID = 867246892848650130L;

	/**
	 * Empty constructor
	 */
	public	UamsProperties()
	{
		super();
	}

	public void verify() throws UamsVerificationException
	{
	}


	public void writeExternal(UamsObjectOutput out) throws IOException
	{
		UamsWHash wrapper = new UamsWHash(this);
		wrapper.writeExternal(out);
	}

	/**
	 * Reads the properties from the stream and adds them to this registry.*/
	public Object readExternal(UamsObjectInput in) throws IOException
	{
		UamsWHash wrapper = new UamsWHash();
		putAll(
			(Hashtable)wrapper.readExternal(in)
		);
		return this;
	}

	/**
	 * Return a string representation of this properties.<p>
	 * In order not to reveal password values,
	 * the value of every key ending with {@link UamsProperties#PASSWORD} (ignoring case) is masked according to
	 * its length, so each character is represented as '*'.
	 */
	public synchronized String toString()
	{
		StringBuffer buffer = new StringBuffer("Properties :\n");
		for (Iterator i = entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry) i.next();
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			if (key.toLowerCase().endsWith(PASSWORD))
			{
				StringBuffer passwdHolder = new StringBuffer(value);
				for (int k=0; k<value.length(); k++)
				{
					passwdHolder.setCharAt(k, '*');
				}
				value = passwdHolder.toString();
			}
			buffer.append("\t").append(key).append("=").append(value).append("\n");
		}
		return buffer.toString();
	}
}
