package mellano.uamsimpl.server.storage.ldap.standard;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLink;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLinkBase;
import mellano.uamsimpl.server.storage.ldap.general.ProjectExtender;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

/**
 * Base class for the standard LDAP object schema links.
 * 
 * @see LDAPObjectSchemaLinkBase
 */
public abstract class DefObjectSchemaLinkStandard
	extends LDAPObjectSchemaLinkBase 
	implements LDAPObjectSchemaLink{   
        
    /** The name of key defining object identifier */
    protected static final String LDAP_SCHEMA_ENTRY_KEY = "cn"; 
    
    /** An attribute of uams user unique identifier */
    protected static final String LDAP_SCHEMA_USERID_KEY = "uid";                
    
    /** An attribute of object's class */
    protected static final String OBJECTCLASS = "objectclass";  
        
    /** Default project class name. */
    protected static final String DEFAULT_LDAP_PROJECT = "";

     /** The name of the property specifying the project class name. */
    protected static final String PN_LDAP_PROJECT = "ldap.manager.project";

    /** The name of the property specifying the OpenLDAP <i>uamsRoles</i> attribute name. */
    protected static final String PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_UAMSROLES =
        "ldap.manager.shemalink.attributes.uamsroles";
    
    /** The name of the property specifying the OpenLDAP <i>param</i> attribute name. */
    protected static final String PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_PARAMETERS =
        "ldap.manager.shemalink.attributes.parameters";

    /** The name of the property specifying the OpenLDAP <i> objectClass</i> attribute name. */
    protected static final String PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_OBJECTCLASS =
        "ldap.manager.shemalink.attributes.objectclass";

    /** The default OpenLDAP <i>uamsRoles</i> attribute name. */
    protected static final String DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_UAMSROLES =
        "doxuamsroles";

    /** The default OpenLDAP <i>param</i> attribute name. */
    protected static final String DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_PARAMETERS =
        "doxattr1";

    /** The default OpenLDAP <i>objectClass</i> attribute name. */
    protected static final String DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_OBJECTCLASS =
        "doxobject";
	// some required attributes

    /** Referenced projectExtender */
    protected ProjectExtender m_projectParamsProcessor = null;

    /** Holds the project extender class name that created the actual schema. */
    protected String m_projectClassName = null;

    /** Holds Admin uams Roles attribute name. */
    protected String m_doxUamsRolesAttrName = null;

    /** Holds Attributes parameters attribute name. */
    protected String m_doxAttrName = null;

    /** Holds Attributes objectClass attribute name. */
    protected String m_doxObjectName = null;

    /**
     * Constructor; obtains the name of the project extender and instantiate
     * own instance of this one
     *
     * @exception Error when instantiaton failed
     */

    public DefObjectSchemaLinkStandard() {
        m_doxUamsRolesAttrName =
            UamsSystem.getProperty(PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_UAMSROLES,
                                   DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_UAMSROLES);

        m_doxAttrName =
            UamsSystem.getProperty(PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_PARAMETERS,
                                   DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_PARAMETERS);

        m_doxObjectName =
            UamsSystem.getProperty(PN_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_OBJECTCLASS,
                                   DEFAULT_LDAP_MANAGER_SHEMALINK_ATTRIBUTES_OBJECTCLASS);

        m_projectClassName =
            UamsSystem.getProperty(PN_LDAP_PROJECT,
                                   DEFAULT_LDAP_PROJECT);


        if ( !m_projectClassName.equalsIgnoreCase( "" ) ) {
            try {
                m_projectParamsProcessor =
                ( ProjectExtender ) Class.forName( m_projectClassName )
                    .newInstance();

            }
            catch ( Exception e ) {
                throw new Error("DefObjectSchemaLinkStandard fatal error: Could\tnot\tinstantiate\tproject\tclass.\n"
                                + e.getMessage() );
            }
        }
    }


    /***************************************************************************
     * 
     * @param rdnKey Key identifier
     * @return Building key
     */
    protected String buildObjRdn(String rdnKey)
    {
        String rdn = "";
        
        if ((rdnKey != null) && !rdnKey.equals(""))
             rdn = LDAP_SCHEMA_USERID_KEY + "=" + rdnKey; 
             
        return rdn;
    }
        
    /** 
     * This function extracts an attribute's values to a string array
     * 
     * @param attr Attribute
     * @throws NamingException
     * @return Array of <code>String</code> containing all the attribute's values
     */
    protected String[] convertAttribToStringArray(Attribute attr) throws NamingException
    {
        if (attr == null)
            return null;
        
        int size = attr.size();         
        if (size == 0)
            return null; 
        
        String roles[] = new String[attr.size()];
        NamingEnumeration roleChecker = attr.getAll();
        for (int i=0; i<size; i++)
        {
            roles[i] = (String) roleChecker.next();
        }
        
        return roles;
    } 
    
}
