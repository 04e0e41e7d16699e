package mellano.uams;

import mellano.uamscore.io.UamsSerializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Principal;

/**
 * the default Principal implementaion.
 * UamsPrincipalImpl is a default Principal implementaion. 
 * It is implemented in a most simple way, it has a simple name.
 * The domain is the part of the name before the last '/'.
 */
public	class	UamsPrincipalImpl 
	implements	Principal, Serializable, Cloneable
	,UamsSerializable
{

	/**
	 * serial id
	 */
	static final long serialVersionUID = -3550773969573345494L;

	/**
	 * the user name
	 */
	protected	String	m_name= "";

	protected transient	String	m_domain = null;
	
	/**
	 * Constructor
	 */
	public	UamsPrincipalImpl()
	{
		super();
	}
	/**
	 * Constructor
	 * @param name - required principal name
	 */	
	public	UamsPrincipalImpl(String name)
	{
		super();
		this.m_name = trimName(name);
	}
	
	
	
	
	public String toString() {
		return "name = " + m_name + "\n";
	}


	/**
	 * Get the principal name
	 * @see java.security.Principal
	 */
	public	String	getName()
	{
		return	m_name;
	}


	
	
	/**
	 * Compare the specified Object with this Principal
	 * and return true if they are equal. 
	 * @see java.security.Principal
	 */
	public	boolean	equals(Object	pRef)
	{
		if(!(pRef instanceof Principal)) return false;
		return	m_name.equals(((Principal)pRef).getName());
	}		
	
	/**
	 * Return a hashcode for this Principal. The hashcode is the hashcode
	 * of the name corresponding to the principal.
	 * 
	 */
	public	int	hashCode()
	{
		return	m_name.hashCode();
	}
	
	/**
	 * Clone current object
	 */
	public Object clone() throws CloneNotSupportedException 
	{
		try 
	    {
	      return super.clone();
	    } 
		catch (CloneNotSupportedException e) 
		{
	      throw(new InternalError(UamsException.getNestedMessage(e)));
	    }
	}
	
	protected	void	setDomainName()
	{
		int	i = m_name.lastIndexOf('/');
		m_domain = ( i!=-1)?
				m_name.substring(0,i):null;
	}

	private void writeObject(ObjectOutputStream	out) throws IOException
	{
		out.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream	in)
	throws 	IOException,
			ClassNotFoundException
	{
		in.defaultReadObject();
		setDomainName();
	}	
	
	protected	String	trimName(String name)
	{
		return 	(name == null || name.length() <= 0)? name:name.trim();
	}

	
}
