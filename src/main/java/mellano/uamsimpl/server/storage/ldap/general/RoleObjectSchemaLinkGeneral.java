/*
 * Maps role objects onto entries in an LDAP directory, each stored under the DN rid=<name>,<roles
 * repository>. Attribute names come from static fields that the static block fills from system
 * properties. addObject and setObject write the object class, the rid, the role list as one
 * multi-valued attribute and, when the role has properties, the whole role serialized and
 * Base64-encoded into the parameters attribute. getObject reverses this and then lays the entry's
 * rid and role list over the result. enumObjects runs the inherited searchObjects, whose
 * enumeration calls back into getObject with each hit's rid.
 */
package mellano.uamsimpl.server.storage.ldap.general;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;

/**
 * A default class that implements the LDAPObjectSchemaLink interface for the role Objects, and which is able to be accommodate to any ADS/LDAP based schema.<br>
 */
 
public class RoleObjectSchemaLinkGeneral extends DefObjectSchemaLinkGeneral {

    /**
     * Each PN_ constant names a system property, and the DEFAULT_ beside it is used when that
     * property is unset.
     */
    protected static final String PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "ldap.manager.role.shemalink.attributes.objectclass";
    protected static final String DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "uamsrole";

    protected static final String PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS = "ldap.manager.role.shemalink.attributes.parameters";
    protected static final String DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS = "roleparam";
    protected static final String PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST = "ldap.manager.role.shemalink.attributes.rolelist";
    protected static final String DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST = "rolelist";

    /**
     * These are static, so every instance shares them; the static block fills them when the class
     * loads.
     */
    protected static String m_roleParam = null;
    protected static String m_roleObjectName = null;
    protected static String m_roleUamsRolesAttrName = null;
    
    static {
        m_roleParam = UamsSystem.getProperty(PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS, DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_PARAMETERS);
        m_roleObjectName = UamsSystem.getProperty(PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS, DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_OBJECTCLASS);
        m_roleUamsRolesAttrName = UamsSystem.getProperty(PN_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST, DEFAULT_LDAP_MANAGER_ROLE_SHEMALINK_ATTRIBUTES_ROLELIST);
    }

