package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsVerificationException;

/**
 * Properties are created lazily: m_properties stays null until the first setProperty, and every
 * accessor treats null as an empty set.
 */
public abstract class AbstractPropertiesOwnerImpl extends UamsPrincipalImpl implements UamsPropertiesOwner, UamsObject
{
	static final long serialVersionUID = 4023545262405787982L;
	
	protected UamsProperties m_properties;
	
    public AbstractPropertiesOwnerImpl()
    {
    	this.m_properties = null;
    }

    public AbstractPropertiesOwnerImpl(String name)
    {
    	super(name);
    	this.m_properties = null;
    }

    /**
     * Writes the inherited name field directly; no trimming or checking happens until verify.
     */
    public void setName(String name)
    {
    	this.m_name = name;
    }
    
    /**
     * A name that is null or only whitespace fails; properties are verified only when a set
     * exists.
     */
    public void verify() throws UamsVerificationException
    {
        // could be overriden by subclasses
    	
        if(this.m_name == null || this.m_name.trim().equals(""))
            throw new UamsVerificationException("Illegal object name");
        
        if(m_properties != null)
            m_properties.verify();
    }

    public String toString()
    {
        return super.toString() +
               "properties = " + (m_properties != null ? m_properties.toString() : "null") + "\n";
    }
    
    public Object clone() throws CloneNotSupportedException
    {
        AbstractPropertiesOwnerImpl clone = (AbstractPropertiesOwnerImpl)(super.clone());
        // The clone gets its own clone of the properties instead of sharing this object's
        // reference.
        clone.setProperties(this.m_properties != null ? (UamsProperties)(this.m_properties.clone()) : null);
        
        return clone;
    }

	/**
	 * Retrieves a properties of this object 
	 */
	public UamsProperties getProperties()
	{
		return m_properties;
	}

	/**
	 * Sets  properties to be associated with this object
	 */
	public void setProperties(UamsProperties properties)
	{
		this.m_properties = properties;	
	}
	
	/**
	 * Retrieves a value of the property with a given name. If the property is not found 
	 * then method returns null
	 */
	public Object getProperty(String key)
	{
            return m_properties != null ? m_properties.get(key) : null;
	}
	
	/**
	 * Retrieves a given property of this object
	 * If the property is not found then a supplied
	 * default value is returned
	 * 
	 * @param key is the name of the property
	 * @param defaultValue is a value returned in case there is no such a property
	 */
	public Object getProperty(String key, Object defaultValue)
	{
		Object value = getProperty(key);
		// A missing key and an absent property set both yield defaultValue.
		return value != null ? value : defaultValue;
	}
	
	
	/**
	 * Sets a given property of this object
	 * 
	 * @param key is the name of the property
	 * @param value is the value of the property
	 */
	public boolean setProperty(String key, Object value)
	{
            // The first write creates the set; the result is always true.
            if(m_properties == null)
                m_properties = new UamsProperties();

            m_properties.put(key, value);
            return true;
	}
	
	
	/**
	 * Removes a given property from the properties of this object
	 * 
	 * @param key is the name of the property [key]
	 */
	public Object removeProperty(String key)
	{
            // Returns null both when there is no set and when the key is absent.
            if(m_properties == null)
                return null;
            else
		return m_properties.remove(key);
	}
	
}
