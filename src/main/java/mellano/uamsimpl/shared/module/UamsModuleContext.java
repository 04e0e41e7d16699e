package mellano.uamsimpl.shared.module;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsModule;
import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;

import java.util.Iterator;
import java.util.Vector;

/**
 * This is a Value Object implementation of the Uams Module Configuration parameters.<br>
 * Main method is the verify method.<br>
 */
public class UamsModuleContext extends AbstractPropertiesOwnerImpl implements UamsObject
{

    static final long serialVersionUID = 1064824955372087175L;
  	/**
  	 * Numeric codes for the int setters; the update methods map their decimal strings, e.g. "1",
  	 * to the matching names below.
  	 */
  	public static final int MANDATORY_TYPE     = 0;
  	public static final int OPTIONAL_TYPE      = 1;
  	public static final int PRIVATE_ACCESS     = 0;
  	public static final int PUBLIC_ACCESS      = 1;
  	public static final int PROTECTED_ACCESS   = 2;
  	public static final int ENABLED_STARTUP    = 0;
  	public static final int DISABLED_STARTUP   = 1;
  	public static final String STR_MANDATORY_TYPE	= "mandatory";
  	public static final String STR_OPTIONAL_TYPE    = "optional";
  	public static final String STR_PRIVATE_ACCESS 	= "private";
  	public static final String STR_PUBLIC_ACCESS	= "public";
  	public static final String STR_PROTECTED_ACCESS	= "protected";
  	public static final String STR_ENABLED_STARTUP 	= "enabled";
  	public static final String STR_DISABLED_STARTUP	= "disabled";

    private String className          = null;
    private String location           = "N/A";
    private String absLocation        = "N/A";
    private String mbeanClassName     = null;
    private String type               = STR_MANDATORY_TYPE;
    private String access             = STR_PRIVATE_ACCESS;
    private String startup            = STR_ENABLED_STARTUP;
    private Vector dependencies  = null;
    private Vector bindNames     = null;
    private String inheritprops       = null;
    private UamsModule             module = null;
    /**
     * -1 means no module index has been assigned yet.
     */
    private int                    moduleId = -1;

    public UamsModuleContext()
    {
    }

    public UamsModuleContext(String name)
    {
        m_name = name;
    }

    public UamsModuleContext(String name, String classname, String mbeanclassname, String type, String access, String startup, String location, String abslocation, Vector dependencies, Vector bindnames, UamsProperties properties)
    {
        // Same as the full constructor with no inherit properties parent.
        this(name, classname, mbeanclassname, type, access, startup, location, abslocation, dependencies, bindnames, properties, null);
    }

    /**
     * type, access and startup must be non-null, since the update methods call trim on them; e.g.
     * type "1" is stored as "optional".
     */
    public UamsModuleContext(String name, String classname, String mbeanclassname, String type, String access, String startup, String location, String abslocation, Vector dependencies, Vector bindnames, UamsProperties properties, String inheritProps)
    {
        m_name            = name;
        this.className     = classname;
        this.mbeanClassName = mbeanclassname;
        this.type          = type;
        this.access        = access;
        this.startup       = startup;
        this.location      = location;
        this.absLocation   = abslocation;
        this.dependencies  = dependencies;
        this.bindNames     = bindnames;
        m_properties       = properties;
        updateType();
        updateAccess();
        updateStartup();
        this.inheritprops = inheritProps;

    }

    /**
     * @return this context's inherit Properties parent
     */
    public String getInheritPropertiesParent()
    {
    	return inheritprops;
    }

    /**
     * @return the type of the Uams Module
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the access of the Uams Module
     */
    public String getAccess()
    {
        return access;
    }

    /**
     * @return the location from where the Uams Module was found and loaded
     */
    public String getLocation()
    {
		return location;
	}

    /**
     * @return the absolute Location from where the Uams Module was found and loaded
     */
    public String getAbsLocation()
    {
		return absLocation;
	}

    /**
     * @return startup status
     */
    public String getStartup()
    {
        return startup;
    }

    /**
     * @return this Uams module dependencies (a list of other Uams modules)
     */
    public Vector getDependencies()
    {
        return dependencies;
    }

    /**
     * @return Uams Module bind names
     */
    public Vector getBindNames()
    {
        return bindNames;
    }

    /**
     * @return Module Configuration parameters
     */
    public UamsProperties getProperties()
    {
        return m_properties;
    }

    /**
     * @return Uams Module class name
     */
    public String getClassName()
    {
        return className;
    }

    /**
     * @return Uams Module MBean class name
     */
    public String getMBeanClassName()
    {
        return mbeanClassName;
    }

    /**
     * @return the module instance
     */
    protected UamsModule getModule()
    {
        return module;
    }

