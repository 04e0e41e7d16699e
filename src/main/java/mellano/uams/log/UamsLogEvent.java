/*
 * Log event made of a fixed header and a set of typed attributes, each addressed by an int id. The
 * header has only getters here, so whoever builds the event fills it. Every setter returns the
 * event itself, so calls chain, e.g. event.setInt(a, 1).setString(b, "x").setBoolean(c, true).
 * Every typed accessor can throw UamsIllegalArgumentException, so an id and a value may be refused
 * by the implementation. verify checks the finished event, and getEventMessage gives its message
 * as one String.
 */
package mellano.uams.log;

import mellano.uams.UamsIllegalArgumentException;

/**
 * A log event: its header and its typed attributes, set and read by attribute id.
 */
public interface UamsLogEvent {

	/**
	 * Header values: the timestamp is a long, and the event id, severity and facility are ints.
	 */
	public long getTimestamp();

	public int getEventID();

	/**
	 * getSource returns the UamsLogEventBundle object and getSourceName a String, so a caller can
	 * take either form.
	 */
	public UamsLogEventBundle getSource();

	public String getSourceName();

	public int getSeverity();

	public int getFacility();

	/**
	 * User, host, process, system and session id come back as plain Strings.
	 */
	public String getUser();

	public String getHost();

	public String getProcess();

	public String getSystem();

	public String getSessionID();

	/**
	 * Scalar accessors, one setter and one getter per type, each taking the attribute id as its
	 * first argument. A getter takes only the id, so reading an attribute needs the same id that
	 * set it.
	 */
	public UamsLogEvent setChar(int id, char value) throws UamsIllegalArgumentException;

	public char getChar(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setByte(int id, byte value) throws UamsIllegalArgumentException;

	public byte getByte(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setShort(int id, short value) throws UamsIllegalArgumentException;

	public short getShort(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setInt(int id, int value) throws UamsIllegalArgumentException;

	public int getInt(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setLong(int id, long value) throws UamsIllegalArgumentException;

	public long getLong(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setFloat(int id, float value) throws UamsIllegalArgumentException;

	public float getFloat(int id) throws UamsIllegalArgumentException;

	/**
	 * getDouble is declared before setDouble; unlike the other pairs, the getter comes first.
	 */
	public double getDouble(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setDouble(int id, double value) throws UamsIllegalArgumentException;

	/**
	 * String and Object values are set and read like the primitive ones, by id.
	 */
	public UamsLogEvent setString(int id, String value) throws UamsIllegalArgumentException;

	public String getString(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setBoolean(int id, boolean value) throws UamsIllegalArgumentException;

	public boolean getBoolean(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setObject(int id, Object value) throws UamsIllegalArgumentException;

	public Object getObject(int id) throws UamsIllegalArgumentException;

	/**
	 * Array accessors mirror the scalar ones, with one pair per element type, from char through
	 * Object.
	 */
	public UamsLogEvent setCharArray(int id, char value[]) throws UamsIllegalArgumentException;

	public char[] getCharArray(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setByteArray(int id, byte value[]) throws UamsIllegalArgumentException;

	public byte[] getByteArray(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setShortArray(int id, short value[]) throws UamsIllegalArgumentException;

	public short[] getShortArray(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setIntArray(int id, int value[]) throws UamsIllegalArgumentException;

	public int[] getIntArray(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setLongArray(int id, long value[]) throws UamsIllegalArgumentException;

	public long[] getLongArray(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setFloatArray(int id, float value[]) throws UamsIllegalArgumentException;

	public float[] getFloatArray(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setDoubleArray(int id, double value[]) throws UamsIllegalArgumentException;

	public double[] getDoubleArray(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setStringArray(int id, String value[]) throws UamsIllegalArgumentException;

	public String[] getStringArray(int id) throws UamsIllegalArgumentException;

	public UamsLogEvent setBooleanArray(int id, boolean value[]) throws UamsIllegalArgumentException;

	public boolean[] getBooleanArray(int id) throws UamsIllegalArgumentException;

	/**
	 * setObject and setObjectArray take any Object, so they can hold a value that has no typed
	 * accessor.
	 */
	public UamsLogEvent setObjectArray(int id, Object value[]) throws UamsIllegalArgumentException;

	public Object[] getObjectArray(int id) throws UamsIllegalArgumentException;

	/**
	 * verify throws the same UamsIllegalArgumentException type as the accessors, so one catch
	 * covers a bad attribute and a failed check.
	 */
	public void verify() throws UamsIllegalArgumentException;

	public String getEventMessage();}
