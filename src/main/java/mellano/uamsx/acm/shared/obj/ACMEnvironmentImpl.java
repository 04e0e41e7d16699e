package mellano.uamsx.acm.shared.obj;

import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The <code>ACMEnvironmentImpl</code> implements the
 * <code>ACMEnvironment</code>.
 * 
 *  
 * @see ACMEnvironment 
 */
public class ACMEnvironmentImpl extends AbstractPropertiesOwnerImpl
	implements ACMEnvironment
{

	/** The serial version ID of this class */
	static final long serialVersionUID = -9219819450399973361L;

	/**
	 * Item names in insertion order, with no duplicates; addEnvItem is the only place items are
	 * added.
	 */
	protected Vector m_envItems  = null;		

	/**
	 * Construct a named environment.
	 * 
     * @param name  Name of object
	 */
	public ACMEnvironmentImpl(String name)
	{
        super(name);
		
        m_envItems  = new Vector();		
	}

	/**
	 * Compare this environment with the specifed other;
	 * equality is determined by the superclass for objects
	 * of this type.
	 * 
	 * @param o object to compare with
	 * @return true iff the environments are equal
	 */
	public boolean equals(Object o)
	{
		// Check the type
		if (!(o instanceof ACMEnvironmentImpl))
		{ 
			return false;
		}
		// Equality comes from the superclass; env items are not compared here.
		return super.equals(o);
	}

	/**
	 * Add an environment item to the environment set.
	 * 
	 * @param envItem
	 *            The environment item becomes part of the environment.
	 */
    public void addEnvItem(String envItem)
    {
        // Adding a name already present is a no-op.
        if (!m_envItems.contains(envItem)) 
        	m_envItems.addElement(envItem);
    }

	/**
	 * Removes an environment item from the environment set.
	 * 
	 * @param envItem
	 *            The environment item is removed from the environment.
	 */
    public void removeEnvItem(String envItem)
    {
        m_envItems.removeElement(envItem);
    }

	/**
	 * Returns 'true' if the specified environment item is present in this environment.
	 * 
	 * @param envItem
	 *            The environment item is checked to be part of the environment.
	 * 
	 * @return 'true' if the environment contains the environment item.
	 */
    public boolean containsEnvItem(String envItem)
    {
        return m_envItems.contains(envItem);
    }

	/**
	 * Return the list of environment items included into this environment.
	 * 
	 */
	public String[] getEnvItems()
	{
        // Returns a snapshot array, so later changes to the environment do not affect it. The loop
        // stops at whichever bound is reached first.
        String[] envItemsArray = new String[m_envItems.size()];
        Enumeration elements = m_envItems.elements();
        for (int i=0; i < envItemsArray.length && elements.hasMoreElements(); i++) {
        	envItemsArray[i] = (String)elements.nextElement();
        }
        return envItemsArray;
	}

	/**
     * Set the environment items which are part of this environment.
	 * 
     * @param envItems environment items to be included
	 */
	public void setEnvItems(String[] envItems)
	{
        // The list is cleared first and then refilled through addEnvItem, which drops repeats:
        // {"a","b","a"} becomes {"a","b"}. envItems must be non-null; a null array throws
        // NullPointerException after the clear.
        m_envItems.clear();
		for (int i=0; i<envItems.length; i++) {
			addEnvItem(envItems[i]);
		}
	}
}
