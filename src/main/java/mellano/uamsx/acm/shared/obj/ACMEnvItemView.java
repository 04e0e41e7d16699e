package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;

/**
 * <code>ACMEnvItemView</code> is a plain container for 
 * <code>ACMEnvironmentItem</code> attributes.
 * Its get/set methods copy the values from/to an
 * <code>ACMEnvironmentItem</code>.
 */
public class ACMEnvItemView extends AbstractPropertiesOwnerImpl
    implements UamsObjectView
{
    /** The serial version ID of this class */
    static final long serialVersionUID = 405529411234312041L;

    /**
     * Label used only in toString output.
     */
    public static final String ENVITEMID = "eiid";

    /**
     * Holds the view's name; setName and getName read and write this field.
     */
    private String envItemID;

    /** The scope of the environment item. */
    protected String m_scope = null;

    /** The Type of the environment item. */
    protected String type = null;

    /** The Description of the environment item. */
    protected String description;

    /**
     * Construct a new environment item view.
     */
    public ACMEnvItemView()
    {
        // The default view is named "".
        this("");
    }

    /**
     * Construct a new environment item view with the name specified.
     * 
     * @param name Name of environment item
     */
    public ACMEnvItemView(String name)
    {
        // envItemID holds the given name until setEnvItemID, setName or get changes it.
        super(name);
        envItemID = name;
    }

    /**
     * @return the ID of the environment item
     */
    public String getEnvItemID()
    {
        return envItemID;
    }

    /**
     * @param id the ID of the environment item
     */
    public void setEnvItemID(String id)
    {
        envItemID = id;
    }

    /**
     * @return the scope of the environment item
     */
    public String getScope()
    {
        return m_scope;
    }

    /**
     * @param scope the scope of the environment item
     */
    public void setScope(String scope)
    {
        m_scope = scope;
    }

    /**
     * @return the Type of the environment item
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type the Type of the environment item
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the Description of the environment item
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description the Description of the environment item
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    public UamsObjectSpec getSpec() throws UamsException
    {

        return null;
    }

    /**
     * Gets an instance of ACMEnvironmentItem and copies its attributes in
     * the object.
     */
    public UamsObject get(UamsObject object)
            throws UamsIllegalArgumentException, UamsOperationException
    {
        // A null argument also fails this check and is reported as an illegal argument.
        if (!(object instanceof ACMEnvironmentItem))
        {
            throw new UamsIllegalArgumentException("Unexpected object type on "
                    + getClass().getName() + ".get(UamsObject object) method.");
        }

        ACMEnvironmentItem obj = (ACMEnvironmentItem) object;

        try
        {
            // The item's name becomes envItemID, and its "Description" property is lifted into the
            // description field.
            envItemID = obj.getName();
            m_scope = obj.getScope();
            type = obj.getType();
            m_properties = obj.getProperties();
            // The "Description" key is the same one ACMDefEnvItemConstructor writes.
            description = (String) getProperty("Description");
        }
        catch (Exception ex)
        {
            // Any failure is printed to standard output and rethrown as UamsOperationException
            // carrying only the nested message.
            String msg = UamsException.getNestedMessage(null, ex);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }
        return this;
    }

    /**
     * Sets the attributes of this object in the ACMEnvironmentItem
     * attributes.
     */
    public UamsObject set(UamsObject object) throws UamsIllegalArgumentException, UamsException
    {
        if (!(object instanceof ACMEnvironmentItem))
        {
            throw new UamsIllegalArgumentException("Unexpected object type on "
                    + getClass().getName() + ".set(UamsObject object) method.");
        }

        ACMEnvironmentItem obj = (ACMEnvironmentItem) object;

        // verify is empty for views, so set performs no checks of its own.
        verify();
       
        try
        {
            obj.setName(envItemID);
            obj.setScope(m_scope);
            obj.setType(type);
            // The properties are assigned before the description, so the description field
            // overwrites any "Description" entry in m_properties.
            obj.setProperties(m_properties);
            obj.setProperty("Description",description);
        }

        catch (Exception ex)
        {
            String msg = UamsException.getNestedMessage(null, ex);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }

        return (object);
    }

	/**
	 * Set object name.
     * Attribute mutators should be used after this
	 * @param name the name of the object
	 */
    public void setName(String name)
    {
        // Names are stored in envItemID, so setName and setEnvItemID are interchangeable.
        setEnvItemID(name);
    }

	/**
	 * Get object name.
	 * @return name of the object
	 */
    public String getName()
    {
        return getEnvItemID();
    }

    /**
     * View can not be verified by itself, verification done for target
     * object.
     */
    public void verify() throws UamsVerificationException
    {
    }

    /**
     * Return a string representation of this object.
     * 
     * @return a string representation of this object
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        // Example output: "EnvironmentItem{ eiid=x,Description=d,Scope=s,Type=t,Properties=null}"
        // followed by a newline.
        sb.append("EnvironmentItem{ ").append(ENVITEMID).append("=").append(
                envItemID).append(",").append("Description").append("=")
                .append(description).append(",").append("Scope").append("=")
                .append(m_scope).append(",").append("Type").append("=").append(
                        type).append(",").append("Properties").append("=")
                .append(m_properties != null ? m_properties.toString() : "null")
                .append("}\n");

        return sb.toString();
    }
}
