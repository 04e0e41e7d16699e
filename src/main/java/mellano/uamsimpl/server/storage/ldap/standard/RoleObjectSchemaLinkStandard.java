package mellano.uamsimpl.server.storage.ldap.standard;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSystem;

/**
 * Implements UAMS <i>UamsGroup</i> object interface.
 * 
 * @see DefObjectSchemaLinkStandard 
 */
public class RoleObjectSchemaLinkStandard extends DefObjectSchemaLinkStandard {

    /** The name of the property specifying <i> source OpenLDAP repository</i> to store UAMS UamsGroup objects in */
	public static final String PN_LDAP_SCHEMA_ROLES_REPOSITORY = "ldap.manager.schemalink.roles.repository";

	/** The default repository to reallocate UAMS UamsGroup objects to*/  
	public static final String DEFAULT_LDAP_SCHEMA_ROLES_REPOSITORY = null;

	/** Holds the interoperable name where roles are stored */
	protected static String m_rolesRepository = null;

	static {
		m_rolesRepository = UamsSystem.getProperty( PN_LDAP_SCHEMA_ROLES_REPOSITORY,
				                                    DEFAULT_LDAP_SCHEMA_ROLES_REPOSITORY);
	}

	/**
	 * This method adds a UamsObject (UamsGroup) to the data connector
	 * repository. Currently is is not supported.
	 *
	 * @param obj The UamsObject object to add to the data connector  repository.
     *
	 * @see UamsObject
	 * @see LDAPSchemaLink#addObject
	 */
	public void addObject(UamsObject obj) throws UamsException {
        throw new UamsNotImplementedException (
                        getClass().getName()+ " - addObject() function.");
    }
    
     /**
     * This method removes a UamsObject (UamsGroup) from the data connector
     * repository. Currently it is not supported.
     *
     * @param id The ID the UamsObject object to be removed.
     *
     * @see UamsObject#getObjectId
     * @see LDAPSchemaLink#removeObject
     */
   public void removeObject(String id) throws UamsException {
        throw new UamsNotImplementedException (
                        getClass().getName()+ " - removeObject() function.");
    }
    
     /**
     * This method retrieves an UamsObject (UamsGroup) object to be used by
     * the UAMS server. Currently it is not supported.
     *
     * @param id The ID of the requested UamsObject object.
     * @return the corresponding object
     *
     * @see UamsObject#getObjectId
     * @see LDAPSchemaLink#getObject
     */
   public Object getObject(String id) throws UamsException {
        throw new UamsNotImplementedException (
                        getClass().getName()+ " - getObject() function.");
    }
    
     /**
     * This method updates a specific UamsObject (UamsGroup) in the data
     * connector repository. Currently it is not supported.
     *
     * @param obj The object to update.
     *
     * @see LDAPSchemaLink#setObject
     */
   public void setObject(UamsObject obj) throws UamsException {
        throw new UamsNotImplementedException (
                        getClass().getName()+ " - setObject() function.");
    }

    /**
     * This method retrieves a list of group IDs that match the supplied prefix string.
     * Currently it is not supported.
     *
     * @param prefx The prefix string to be matched.
     * @param maxRes The maximal number of results to be returned.
     * @return A UAMS enumeration containing the results.
     *
     * @see UamsEnumeration
     * @see LDAPSchemaLink#enumReadObjects
     */

    public UamsEnumeration enumObjects(String prefx, long maxRes)
                throws UamsException {
        throw new UamsNotImplementedException (
                        getClass().getName()+ " - enumObjects() function.");
    }
     
    /**
     * Implements the JNDI builder style [uid=name,rolesRepository].
     *
     * @param name The rdn key.
     * @return Distinguish name (dn) related to the supplied
     * rdn <param>name </param>.
     */
    private String buildRdn (String name)
    {
        String rdn = buildObjRdn(name);
        
        if (!rdn.equals(""))
            rdn += ","; 
                    
        rdn += m_rolesRepository;
        
        return rdn;
    }  
}