    /**
     * Should be called only once by the module management
     * @param module is the module which is described by this extended context.
     */
    protected void setModule(UamsModule module)
    {
        this.module = module;
    }

    /**
     * @return the index of the module
     */
    protected int getModuleId()
    {
        return moduleId;
    }

    /**
     * @param moduleId is the index of the module
     */
    protected void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    /**
     * {@inheritDoc}
     */
    public Object clone() throws CloneNotSupportedException
    {
        // dependencies, bindNames and the properties must be non-null here because each is cloned;
        // the copy starts with no module, moduleId -1 and no inherit parent.
        return new UamsModuleContext(m_name, className, mbeanClassName, type, access, startup, location, absLocation, (Vector)dependencies.clone(), (Vector)bindNames.clone(), (UamsProperties)m_properties.clone());
    }

    /**
     * Uams Module is uinque in the Uams Context.
     * Therefore Uamds Module Configuration objects are equals if the property name is equal.
     * {@inheritDoc}
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof UamsModuleContext))
        {
            return false;
        }
        // Equality depends on the name only, so this context's name must be non-null.
        return (getName().equals(((UamsModuleContext)o).getName()));
    }

    /**
     * Set method for the Classname parameter
     * @param na is the module classname
     */
    public void setClassName(String na)
    {
      className = na;
    }

    /**
     * Set method for the mbeanclassname parameter
     * @param na is the module MBean classname
     */
    public void setMBeanClassName(String na)
    {
      mbeanClassName = na;
    }

    /**
     * Set method for the type parameter
     * @param na is the module type mandatory or optional
     */
    public void setType(String na)
    {
        type = na;
        updateType();
    }

    /**
     * Set method for the type parameter
     * @param i is the module type as integer MANDATORY_TYPE or OPTIONAL_TYPE
     */
    public void setType(int i)
    {
        // The int becomes its decimal string so updateType can map it; a code such as 7 stays "7"
        // and is then rejected by verify.
        type = new Integer(i).toString();
        updateType();
    }

    protected void updateType()
    {
        // trim is used only for comparing, so " 1 " becomes "optional", while an unmatched value
        // is stored untrimmed.
        if (type.trim().equals(new Integer(MANDATORY_TYPE).toString()))
        {
            type = STR_MANDATORY_TYPE;
        }
        else if (type.trim().equals(new Integer(OPTIONAL_TYPE).toString()))
        {
            type = STR_OPTIONAL_TYPE;
        }
    }

    /**
     * Set method for the access parameter
     * @param na is the module access private, public or protected
     */
    public void setAccess(String na)
    {
        access = na;
        updateAccess();
    }

   /**
     * Set method for the access parameter
     * @param i is the module access as integer PRIVATE_ACCESS, PUBLIC_ACCESS or PROTECTED_ACCESS
     */
    public void setAccess(int i)
    {
        access = new Integer(i).toString();
        updateAccess();
    }

    protected void updateAccess()
    {
        if (access.trim().equals(new Integer(PRIVATE_ACCESS).toString()))
        {
            access = STR_PRIVATE_ACCESS;
        }
        else if (access.trim().equals(new Integer(PUBLIC_ACCESS).toString()))
        {
            access = STR_PUBLIC_ACCESS;
        }
        else if (access.trim().equals(new Integer(PROTECTED_ACCESS).toString()))
        {
            access = STR_PROTECTED_ACCESS;
        }
    }

    /**
     * Set method for the startup parameter
     * @param na is the module startup enabled or disabled
     */
    public void setStartup(String na)
    {
        startup = na;
        updateStartup();
    }

    /**
     * Set method for the startup parameter
     * @param i is the module startup as integer ENABLED_STARTUP or DISABLED_STARTUP
     */
    public void setStartup(int i)
    {
        startup = new Integer(i).toString();
        updateStartup();
    }

    protected void updateStartup()
    {
        if (startup.trim().equals(new Integer(ENABLED_STARTUP).toString()))
        {
            startup = STR_ENABLED_STARTUP;
        }
        else if (startup.trim().equals(new Integer(DISABLED_STARTUP).toString()))
        {
            startup = STR_DISABLED_STARTUP;
        }
    }

    /**
     * set a list of other Uams Module names, states that this Uams Module depends on the given Uams Modules.
     * @param na is a list of Uams Module names
     */
    public void setDependencies(Vector na)
    {
        dependencies = na;
    }

    /**
     * insert a new Uams Module name to the dependencies list
     * @param na is the name of the Uams Module that this module depends on
     * @return true if the value was added to the dependencies list (null and empty string are invalid name)
     */
    public boolean addDependency(String na)
    {
        // Null or blank names are rejected; a repeated name is appended again, so duplicates are
        // possible.
        if (na == null || na.trim().equals(""))
        {
            return false;
        }
        if (dependencies == null)
        {
            dependencies = new Vector();
        }
        dependencies.add(na);
        return true;
    }

