/*
 * Represents a resource whose stored name always begins with a type tag such as "<url>" or
 * "<generic>". The constructor either takes the tag from the front of the given name or builds one
 * from the type argument. The delimiter is then re-read from the character that follows the tag in
 * the stored name. getParentResource walks up the hierarchy by cutting the name at the last
 * delimiter.
 */
package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.obj.UamsResource;

public class UamsResourceImpl extends AbstractPropertiesOwnerImpl implements UamsResource 
{
	static final long serialVersionUID = 2762842663250886424L;
	
	public static final char DEFAULT_DELIM = '.';
	
	protected String type;
	protected String parent_name;
	protected String policy_name;
	protected char delim;
	
	public UamsResourceImpl()
	{
		super();
		type = null;
		parent_name = null;
		policy_name = null;
		delim = DEFAULT_DELIM;
	}
	
	public UamsResourceImpl(String name)
	{
		this (name, null);
	}
	public UamsResourceImpl(String name, String type)
	{
		this (name, type, null);
	}
	public UamsResourceImpl(String name, String type, String parent)
	{
		this (name, type, parent, DEFAULT_DELIM);
	}
	public UamsResourceImpl(String name, String type, String parent, char delim)
	{
		super(name.trim());
		
		this.type = type;
		this.parent_name = parent;
		this.delim = delim;
		
		// When the name already starts with a standard tag, that tag overrides the type argument
		// and the trimmed name is kept as is.
		if(name.startsWith("<class>")) // start with standard class type
		{
			this.type = "<class>";
		} else if(name.startsWith("<crypto>")) // start with standard crypto type
		{
			this.type = "<crypto>";
		} else if(name.startsWith("<ejb>")) // start with standard ejb type
		{
			this.type = "<ejb>";
		} else if(name.startsWith("<generic>")) // start with standard generic type
		{
			this.type = "<generic>";
		} else if(name.startsWith("<gui>")) // start with standard gui type
		{
			this.type = "<gui>";
		} else if(name.startsWith("<multi>")) // start with standard multi type
		{
			this.type = "<multi>";
		} else if(name.startsWith("<url>")) // start with standard url type
		{
			this.type = "<url>";
		} else // no types specified
		{
			// A blank or null type falls back to "<generic>". For example, name "x.y" with no type
			// is stored as "<generic>.x.y".
			if(this.type == null || this.type.trim().length() == 0)
				this.type = "<generic>";
			
			m_name = this.type + delim + name.trim();
		}
		
		// The delimiter becomes the character right after the tag. For example, "<url>/a" gives
		// '/'. A name that is only a tag keeps the delim argument.
		if(m_name.length() > this.type.length())
			this.delim = m_name.charAt(this.type.length());
	}
	
	public boolean equals(Object obj)
	{
            if(this == obj)
                return true;

            if(!(obj instanceof UamsResourceImpl))
                return false;

            UamsResourceImpl objres = (UamsResourceImpl) obj;

            if(!m_name.equals(objres.m_name))
                return false;

            // Two resources are equal only when their name, type and parent name all match, and
            // the inherited comparison also agrees.
            if(type != null ? !type.equals(objres.type) : objres.type != null)
                return false;

            if(parent_name != null ? !parent_name.equals(objres.parent_name) : objres.parent_name != null)
                return false;

            return super.equals(obj);
	}

	public String getType() 
	{
            return type;
	}
	
	public char getDelim()
	{
		return delim;
	}
	
	public UamsResource getParentResource() 
	{
            // An explicit parent name takes precedence. It is wrapped through the one-argument
            // constructor, so it gains a "<generic>." prefix unless it already starts with a
            // standard tag.
            if(parent_name != null)
                return new UamsResourceImpl(parent_name);

            // Without a parent name, the last delimiter is cut off. For example, "<generic>.x.y"
            // leads to "<generic>.x" and then to "<generic>". "<generic>" has no '.', so its
            // parent is null.
            int pos = m_name.lastIndexOf(delim);
            if(pos == -1)
                return null;

            return new UamsResourceImpl(m_name.substring(0, pos));
	}
	
	public String getPolicy() 
	{
            return policy_name;
	}
	
	public void setPolicy(String policy_name) 
	{
            // A non-null policy name is stored trimmed.
            this.policy_name = policy_name != null ? policy_name.trim() : null;
	}

	
}
