package mellano.uamsimpl.server.storage.ldap.general;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLink;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLinkBase;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.LDAPFilterParser;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * A default base abstract class that implements the LDAPObjectSchemaLink interface, and which is able to be accommodate to any ADS/LDAP based schema.<br>
 * The LDAP structure is set according to the properties : <br>
 * <br>
 * ldap.manager.schemalink.users.repository= (complete path of the DN to User repository) <br>
 * ldap.manager.schemalink.roles.repository= (complete path of the DN to Role repository) <br>
 * ldap.manager.project= (optional ProjectExtender class name, e.g. "") <br>
 */
public abstract class DefObjectSchemaLinkGeneral extends LDAPObjectSchemaLinkBase implements LDAPObjectSchemaLink {

    public static final String PN_LDAP_SCHEMA_USERS_REPOSITORY          = "ldap.manager.schemalink.users.repository";
    public static final String DEFAULT_LDAP_SCHEMA_USERS_REPOSITORY		= null;

    public static final String PN_LDAP_SCHEMA_ROLES_REPOSITORY	        = "ldap.manager.schemalink.roles.repository";
    public static final String DEFAULT_LDAP_SCHEMA_ROLES_REPOSITORY	    = null;

    protected static final String LDAP_SCHEMA_USERID_KEY 		= "uid";
    protected static final String LDAP_SCHEMA_ROLEID_KEY 		= "rid";
    protected static final String LDAP_SCHEMA_ENTRY_KEY 		= "cn";

    protected static final String OBJECTCLASS					= "objectclass";

    protected static final String PN_LDAP_PROJECT               = "ldap.manager.project";
    protected static final String DEFAULT_LDAP_PROJECT          = "";

    protected static final int MAX_ATTEMPTS                     = 5;

    protected String m_userRepository = null;
    protected String m_rolesRepository = null;
    protected ProjectExtender m_projectParamsProcessor = null;
    protected String m_projectClassName = null;

    public DefObjectSchemaLinkGeneral() {
        super();

        // init repository's variables
        m_userRepository = UamsSystem.getProperty(PN_LDAP_SCHEMA_USERS_REPOSITORY, DEFAULT_LDAP_SCHEMA_USERS_REPOSITORY);
        m_rolesRepository = UamsSystem.getProperty(PN_LDAP_SCHEMA_ROLES_REPOSITORY, DEFAULT_LDAP_SCHEMA_ROLES_REPOSITORY);

        // Get the project parameters handler class from the system properties
        m_projectClassName = UamsSystem.getProperty(PN_LDAP_PROJECT,DEFAULT_LDAP_PROJECT);
        if (!m_projectClassName.equalsIgnoreCase("")) {
            try {
                m_projectParamsProcessor = (ProjectExtender)Class.forName(m_projectClassName).newInstance();
            } catch (Exception e) {
                throw new Error("DefObjectSchemaLinkStandard fatal error: Could\tnot instantiate project\tclass.\n" + e.getMessage());
            }
        }
    }

    /**
     * @param name
     * @param repository
     * @param nameEntry object name entry
     * @return build UN object relative DN
     */
    protected String buildRdn(String name, String repository, String nameEntry) {
		String rdn = buildObjRdn(name, nameEntry);
		if (!rdn.equals(""))
			rdn += ",";
	    rdn += repository;

		return rdn;
    }

    /**
     * @param name
     * @param nameEntry
     * @return build UN object relative DN without repository information
     */
    protected String buildObjRdn(String name, String nameEntry) {
		String rdn = "";
		if ((name == null) || name.equals(""))
			return rdn;
		rdn = nameEntry + "=" + name;
		return rdn;
    }

    /**
     * @param attr
     * @param objectClass
     * @return true if one of the attribute values equals the object class (ignoring case)
     * @throws NamingException
     */
    protected boolean checkObjectClass(Attribute attr, String objectClass) throws NamingException {
    	if (attr == null)
    		return false;
		boolean isSet = false;
		for (NamingEnumeration vals = attr.getAll(); vals.hasMore();) {
		    if (((String)vals.next()).equalsIgnoreCase(objectClass)) {
		    	isSet = true;
		    	break;
		    }
		}
		return isSet;
    }

    /**
     * @param dn
     * @param objectClass
     * @return true if object class is set to DN
     * @throws NamingException
     * @throws UamsException
     */
    protected boolean isObjectClassSet(String dn, String objectClass) throws NamingException, UamsException  {
		boolean isSet = false;
		String[] attrsName = {OBJECTCLASS};

		Attributes attributes = super.getAttributes(dn, attrsName);

		// check OBJECTCLASS attribute
		isSet = checkObjectClass(attributes.get(OBJECTCLASS), objectClass);
    	return isSet;
    }

    /**
     * @param filter
     * @param prefix
     * @return LDAP filter converted from the uams filter
     * @throws UamsOperationException
     */
    private String buildLDAPFilter(String filter, String prefix) throws UamsOperationException {
        if (filter == null)
            return getAllFilter(prefix);
        if (filter.trim().equals(""))
            return getAllFilter(prefix);

        // Create the new LDAP filter parser with the
        // project's mapping table.

        HashSymbolTable m = null;
        if (m_projectParamsProcessor != null)
            m = m_projectParamsProcessor.getMapping();

        LDAPFilterParser fp = new LDAPFilterParser(m);
        try {
            if (fp == null)
                return filter;
            return fp.convert(filter);
        } catch (UamsIllegalArgumentException e) {
            throw new UamsOperationException("DefObjectSchemaLinkGeneral : >>> Failed converting uams filter into LDAP filter");
        }
    }

