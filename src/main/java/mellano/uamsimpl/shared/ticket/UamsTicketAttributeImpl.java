/*
 * Multi-valued ticket attribute: a DN plus an ordered `Vector` of `String` values. Index reads out
 * of range return null and index removals out of range are ignored, while every write rejects
 * values that are not `String`. Equality compares the DN case-insensitively and the values in
 * order, and `hashCode` is built to match.
 */
package mellano.uamsimpl.shared.ticket;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;

import java.util.Enumeration;
import java.util.Vector;

public class UamsTicketAttributeImpl implements UamsTicketAttribute
{
	protected String dn;
	protected Vector values = new Vector();

	public UamsTicketAttributeImpl(String dn)
	{
		this.dn = dn;
	}

	public String getDN()
	{
		return dn;
	}

	/**
	 * Returns the first value, or null when the list is empty.
	 */
	public Object get()
	{
		try
		{
			return values.get(0);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
	}

	public void set(Object value) throws UamsIllegalArgumentException
	{
		// Replaces the first value, or adds one when the list is empty.
		if(size()==0)
			add(value);
		else
			set(0,value);
	}

	public UamsEnumeration getAll()
	{
		// Enumerates a snapshot array, so later changes to the values do not affect it.
		return new UamsArrayEnumeration(values.toArray());
	}
	public int size()
	{
		return values.size();
	}
	public boolean contains(Object value)
	{
		return values.contains(value);
	}
	public void add(Object value) throws UamsIllegalArgumentException
	{
		if(!(value instanceof String))
			throw new UamsIllegalArgumentException(
						"Only string values are supported");

		values.add(value);
	}
	public void remove(Object value)
	{
		values.remove(value);
	}
	public void clear()
	{
		values.clear();
	}
	public Object get(int index)
	{
		try
		{
			return values.get(index);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
	}
	public void remove(int index)
	{
		try
		{
			values.remove(index);
		}
		catch(ArrayIndexOutOfBoundsException e){/* ignored */}
	}
	public void add(int index, Object value)
			throws UamsIllegalArgumentException
	{
		if(!(value instanceof String))
			throw new UamsIllegalArgumentException(
						"Only string values are supported");
		if(index<0)
		{
			String msg =
			"The index must be a value greater than or equal to zero.";
			throw new UamsIllegalArgumentException(msg);
		}
		// An index past the end appends: with size 2, index 5 adds at position 2.
		if(index > size())			
			values.add(value);
		else
			values.add(index, value); 
	}
	public void set(int index, Object value)
			throws UamsIllegalArgumentException
	{
		if(!(value instanceof String))
			throw new UamsIllegalArgumentException(
						"Only string values are supported");
		try
		{
			// A negative or too-large index makes `Vector.set` throw, which is reported as an
			// illegal argument.
			values.set(index,value);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			String msg =
			"The index must be a value greater than or equal to 0 " +
			"and less than the current size of the attribute values list.";
			throw new UamsIllegalArgumentException(msg);
		}
	}

	public Object clone() throws CloneNotSupportedException
	{
		UamsTicketAttributeImpl c =
			(UamsTicketAttributeImpl)super.clone();
		c.dn = dn;
		// The value list is copied so the clone can change independently; the `String` values
		// themselves are immutable.
		c.values = (Vector)values.clone();
		return c;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer("UamsTicketAttributeImpl{dn:")
								.append(dn).append(",values");
		for(Enumeration en = values.elements(); en.hasMoreElements();)
		{
			buf.append(":").append(en.nextElement());
		}
		buf.append('}');
		return buf.toString();
	}

	public boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		if(!(obj instanceof UamsTicketAttributeImpl))
			return false;
		UamsTicketAttributeImpl ta =
			(UamsTicketAttributeImpl)obj;
		if(!dn.equalsIgnoreCase(ta.dn))
			return false;
		return values.equals(ta.values);
	}

	public int hashCode()
	{
		return caseInsensitiveHash(dn)^values.hashCode();
	}

	/**
	 * Each character is upper-cased and then lower-cased, so characters that `equalsIgnoreCase`
	 * treats as equal hash alike. For example, "Key" and "KEY" hash as "key", which keeps
	 * `hashCode` consistent with `equals`.
	 */
	private static int caseInsensitiveHash(String s)
	{
		int h = 0;
		for(int i = 0; i < s.length(); i++)
			h = 31*h + Character.toLowerCase(
					Character.toUpperCase(s.charAt(i)));
		return h;
	}
}
