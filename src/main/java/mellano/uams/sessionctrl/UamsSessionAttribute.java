/*
 * Holds a session attribute as an ordered list of values under a DN. Every add and set first
 * passes through validateValue, which requires a DN and a non-null String, listed boxed number,
 * Boolean, Vector or Hashtable. Index reads return null instead of failing. Equality and hashing
 * ignore the case of the DN but respect value order.
 */
package mellano.uams.sessionctrl;

import mellano.uams.UamsAttribute;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UamsSessionAttribute implements UamsAttribute,UamsSerializable,Serializable {
	
	protected String dn =null;
	protected Vector values=new Vector();
	
	/**
	 * c'tor to be used by the serialize framework 
	 */
	public UamsSessionAttribute(){
		// Leaves dn null, so every add or set on an instance built this way throws until dn is
		// assigned.
		super();
	}
	
	public UamsSessionAttribute(String dn){
		super();
		this.dn=dn;
	}
	
     
    public String getDN() {
        return this.dn;
    }
     
    public Object get() {
    	// An empty list makes Vector.get throw ArrayIndexOutOfBoundsException, which is turned
    	// into null here.
    	try {
    		return values.get(0);
    	} catch (ArrayIndexOutOfBoundsException ex) {
    		return null;
    	}
    }
     
    public void set(Object val) throws UamsIllegalArgumentException {
    	// On an empty list the value is appended; otherwise it replaces the first value and leaves
    	// any later values in place.
    	if (this.size() == 0){
    		this.add(val);
    	}else{
    		set(0,val);
    	}
    }
     
    public UamsEnumeration getAll() {
    	return new UamsArrayEnumeration(values.toArray());
    }
     
     
    public int size() {
    	return values.size();
    }
     
    public boolean contains(Object val) {
    	return values.contains(val);
    }
     
    public void add(Object val) throws UamsIllegalArgumentException  {
    	validateValue(val);
        values.add(val);
    }
     
    public void remove(Object val) {
        values.remove(val);
    }
     
    public void clear() {
        values.clear();
    }
     
     
    public Object get(int index) {
    	try {
    		return values.get(index);
    	} catch (ArrayIndexOutOfBoundsException ex) {
    		return null;
    	}
    }
     
    public void remove(int index) {
    	// Out-of-range indexes are ignored rather than reported.
    	try {
    		values.remove(index);
    	} catch (ArrayIndexOutOfBoundsException ex) {
    	}
    }
     
    public void add(int index, Object val) throws UamsIllegalArgumentException {
    	validateValue(val);

        if (index < 0)
            throw new UamsIllegalArgumentException("The index must be a value greater than or equal to zero.");
        // An index past the end appends instead of failing; for example, index 7 on a three-value
        // list puts the value at index 3.
        if (index > size())
            values.add(val);
        else
            values.add(index, val);
    }
     
    public void set(int index, Object val) throws UamsIllegalArgumentException {
    	validateValue(val);

        // Vector.set rejects an index outside 0 to size-1, reported as an illegal-argument error,
        // so this method never grows the list.
        try
        {
            values.set(index, val);
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new UamsIllegalArgumentException("The index must be a value greater than or equal to 0 and less than the current size of the attribute values list.");
        }
    }
    
    public void validateValue(Object val) throws UamsIllegalArgumentException {
    	if (dn==null){
    		throw new UamsIllegalArgumentException("UAMS Session attribute DN can not be null. Please use different constructor.");
    	}
    	// Number subclasses not named here, such as BigDecimal, are rejected, as are Character and
    	// every other type.
    	boolean isValid = ((val!=null)&& (   (val instanceof String) ||
    										 (val instanceof Integer) ||									 					  
    									 	 (val instanceof Long) ||
    									 	 (val instanceof Short) ||
    									 	 (val instanceof Boolean) ||
    									 	 (val instanceof Double) ||
    									 	 (val instanceof Float) ||
    									 	 (val instanceof Vector) ||
    										 (val instanceof Byte) ||
    										 (val instanceof Hashtable)) );

    	if (!isValid){
    		throw new UamsIllegalArgumentException("UAMS Session attribute values should be a String, Number, Vector or Hashtable class.");
    	}
    } 
    
    public Object clone() throws CloneNotSupportedException {
        UamsSessionAttribute sa = (UamsSessionAttribute)super.clone();
        sa.dn = this.dn;
        // Vector.clone copies the list but not its elements, so the clone and the original share
        // any Vector or Hashtable values.
        sa.values = (Vector)this.values.clone();
        return sa;
    }
	
	public String toString() {
		// Produces text like UamsSessionAttribute{dn:cn,values:a:b} for values a and b; an empty
		// list ends in "values}".
		StringBuffer buf = new StringBuffer("UamsSessionAttribute{dn:" + this.dn+",values");
		for (Enumeration e = this.values.elements(); e.hasMoreElements();) {
			Object val = e.nextElement();
			buf.append(":").append(val);
		}
	    buf.append('}');
	    return buf.toString();
    }
	
	public boolean equals(Object obj){
		if (obj == this)
		    return true;
		if (!(obj instanceof UamsSessionAttribute))
		    return false;
		UamsSessionAttribute rhs = (UamsSessionAttribute)obj;
		// The DN is compared ignoring case, while the value lists must match element by element in
		// the same order.
		if (!this.dn.equalsIgnoreCase(rhs.dn))
		    return false;
		else return this.values.equals(rhs.values);
	}
	
	public int hashCode(){
		return caseInsensitiveHash(this.dn) ^ this.values.hashCode();
	}

	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			// Lowercasing after uppercasing makes strings that equalsIgnoreCase treats as equal
			// hash alike, which keeps hashCode consistent with equals; for example, "Ab" and "aB"
			// both give 31*97+98 = 3105.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

}
