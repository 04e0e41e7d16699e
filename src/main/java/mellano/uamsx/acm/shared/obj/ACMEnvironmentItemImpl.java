package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsProperties;
import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * The <code>ACMEnvironmentItemImpl</code> implements the
 * <code>ACMEnvironmentItem</code>.
 * 
 *  
 * @see ACMEnvironmentItem 
 */
public class ACMEnvironmentItemImpl extends AbstractPropertiesOwnerImpl
	implements ACMEnvironmentItem
{

	/** The serial version ID of this class */
	static final long serialVersionUID = 1031423714944159024L;

	/** the scope of this environment item */
	protected String m_scope = null;
	/** the type of this environment item */
	protected String type = null;
	
	
	/**
	 * Construct an environment item with no name assigned yet.
	 */
	public ACMEnvironmentItemImpl()
	{
	}

	/**
	 * Construct a named environment item.
	 * 
     * @param name  Name of object
	 */
	public ACMEnvironmentItemImpl(String name)
	{
        super(name);
	}

	/**
	 * Return the scope this environment item.
	 */
    public String getScope()
    {
    	return m_scope;
    }

    /**
     * Set the scope of this environment item.
     * @param scope the scope
     */
    public void setScope(String scope)
    {
    	this.m_scope = scope;
    }

    /**
     * Return the type this environment item.
     */
    public String getType()
    {
    	return type;
    }

    /**
     * Set the type of this environment item.
     * @param type the type
     */
    public void setType(String type)
    {
    	this.type = type;
    }
    
	/**
	 * Compare this environmentItem with the specifed other;
	 * equality is determined as equality of name, scope, type
	 * and of all properties items of this object.
	 * 
	 * @param o object to compare with
	 * @return true iff the environment items are equal
	 */
	public boolean equals(Object o)
	{
		// Check the type
		if (!(o instanceof ACMEnvironmentItemImpl))
		{ 
			return false;
		}
		
		// Names are compared with m_name.equals, so this item must have a name.
		if (!m_name.equals(((ACMEnvironmentItemImpl)o).getName()))
		{ 
			return false;
		}	
		// Scope and type are compared null-safely; two nulls count as equal.
		if (!Objects.equals(m_scope, ((ACMEnvironmentItemImpl)o).getScope()))
		{ 
			return false;
		}
		if (!Objects.equals(type, ((ACMEnvironmentItemImpl)o).getType()))
		{ 
			return false;
		}	

		//properties	
		Iterator keyIterator = m_properties.entrySet().iterator();
		// Both items must hold the same number of properties; an other item with no property set
		// counts as empty. Each of this item's properties must match the other item's value for
		// the same key, so the key sets are equal as well.
		UamsProperties compObjProps = ((ACMEnvironmentItemImpl)o).getProperties();
		if (m_properties.size() != (compObjProps == null ? 0 : compObjProps.size()))
		{
			return false;
		}
		while(keyIterator.hasNext())
		{
			Map.Entry valueEntry = (Map.Entry)keyIterator.next();
			String key = valueEntry.getKey().toString();
			// Values are compared as text: 5 on this side equals "5" on the other, and the
			// other way round.
			if (!valueEntry.getValue().toString().equals(Objects.toString(compObjProps.get(key), null)))
			{
			    return false;
			}		
		}
		return true;
	}
}
