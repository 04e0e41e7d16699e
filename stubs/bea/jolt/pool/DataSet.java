/*
 * Stand-in for BEA Jolt's DataSet (bea.jolt.pool), which no registry serves: the fields of a
 * Tuxedo message by name, each a list of occurrences (add appends one, set writes the first).
 * The stand-in's Result and JoltRemoteService keep their fields here too.
 */
package bea.jolt.pool;

import bea.jolt.Message;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DataSet implements Message {

	protected final Hashtable fields = new Hashtable();

	public void setValue(String name, Object value) {
		setValue(name, 0, value);
	}

	public synchronized void setValue(String name, int index, Object value) {
		Vector values = (Vector) fields.get(name);
		if (values == null)
			fields.put(name, values = new Vector());
		if (index >= values.size())
			values.setSize(index + 1);
		values.set(index, value);
	}

	public Object getValue(String name, Object defaultValue) {
		return getValue(name, 0, defaultValue);
	}

	public synchronized Object getValue(String name, int index, Object defaultValue) {
		Vector values = (Vector) fields.get(name);
		if (values == null || index < 0 || index >= values.size() || values.get(index) == null)
			return defaultValue;
		return values.get(index);
	}

	public int getCount(String name) {
		Vector values = (Vector) fields.get(name);
		return values == null ? 0 : values.size();
	}

	public int getOccurrenceCount(String name) {
		return getCount(name);
	}

	protected void add(String name, Object value) {
		setValue(name, getCount(name), value);
	}

	public void addByte(String name, byte value) { add(name, Byte.valueOf(value)); }
	public void addShort(String name, short value) { add(name, Short.valueOf(value)); }
	public void addInt(String name, int value) { add(name, Integer.valueOf(value)); }
	public void addFloat(String name, float value) { add(name, Float.valueOf(value)); }
	public void addDouble(String name, double value) { add(name, Double.valueOf(value)); }
	public void addString(String name, String value) { add(name, value); }
	/**
	 * The count argument is ignored here and in setBytes and setBytesItem below, so the whole
	 * array is kept. Jolt uses only the first count bytes of the array.
	 */
	public void addBytes(String name, byte[] value, int count) { add(name, value); }

	public void setByte(String name, byte value) { setValue(name, Byte.valueOf(value)); }
	public void setShort(String name, short value) { setValue(name, Short.valueOf(value)); }
	public void setInt(String name, int value) { setValue(name, Integer.valueOf(value)); }
	public void setFloat(String name, float value) { setValue(name, Float.valueOf(value)); }
	public void setDouble(String name, double value) { setValue(name, Double.valueOf(value)); }
	public void setString(String name, String value) { setValue(name, value); }
	public void setBytes(String name, byte[] value, int count) { setValue(name, value); }

	public void setByteItem(String name, int index, byte value) { setValue(name, index, Byte.valueOf(value)); }
	public void setShortItem(String name, int index, short value) { setValue(name, index, Short.valueOf(value)); }
	public void setIntItem(String name, int index, int value) { setValue(name, index, Integer.valueOf(value)); }
	public void setFloatItem(String name, int index, float value) { setValue(name, index, Float.valueOf(value)); }
	public void setDoubleItem(String name, int index, double value) { setValue(name, index, Double.valueOf(value)); }
	public void setStringItem(String name, int index, String value) { setValue(name, index, value); }
	public void setBytesItem(String name, int index, byte[] value, int count) { setValue(name, index, value); }

	public byte getByteDef(String name, byte def) { return getByteItemDef(name, 0, def); }
	public short getShortDef(String name, short def) { return getShortItemDef(name, 0, def); }
	public int getIntDef(String name, int def) { return getIntItemDef(name, 0, def); }
	public float getFloatDef(String name, float def) { return getFloatItemDef(name, 0, def); }
	public double getDoubleDef(String name, double def) { return getDoubleItemDef(name, 0, def); }
	public String getStringDef(String name, String def) { return getStringItemDef(name, 0, def); }
	public byte[] getBytesDef(String name, byte[] def) { return getBytesItemDef(name, 0, def); }

	public byte getByteItemDef(String name, int index, byte def) { return ((Number) getValue(name, index, Byte.valueOf(def))).byteValue(); }
	public short getShortItemDef(String name, int index, short def) { return ((Number) getValue(name, index, Short.valueOf(def))).shortValue(); }
	public int getIntItemDef(String name, int index, int def) { return ((Number) getValue(name, index, Integer.valueOf(def))).intValue(); }
	public float getFloatItemDef(String name, int index, float def) { return ((Number) getValue(name, index, Float.valueOf(def))).floatValue(); }
	public double getDoubleItemDef(String name, int index, double def) { return ((Number) getValue(name, index, Double.valueOf(def))).doubleValue(); }
	public String getStringItemDef(String name, int index, String def) { Object v = getValue(name, index, def); return v == null ? null : v.toString(); }
	public byte[] getBytesItemDef(String name, int index, byte[] def) { return (byte[]) getValue(name, index, def); }

	public void clear() {
		fields.clear();
	}

	public Object remove(String name) {
		return fields.remove(name);
	}

	public Enumeration keys() {
		return fields.keys();
	}

	public String toString() {
		return fields.toString();
	}

	public void delete(String name) {
		remove(name);
	}

	public synchronized void deleteItem(String name, int index) {
		Vector values = (Vector) fields.get(name);
		if (values != null && index >= 0 && index < values.size())
			values.remove(index);
	}
}