    /**
     * @param obj
     * @throws UamsException
     * @throws UamsDuplicationException
     * @throws UamsOperationException
     */
    public void addObject(UamsObject obj) throws UamsException {
		UamsRole role = (UamsRole)obj;
	    Attributes attrs = null;
	    BasicAttribute params = null;
	    BasicAttribute rid = null;
	    Attribute attr2 = null;
	    
		// With name "admin" and repository "ou=roles,o=x" this gives "rid=admin,ou=roles,o=x"; a
		// null or empty name gives the repository DN alone.
		String rdn = buildRdn(obj.getName(), m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY);

		try {
			Enumeration en = role.getRoles();
			// Checked before the loop so that a role with no sub-roles gets no role list attribute
			// at all, rather than an empty one.
			boolean roles = en.hasMoreElements();
			BasicAttribute attr1 = new BasicAttribute(OBJECTCLASS,m_roleObjectName);
			rid = new BasicAttribute(LDAP_SCHEMA_ROLEID_KEY,role.getName());
			if (roles) {
				attr2 = new BasicAttribute(m_roleUamsRolesAttrName);
				while (en.hasMoreElements()) {
	                Object aRole = en.nextElement();
	                attr2.add(aRole);
	            }
            }
			// The whole role object is serialized, not just its properties, and only when
			// getProperties() is non-null; otherwise the entry carries no parameters attribute.
			if (role.getProperties() != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        ObjectOutputStream oos = new ObjectOutputStream(baos);
		        oos.writeObject(role);
		        oos.close();
		        byte[] t = baos.toByteArray();
		        String paramsStore = NonRFCBase64.encode(t);
				params = new BasicAttribute(m_roleParam,paramsStore);
			}

			// Create the attribute set to add.
			attrs = new BasicAttributes(true);
			// The attribute set was built with ignoreCase true, so attribute IDs are matched
			// without regard to case.
			attrs.put(attr1);
			attrs.put(rid);
			if (attr2 != null)
				attrs.put(attr2);
			if (params != null)
				attrs.put(params);

			super.addObject(rdn, null, attrs);
		} catch (UamsDuplicationException e) {
			// Duplicates are rethrown without a stack trace; other UamsExceptions are printed and
			// rethrown, and any other exception is wrapped in a UamsOperationException with code
			// -1.
			throw e;
		} catch (UamsException ue) {
	    	ue.printStackTrace();
			throw ue;
		} catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UamsOperationException(
                -1,
                UamsException.getNestedMessage(e.getMessage(),e));
		}
		return;
    }

    /**
     * @param name
     * @throws UamsException
     * @throws UamsOperationException
     */
    public void removeObject(String name) throws UamsException {
		String rdn = buildRdn(name, m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY);
		try {
			super.removeObject(rdn);
		} catch (UamsException ue) {
			throw ue;
		} catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UamsOperationException(
                -1,
                UamsException.getNestedMessage(e.getMessage(),e));
		}
		return;
    }

    /**
     * @param name
     * @return the role stored under the given name
     * @throws UamsException
     * @throws UamsOperationException
     */
    public Object getObject(String name) throws UamsException {
    	String rdn = buildRdn(name, m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY);
    	UamsRole role = null;
        Attributes attributes = null;
		String[] attrsName = new String[] { OBJECTCLASS,
				                            LDAP_SCHEMA_ROLEID_KEY, 
				                            m_roleParam, 
				                            m_roleUamsRolesAttrName
				};
		// Only these four attributes are fetched, which is all that the rebuild below reads.
		attributes = super.getAttributes(rdn,attrsName);

		try {
                // An entry at this DN that lacks the role object class is refused with a
                // UamsOperationException, not read as a role.
                if (!checkObjectClass(attributes.get(OBJECTCLASS), m_roleObjectName))
                    throw new UamsOperationException("RoleObjectSchemaLinkGeneral : no object class : " + m_roleObjectName);

		    	Attribute attr = attributes.get(m_roleParam);
		    	// Without a stored parameters value, a fresh UamsRoleImpl named by the caller's
		    	// name is used instead of a deserialized role.
		    	if (attr != null) {
		    		byte[] t = NonRFCBase64.decode((String)attr.get());
		    		ByteArrayInputStream bais = new ByteArrayInputStream(t);
		    		ObjectInputStream ois = new ObjectInputStream(bais);
		    		// Only UAMS classes and java.* ones are read back.
		    		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
		    		// The filter set on the stream admits classes under mellano and java packages
		    		// and rejects every other class before it is built.
		    		role = (UamsRole)ois.readObject();
		    		ois.close();
		    	} else
		    		role = new UamsRoleImpl(name);
                // The name and role list stored in the entry are applied on top of the
                // deserialized role, so directory values are added to whatever that object already
                // held.
                attr = attributes.get(LDAP_SCHEMA_ROLEID_KEY);
                if (attr != null)
					role.setName((String)attr.get());
                attr = attributes.get(m_roleUamsRolesAttrName);
				if (attr != null) {
					String roles;
					for (Enumeration vals = attr.getAll(); vals.hasMoreElements();) {
					    roles = (String)vals.nextElement();
					    role.addRole(roles);
					}
				}
		} catch (UamsException ue) {
	    	throw ue;
		} catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UamsOperationException(
                -1,
                UamsException.getNestedMessage(e.getMessage(),e));
		}
		return role;
    }

    /**
     * @param obj
     * @throws UamsException
     * @throws UamsOperationException
     * @throws UamsNotFoundException
     */
    public void setObject(UamsObject obj) throws UamsException {
    	UamsRole role = (UamsRole)obj;
    	Attributes attributes = null;
		int i = 0;

	    BasicAttribute attr1 = null;
	    BasicAttribute attr2 = null;
	    BasicAttribute rid = null;
	    Attribute params = null;
	    Attributes attrs = null;
	    
    	String rdn = buildRdn(role.getName(), m_rolesRepository, LDAP_SCHEMA_ROLEID_KEY);

		try {
			Enumeration en = role.getRoles();
			boolean roles = en.hasMoreElements();
			
            // Check the class of the object to modify.
            if (!isObjectClassSet(rdn, m_roleObjectName)) {
                throw 
                    new UamsNotFoundException("RolerObjectSchemaLinkGeneral : no object class : " + m_roleObjectName);
            }
            attr1 = new BasicAttribute(OBJECTCLASS, m_roleObjectName);
            rid = new BasicAttribute(LDAP_SCHEMA_ROLEID_KEY, role.getName());
            // Built even when there are no sub-roles, but it is put into the set only when the
            // role list was non-empty.
            attr2 = new BasicAttribute(m_roleUamsRolesAttrName);
    		if (roles) {
				while (en.hasMoreElements()) {
	                Object aRole = en.nextElement();
	                attr2.add(aRole);
	            }
            }
			
	    	params = new BasicAttribute(m_roleParam);
	    	UamsProperties properties = role.getProperties();
	    	if (properties != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        ObjectOutputStream oos = new ObjectOutputStream(baos);
		        // obj and role are the same instance, so this is the same whole-object
		        // serialization that addObject stores.
		        oos.writeObject(obj);
		        oos.close();
		        byte[] t = baos.toByteArray();
		        String paramsStore = NonRFCBase64.encode(t);
		        params.add(paramsStore);
			}

			// Create the attribute set to add.
			attrs = new BasicAttributes(true);
			attrs.put(attr1);
			attrs.put(rid);
			// An empty role list or null properties leaves that attribute out of the set passed to
			// super.setObject.
			if (roles)
				attrs.put(attr2);
			if (properties != null)
				attrs.put(params);
			
			super.setObject(rdn, null, attrs);

        } catch (UamsException ue) {
            throw ue;
		} catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UamsOperationException(
                -1,
                UamsException.getNestedMessage(e.getMessage(),e));
		}
		return;
    }

    /**
     * @param filter
     * @param limit
     * @return enumeration of the roles matching the filter
     * @throws UamsException
     */
    public UamsEnumeration enumObjects(String filter, long limit) throws UamsException {
    	SearchControls constraints = null;
		// A limit of 0 passes null controls, and JNDI then applies its default search controls;
		// any other value caps how many entries come back.
		if (limit != 0) {
		    constraints = new SearchControls();
		    constraints.setCountLimit(limit);
		}
    	// A null or blank filter becomes "rid=*" here, because the repository passed contains
    	// m_rolesRepository; once the count limit is hit, the enumeration's hasMore just returns
    	// false.
    	return searchObjects(m_rolesRepository, filter, constraints);
    }

}
