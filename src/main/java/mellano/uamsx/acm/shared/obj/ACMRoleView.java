/*
 * Holds an editable copy of a role (its ID, property set, child role names, scope and type) and
 * moves these to and from an ACMRole. get replaces the view's fields with the role's name,
 * properties, children, scope and type. set runs verify, then writes scope, type and properties
 * and swaps the role's entire child list for the view's. getSpec packages type and scope as an
 * ACMRoleSpecImpl. Failures during either transfer are printed and rethrown as
 * UamsOperationException.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * ACMRoleView
 * It will have the following attributes:
 *    Role ID
 *    A type of Role (Private, Public)
 *    Scope ID
 */
public class ACMRoleView implements UamsObjectView
{
    static final long serialVersionUID = -7649052241567807455L;
    protected String roleID;
    /**
     * The property accessors treat null as empty, and the next setProperty recreates the set.
     */
    protected UamsProperties props = new UamsProperties();
    /**
     * Child role names in order; addRole does not check for duplicates, so the same name can
     * appear twice.
     */
    protected Vector roles = new Vector();
    protected String scope = null;
    /**
     * -1 means the type has not been set, and verify rejects it.
     */
    protected int type = -1;
    public static final String ROLE_ID = "rid";
    public static final String SCOPE_ID = "sid";
    public static final String TYPE_ID = "tid";

    public String getRoleID()
    {
        return roleID;
    }

    public void setRoleID(String id)
    {
        roleID = id;
    }

    public UamsObjectSpec getSpec()
        throws UamsException
    {
        // Passes type and scope unchanged, so an unset view yields a spec of type -1 with a null
        // scope.
        return new ACMRoleSpecImpl(type, scope);
    }

    public UamsObject get(UamsObject uamsObject)
        throws UamsIllegalArgumentException, UamsException
    {
        ACMRole uamsRole = null;
        if(!(uamsObject instanceof UamsRole))
            throw new UamsIllegalArgumentException("Unexpected object type in " + getClass().getName() + ".get(UamsObject object) method.");
        uamsRole = (ACMRole)uamsObject;
        try
        {
            roleID = uamsRole.getName();
            props = uamsRole.getProperties();

            // update roles (children)
            Enumeration childrenRoles = uamsRole.getRoles();
            // A fresh Vector replaces the old list, so children from an earlier get or addRole do
            // not survive.
            roles = new Vector();
            while (childrenRoles.hasMoreElements())
            {
                roles.add(childrenRoles.nextElement());
            }

            scope = uamsRole.getScope();
            type = uamsRole.getType();
        }
        catch(Exception e)
        {
            String errMessage = UamsException.getNestedMessage(null, e);
            System.out.println(errMessage);
            throw new UamsOperationException(errMessage);
        }
        return this;
    }

    public UamsObject set(UamsObject uamsObject)
        throws UamsIllegalArgumentException, UamsException
    {
        ACMRole uamsRole = null;
        if(!(uamsObject instanceof UamsRole))
            throw new UamsIllegalArgumentException("Unexpected object type in " + getClass().getName() + ".get(UamsObject object) method.");
        uamsRole = (ACMRole)uamsObject;
        // Runs outside the try block, so a UamsVerificationException propagates unwrapped and
        // leaves the role unchanged.
        verify();
        try
        {
            uamsRole.setScope(scope);
            uamsRole.setType(type);
            uamsRole.setProperties(props);

            // reset role children
            final Enumeration existingRoles = uamsRole.getRoles();
            // Existing children are first copied into this list and only then removed, so
            // removeRole never runs while the role's enumeration is still being read.
            final ArrayList list = new ArrayList();

            // run first to fill the list
            while (existingRoles.hasMoreElements())
                list.add(existingRoles.nextElement());

            // now, erase previous roles
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                uamsRole.removeRole((String)iterator.next());
            }

            // Children are added back in view order once all old ones are gone. A non-String
            // element fails the cast and surfaces as UamsOperationException.
            for(int i = 0; i < roles.size(); i++)
                uamsRole.addRole((String)roles.elementAt(i));
        }
        catch(Exception e)
        {
            String errMessage = UamsException.getNestedMessage(null, e);
            System.out.println(errMessage);
            throw new UamsOperationException(errMessage);
        }
        return uamsObject;
    }

    public void setName(String s)
    {
        setRoleID(s);
    }

    public String getName()
    {
        return getRoleID();
    }

    public Object getProperty(String key)
    {
        return props != null ? props.get(key) : null;
    }

    public Object getProperty(String key, Object defaultValue)
    {
        Object result = props != null ? props.get(key) : null;
        return result != null ? result : defaultValue;
    }

    public Object setProperty(String key, Object value)
    {
        if(props == null)
            props = new UamsProperties();
        return props.put(key, value);
    }

    public Object removeProperty(String key)
    {
        return props != null ? props.remove(key) : null;
    }

    public void addRole(String role)
    {
        if(roles == null)
            roles = new Vector();
        roles.add(role);
    }

    public void removeRole(String role)
    {
        if(roles != null)
            roles.remove(role);
    }

    /**
     * Returns a new String array in list order; an empty list gives length 0.
     */
    public String[] getRoles()
    {
        Object values[] = roles.toArray();
        int count = values == null ? 0 : values.length;
        String result[] = new String[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    /**
     * Replaces the children. A null array simply clears the list, and null entries are skipped, so
     * {"a", null, "b"} gives [a, b].
     */
    public void setRoles(String values[])
    {
        if(roles == null)
            roles = new Vector();
        else
            roles.clear();
        int count = values == null ? 0 : values.length;
        for(int i = 0; i < count; i++)
            if(values[i] != null)
                roles.add(values[i]);

    }

    public void clearRoles()
    {
        if(roles != null)
            roles.clear();
    }

    public String getScope()
    {
        return scope;
    }

    /**
     * Returns the previous scope, just as setType returns the previous type.
     */
    public String setScope(String scope)
    {
        String oldScope = this.scope;
        this.scope = scope;
        return oldScope;
    }

    public int getType()
    {
        return type;
    }

    public int setType(int type)
    {
        int oldType = this.type;
        this.type = type;
        return oldType;
    }

    /**
     * Checks the ID, then the scope, then the type. Scope may be null only for type 0. An unset
     * type (-1) with a null scope therefore fails with "role scope not set" before the type check
     * runs.
     */
    public void verify()
        throws UamsVerificationException
    {
        if(roleID == null)
            throw new UamsVerificationException("role ID not set");
        if(scope == null && type != 0)
            throw new UamsVerificationException("role scope not set");
        if(type == -1)
            throw new UamsVerificationException("role type not set");
    }

    /**
     * The properties and child Vector are cloned when present, so edits to the copy's collections
     * leave this view alone; null fields stay null.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        ACMRoleView other = (ACMRoleView)super.clone();
        other.roleID = roleID;
        other.scope = scope;
        other.type = type;
        other.props = props == null ? null : (UamsProperties)props.clone();
        other.roles = roles == null ? null : (Vector)roles.clone();
        return other;
    }

    public String toString()
    {
        return (new StringBuilder()).append("Role{rid=").append(roleID).append(", ").append("sid").append(" = ").append(scope).append(", ").append("tid").append(" = ").append(type).append("}").toString();
    }
}
