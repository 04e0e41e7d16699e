package mellano.uams;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsWHash;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Registry of the named properties. Lookups that miss in this registry
 * fall back to the parent properties, if one is set.
 * This similar to java.util.Properties */

public class UamsPropertiesWithInheritance extends UamsProperties
{
	public static final String PASSWORD = "password";

	static final long serialVersionUID = 867246892848650130L;

    private UamsProperties m_parent;

	/**
	 * Constructor
	 * @param parent - the properties to inherit from, or null
	 */
	public	UamsPropertiesWithInheritance(UamsProperties parent)
	{
	    super();
	    this.m_parent = parent;
        m_innerProp = new UamsPropertiesInnerLogic();
	}

    public synchronized Object clone()
    {
        UamsPropertiesWithInheritance _clon =
                (UamsPropertiesWithInheritance) super.clone();
        _clon.m_parent = m_parent;
        _clon.m_innerProp = (UamsPropertiesInnerLogic) m_innerProp.clone();
        return _clon;
    }

    public void verify() throws UamsVerificationException
	{
		m_innerProp.verify();
	}

    public void writeExternal(UamsObjectOutput out) throws IOException
    {
        m_innerProp.writeExternal(out);
	}

	/**
	 * Reads the properties from the stream into the own (not inherited) properties.*/
    public Object readExternal(UamsObjectInput in) throws IOException
    {
        return m_innerProp.readExternal(in);
    }

	/**
	 Return a string representation of this properties.<p>
	 * In order not to reveal the password value,
	 * the {@link UamsProperties#PASSWORD} value is masked according to
	 * its length, so each chracter is represented as '*'.
	 */
	public synchronized String toString()
	{
        return m_innerProp.toString();
    }

	public synchronized void clear()
	{
        m_innerProp.clear();
    }

	public synchronized boolean contains(Object value)
	{
        boolean b = m_innerProp.contains(value);
        if(!b && m_parent != null)
            b = m_parent.contains(value);

        return b;
    }

	public synchronized boolean containsKey(Object key)
	{
        boolean b = m_innerProp.containsKey(key);
        if(!b && m_parent != null)
            b = m_parent.containsKey(key);

        return b;
    }

	public boolean containsValue(Object value)
	{
        boolean b = m_innerProp.containsValue(value);

        if(!b && m_parent != null)
            b = m_parent.containsValue(value);

		return b;
	}

	public synchronized Enumeration elements()
	{
        return m_innerProp.elements();
	}

	public Set entrySet()
	{
        return m_innerProp.entrySet();
	}

      public synchronized Object get(Object key)
	  {
        Object value = m_innerProp.get(key);

        if(value == null && m_parent != null)
            value = m_parent.get(key);
        return value;
      }

	/**
	  * Tests if the Hashtable maps no keys to values.
	**/
    public synchronized boolean isEmpty()
    {
        return m_innerProp.isEmpty() && (m_parent == null || m_parent.isEmpty());
	}

	public synchronized Enumeration keys()
	{
        return m_innerProp.keys();
    }

	public Set keySet()
	{
        return m_innerProp.keySet();
	}

    public synchronized Object put(Object key, Object value)
	{
        return m_innerProp.put(key, value);
	}

    public synchronized void putAll(Map t)
	{
        m_innerProp.putAll(t);
    }

    public synchronized Object remove(Object key)
	{
        return m_innerProp.remove(key);
	}

	public synchronized int size()
	{
        return m_innerProp.size();
	}

	public Collection values()
	{
        return m_innerProp.values();
	}

    public void setInheritFrom(UamsProperties parent)
    {
        m_parent = parent;
    }

    private class UamsPropertiesInnerLogic
            extends Hashtable
            implements UamsExternalizable, UamsVerifiable, Serializable, Cloneable
    {
        public UamsPropertiesInnerLogic()
        {
            super();
        }

        public void verify() throws UamsVerificationException
        {
        }

        public synchronized Object clone()
        {
            return super.clone();
        }

        public void writeExternal(UamsObjectOutput out) throws IOException
        {
            UamsWHash wrapper = new UamsWHash(this);
            wrapper.writeExternal(out);
        }

        /**
         * Reads the properties from the stream and adds them to this registry.*/
        public Object readExternal(UamsObjectInput in) throws IOException
        {
            UamsWHash wrapper = new UamsWHash();
            putAll(
                    (Hashtable)wrapper.readExternal(in)
            );
            return this;
        }

        /**
         * Return a string representation of this properties.<p>
         * In order not to reveal password values,
         * the value of every key ending with {@link UamsProperties#PASSWORD} (ignoring case) is masked according to
         * its length, so each character is represented as '*'.
         */
        public synchronized String toString()
        {
            StringBuffer buffer = new StringBuffer("Properties :\n");
            for (Iterator i = entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                if (key.toLowerCase().endsWith(PASSWORD))
                {
                    StringBuffer passwdHolder = new StringBuffer(value);
                    for (int k=0; k<value.length(); k++)
                    {
                        passwdHolder.setCharAt(k, '*');
                    }
                    value = passwdHolder.toString();
                }
                buffer.append("\t").append(key).append("=").append(value).append("\n");
            }
            return buffer.toString();
        }
    }

    private UamsPropertiesInnerLogic m_innerProp;

}
