package mellano.uamsimpl.shared.obj.impl.resource;

import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.io.Serializable;

/**
 * Objectspec for class resources.
 */
public class UamsClassResourceSpec implements UamsResourceSpec, UamsSerializable, Serializable 
{
    /**
     * Fixed so serialized instances stay readable while the serial form of the class is unchanged.
     */
    static final long serialVersionUID = 6990715662091017627L;

    /** A spec element key "ClassName" */
    public static final String KEY_CLASS_NAME = "ClassName";

    /** A spec element key "MethodName" */
    public static final String KEY_METHOD_NAME = "MethodName";

    /** The name of the class. */
    protected String className = null;

    /** The method name. */
    protected String method = null;
	
    /**
     * Creates a new UamsClassResourceSpec instance.
     * 
     * @param className The class name.
     * @param method The method name.
     */
    public UamsClassResourceSpec(String className, String method) {
	this.className = className;
	this.method = method;
    }
	
    /**
     * Creates a spec from the values of a hashtable spec.
     */  
    public UamsClassResourceSpec(UamsObjectHashtableSpec spec) {
	// A missing key leaves the field null; a value that is not a String throws ClassCastException
	// here.
	this.className = (String)spec.get(KEY_CLASS_NAME);
	this.method = (String)spec.get(KEY_METHOD_NAME);
    }
	
    /**
     * Returns the class property "className" of the class resource.
     * 
     * @return The class name.
     */
    public String getClassName() {
	return className;
    }
	
    /**
     * Returns the class property "method" of the class resource.
     * 
     * @return The method name.
     */
    public String getMethod() {
	return method;
    }

    /**
     * Returns the class resource delimiter. This delimiter is only between
     * the class and method name.
     * 
     * @return The delimiter.
     */
    public char getDelim() {
	return '.';
    }
	
    /**
     * Returns the class spec as a String.
     * 
     * @return The class spec as a String.
     */
    public String toString() {
	// Null parts are left out, so two nulls give an empty string; class "Foo" with method "bar"
	// gives "ClassName=Foo MethodName=bar".
	StringBuilder str = new StringBuilder("");
	if(className != null) {
	    str.append(KEY_CLASS_NAME+"="+className);
	}
		
	if(method != null) {
	    // The leading space is added even when the class name is null, so a method alone yields "
	    // MethodName=bar".
	    str.append(" "+KEY_METHOD_NAME+"=" + method);
	}
		
	return str.toString();
    }
}
