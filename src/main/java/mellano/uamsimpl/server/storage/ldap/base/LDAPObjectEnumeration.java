package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.SearchResult;

/**
 * UamsEnumeration over the objects held by the results of an LDAP search.
 */
class LDAPObjectEnumeration implements UamsEnumeration 
{
	protected NamingEnumeration m_enum;

	/**
	 * Constructor
	 */
	public LDAPObjectEnumeration (NamingEnumeration enumeration)
	{
		super ();
		m_enum = enumeration;
	}

	/**
	 * Proxy of 'hasMore of the real enumerator
	 */
	public boolean hasMore() throws UamsException
	{
		// The count limit the caller asked for ends the results; other naming errors are thrown.
		boolean res = false;
		try
		{
			res = m_enum.hasMore ();
		}
		catch (SizeLimitExceededException exc)
		{
		}
		catch (NamingException exc)
		{
			throw new UamsException(exc.toString());
		}

		return res;
	}

	/**
	 * Proxy of 'next' of the real enumerator
	 */
	public Object next() throws UamsException
	{
		// Stays null when the results are exhausted; a search failure is thrown as a
		// UamsException.
		Object res = null;
		SearchResult searchResult;

		try
		{
                  if (m_enum.hasMore())
                  {
                       searchResult = (SearchResult) m_enum.next ();
                       // Yields the object bound in the search result, not its attributes.
                       res              = searchResult.getObject ();
                  }
		}
		catch (NamingException exc)
		{
                throw new UamsException(exc.toString());
		}

		return res;
	}

}
