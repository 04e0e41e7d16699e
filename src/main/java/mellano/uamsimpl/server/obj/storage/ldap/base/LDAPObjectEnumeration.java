package mellano.uamsimpl.server.obj.storage.ldap.base;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.SearchResult;

/**
 * LDAPObjectEnumeration
 * LDAP server UAMS object enumeration implementation. 
 */
 
class LDAPObjectEnumeration implements UamsEnumeration {

    protected NamingEnumeration m_enum; // JNDI enumeration
    
    /**
     * constructor
     * @param enumeration LDAP enumeration
     */
    public LDAPObjectEnumeration(NamingEnumeration enumeration) {
           
        m_enum = enumeration;
    }

    /**
     * The count limit the caller asked for ends the results; other naming errors are thrown.
     */
    public boolean hasMore() throws UamsException {
        
        boolean moreAvailable = false;
        try {
            
            moreAvailable = m_enum.hasMore();
        }
        catch(SizeLimitExceededException ne) { /* the requested count was reached */ }
        catch(NamingException ne) {
            throw new UamsException(ne.toString());
        }
        
        return moreAvailable;
    }

    /**
     * Each element is the bound object of a SearchResult. Null is returned when the results are
     * exhausted; a failed lookup is thrown as a UamsException.
     */
    public Object next() throws UamsException {
        
        Object obj = null;
        try {
            
            if (m_enum.hasMore()) {

				obj = ((SearchResult)m_enum.next()).getObject();
				System.out.println("in base obj = "+obj);
			}
        }
        catch(NamingException ne) { 
        throw new UamsException(ne.toString());
        }
        return obj;
    }
}
