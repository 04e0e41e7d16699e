package mellano.uamsimpl.shared.obj.impl.resource;

import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Resource specification for crypto resources.
 * Contains optional attribute values, represented as a {@link UamsObjectHashtableSpec}. 
 */
public class UamsCryptoResourceSpec implements UamsResourceSpec, UamsSerializable, Serializable {
    static final long serialVersionUID = 4210454087592440638L;
	
    // Date format for date values in attributes
    private static final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	
    static {
	// Non-lenient parsing rejects out-of-range fields, such as day 31 of February, instead of
	// rolling them into the next month.
	format.setLenient(false);
    }
	
    private String name;
	
    // Attribute values of the resource.
    private UamsObjectHashtableSpec map = null;
	
    /**
     * Create a resource specification with a name only.
     * @param name Name
     */
    public UamsCryptoResourceSpec(String name) {
	this.name = name;
    }
	
    /**
     * Creates a resource specification with a name and attribute values.
     * 
     * @param name Name
     * @param map Attribute values to be included with the specification
     */
    public UamsCryptoResourceSpec(String name, UamsObjectHashtableSpec map) {
	this.name = name;
	this.map = map;	
    }
	
    /**
     * The delimiter is '.'.
     */
    public char getDelim() {
	return '.';
    }
	
    /**
     * Returns the name.
     * 
     * @return Name
     */
    public String getName() {
	return name;
    }
	
    /**
     * The (java standard) algorithm name. 
     * 
     * @return Algorithm name
     */
    public String getAlgorithmName() {
	// With no attribute map, every getter reports "not set": null for text values and -1 for
	// numeric ones.
	if (map == null) {
	    return null;
	} else {
	    return (String)map.get("algorithmName");
	}
    }
	
    /**
     * The (java standard) algorithm mode. 
     * 
     * @return Algorithm mode
     */
    public String getAlgorithmMode() {
	if (map == null) {
	    return null;
	} else {
	    return (String)map.get("algorithmMode");
	}
    }	
	
    /**
     * The (java standard) algorithm padding. 
     * 
     * @return Algorithm padding
     */
    public String getAlgorithmPadding() {
	if (map == null) {
	    return null;
	} else {
	    return (String)map.get("algorithmPadding");
	}
    }	
	
    /**
     * The message expiration - in absolute date (ms from 1/1/1970 00:00:00 GMT) 
     * 
     * @return Message expiration
     */
    public long getMessageExpiration() {
	
	if (map == null) {
	    return -1;
	} 
	
	// Takes either a Long of epoch milliseconds or a dd/MM/yyyy string. Any parse failure also
	// becomes -1, so a bad value cannot be told apart from a missing one.
	Object msgExpirObj = map.get("messageExpiration");
	if (msgExpirObj == null) {
	    return -1;
	}
	
	long msgExpiration = -1;
	try {
	    msgExpiration = dateToLong(msgExpirObj);
	} catch(Exception e) {
	    msgExpiration = -1;
	}
	
	return msgExpiration;
    }	
    
    /**
     * The length of the key that is used by the resource 
     * 
     * @return Key length
     */
    public int getKeyLength() {
		
	if (map == null) {
	    return -1;
	} 
	
	Object keyLengthObj = map.get("keyLength");
	if (keyLengthObj == null) {
	    return -1;
	}

	int keyLength = -1;
	try {
	    // Going through toString accepts the value stored as a number or as text; Integer 128 and
	    // "128" both give 128. Non-digits or values out of int range give -1.
	    keyLength = Integer.parseInt(keyLengthObj.toString());
	} catch(NumberFormatException e) {
	    keyLength = -1;
	}
	
	return keyLength;
    }	
    
    /**
     * The key expiration time - in absolute date (ms from 1/1/1970 00:00:00 GMT)
     * 
     * @return Key expiration time
     */
    public long getKeyExpiration() {
		
	if (map == null) {
	    return -1;
	} 
	
	Object keyExpirObj = map.get("keyExpiration");
	if (keyExpirObj == null) {
	    return -1;
	}
	
	long keyExpiration = -1;
	try {
	    keyExpiration = dateToLong(keyExpirObj);
	} catch(Exception e) {
	    keyExpiration = -1;
	}
	
	return keyExpiration;
    }	
	
