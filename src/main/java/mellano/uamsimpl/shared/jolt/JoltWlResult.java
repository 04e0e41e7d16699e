/*
 * Adapts a pooled Jolt Result to the JoltResult interface. Setters box primitive values into their
 * wrapper classes and store them with Result.setValue, either without an index, at a given index,
 * or, for the add methods, at the index equal to the current count so the value lands after the
 * existing occurrences. Getters box the default the same way, read through Result.getValue and
 * cast back. Byte arrays are cut with JoltDataSet.truncate before storing, and deleteItem rebuilds
 * a field using only getCount, getValue, remove and setValue.
 */
package mellano.uamsimpl.shared.jolt;

import bea.jolt.pool.Result;

import java.util.Enumeration;

public class JoltWlResult implements JoltResult
{
	/**
	 * Set once; a null reference makes every call throw NullPointerException.
	 */
	private Result result = null;

	public JoltWlResult(Result result)
	{
		this.result = result;
	}
	
	public void  clear()
	{
		result.clear();
	}
	/**
	 * Appends: getCount(name) serves as the next index, so with 2 occurrences the byte goes to
	 * index 2.
	 */
	public void	addByte(String name, byte value)
	{
		java.lang.Byte val = new java.lang.Byte(value);
		result.setValue(name,result.getCount(name),val);
	}
	public void	addShort(String name, short value)
	{
		java.lang.Short val = new java.lang.Short(value);
		result.setValue(name,result.getCount(name),val);
	}
	public void	addInt(String name, int value)
	{
		java.lang.Integer val = new java.lang.Integer(value);
		result.setValue(name,result.getCount(name),val);
	}
	public void	addFloat(String name, float value)
	{
		java.lang.Float val = new java.lang.Float(value);
		result.setValue(name,result.getCount(name),val);
	}
	public void	addDouble(String name, double value)
	{
		java.lang.Double val = new java.lang.Double(value);
		result.setValue(name,result.getCount(name),val);
	}
	public void	addString(String name, String value)
	{
		result.setValue(name,result.getCount(name),value);
	}
	/**
	 * JoltDataSet.truncate keeps the array as it is unless 0 <= count < length, in which case only
	 * the first count bytes are stored.
	 */
	public void	addBytes(String name, byte[] value, int count)
	{
		result.setValue(name,result.getCount(name),JoltDataSet.truncate(value,count));
	}
	public void	setByte(String name, byte value)
	{
		java.lang.Byte val = new java.lang.Byte(value);
		result.setValue(name,val);
	}
	public void	setShort(String name, short value)
	{
		java.lang.Short val = new java.lang.Short(value);
		result.setValue(name,val);
	}
	public void	setInt(String name, int value)
	{
		java.lang.Integer val = new java.lang.Integer(value);
		result.setValue(name,val);
	}
	public void	setFloat(String name, float value)
	{
		java.lang.Float val = new java.lang.Float(value);
		result.setValue(name,val);
	}
	public void	setDouble(String name, double value)
	{
		java.lang.Double val = new java.lang.Double(value);
		result.setValue(name,val);
	}
	public void	setString(String name, String value)
	{
		result.setValue(name,value);
	}
	public void	setBytes(String name, byte[] value, int count)
	{
		result.setValue(name,JoltDataSet.truncate(value,count));
	}
	
	public void	setByteItem(String name, int index, byte value)
	{
		java.lang.Byte val = new java.lang.Byte(value);
		result.setValue(name,index,val);
	}
	public void	setShortItem(String name, int index, short value)
	{
		java.lang.Short val = new java.lang.Short(value);
		result.setValue(name,index,val);
	}
	public void	setIntItem(String name, int index, int value)
	{
		java.lang.Integer val = new java.lang.Integer(value);
		result.setValue(name,index,val);
	}
	public void	setFloatItem(String name, int index, float value)
	{
		java.lang.Float val = new java.lang.Float(value);
		result.setValue(name,index,val);
	}
	public void	setDoubleItem(String name, int index, double value)
	{
		java.lang.Double val = new java.lang.Double(value);
		result.setValue(name,index,val);
	}
	public void	setStringItem(String name, int index, String value)
	{
		result.setValue(name,index,value);
	}
	public void	setBytesItem(String name, int index, byte[] value, int count)
	{
		result.setValue(name,index,JoltDataSet.truncate(value,count));
	}
	
