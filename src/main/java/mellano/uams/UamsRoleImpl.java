/*
 * Represents a named role that holds the names of roles it contains and an optional property bag.
 * It answers membership questions directly and through a bounded walk of the role hierarchy. The
 * name list and the properties are both created on first write. The list goes back to null once it
 * is emptied, so several methods treat null as "no roles". isInRole first matches an optional
 * "domain/" prefix against this role's domain. It then checks the direct list, and only then opens
 * a manager session to follow nested roles through isInIndirectRole.
 */
package mellano.uams;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

public class UamsRoleImpl extends UamsPrincipalImpl implements UamsRole
{
    static final long serialVersionUID = 3197546347591347893L;

    /**
     * Maximum role depth to search in one domain
     */
    final static int            MAX_ROLE_DEPTH = 256;

    /**
     * Names of directly contained roles, kept unqualified: lookups add this role's domain and
     * isInRole strips the prefix before comparing. Null means none.
     */
    protected Vector            m_roles        = null;
    private UamsProperties      m_properties   = null;

    public UamsRoleImpl()
    {
        super();
    }

    public UamsRoleImpl( String name )
    {
        super(name);
        setDomainName();
    }

    public void setName( String name )
    {
        // The trimmed name is stored before setDomainName runs, so that call sees the new value.
        m_name = trimName(name);
        setDomainName();
    }

    public void verify() throws UamsVerificationException
    {
        // Rejects a null or empty name, then verifies the properties when present.
        if (m_name == null || m_name.equals("")) {
            throw new UamsVerificationException("Bad role name");
        }

        if (m_properties != null)
            m_properties.verify();
    }

    public boolean addRole( Principal role )
    {
        return addRole(role.getName());
    }

    public boolean addRole( String roleName )
    {
        // Duplicates are rejected, so adding "a" twice returns true and then false. A new Vector
        // grows one slot at a time.
        if (m_roles == null)
            m_roles = new Vector(1, 1);
        else if (m_roles.contains(roleName))
            return false;

        m_roles.addElement(roleName);
        return true;
    }

    public boolean removeRole( Principal role )
    {
        return removeRole(role.getName());
    }

    public boolean removeRole( String roleName )
    {
        if (roleName == null || m_roles == null)
            return false;

        boolean result = m_roles.removeElement(roleName);
        // Dropping the emptied list restores the null state that isInRole and isInIndirectRole
        // test first.
        if (m_roles.isEmpty()) {
            m_roles = null;
        }
        return result;
    }

    public boolean isInRole( Principal role )
    {
        return isInRole(role.getName());
    }

    public boolean isInRole( String roleName )
    {
        if (m_roles == null)
            return false;
        
        String domainName = null;
        // Only the last slash splits, so "a/b/c" is checked as role "c" in domain "a/b". A
        // qualified name fails at once when its domain differs from this role's, or when this role
        // has no domain.
        int index = roleName.lastIndexOf('/');
        if (index != -1) {
            domainName = roleName.substring(0,index);
            roleName = roleName.substring(index+1);
        }

        if (domainName != null && (m_domain == null || !domainName.equals(m_domain)))
            return false;

        if (m_roles.contains(roleName)) {
            return true;
        }
        // role hierarchy functionality
        UamsManager manager = UamsSystem.getUamsManager();
        try {
            // The session is closed in finally even if the search throws. Any failure is printed
            // and reported as not in role.
            Object session = manager.openUamsSession(null);
            try {
                return isInIndirectRole(roleName, manager, session, MAX_ROLE_DEPTH);
            } finally {
                manager.closeUamsSession(session);
            }

        } catch (Exception ex) {
            System.out.println(ex);
            ex.printStackTrace();
        }
        return false;
    }

    protected boolean isInIndirectRole(String roleName,
                                       UamsManager manager,
                                       Object session,
                                       int levels)
    throws Exception
    {
        // Each level passes levels - 1, so a walk started at MAX_ROLE_DEPTH stops after 256 nested
        // lookups. It therefore also ends on cyclic role definitions.
        if (levels == 0) {
            return false;
        }

        if (m_roles == null) {
            return false;
        }

        for (Enumeration e = m_roles.elements(); e.hasMoreElements();) {
            try {
                // Each branch of the conditional calls nextElement exactly once, so every pass
                // consumes one name. The name is qualified with this role's domain, for example
                // "sales/manager", before the lookup. A role the manager cannot find is skipped.
                UamsRoleImpl role = (UamsRoleImpl)manager.getRole(session,
                                                       m_domain != null? 
                                                       m_domain + "/" + (String)e.nextElement() :
                                                       (String)e.nextElement());
                
                if ((role.m_roles != null && role.m_roles.contains(roleName)) ||
                    role.isInIndirectRole(roleName, manager, session, levels -1)) {
                    return true;
                }
            } catch (UamsNotFoundException ne) {
            }
        }

        return false;

    }
    public Enumeration getRoles()
    {
        // Never returns null: a missing list is replaced by an empty Vector, and the enumeration
        // runs over that stored Vector.
        if (m_roles == null)
            m_roles = new Vector(1, 1);

        return m_roles.elements();
    }

    public synchronized Object clone() throws CloneNotSupportedException
    {
        // The role Vector is copied and the properties cloned, so adding or removing names on the
        // clone leaves this role's list unchanged.
        UamsRoleImpl res = (UamsRoleImpl)super.clone();

        if (m_roles != null)
            res.m_roles = (Vector)m_roles.clone();

        if (m_properties != null)
            res.m_properties = (UamsProperties)m_properties.clone();

        return res;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());

        sb.append("roles = ");
        sb.append(m_roles != null ? m_roles.toString() : "null");
        sb.append("\n");

        sb.append("properties = ");
        sb.append(m_properties != null ? m_properties.toString() : "null");
        sb.append("\n");

        return sb.toString();
    }

    //  Helper methods
    public UamsProperties getProperties()
    {
        return m_properties;
    }

    public void setProperties( UamsProperties props )
    {
        m_properties = props;
    }

    public Object getProperty( String name )
    {
        return m_properties != null ? m_properties.get(name) : null;
    }

    public Object getProperty( String name, Object defaultValue )
    {
        // A missing property bag or a missing key both yield defaultValue.
        Object value = getProperty(name);
        return (value != null) ? value : defaultValue;
    }

    public boolean setProperty( String name, Object value )
    {
        // The bag is created on first write, and the method reports true in every case.
        if (m_properties == null)
            m_properties = new UamsProperties();

        m_properties.put(name, value);
        return true;
    }

    public Object removeProperty( String name )
    {
        return (m_properties == null) ? null : m_properties.remove(name);
    }
}
