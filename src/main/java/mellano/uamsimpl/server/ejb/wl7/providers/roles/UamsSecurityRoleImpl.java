package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import weblogic.security.service.SecurityRole;

/**
 * Role value object for WebLogic whose identity is its name alone, so two instances with the same
 * name are equal and hash alike.
 */
class UamsSecurityRoleImpl implements SecurityRole {

    private String roleName;
    private int hashCode;

    UamsSecurityRoleImpl( String p_role ) {
        this.roleName = p_role;
        // The hash is computed once here, so the name must be non-null and must not change
        // afterwards.
        hashCode = roleName.hashCode() + 17;
    }

    /**
     * Return true if the given object is the same as this SecurityRole.
     */
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;

        if (!(obj instanceof UamsSecurityRoleImpl)) return false;
        UamsSecurityRoleImpl that = (UamsSecurityRoleImpl) obj;

        // Only the name is compared, so the description never affects equality.
        if (!this.roleName.equals(that.getName())) return false;
        return true;

    }

    /**
     * Return the name of the SecurityRole.
     */
    public String toString() {
        return roleName;
    }

    /**
     * Return the hashCode of this SecurityRole.
     */
    public int hashCode() {
        return hashCode;
    }

    public String getName() {
        return roleName;
    }

    public String getDescription() {
        return "";
    }


}
