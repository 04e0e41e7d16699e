package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.UamsRolePlayer;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class defining methods
 * and implementation for roles managment 
 * by subjects and groups.
 **/
public abstract class AbstractRolePlayerImpl
        implements UamsRolePlayer, UamsSerializable, Serializable
{
    static final long serialVersionUID = 194962273498147050L;

    public AbstractRolePlayerImpl()
    {
    	// Capacity 1 growing by 1, so the vector grows one slot per added role.
    	this.m_roles  = new Vector(1, 1);
    }

    /**
     * Role member roles
     */
    protected Vector m_roles;

    /**
     * Assigns a role to this subject.
     *
     * @param role the Principal is created using the role name
     *
     * @return true if the new role was sucesfully added.
     *         false in the following cases:
     *         - role is already assigned to this member
     */
    public boolean addRole(Principal role)
    {
        // Roles are stored by name only, so a Principal and its name string refer to the same
        // role. A null Principal throws NullPointerException here.
        return addRole(role.getName());
    }
    
    /**
     * Assigns a role to this subject.
     *
     * @param role role name
     *
     * @return true if the new role was sucesfully added.
     *         false in the following cases:
     *         - role is already assigned to this member
     */
    public boolean addRole(String role)
    {
        // Names stay unique by string equality, so each role appears at most once.
        if(m_roles.contains(role))
            return false;
        
        m_roles.addElement(role);
        return true;
    }

    /**
     * removes role from this subject
     *
     * @param role role to be removed
     *
     * @return true if role was successfully removed
     *         false otherwise
     */
    public boolean removeRole(Principal role)
    {
        return removeRole(role.getName());
    }
    
    /**
     * removes role from this subject
     *
     * @param role role name to be removed
     *
     * @return true if role was successfully removed
     *         false otherwise
     */
    public boolean removeRole(String role)
    {
        // Null returns false without touching the vector.
        if(role == null)
            return false;
        // Removes the single matching entry; uniqueness from addRole means none remain afterwards.
        return m_roles.removeElement(role);
    }

    /**
     * Checks if this subject has an assigned role.
     *
     * @param role role to look for
     *
     * @return true if role is assigned to this subject and false otherwise
     */
    public boolean isInRole(Principal role)
    {
        return isInRole(role.getName());
    }
    
    /**
     * Checks if this subject has an assigned role.
     *
     * @param role role name to look for
     *
     * @return true if role is assigned to this subject and false otherwise
     */
    public boolean isInRole(String role)
    {
        if(m_roles.contains(role))
            return true;
        return false;
    }
    
    /**
     * Returns the roles that this member has in //names// format
     *
     * @return Enumeration of roles as Strings
     */
    public Enumeration getRoles()
    {
        // The enumeration reads the live vector, not a copy.
        return m_roles.elements();
    }
}
