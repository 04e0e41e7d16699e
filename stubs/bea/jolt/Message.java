/*
 * Stand-in for BEA Jolt (bea.jolt), the Java client of Tuxedo, which no registry serves: only the
 * members that the project calls. A Message is the fields of a Tuxedo call, each a list of
 * occurrences; the stand-in's DataSet keeps them.
 */
package bea.jolt;

public interface Message {

	public void setByteItem(String name, int index, byte value);

	public void setShortItem(String name, int index, short value);

	public void setIntItem(String name, int index, int value);

	public void setFloatItem(String name, int index, float value);

	public void setDoubleItem(String name, int index, double value);

	public void setStringItem(String name, int index, String value);

	public void setBytesItem(String name, int index, byte[] value, int count);

	public int getIntDef(String name, int defaultValue);

	public String getStringItemDef(String name, int index, String defaultValue);
}
