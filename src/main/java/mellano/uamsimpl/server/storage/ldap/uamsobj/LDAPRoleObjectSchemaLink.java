package mellano.uamsimpl.server.storage.ldap.uamsobj;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;

/**
 * The <code>LDAPRoleObjectSchemaLink</code> implements RoleObject schema communication with
 * LDAP repositories.
 */
public class LDAPRoleObjectSchemaLink extends LDAPDefObjectSchemaLink {
    /**
     * The LDAP roles' repository name.
     */
    public static final String LDAP_SCHEMA_ROLES_REPOSITORY = "ou=Roles";

    /**
     * Adds the specified UamsRole instance to the LDAP repository.
     * 
     * @param obj UamsRole object.
     * @exception UamsException if there is a problem, see the UamsException description.
     */
    public void addObject(UamsObject obj) throws UamsException {
        // Only UamsRole objects are accepted. Any other type is rejected before anything is
        // written.
        if (!(obj instanceof UamsRole)) {
            UamsException e = new UamsOperationException("Attribute problem. Can not add object of type " +
                    obj.getClass().getName() + " to the LDAP directory");

            throw e;
        } // if

        UamsRole tmpUamsObj = (UamsRole) obj;


        // The entry is written with the object classes plus uid and cn, all built from the role's
        // name.
        addObject(buildRdn(obj.getName()), (UamsObject) tmpUamsObj, buildAttributes(tmpUamsObj));
    } // addObject

    /**
     * Removes UamsRole instance to the LDAP repository.
     * 
     * @param objName The name of UamsRole object.
     * @exception UamsException if there is a problem, see the UamsException description.
     */
    public void removeObject(String objName) throws UamsException {
        // The name becomes a full DN here, because the superclass works on DNs.
        super.removeObject(buildRdn(objName));
    } // removeObject

    /**
     * Gets the IUamsRole instance with the specified name from the LDAP repository.
     * 
     * @param objName The object name to be retrieved.
     * @return The retrieved Role object.
     * @exception UamsException if there is a problem, see the UamsException description.
     */
    public Object getObject(String objName) throws UamsException {
        // The role name is mapped to "cn=<name>,ou=Roles" before the superclass lookup.
        return super.getObject(buildRdn(objName));
    } // getObject

    /**
     * Stores the UamsRole instance to the LDAP repository.
     * 
     * @param obj UamsRole object.
     * @exception UamsException if there is a problem, see the UamsException description.
     */
    public void setObject(UamsObject obj) throws UamsException {
        if (!(obj instanceof UamsRole)) {
            UamsException e = new UamsOperationException("Attribute problem. Can not add object of type " +
                    obj.getClass().getName() + " to the LDAP directory");

            throw e;
        } // if

        UamsRole tmpUamsObj = (UamsRole) obj;

        // The stored attributes are rebuilt from the role's name alone, as in addObject.
        super.setObject(buildRdn(obj.getName()), tmpUamsObj, buildAttributes(tmpUamsObj));
    } // setObject

    /**
     * Finds UamsRole instances matching the search string from the LDAP repository.
     * 
     * @param search String representing the search to do.
     * @param countLimit maximum numeber of records to be returned. The value -1 indicates no limit.
     * @exception UamsException if there is a problem, see the UamsException description.
     */
    public UamsEnumeration enumObjects(String search, long countLimit) throws UamsException {

        // A null name yields "ou=Roles" alone, which serves as the search base.
        String tmpkey = buildRdn(null);

        if (search == null) {
            // The default filter matches every entry that has a cn.
            search = "(" + LDAP_SCHEMA_ENTRY_KEY + "=" + "*" + ")";
        } // if

        SearchControls ctrl = new SearchControls();

        // Search results carry the stored objects, not only their attributes.
        ctrl.setReturningObjFlag(true);
        // -1 is mapped to 0, which means no limit in SearchControls.
        ctrl.setCountLimit(countLimit == -1 ? 0 : countLimit);

        return super.enumObjects(tmpkey, search, ctrl);
    } // eumObjects

    /*
     * Builds the role's DN relative to the roles' repository.
     */
    private String buildRdn(String objName) {
        String temp = buildObjRdn(objName);

        if (!temp.equals(""))
            temp += ",";

        temp += LDAP_SCHEMA_ROLES_REPOSITORY;
        return temp;
    }

    private Attributes buildAttributes(UamsRole obj) {
        Attributes attrs = null;

        attrs = initLDAPObjectAttributes((UamsObject) obj);

        return attrs;
    } // buildAttributes
}
