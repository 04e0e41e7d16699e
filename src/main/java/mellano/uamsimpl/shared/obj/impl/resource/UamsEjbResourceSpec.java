package mellano.uamsimpl.shared.obj.impl.resource;

import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.io.Serializable;

/**
 * Resource specification for EJB resources.
 * Contains the module name, EJB name, method name and an optional id.
 */
public class UamsEjbResourceSpec implements UamsResourceSpec, UamsSerializable, Serializable 
{
    // Serialization-support
    static final long serialVersionUID = 2543308645323673105L;

    /** Spec key for the method name. */
    public static final String KEY_METHOD_NAME = "MethodName";

    /** Spec key for the module name. */
    public static final String KEY_MODULE_NAME = "ModuleName";

    /** Spec key for the ejb name. */
    public static final String KEY_EJB_NAME = "EjbName";
	
    protected String moduleName;
    protected String ejbName;
    protected String method;
    /**
     * -1 means "no id"; only the four-argument constructor sets another value.
     */
    protected long id = -1;

    /**
     * Creates a new UamsEjbResourceSpec instance with a module name, ejb name and method name. 
     */
    public UamsEjbResourceSpec(String moduleName, String ejbName, String method) {
		this.moduleName = moduleName;
		this.ejbName = ejbName;
		this.method = method;
    }

    /**
     * Creates a spec from the values of a hashtable spec.
     */
    public UamsEjbResourceSpec(UamsObjectHashtableSpec spec) {
	// The hashtable form has no id key, so id stays -1. Missing keys leave these fields null.
	this.moduleName = (String)spec.get(KEY_MODULE_NAME); 
	this.ejbName = (String)spec.get(KEY_EJB_NAME);
	this.method = (String)spec.get(KEY_METHOD_NAME);
    }

    /**
     * Creates a new UamsEjbResourceSpec instance with a module name, ejb name, method name and an id.
     */
    public UamsEjbResourceSpec(String moduleName, String ejbName, String method, long id) {
		// Delegating first keeps name assignment in one place. The id is set afterwards, replacing
		// the -1 default.
		this(moduleName, ejbName, method);
		this.id = id;
    }
	
    /**
     * Returns the module name of the method's resource.
     * 
     * @return moduleName
     */
    public String getModuleName() {
		return moduleName;
    }
	
    /**
     * Returns the method name of the method's resource.
     * 
     * @return method
     */
    public String getMethod() {
		return method;
    }
	
    /**
     * Returns the ejb name of the method's resource.
     * 
     * @return ejbName
     */
    public String getEjbName() {
		return ejbName;
    }
	
    /**
     * Returns the id property if any.
     * 
     * @return id
     */
    public long getId() {
		return id;
    }
	
    /**
     * For EJBs, the delimiter is set to '.'.
     */
    public char getDelim() {
		return '.';
    }
}
