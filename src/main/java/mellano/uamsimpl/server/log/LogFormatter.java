/*
 * Lets a log writer read each field of one record by position, in the Java type it needs. getValue
 * maps a position to an attribute code: codes -1 to -10 read the event's basic getters, and any
 * other code is looked up in the event source's attribute info and boxed by its declared type.
 * Each typed getter goes through getValue and rejects a value of the wrong Java type. getString
 * differs: for a bundle attribute with info, it takes the source's own string form.
 */
package mellano.uamsimpl.server.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.log.UamsLogAttributeInfo;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;

/**
 * Gives the value of each field of one log storage record. posToAttr holds, per field, the
 * event attribute laid there: a bundle attribute id (0 and up), a basic attribute (-1 TIMESTAMP
 * to -10 SESSION_ID, see LogFormatterFactoryImpl.stringToAttr) or -11 when the bundle has none.
 * A field with no value throws UamsIllegalArgumentException, which writers log as empty.
 */
public class LogFormatter {

	/**
	 * Indexed by field position; the code stored there decides which branch of getValue answers.
	 */
	protected int[] m_posToAttr;
	protected UamsLogEvent m_event;

	public LogFormatter(int[] posToAttr, UamsLogEvent evt) {
		m_posToAttr = posToAttr;
		m_event = evt;
	}

	/**
	 * The value of the field at pos, boxed as the attribute's type.
	 */
	protected Object getValue(int pos) throws UamsIllegalArgumentException {
		// pos must lie inside m_posToAttr, or the array access throws
		// ArrayIndexOutOfBoundsException.
		int attr = m_posToAttr[pos];
		switch (attr) {
			case -1: return Long.valueOf(m_event.getTimestamp());
			case -2: return Integer.valueOf(m_event.getEventID());
			case -3: return m_event.getSourceName();
			case -4: return Integer.valueOf(m_event.getSeverity());
			case -5: return Integer.valueOf(m_event.getFacility());
			case -6: return m_event.getUser();
			case -7: return m_event.getHost();
			case -8: return m_event.getProcess();
			case -9: return m_event.getSystem();
			case -10: return m_event.getSessionID();
		}
		// Every code outside -1 to -10, such as -11, is looked up here; a null info means the
		// field has no value.
		UamsLogAttributeInfo info = m_event.getSource().getAttributeInfo(attr);
		if (info == null)
			throw new UamsIllegalArgumentException("No attribute at field " + pos);
		switch (info.type) {
			case UamsLogEventBundle.ATTR_TYPE_CHAR: return Character.valueOf(m_event.getChar(attr));
			case UamsLogEventBundle.ATTR_TYPE_BYTE: return Byte.valueOf(m_event.getByte(attr));
			case UamsLogEventBundle.ATTR_TYPE_SHORT: return Short.valueOf(m_event.getShort(attr));
			case UamsLogEventBundle.ATTR_TYPE_INT: return Integer.valueOf(m_event.getInt(attr));
			case UamsLogEventBundle.ATTR_TYPE_LONG: return Long.valueOf(m_event.getLong(attr));
			case UamsLogEventBundle.ATTR_TYPE_FLOAT: return Float.valueOf(m_event.getFloat(attr));
			case UamsLogEventBundle.ATTR_TYPE_DOUBLE: return Double.valueOf(m_event.getDouble(attr));
			case UamsLogEventBundle.ATTR_TYPE_STRING: return m_event.getString(attr);
			case UamsLogEventBundle.ATTR_TYPE_BOOL: return Boolean.valueOf(m_event.getBoolean(attr));
			case UamsLogEventBundle.ATTR_TYPE_OBJECT: return m_event.getObject(attr);
			case UamsLogEventBundle.ATTR_TYPE_BYTE_ARRAY: return m_event.getByteArray(attr);
			// A type not matched above falls back to the source's string form of the attribute.
			default: return m_event.getSource().getStringAttributeValue(m_event, attr);
		}
	}

	protected Number getNumber(int pos) throws UamsIllegalArgumentException {
		Object val = getValue(pos);
		// A null value also fails this check, so getLong on a field whose basic getter returns
		// null, or on a String field such as the source name (-3), throws rather than parsing.
		if (!(val instanceof Number))
			throw new UamsIllegalArgumentException("Field " + pos + " is not a number");
		return (Number) val;
	}

	public String getString(int pos) throws UamsIllegalArgumentException {
		int attr = m_posToAttr[pos];
		// Only bundle attributes with info take this path; a basic attribute that is null comes
		// out as the text "null" through String.valueOf.
		if (attr >= 0 && m_event.getSource().getAttributeInfo(attr) != null)
			return m_event.getSource().getStringAttributeValue(m_event, attr);
		return String.valueOf(getValue(pos));
	}

	public long getLong(int pos) throws UamsIllegalArgumentException {
		return getNumber(pos).longValue();
	}

	public int getInt(int pos) throws UamsIllegalArgumentException {
		// intValue narrows a wider number, so a long timestamp (-1) read here keeps only its low
		// 32 bits.
		return getNumber(pos).intValue();
	}

	public double getDouble(int pos) throws UamsIllegalArgumentException {
		return getNumber(pos).doubleValue();
	}

	public byte[] getByteArray(int pos) throws UamsIllegalArgumentException {
		Object val = getValue(pos);
		if (!(val instanceof byte[]))
			throw new UamsIllegalArgumentException("Field " + pos + " is not a byte array");
		return (byte[]) val;
	}

	public Object getObject(int pos) throws UamsIllegalArgumentException {
		return getValue(pos);
	}
}
