/*
 * Holds one log event: fixed header fields (time, severity, facility, user, host, process, system,
 * session, bundle class name, event id) plus typed attributes kept in a Hashtable. The bundle and
 * its per-event info drive everything. The constructor reads default severity and facility from
 * the event info. Every typed setter and getter first runs checkAttribute, which needs the bundle
 * to declare that id for this event with the matching type code. Setters record each id as a bit
 * in m_setMask so verify can compare it with the declared mask, and getEventMessage fills {n}
 * placeholders in the bundle's message with attribute values.
 */
package mellano.uams.log;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This class implements UamsLogEvent interface for regular access to data
 * within the event.
 */
public class UamsLogEventImpl
	implements UamsLogEvent, java.io.Serializable,            mellano.uamscore.io.UamsSerializable
{
	/**
	 * Creation time in milliseconds since the epoch; toString prints it through Date, and it takes
	 * part in hashCode and equals.
	 */
	private long		  m_timestamp;				    // 8
	/**
	 * One bit per attribute id that has been set (id 3 sets 1<<3 = 8); verify XORs it with the
	 * event info's attrMask.
	 */
	private long		  m_setMask;                    // 8
	/**
	 * The constructors treat 0 here and in m_facility as "take the default from the event info".
	 */
	private int 		  m_severity;					// 4
	private int   		  m_facility;					// 4
	/**
	 * Class name of the bundle; it is serialized so readObject and getSource can find the bundle
	 * again through UamsLogEventBundle.getBundle.
	 */
	private String		  m_srcName;
	private int 		  m_eventID;					// 4
	private String		  m_user;
	/**
	 * Keys are the attribute id as a decimal string (id 3 is stored under "3"), values are boxed
	 * scalars, arrays or objects; toString parses the key back to an int.
	 */
	private Hashtable	  m_attributes=new Hashtable();
	private String		  m_host="";
	private String		  m_process="";
	private String		  m_system="";
	private String		  m_sessionID;
	/**
	 * Transient, so it is not written; readObject restores it from m_srcName and getSource refills
	 * it lazily.
	 */
	private transient UamsLogEventBundle m_source;

	/**
	 * Cached event info from the bundle (attribute mask, default severity and facility, message
	 * key), restored the same way as m_source.
	 */
	private transient UamsLogEventInfo         m_eventInfo;

  	/**
  	 * Separator placed between the fields in toString.
  	 */
  	private static String   m_separator   = "\n";
  	private static String   m_currentHost;
    private static String   m_currentProcess;

    static{
  	    // Runs once when the class loads, so every event created without an explicit host shares
  	    // the same resolved local host name, or "UnknownHost" if resolution fails.
  	    try{
    		m_currentProcess="N/A";
            m_currentHost=java.net.InetAddress.getLocalHost().getHostName();
        } catch (java.net.UnknownHostException uhe) {
            m_currentHost = "UnknownHost";
        }
    }	
	
	/**
	 * For the UAMS object streams, which create the event and then set its fields; the bundle
	 * and the event info are then looked up on first use (getSource, eventInfo).
	 */
	public UamsLogEventImpl()
	{
	}

	public UamsLogEventImpl(int eventId, UamsLogEventBundle src, String user, String sessionId, String system)
		throws UamsIllegalArgumentException
	{	
		// Passes 0 for severity and facility, so both come from the event info.
		this(eventId, src, user, sessionId, 0, 0, system);
	}	
	
	public UamsLogEventImpl(int eventId, UamsLogEventBundle src, String user, String sessionId, int severity, int facility,  String system)
		throws UamsIllegalArgumentException
	{
		// Stamps the current time and passes null host and process, so both get the local
		// defaults.
		this(eventId, src, System.currentTimeMillis(), user, sessionId, severity, facility, system, null, null);
	}
	/**
	   * A constructor to create a new event. The fields "setMask" and "source" are 
	   * always assigned locally.
	   * @param host if this parameter is null, the field "host" is
	   * assigned with the local host name
	   * @param process if this parameter is null, the field "process" is
	   * assigned with the result of Thread.currentThread().getId()
	   */
	public UamsLogEventImpl(int eventId, UamsLogEventBundle src, long timestamp, String user, String sessionId, int severity, int facility,  String system, String host, String process)
		throws UamsIllegalArgumentException
	{
		m_timestamp = timestamp;
		m_source    = src;
		// Any failure in here, for example a null src or an event id the bundle rejects, is
		// rewrapped as UamsIllegalArgumentException with the nested message.
		try{
			m_eventInfo = m_source.getEventInfo(eventId);
            m_setMask   = 0;					
		    // With severity 0 and an event info severity of 3 the event gets 3; any nonzero
		    // argument is kept as given.
		    m_severity  = (severity  == 0) ? m_eventInfo.severity : severity;
	        m_facility  = (facility  == 0) ? m_eventInfo.facility : facility;
			// Null user, system and session are each replaced by "N/A".
			m_user      =  (user == null)   ? "N/A" : user;
			m_host =  (host == null) ? m_currentHost : host;
			if (process == null){
				long threadId = Thread.currentThread().getId();
				m_process = String.valueOf(threadId);
			}
			else
				m_process = process;
			m_system    = (system == null)  ? "N/A" : system;
			m_sessionID =  (sessionId == null) ? "N/A" : sessionId; 			
		}catch(Exception e){
			throw new UamsIllegalArgumentException(UamsException.getNestedMessage("Illegal source or event id.", e));
		}
		m_eventID   = eventId;
		// The runtime class name of src is stored, and later lookups pass it to
		// UamsLogEventBundle.getBundle.
		m_srcName   = m_source.getClass().getName();		
	}
	
	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException{
	  	// Only default serialization; the transient bundle and event info are left out of the
	  	// stream.
	  	out.defaultWriteObject();
	}
	private void readObject(java.io.ObjectInputStream in) 
		throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Rebinds the bundle and event info at once from the serialized class name and event id,
		// so accessors work on a deserialized copy.
		m_source=UamsLogEventBundle.getBundle(m_srcName);
		m_eventInfo=m_source.getEventInfo(m_eventID);
	}
	
	public long getTimestamp() 
	{
		return m_timestamp;
	}
	
	public int getEventID() 
	{
		return m_eventID;
	}

	public UamsLogEventBundle getSource()
	{
		// Events built with the no-arg constructor have no bundle yet; it is fetched by name on
		// the first call and cached.
		if (m_source != null)
			return m_source;
		return (m_source = UamsLogEventBundle.getBundle(m_srcName));		
	}

	private UamsLogEventInfo eventInfo()
	{
		// Goes through getSource so it also works before m_source has been set.
		if (m_eventInfo == null)
			m_eventInfo = getSource().getEventInfo(m_eventID);
		return m_eventInfo;
	}
	
	public String getSourceName()
	{
		return this.m_srcName;
	}
	
	public int getSeverity() 
	{
		return m_severity;
	}
	
	public int getFacility()
	{
		return m_facility;
	}	

	public String getUser()
	{
		return m_user;
	}
    
	public String getHost()
	{
		return m_host;
	}	

	public String getProcess()
	{
		return m_process;
	}	
	public String getSystem()
	{
		return m_system;
	}
	
	public String getSessionID()
	{
		return m_sessionID;
	}
		
	// Attribute type codes: 1-9 scalars, 16 object, 17-25 scalar arrays, 32 object array.
	private final void checkAttribute(int id, byte type)
		throws UamsIllegalArgumentException
	{
		// The id's bit must be present in the event's declared mask; for id 2 that is the bit with
		// value 4, otherwise the "doesn't contain" error is thrown.
		if (((1<<id)&eventInfo().attrMask) == 0){
			throw new UamsIllegalArgumentException(
				"The event " + m_srcName + "." + m_eventID + " doesn't contain attribute " + m_srcName + "." +id);
		}else{
			// The catch below also covers this throw, so a type mismatch reaches the caller with
			// the "Illegal attribute id" message, as does any failure of getAttributeInfo.
			try{
				if (getSource().getAttributeInfo(id).type != type)
					throw new UamsIllegalArgumentException(
						"Incompatible type for attribute " + m_srcName + "." + id);
			}catch(Exception e){
				throw new UamsIllegalArgumentException(
					"Illegal attribute id " + m_srcName + "." + id);
			}
		}
	}
	

	private final void setAttribute(int id, Object val)
	{
		// No checks here; callers run checkAttribute first. Setting the same id twice overwrites
		// the value and leaves the bit set.
		m_setMask|=(long)(1<<id);
		m_attributes.put(id+"", val);
	}
	
	private final Object getAttribute(int id)
	{
		// Returns null for an id that was declared but never set; the scalar getters then fail
		// with NullPointerException when unboxing.
		return m_attributes.get(id+"");
	}
	
	public UamsLogEvent setChar(int id, char value)
		throws UamsIllegalArgumentException
	{
		// Each typed setter and getter follows this pattern: check the id against the type code,
		// then store or read; setters return this so calls can be chained.
		checkAttribute(id, (byte) 1);
		setAttribute(id, new Character(value));
		return this;
	}
	public char getChar(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 1);
		return ((Character)getAttribute(id)).charValue();
	}	
	
	public UamsLogEvent setByte(int id, byte value)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 2);
		setAttribute(id, new Byte(value));
		return this;
	}
	
	public byte getByte(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 2);
		return ((Byte)getAttribute(id)).byteValue();
	}	
	
	public UamsLogEvent setShort(int id, short value)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 3);
		setAttribute(id, new Short(value));
		return this;
	}
	public short getShort(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 3);
		return ((Short)getAttribute(id)).shortValue();
	}	

	public UamsLogEvent setInt(int id, int value)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 4);
		setAttribute(id, new Integer(value));
		return this;
	}
	public int getInt(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 4);
		return ((Integer)getAttribute(id)).intValue();
	}	

	public UamsLogEvent setLong(int id, long value)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 5);
		setAttribute(id, new Long(value));
		return this;
	}
	
	public long getLong(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 5);
		return ((Long)getAttribute(id)).longValue();
	}	
	
	public UamsLogEvent setFloat(int id, float value)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 6);
		setAttribute(id, new Float(value));
		return this;
	}
	public float getFloat(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 6);
		return ((Float)getAttribute(id)).floatValue();
	}	
	
	public UamsLogEvent setDouble(int id, double value)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 7);
		setAttribute(id, new Double(value));
		return this;
	}
	public double getDouble(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 7);
		return ((Double)getAttribute(id)).doubleValue();
	}	
	
	public UamsLogEvent setString(int id, String value)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 8);
		// A null string is stored as "N/A", so getString returns null only for an attribute that
		// was never set.
		setAttribute(id, new String(value == null ? "N/A" : value));
		return this;
	}
	public String getString(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 8);
		return ((String)getAttribute(id));
	}	

	public UamsLogEvent setBoolean(int id, boolean value)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 9);
		setAttribute(id, new Boolean(value));
		return this;
	}
	public boolean getBoolean(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 9);
		return ((Boolean)getAttribute(id)).booleanValue();
	}	
	
	public UamsLogEvent setObject(int id, Object value)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 16);
		// Objects and arrays are put into the map as passed, with no copy, so later changes by the
		// caller show in the event. A null value makes Hashtable.put throw NullPointerException
		// after the mask bit has already been set.
		setAttribute(id, value);
		return this;
	}

	public Object getObject(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 16);
		return (getAttribute(id));
	}	
	
	public UamsLogEvent setCharArray(int id, char value[])
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 17);
		setAttribute(id, value);
		return this;
	}

	public char[] getCharArray(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 17);
		return ((char[])getAttribute(id));
	}	
	
	public UamsLogEvent setByteArray(int id, byte value[])
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 18);
		setAttribute(id, value);
		return this;
	}

	public byte[] getByteArray(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 18);
		return ((byte[])getAttribute(id));
	}	
	
	public UamsLogEvent setShortArray(int id, short value[])
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 19);
		setAttribute(id, value);
		return this;
	}

	public short[] getShortArray(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 19);
		return ((short[])getAttribute(id));
	}
	
	public UamsLogEvent setIntArray(int id, int value[])
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 20);
		setAttribute(id, value);
		return this;
	}

	public int[] getIntArray(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 20);
		return ((int[])getAttribute(id));
	}	
	
	public UamsLogEvent setLongArray(int id, long value[])
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 21);
		setAttribute(id, value);
		return this;
	}

	public long[] getLongArray(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 21);
		return ((long[])getAttribute(id));
	}	
	
	public UamsLogEvent setFloatArray(int id, float value[])
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 22);
		setAttribute(id, value);
		return this;
	}

	public float[] getFloatArray(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 22);
		return ((float[])getAttribute(id));
	}	
	
	public UamsLogEvent setDoubleArray(int id, double value[])
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 23);
		setAttribute(id, value);
		return this;
	}

	public double[] getDoubleArray(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 23);
		return ((double[])getAttribute(id));
	}	
	
	public UamsLogEvent setStringArray(int id, String value[])
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 24);
		setAttribute(id, value);
		return this;
	}

	public String[] getStringArray(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 24);
		return ((String[])getAttribute(id));
	}	
	
	public UamsLogEvent setBooleanArray(int id, boolean value[])
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 25);
		setAttribute(id, value);
		return this;
	}

	public boolean[] getBooleanArray(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 25);
		return ((boolean[])getAttribute(id));
	}		
	
	public UamsLogEvent setObjectArray(int id, Object value[])
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 32);
		setAttribute(id, value);
		return this;
	}

	public Object[] getObjectArray(int id)
		throws UamsIllegalArgumentException
	{
		checkAttribute(id, (byte) 32);
		return ((Object[])getAttribute(id));
	}	

	
	/***********************************************************************
	 * This method compares the attributes set in this event with the
	 * attributes the bundle defines for it. If there are absent or extra
	 * attributes, the exception will be thrown. 
	 */	
	public void verify() throws UamsIllegalArgumentException{
		// With attrMask 0110 and set mask 0010 the XOR is 0100, so the missing attribute 2 fails;
		// an extra set bit fails the same way.
		if ((eventInfo().attrMask^m_setMask)!=0)
			throw new UamsIllegalArgumentException("Not all or extra attributes are set in event "+
				m_srcName + "." + m_eventID);
	}	
	
	public String getEventMessage() {
		try{
		    // Fetches the event's message key from the bundle's default resource bundle and fills
		    // its placeholders; any failure, such as a missing key, falls back to toString.
		    return substArgs(getSource().getResourceBundle().getString(eventInfo().msg));
		}catch(Exception e){
		    return toString();
        }
	}	
	public String getEventMessage(java.util.Locale loc) {
		try{
		    // Same as above, but the resource bundle is chosen for the given locale.
		    return substArgs(getSource().getResourceBundle(loc).getString(eventInfo().msg));
		}catch(Exception e){
		    return toString();
        }
	}
	protected String substArgs(String message){
	    
	    // res collects the output; start marks the first character of message not yet copied into
	    // it.
	    StringBuffer res=new StringBuffer();
	    int start=0;
	    
	    for (int paramStart=0; (paramStart=message.indexOf("{", paramStart)) !=-1 ;){
	        int paramEnd=message.indexOf('}', paramStart);
	        int id;
	        
	        try{
	            // parseInt accepts only "{digits}"; for anything else paramStart moves past this
	            // brace and the text is later copied literally. For "Disk {1} at {x}%": {1} at
	            // 5..7 is replaced, start becomes 8, {x} at 12 fails, and the tail " at {x}%" is
	            // appended at the end.
	            id=parseInt(message, paramStart, paramEnd);
	        }catch(NumberFormatException nfe){
	            paramStart++;
	            continue;
	        }
	        try{
	            res.append(message.substring(start, paramStart));
	            // The bundle's declared type selects the getter, and the getter repeats the
	            // attribute check. A char[] appends its characters; other arrays append through
	            // Object.toString, giving type and hash rather than elements.
	            switch(getSource().getAttributeInfo(id).type){
	                case	1 			:
	                    res.append(getChar(id));
	                    break;
	                case	2 			:
	                    res.append(getByte(id));
	                    break;
	                case	3			:
	                    res.append(getShort(id));
	                    break;
	                case	4   			:
	                    res.append(getInt(id));
	                    break;
	                case	5			:
	                    res.append(getLong(id));
	                    break;
	                case	6 			:
	                    res.append(getFloat(id));
	                    break;
	                case	7			:
	                    res.append(getDouble(id));
	                    break;
	                case	8			:
	                    res.append(getString(id));
	                    break;
	                case	9			:
	                    res.append(getBoolean(id));
	                    break;
	                case	16         	:
	                    res.append(getObject(id));
	                    break;
	                case	17 		:
	                    res.append(getCharArray(id));
	                    break;
	                case	18 		:
	                    res.append(getByteArray(id));
	                    break;
	                case	19		:
	                    res.append(getShortArray(id));
	                    break;
	                case	20  		:
	                    res.append(getIntArray(id));
	                    break;
	                case	21 		:
	                    res.append(getLongArray(id));
	                    break;
	                case	22		:
	                    res.append(getFloatArray(id));
	                    break;
	                case	23	:
	                    res.append(getDoubleArray(id));
	                    break;
	                case	24 	:
	                    res.append(getStringArray(id));
	                    break;
	                case	25 	:
	                    res.append(getBooleanArray(id));
	                    break;
	                case	32 	:
	                    res.append(getObjectArray(id));
	                    break;
	                default:
	                     // An unknown type code, or any exception from a getter such as an unset
	                     // attribute, prints to stderr, writes " ? " and carries on with the rest
	                     // of the message.
	                     System.err.println("Unexpected attribute type");
	                     res.append(" ? ");
	            };
	        }catch(Exception e){
	            System.err.println(e.getMessage());
	            e.printStackTrace();
	            res.append(" ? ");
	        }
	        // Both positions jump past the closing brace whether the value was written or replaced
	        // by " ? ".
	        paramStart = start = paramEnd+1;
	    }
	    // Copies the text after the last handled placeholder, or the whole message if none was
	    // handled.
	    res.append(message.substring(start));
	    return res.toString();
	}
	/**
	 * Reads the decimal number between the '{' at sb and the '}' at se; for "{12}" with sb 0 and
	 * se 3 it returns 12.
	 */
	int parseInt(String str, int sb, int se)
	    throws NumberFormatException
	{
	    str.charAt(sb);
	    // Rejects a missing closing brace (se is -1) and placeholders that don't start with a
	    // digit, such as "{}" or "{x}".
	    if (se == -1 || str.charAt(sb)!='{' || !Character.isDigit(str.charAt(sb+1)))
	        throw new NumberFormatException();
	    int i=0, res=0;
	    char c;
	    // Stops at the first non-digit; since se is a later '}', the loop cannot run past the end
	    // of the string.
	    for (i=1; Character.isDigit(c=str.charAt(sb+i)); i++)
	        res = res*10 + (c-'0');
	    // The first non-digit must be the closing brace itself, so "{12a}" is rejected: i stops at
	    // 3 and sb+3 differs from se.
	    if (sb+i != se )
	        throw new NumberFormatException();
	    return res;
	}
	
	
	public String toString(){
	    StringBuffer buff=new StringBuffer();
	    // Date.toString formats the timestamp in the default time zone.
	    buff.append(new Date(m_timestamp).toString());
	    buff.append(m_separator);
	    buff.append("Event: ");
	    buff.append(m_srcName).append('.').append(m_eventID);
	    buff.append(m_separator);
	    buff.append("Severity: ");

	    // Severity and facility numbers are shown by their display names from UamsLog.
	    buff.append(UamsLog.getSeverityDisplayableName(m_severity));
	    buff.append(m_separator);
	    buff.append("Facility: ");
	    buff.append(UamsLog.getFacilityDisplayableName(m_facility));
	    buff.append(m_separator);
	    buff.append("User: ");
	    buff.append(m_user);
	    buff.append(m_separator);
	    buff.append("Session: ");
	    buff.append(m_sessionID);
	    buff.append(m_separator);
	    buff.append("Host: ");
	    buff.append(m_host);
	    buff.append(m_separator);
	    buff.append("Process: ");
	    buff.append(m_process);
	    buff.append(m_separator);
	    buff.append("System: ");
	    buff.append(m_system);
	    buff.append(m_separator);
	    buff.append("Attributes: ").append(m_separator);
	    try{
		    // Attributes appear in Hashtable iteration order, which is not the order they were
		    // set.
		    for (Iterator it=m_attributes.entrySet().iterator(); it.hasNext();){
		        Map.Entry me=(Map.Entry)it.next();
		        buff.append("\t");
		        // The string key is parsed back to an int and mapped to the attribute's name by
		        // the bundle. If that throws UamsIllegalArgumentException the loop ends and the
		        // text built so far is returned.
		        buff.append(getSource().attributeIDToName(new Integer(me.getKey().toString()).intValue()));
		        buff.append('=');
		        buff.append(me.getValue());
		        buff.append(m_separator);
		    }
		}catch(UamsIllegalArgumentException e){
		}
	    return buff.toString();
	}
	public int hashCode(){
	    // Uses only the event id, timestamp, source name, severity and facility, all of which
	    // equals also compares, so equal events get equal hashes.
	    int h = m_eventID;
	    // Folds the high and low 32 bits of the timestamp together, as Long.hashCode does.
	    h = 31*h + (int)(m_timestamp ^ (m_timestamp >>> 32));
	    h = 31*h + (m_srcName == null ? 0 : m_srcName.hashCode());
	    h = 31*h + m_severity;
	    h = 31*h + m_facility;
	    return h;
	}
	public boolean equals(Object o){
	    if (!(o instanceof UamsLogEventImpl))
	        return false;
	    UamsLogEventImpl le=(UamsLogEventImpl)o;
	    // Compares header fields, the set mask, and the event info by identity, so both events
	    // must hold the same cached info object. The session id is not among the compared fields.
	    if (m_eventID   == le.m_eventID && 
	        m_timestamp == le.m_timestamp &&
	        m_srcName.equals(le.m_srcName) &&
	        m_user.equals(le.m_user) &&
	        m_facility==le.m_facility &&
	        m_host.equals(le.m_host) &&
	        m_process.equals(le.m_process) &&
	        m_setMask == le.m_setMask &&
	        m_severity == le.m_severity &&
	        m_system.equals(le.m_system) &&
	        eventInfo()==le.eventInfo()){
	        if (m_attributes.size() != le.m_attributes.size())
	            return false;
	        for (Iterator it=m_attributes.keySet().iterator(); it.hasNext();){
	            Object m_key=it.next();
	            // Values are compared with equals, which for arrays is identity, so two events
	            // holding separate arrays with the same contents are not equal.
	            if (!m_attributes.get(m_key).equals(le.m_attributes.get(m_key)))
	                return false;
	        }
	        return true;
	        
	    }
	    return false;
	}
}