    /**
     * remove a Uams Module name from the dependencies list
     * @param na is the name of the Uams Module that this module depends on
     * @return true if the value was removed from the dependencies list
     */
    public boolean removeDependency(String na)
    {
        if (dependencies == null)
        {
            return false;
        }
        // removeElement drops only the first occurrence of a duplicated name.
        return dependencies.removeElement(na);
    }

    /**
     * set a list of names that the Uams Module can bind in the UamsNaming
     * @param na is a list of bind names
     */
    public void setBindNames(Vector na)
    {
        bindNames = na;
    }

    /**
     * insert a new bind name to the bind names list
     * @param na is the name that the UamsModule can bind to the naming context
     * @return true if the value was added to the bind names list (null and empty string are invalid name)
     */
    public boolean addBindName(String na)
    {
        if (na == null || na.trim().equals(""))
        {
            return false;
        }
        if (bindNames == null)
        {
            bindNames = new Vector();
        }
        bindNames.add(na);
        return true;
    }

    /**
     * remove a bind name to the bind names list
     * @param na is the name that the UamsModule can bind to the naming context
     * @return true if the value was removed from the bind names list
     */
    public boolean removeBindName(String na)
    {
        if (bindNames == null)
        {
            return false;
        }
        return bindNames.removeElement(na);
    }

    /**
     * Set method for a single Module Configuration parameter
	 * @param name is the property name
	 * @param value is the property value
     * @return true if the property was added or modified
     */
    public boolean setProperty(String name, String value)
    {
        // The properties are created on first use; this always returns true.
        if (m_properties == null)
        {
            m_properties = new UamsProperties();
        }
        m_properties.put(name, value);
        return true;
    }

    /**
     * verify the Uams Module configuration.<br>
     * 1) try to get a class instance by the classname/uams module classname will be introduced<br>
     * 2) check that the fieldName/Value pairs are vaild.<br> 
     * @throws UamsVerificationException in case of unsuccessfull validation
     */
    public void verify() throws UamsVerificationException
    {
        // the class name must resolve to an instantiable Uams module
        try
        {
            // The class must load, have an accessible no-arg constructor and implement UamsModule;
            // the instance is only a probe and is discarded.
            UamsModule module = (UamsModule)Class.forName(className).newInstance();
        } catch (Exception ex) {
            throw new UamsVerificationException(UamsException.getNestedMessage("Illegal class " + className + " for Uams Module " + m_name, ex));
        }
        // A value wrapped in percent signs, e.g. "%MODULE_TYPE%", passes as a variable to be
        // resolved later.
        if (!type.equals(STR_MANDATORY_TYPE) && !type.equals(STR_OPTIONAL_TYPE) && !checkVariable(type))
        {
                throw new UamsVerificationException("Illegal type " + type + " for Uams Module " + m_name);
        }
        if (!access.equals(STR_PRIVATE_ACCESS) && !access.equals(STR_PUBLIC_ACCESS) && !access.equals(STR_PROTECTED_ACCESS) && !checkVariable(access))
        {
                throw new UamsVerificationException("Illegal access " + access + " for Uams Module " + m_name);
        }
        if (!startup.equals(STR_ENABLED_STARTUP) && !startup.equals(STR_DISABLED_STARTUP) && !checkVariable(startup))
        {
            throw new UamsVerificationException("Illegal startup " + startup + " for Uams Module " + m_name);
        }
        // The inherited checks run only after this context's own checks pass.
        super.verify();
    }
    
    public boolean checkVariable(String close)
    {
        // A lone "%" also matches, since it both starts and ends with "%"; a null argument throws
        // NullPointerException.
        if (close.startsWith("%") && close.endsWith("%"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public String toString()
    {
        // generate string of the module's configuration
        StringBuffer description = new StringBuffer();
        description.append("Name       : ").append(getName()).append("\n");

        description.append("Location   : ").append(getLocation()).append("\n");
        description.append("Abs. Path  : ").append(getAbsLocation()).append("\n");
        description.append("Classname  : ").append(className).append("\n");
        description.append("Type       : ").append(type).append("\n");
        description.append("Access     : ").append(access).append("\n");
        description.append("Startup    : ").append(startup).append("\n");
        description.append("inheritFrom: ").append(inheritprops == null ? "" : inheritprops).append("\n");
        // Properties, bindNames and dependencies must all be non-null for this to complete.
        description.append(getProperties().toString());
        description.append("Bindnames  : \n");

        Iterator it = bindNames.iterator();
        while (it.hasNext())
        {
            description.append("\t").append(it.next()).append("\n");
        }
        description.append("Dependencies : \n");
        it = dependencies.iterator();
        while (it.hasNext())
        {
            description.append("\t").append(it.next()).append("\n");
        }

        return description.toString();
    }
}