	/**
	 * Locks this wrapper, as deleteItem does, so the two exclude each other but not the
	 * unsynchronized setters.
	 */
	public synchronized	int getOccurrenceCount(String name)
	{
		return result.getCount(name);
	}
	
	/**
	 * The stored object must be of the matching wrapper class or the cast throws
	 * ClassCastException; the same holds for every typed getter below.
	 */
	public byte	getByteDef(String name, byte dvalue)
	{
		return ((java.lang.Byte)result.getValue(name, new java.lang.Byte(dvalue))).byteValue();
	}
	public short	getShortDef(String name, short dvalue)
	{
		return ((java.lang.Short)result.getValue(name, new java.lang.Short(dvalue))).shortValue();
	}
	public int	getIntDef(String name, int dvalue)
	{
		return ((java.lang.Integer)result.getValue(name, new java.lang.Integer(dvalue))).intValue();
	}
	public float	getFloatDef(String name, float dvalue)
	{
		return ((java.lang.Float)result.getValue(name, new java.lang.Float(dvalue))).floatValue();
	}
	public double	getDoubleDef(String name, double dvalue)
	{
		return ((java.lang.Double)result.getValue(name, new java.lang.Double(dvalue))).doubleValue();
	}
	public String	getStringDef(String name, String dvalue)
	{
		return (java.lang.String)result.getValue(name, dvalue);
	}
	public byte[] getBytesDef(String name, byte[] dvalue)
	{
		return (byte[])result.getValue(name, dvalue);
	}
	public byte	getByteItemDef(String name, int index, byte dvalue)
	{
		return ((java.lang.Byte)result.getValue(name,index, new java.lang.Byte(dvalue))).byteValue();
	}
	public short	getShortItemDef(String name, int index, short dvalue)
	{
		return ((java.lang.Short)result.getValue(name,index, new java.lang.Short(dvalue))).shortValue();
	}
	public int	getIntItemDef(String name, int index, int dvalue)
	{
		return ((java.lang.Integer)result.getValue(name,index, new java.lang.Integer(dvalue))).intValue();
	}
	public float	getFloatItemDef(String name, int index, float dvalue)
	{
		return ((java.lang.Float)result.getValue(name,index, new java.lang.Float(dvalue))).floatValue();
	}
	public double getDoubleItemDef(String name, int index, double dvalue)
	{
		return ((java.lang.Double)result.getValue(name,index, new java.lang.Double(dvalue))).doubleValue();
	}
	public String	getStringItemDef(String name, int index, String dvalue)
	{
		return (java.lang.String)result.getValue(name,index, dvalue);
	}
	public byte[] getBytesItemDef(String name, int index, byte[] dvalue)
	{
		return (byte[])result.getValue(name,index,dvalue);
	}
	
	public void	delete(String name)
	{
		result.remove(name);
	}
	/**
	 * Rebuilds the field without the given occurrence: copies every other occurrence in order into
	 * kept, removes the field, then writes kept back from index 0. Example: [a,b,c] with index 1
	 * gives kept [a,c] and k 2, stored at 0 and 1. An out-of-range index keeps all n, and a field
	 * with no occurrences is just removed.
	 */
	public synchronized void deleteItem(String name, int index)
	{
		int n = result.getCount(name);
		Object[] kept = new Object[n];
		int k = 0;
		for (int i = 0; i < n; i++)
			if (i != index) kept[k++] = result.getValue(name, i, null);
		// Removing first drops the old occurrences, so the last old index is not left behind after
		// the shorter list is written back.
		result.remove(name);
		for (int i = 0; i < k; i++)
			result.setValue(name, i, kept[i]);
	}
	
	public String	toString()
	{
		return result.toString();
	}
	
	public Enumeration getNames()
	{
		return result.keys();
	}
}