    /**
     * The number of uses that are valid for each key
     * 
     * @return Key usage limit
     */
    public long getKeyUsageLimit() {
		
	if (map == null) {
	    return -1;
	} 
	
	Object keyUsageObj = map.get("keyUsageLimit");
	if (keyUsageObj == null) {
	    return -1;
	}

	long keyUsageLimit = -1;
	try {
	    // Text outside the long range or with non-digit characters gives -1 rather than an
	    // exception.
	    keyUsageLimit = Long.parseLong(keyUsageObj.toString());
	} catch(NumberFormatException e) {
	    keyUsageLimit = -1;
	}
	
	return keyUsageLimit;
    }	
	
    /**
     * The key history length
     * 
     * @return Key history length
     */
    public int getKeyHistoryLength() {
		
	if (map == null) {
	    return -1;
	} 
	
	Object keyHistLenObj = map.get("keyHistoryLength");
	if (keyHistLenObj == null) {
	    return -1;
	}

	int keyHistoryLength = -1;
	try {
	    keyHistoryLength = Integer.parseInt(keyHistLenObj.toString());
	} catch(NumberFormatException e) {
	    keyHistoryLength = -1;
	}
	
	return keyHistoryLength;
    }	
	
    /**
     * The key history
     * 
     * @return Key history
     */
    public String[] getKeyHistory() {
		
	if (map == null) {
	    return null;
	} 
	
	Object keyHistoryObj = map.get("keyHistory");
	if (keyHistoryObj == null) {
	    return null;
	}
	
	// The stored value must already be a String array; any other type throws ClassCastException
	// instead of returning null.
	return (String[])keyHistoryObj;
    }	
    
    /**
     * The current key id
     * 
     * @return Current key id
     */
    public String getCurrentKey() {
		
	if (map == null) {
	    return null;
	} 
	
	Object currentKeyObj = map.get("currentKeyId");
	if (currentKeyObj == null) {
	    return null;
	}
	
	return (String)currentKeyObj;
    }	
	
    /** 
     * The header attributes value
     * 
     * @return Header attributes
     */
    public long getHeaderAttributes() {
		
	if (map == null) {
	    return -1;
	} 
	
	Object headerAttribKeyObj = map.get("headerAttributes");
	if (headerAttribKeyObj == null) {
	    return -1;
	}
	
	long headerAttrib = -1;
	try {
	    headerAttrib = Long.parseLong(headerAttribKeyObj.toString());
	} catch(NumberFormatException e) {
	    headerAttrib = -1;
	}
	
	return headerAttrib;
    }	
	
    /** 
     * The trailer attributes value
     * 
     * @return Trailer attributes
     */
    public long getTrailerAttributes() {
		
	if (map == null) {
	    return -1;
	} 
	
	Object trailerAttribKeyObj = map.get("trailerAttributes");
	if (trailerAttribKeyObj == null) {
	    return -1;
	}
	
	long trailerAttrib = -1;
	try {
	    trailerAttrib = Long.parseLong(trailerAttribKeyObj.toString());
	} catch(NumberFormatException e) {
	    trailerAttrib = -1;
	}
	
	return trailerAttrib;
    }	
    
    /**
     * Null maps to 0, and a Long is taken as epoch milliseconds unchanged. Anything else, an
     * Integer included, is parsed as dd/MM/yyyy at midnight in the default time zone. Text that
     * does not match throws ParseException.
     */
    public static long dateToLong(Object obj) throws ParseException {
	if (obj == null) {
	    return 0;
	} else if (obj instanceof Long) {
	    return ((Long)obj).longValue();
	} else {
	    synchronized (format) {
		return format.parse(obj.toString()).getTime();
	    }
	}
    }
}
