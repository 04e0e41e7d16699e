package mellano.uams.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsSystem;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class UamsLogEventBundle {

	/**
	 * Property that is used to specify name of the class that implements the
	 * global log filter.
	 */
	public static final String PN_LOGSERVICE_FILTER_CLASS = "log.filter.class";

	/**
	 * This is the default value for the GlobalFilter class name.
	 * <p>
	 * The value is null - no Global Filter is used.
	 */
	public static final String DEFAULT_LOGSERVICE_FILTER_CLASS = null;

	public static final byte ATTR_TYPE_CHAR = 0x01;
	public static final byte ATTR_TYPE_BYTE = 0x02;
	public static final byte ATTR_TYPE_SHORT = 0x03;
	public static final byte ATTR_TYPE_INT = 0x04;
	public static final byte ATTR_TYPE_LONG = 0x05;
	public static final byte ATTR_TYPE_FLOAT = 0x06;
	public static final byte ATTR_TYPE_DOUBLE = 0x07;
	public static final byte ATTR_TYPE_STRING = 0x08;
	public static final byte ATTR_TYPE_BOOL = 0x09;
	public static final byte ATTR_TYPE_OBJECT = 0x10;
	/**
	 * Each array code is its element code plus 0x10. For example, INT 0x04 pairs with INT_ARRAY
	 * 0x14, and OBJECT 0x10 pairs with OBJECT_ARRAY 0x20.
	 */
	public static final byte ATTR_TYPE_CHAR_ARRAY = 0x11;
	public static final byte ATTR_TYPE_BYTE_ARRAY = 0x12;
	public static final byte ATTR_TYPE_SHORT_ARRAY = 0x13;
	public static final byte ATTR_TYPE_INT_ARRAY = 0x14;
	public static final byte ATTR_TYPE_LONG_ARRAY = 0x15;
	public static final byte ATTR_TYPE_FLOAT_ARRAY = 0x16;
	public static final byte ATTR_TYPE_DOUBLE_ARRAY = 0x17;
	public static final byte ATTR_TYPE_STRING_ARRAY = 0x18;
	public static final byte ATTR_TYPE_BOOL_ARRAY = 0x19;
	public static final byte ATTR_TYPE_OBJECT_ARRAY = 0x20;

	/**
	 * This matches the 64 bits of a long, so attrMask and nextAttrId can track every attribute id
	 * in one long mask.
	 */
	public static final int MAX_ATTRIBUTE = 0x40;// 64

	public static final int S_UAMS_FATAL = 0x01;
	public static final int S_UAMS_ERROR = 0x02;
	public static final int S_UAMS_WARNING = 0x04;
	public static final int S_UAMS_INFO = 0x08;
	public static final int S_UAMS_TRACE = 0x10;
	public static final int S_UAMS_DEBUG = 0x20;
	public static final int S_AUDIT_CRITICAL = 0x40;
	public static final int S_AUDIT_HIGH = 0x80;
	public static final int S_AUDIT_MEDIUM = 0x100;
	public static final int S_AUDIT_LOW = 0x200;
	public static final int S_AUDIT_VERY_LOW = 0x400;
	public static final int F_UAMS_LOGIN_SERVICE = 0x1;
	public static final int F_UAMS_SESSION_CONTROL = 0x2;
	public static final int F_UAMS_TICKET_SERVICE = 0x4;
	public static final int F_UAMS_AUTHORIZATION_SERVICE = 0x8;
	public static final int F_UAMS_AUDIT_SERVICE = 0x10;
	public static final int F_UAMS_PROFILE_SERVICE = 0x20;
	public static final int F_UAMS_CREDENTIAL_SERVICE = 0x40;
	public static final int F_UAMS_ADMINISTRATION = 0x80;
	public static final int F_UAMS_NOTIFICATION_SERVICE = 0x100;
	public static final int F_UAMS_MODULE_MANAGEMENT = 0x200;
	public static final int F_UAMS_OBJECT_STORAGE = 0x400;
	public static final int F_UAMS_USER_STORAGE = 0x800;
	public static final int F_UAMS_SYSTEM = 0x1000;
	public static final int F_UAMS_TRANSPORT = 0x2000;
	public static final int F_UAMS_CONNECTIVITY = 0x4000;
	public static final int F_UAMS_STARTUP = 0x8000;
	public static final int F_UAMS_UTILS = 0x10000;
	public static final int F_UAMS_TOOLS = 0x20000;
	public static final int F_UAMS_SERIALIZATION = 0x40000;
	public static final int F_UAMS_ENCRYPTION_SERVICE = 0x80000;
	public static final int F_UAMS_RESERVED_2 = 0x100000;
	public static final int F_UAMS_RESERVED_3 = 0x200000;
	public static final int F_APPLICATION_GENERIC = 0x400000;
	public static final int F_APPLICATION_2 = 0x800000;
	public static final int F_APPLICATION_3 = 0x1000000;
	public static final int F_APPLICATION_4 = 0x2000000;
	public static final int F_APPLICATION_5 = 0x4000000;
	public static final int F_APPLICATION_6 = 0x8000000;
	public static final int F_APPLICATION_7 = 0x10000000;
	public static final int F_APPLICATION_8 = 0x20000000;
	public static final int F_APPLICATION_9 = 0x40000000;
	/**
	 * This covers bits 0 to 21, from F_UAMS_LOGIN_SERVICE through F_UAMS_RESERVED_3.
	 * F_APPLICATION_ALL covers bits 22 to 30. Their union is F_ALL, which leaves the sign bit out.
	 */
	public static final int F_UAMS_ALL = 0x3fffff;
	public static final int F_APPLICATION_ALL = 0x7fc00000;
	public static final int F_ALL = 0x7fffffff;

	private UamsLogAttributeInfo[] m_attributeMap;

	private UamsLogEventInfo[] m_eventMap;

	private boolean[] m_filterMap;

	private String m_resBundleName;

	private static Hashtable m_bundleInst = new Hashtable();

	private static UamsLogGlobalFilter m_logGlobalFilter = null;

	/**
	 * Creates LogEventBundle.
	 * <p>
	 * During creation initializes filter map that indicates "loggable" events.
	 * This is being done by checking all events against the Global Filter; if
	 * no Global Filter is set, all events are loggable.
	 * <p>
	 * Created LogEventBundle freezes possible changes in "logFilter" behavior.
	 * 
	 * @param m_attributeMap -
	 *            list of attributes
	 * @param m_eventMap -
	 *            list of events
	 * @param m_resBundleName -
	 *            bundle name for resource
	 */
	public UamsLogEventBundle(UamsLogAttributeInfo[] m_attributeMap,
			UamsLogEventInfo[] m_eventMap, String m_resBundleName) {
		this.m_attributeMap = m_attributeMap;
		this.m_eventMap = m_eventMap;
		this.m_resBundleName = m_resBundleName;

		if (m_logGlobalFilter == null)
			m_logGlobalFilter = newGlobalFilter();
		// m_eventMap must be non-null; a null map fails here with NullPointerException.
		int eventCount = m_eventMap.length;
		m_filterMap = new boolean[eventCount];
		for (int i = 0; i < eventCount; ++i) {
			// Each event's loggable flag is fixed here from the global filter as it stands at
			// construction time, so later filter changes never reach an existing bundle. Index i
			// of m_filterMap always matches index i of m_eventMap.
			m_filterMap[i] = (m_logGlobalFilter != null) ? m_logGlobalFilter
					.isLoggable(this, m_eventMap[i].name) : true;
		}
	}

	/**
	 * Creates the global filter named by the system property log.filter.class, or returns null
	 * when none is named or it cannot be created.
	 */
	private static UamsLogGlobalFilter newGlobalFilter() {
		String cls = UamsSystem.getProperty(PN_LOGSERVICE_FILTER_CLASS, DEFAULT_LOGSERVICE_FILTER_CLASS);
		try {
			return cls == null ? null : (UamsLogGlobalFilter) Class.forName(cls).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns instance of UamsLogEventBundle.
	 * <p>
	 * Instances are cached by class name; on first request the class is loaded
	 * and instantiated via its no-argument constructor.
	 * 
	 * @param className
	 *            class name of the bundle
	 * @return instance of UamsLogEventBundle, or null if it can not be created
	 *  
	 */
	public static UamsLogEventBundle getBundle(String className) {
		try {
			// Instances are cached per class name, so later calls return the same object. Any
			// failure returns null after printing the stack trace. This includes a null name
			// (Hashtable rejects null keys), an unknown class, or a class with no accessible
			// no-argument constructor.
			UamsLogEventBundle bundle = (UamsLogEventBundle) m_bundleInst
					.get(className);
			if (bundle != null) {
				return bundle;
			}
			// A subclass needs a public no-argument constructor that passes its own maps to the
			// protected-style constructor above.
			bundle = (UamsLogEventBundle) Class.forName(className).newInstance();
			// The constructor may start UamsSystem, whose modules then create this bundle first.
			synchronized (m_bundleInst) {
				UamsLogEventBundle first = (UamsLogEventBundle) m_bundleInst.get(className);
				if (first != null) {
					return first;
				}
				m_bundleInst.put(className, bundle);
			}
			return bundle;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns instance of LogEvent with given id and arguments.
	 * 
	 * @param logMsgID -
	 *            ID of the event
	 * @param name -
	 *            Name of the message
	 * @param category -
	 *            Category of the event
	 * @param message -
	 *            Default textual representation or pattern for MessageFormat
	 *            class
	 * @throws UamsIllegalArgumentException
	 * 
	 * 
	 * @return UamsLogEvent instance of the LogEvent
	 *  
	 */
	public UamsLogEvent getEvent(int logMsgID, String name, String category,
			String message) throws UamsIllegalArgumentException {

		return new UamsLogEventImpl(logMsgID, this, name, category, message);

	}

	/**
	 * @param logMsgID -
	 *            ID of the event
	 * @param name -
	 *            Name of the message
	 * @param category -
	 *            Category of the event
	 * @param message -
	 *            Default textual representation or pattern for MessageFormat
	 *            class
	 * @param severity -
	 *            severity of the error
	 * @param facility -
	 *            facility of the error
	 * 
	 * @return UamsLogEvent instance of the LogEvent
	 * @throws UamsIllegalArgumentException
	 */
	public UamsLogEvent getEvent(int logMsgID, String name, String category,
			String message, int severity, int facility)
			throws UamsIllegalArgumentException {

		return new UamsLogEventImpl(logMsgID, this, name, category, severity,
				facility, message);

	}

	/**
	 * @param attrId -
	 *            ID of the attribute
	 * @return UamsLogAttributeInfo Info about attribute with specified id or
	 *         null if attribute is not found
	 */
	public final UamsLogAttributeInfo getAttributeInfo(int attrId) {
		try {
			// A negative or too-large id returns null instead of throwing.
			return m_attributeMap[attrId];
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns attribute info for the given attribute name.
	 * 
	 * @param attrName
	 *            -name of the attribute, compared ignoring case
	 * 
	 * @return UamsLogAttributeInfo Info about attribute with specified name or
	 *         null if attribute is not found
	 */
	public final UamsLogAttributeInfo getAttributeInfo(String attrName) {
		// Matching ignores case and the first match wins when names repeat. A null attrName throws
		// NullPointerException, because the call is not guarded.
		for (int i = 0; i < m_attributeMap.length; i++) {
			UamsLogAttributeInfo info = m_attributeMap[i];
			if (attrName.equalsIgnoreCase(info.name))
				return info;
		}
		return null;
	}

	/**
	 * Returns info about the log event
	 * 
	 * @param eventId -
	 *            id of the event
	 * @return UamsLogEventInfo Info about event with specified id
	 */
	public final UamsLogEventInfo getEventInfo(int eventId) {
		try {
			return m_eventMap[eventId];
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns info about the log event
	 * 
	 * @param eventName
	 *            -name of the event
	 * @return UamsLogEventInfo Info about event with specified name
	 */
	public final UamsLogEventInfo getEventInfo(String eventName) {

		try {
			// An unknown name makes eventNameToID throw; that exception is caught here, so the
			// result is null.
			return m_eventMap[eventNameToID(eventName)];
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * @param eventId -
	 *            ID of the event.
	 * 
	 * @return boolean "True" if the specified event is loggable under current
	 *         log level. "False" if the eventId is out of limit.
	 */
	public boolean isLoggable(int eventId) {
		try {
			// Any id outside the event map counts as not loggable.
			return m_filterMap[eventId];
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * @param eventName -
	 *            name of the event.
	 * 
	 * @return boolean "True" if the specified event is loggable under current
	 *         log level. "False" if the event is not found.
	 */
	public boolean isLoggable(String eventName) {
		try {
			// An unknown event name counts as not loggable.
			return m_filterMap[eventNameToID(eventName)];
		} catch (Exception e) {
		}
		return false;
	}

	protected ResourceBundle getResourceBundle(Locale locale) {
		// ResourceBundle.getBundle throws MissingResourceException when no bundle with this name
		// exists.
		return ResourceBundle.getBundle(m_resBundleName, locale);
	}

	protected ResourceBundle getResourceBundle() {
		return ResourceBundle.getBundle(m_resBundleName);
	}

	/**
	 * @param attribute -
	 *            name of the attribute to be converted to id.
	 * @throws UamsIllegalArgumentException
	 * @return integer id of the attribute
	 *  
	 */
	public int attributeNameToID(String attribute)
			throws UamsIllegalArgumentException {
		// The returned index is the attribute id that getAttributeInfo(int) and attributeIDToName
		// accept.
		for (int i = 0; i < m_attributeMap.length; i++) {
			if (attribute.equalsIgnoreCase(m_attributeMap[i].name)) {
				return i;
			}
		}
		throw new UamsIllegalArgumentException();// No attribute with specified
													// name found
	}

	/**
	 * @param id -
	 *            the identifier of the attribute.
	 * @throws UamsIllegalArgumentException
	 * @return String name of the attribute
	 *  
	 */
	public String attributeIDToName(int id) throws UamsIllegalArgumentException {
		try {
			// Every lookup failure, including a negative id, becomes UamsIllegalArgumentException.
			return m_attributeMap[id].name;
		} catch (Exception e) {
		}
		throw new UamsIllegalArgumentException();// No attribute with specified
													// id found
	}

	/**
	 * Returns the index of the event with the given name.
	 * 
	 * @param eventName
	 *            -name of the event to be converted to id.
	 * @throws UamsIllegalArgumentException
	 * @return integer id of the event
	 *  
	 */
	public int eventNameToID(String eventName)
			throws UamsIllegalArgumentException {
		// The returned index is also the position in m_filterMap, so isLoggable(String) and
		// isLoggable(int) agree.
		for (int i = 0; i < m_eventMap.length; i++) {
			if (eventName.equalsIgnoreCase(m_eventMap[i].name)) {
				return i;
			}
		}
		throw new UamsIllegalArgumentException();// No event with specified name
													// found
	}

	/**
	 * Returns the name of the event with the given id.
	 * 
	 * @throws UamsIllegalArgumentException
	 * 
	 * @return String name of the event
	 *  
	 */
	public String eventIDToName(int id) throws UamsIllegalArgumentException {
		try {
			return m_eventMap[id].name;
		} catch (Exception e) {
		}
		throw new UamsIllegalArgumentException();// No event with specified id
													// found
	}

	public static long attrMask(int id) throws IllegalArgumentException {
		// Java masks a long shift count to its low six bits, so 1L << 64 would give 1 rather than
		// 0. This bound keeps each id on its own bit. For example, id 5 gives 0x20.
		if (id < 0 || id>= UamsLogEventBundle.MAX_ATTRIBUTE)
			throw new IllegalArgumentException(
					"The attribute id is out of bounds.");
		return 1L << id;
	}

	/** Get next attribute ID */
	public static int nextAttrId(long attributeMask, int id) {
		// The scan starts just after id, so pass -1 to get the lowest set bit. It returns -1 when
		// no higher bit is set. For example, with mask 0b1010 and id 1 it returns 3. Shift binds
		// tighter than &, so each step tests (1L << nextId) & attributeMask.
		for (int nextId = ++id; nextId < MAX_ATTRIBUTE; nextId++)
			if ((1L << nextId & attributeMask) != 0L)
				return nextId;
		return -1;
	}

	public String getStringAttributeValue(UamsLogEvent event, int id)
			throws UamsIllegalArgumentException {
		String result = null;
		// The id must name an existing attribute, because getAttributeInfo returns null otherwise.
		// Only the declared type code chooses the accessor, so the event must store the value
		// under that same type.
		switch (getAttributeInfo(id).type) {
		case ATTR_TYPE_CHAR:
			result = String.valueOf(event.getChar(id));

			break;
		case ATTR_TYPE_BYTE:
			result = String.valueOf(event.getByte(id));

			break;
		case ATTR_TYPE_SHORT:
			result = String.valueOf(event.getShort(id));

			break;
		case ATTR_TYPE_INT:
			result = String.valueOf(event.getInt(id));

			break;
		case ATTR_TYPE_LONG:
			result = String.valueOf(event.getLong(id));

			break;
		case ATTR_TYPE_FLOAT:
			result = String.valueOf(event.getFloat(id));

			break;
		case ATTR_TYPE_DOUBLE:
			result = String.valueOf(event.getDouble(id));

			break;
		case ATTR_TYPE_STRING:
			// The result may be null when the event holds a null string.
			result = event.getString(id);

			break;
		case ATTR_TYPE_BOOL:
			result = String.valueOf(event.getBoolean(id));

			break;
		case ATTR_TYPE_OBJECT:
			result = String.valueOf(event.getObject(id));

			break;
		case ATTR_TYPE_CHAR_ARRAY:
			// Every array case renders as "[a,b,c]" with no spaces, and an empty array renders as
			// "[]". A null array throws NullPointerException. A null element is written as "null".
			StringBuffer tempString = new StringBuffer();
			tempString.append("[");
			char[] charValues = event.getCharArray(id);
			for (int i = 0; i < charValues.length; i++) {
				tempString.append(charValues[i]);
				if (i != (charValues.length - 1))
					tempString.append(",");
			}
			tempString.append("]");
			result = tempString.toString();

			break;
		case ATTR_TYPE_BYTE_ARRAY:
			tempString = new StringBuffer();
			tempString.append("[");
			byte[] byteValues = event.getByteArray(id);
			for (int i = 0; i < byteValues.length; i++) {
				tempString.append(byteValues[i]);
				if (i != (byteValues.length - 1))
					tempString.append(",");
			}
			tempString.append("]");
			result = tempString.toString();

			break;
		case ATTR_TYPE_SHORT_ARRAY:
			tempString = new StringBuffer();
			tempString.append("[");
			short[] shortValues = event.getShortArray(id);
			for (int i = 0; i < shortValues.length; i++) {
				tempString.append(shortValues[i]);
				if (i != (shortValues.length - 1))
					tempString.append(",");
			}
			tempString.append("]");
			result = tempString.toString();

			break;
		case ATTR_TYPE_INT_ARRAY:
			tempString = new StringBuffer();
			tempString.append("[");
			int[] intValues = event.getIntArray(id);
			for (int i = 0; i < intValues.length; i++) {
				tempString.append(intValues[i]);
				if (i != (intValues.length - 1))
					tempString.append(",");
			}
			tempString.append("]");
			result = tempString.toString();

			break;
		case ATTR_TYPE_LONG_ARRAY:
			tempString = new StringBuffer();
			tempString.append("[");
			long[] longValues = event.getLongArray(id);
			for (int i = 0; i < longValues.length; i++) {
				tempString.append(longValues[i]);
				if (i != (longValues.length - 1))
					tempString.append(",");
			}
			tempString.append("]");
			result = tempString.toString();

			break;
		case ATTR_TYPE_FLOAT_ARRAY:
			tempString = new StringBuffer();
			tempString.append("[");
			float[] floatValues = event.getFloatArray(id);
			for (int i = 0; i < floatValues.length; i++) {
				tempString.append(floatValues[i]);
				if (i != (floatValues.length - 1))
					tempString.append(",");
			}
			tempString.append("]");
			result = tempString.toString();

			break;
		case ATTR_TYPE_DOUBLE_ARRAY:
			tempString = new StringBuffer();
			tempString.append("[");
			double[] doubleValues = event.getDoubleArray(id);
			for (int i = 0; i < doubleValues.length; i++) {
				tempString.append(doubleValues[i]);
				if (i != (doubleValues.length - 1))
					tempString.append(",");
			}
			tempString.append("]");
			result = tempString.toString();

			break;
		case ATTR_TYPE_STRING_ARRAY:
			tempString = new StringBuffer();
			tempString.append("[");
			String[] stringValues = event.getStringArray(id);
			for (int i = 0; i < stringValues.length; i++) {
				tempString.append(stringValues[i]);
				if (i != (stringValues.length - 1))
					tempString.append(",");
			}
			tempString.append("]");
			result = tempString.toString();

			break;
		case ATTR_TYPE_BOOL_ARRAY:
			tempString = new StringBuffer();
			tempString.append("[");
			boolean[] booleanValues = event.getBooleanArray(id);
			for (int i = 0; i < booleanValues.length; i++) {
				tempString.append(booleanValues[i]);
				if (i != (booleanValues.length - 1))
					tempString.append(",");
			}
			tempString.append("]");
			result = tempString.toString();

			break;
		case ATTR_TYPE_OBJECT_ARRAY:
			tempString = new StringBuffer();
			tempString.append("[");
			Object[] objectValues = event.getObjectArray(id);
			for (int i = 0; i < objectValues.length; i++) {
				tempString.append(objectValues[i]);
				if (i != (objectValues.length - 1))
					tempString.append(",");
			}
			tempString.append("]");
			result = tempString.toString();

			break;
		default:
			// Type codes missing from the cases above, such as 0x0A to 0x0F, end up here.
			throw new UamsIllegalArgumentException("Invalid attribute type");
		}

		return result;
	}

}