    private String getAllFilter(String filter) {
        if (this.m_userRepository != null && filter.indexOf(this.m_userRepository) != -1)
            return LDAP_SCHEMA_USERID_KEY + "=*";
        if (this.m_rolesRepository != null && filter.indexOf(this.m_rolesRepository) != -1)
            return LDAP_SCHEMA_ROLEID_KEY + "=*";
        return null;

    }

    /**
     * @param repository
     * @param filter
     * @param ctl
     * @return enumerated object list that corresponds to ADS/LDAP filter
     * @throws UamsException
     */
	protected UamsEnumeration searchObjects(String repository, String filter, final SearchControls ctl) throws UamsException {
		UamsException ue = null;
		NamingEnumeration enumeration = null;
		int attempts = 0;
		boolean doFallthru = false;
        DirContext dCtx = null;

        dCtx = getConnection(0);

		while(attempts  < MAX_ATTEMPTS) {
		    attempts++;
		    try {
	    		enumeration = dCtx.search(repository, buildLDAPFilter(filter, repository), ctl);
		    	break;
		    } catch (NoPermissionException ae) {
		    	ue = new UamsVerificationException("Insufficient access rights");
		    	break;
		    } catch (InvalidSearchFilterException ife) {
		    	ue = new UamsOperationException(-1,UamsException.getNestedMessage(ife.getExplanation(),ife));
		    	break;
		    } catch (InvalidSearchControlsException ex2) {
                ue = new UamsOperationException(-1,UamsException.getNestedMessage(ex2.getExplanation(),ex2));
                break;
		    } catch (NamingException ne) {
			if(attempts < MAX_ATTEMPTS) {

			    //  Printout the exception and continue
			    System.out.println(ne.getExplanation());

			    //	Release the resource
			    read_pool.releaseResource(dCtx, true);
			    dCtx = null;

			    //  Reallocate a connection to the directory, based
			    //  on the starting context
			    try {
			        dCtx = getConnection(0);
			    } catch (UamsOperationException uoe) {
			        ue = uoe;
			        break;
			    }

			    //  Set the fallthru flag
			    doFallthru = true;
			    continue;
			} else {
			    // Means that we have already tried and continued to experience a problem.
			    // Printout the exception.
			    System.out.println("Connection failure.");
			    ne.printStackTrace();
			    ue = new UamsOperationException(-1,UamsException.getNestedMessage(ne.getExplanation(),ne));
			    break;
			}
		    } catch(Exception e) {
		    	ue = new UamsOperationException(-1,UamsException.getNestedMessage(e.getMessage(),e));
		    	break;
		    } finally {
			// Only a reconnect allows another attempt
			if(!doFallthru) {
			    break;
			}
			doFallthru = false;
		    }
		}

		if (dCtx != null)
		    read_pool.releaseResource(dCtx);
		if (ue != null)
		    throw ue;
    	return new LDAPObjectEnumeration(enumeration);
	}

   class LDAPObjectEnumeration implements UamsEnumeration {

    	protected NamingEnumeration m_enum;

    	public LDAPObjectEnumeration(NamingEnumeration enu) {
    	    m_enum = enu;
    	}

    	public boolean hasMore() throws UamsException {
    	    boolean bool = false;
    	    try {
        		bool = m_enum.hasMore();
    	    } catch(SizeLimitExceededException ex) {
    	        // the count limit the caller asked for ends the results
    	    } catch(NamingException ex) {
    	        throw new UamsOperationException(-1,UamsException.getNestedMessage(ex.getExplanation(),ex));
    	    }
    	    return bool;
    	}

    	public Object next() throws UamsException {
    	    Object uams = null;
    	    boolean valid = false;
    	    try {
        		if(m_enum.hasMore()) {
        		    SearchResult	searchRes = (SearchResult)m_enum.next();
        		    Attributes attr = searchRes.getAttributes();
        		    NamingEnumeration e = attr.getIDs();
        		    boolean uid = false;
        		    while (e.hasMoreElements()) {
        		    	String attrId = (String) e.nextElement();
        		    	if (attrId.equals(LDAP_SCHEMA_USERID_KEY))
        		    		uid = true;
        		    }
        		    if (uid == true)
        		        uams = DefObjectSchemaLinkGeneral.this.getObject((String)attr.get(LDAP_SCHEMA_USERID_KEY).get());
        		    else
        		        uams = DefObjectSchemaLinkGeneral.this.getObject((String)attr.get(LDAP_SCHEMA_ROLEID_KEY).get());
        		}
    	    } catch(NamingException ex) {
    		System.out.println(ex);
    		ex.printStackTrace();
    		throw new UamsOperationException(-1,UamsException.getNestedMessage(ex.getExplanation(),ex));
    	    }
    	    return uams;
    	}
    }
}
