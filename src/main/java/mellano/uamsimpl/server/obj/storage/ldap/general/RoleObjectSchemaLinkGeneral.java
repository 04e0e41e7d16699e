package mellano.uamsimpl.server.obj.storage.ldap.general;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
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
 * This class implements the generic role object shcemalink operations
 * for the LDAP storage
 */
public class RoleObjectSchemaLinkGeneral extends DefObjectSchemaLinkGeneral {

	/** the uamsrole object class property name */
	protected static final String PN_ROLE_ATTRIBUTES_OBJECTCLASS = "role.attributes.objectclass";
	/** the uamsrole object class default value */
	protected static final String DEFAULT_ROLE_ATTRIBUTES_OBJECTCLASS = "uamsrole";

	/** the uamsrole parameter attribute property name */
	protected static final String PN_ROLE_ATTRIBUTES_PARAMETERS ="role.attributes.parameters";
	/** the uamsrole paramater attribute default value */
	protected static final String DEFAULT_ROLE_ATTRIBUTES_PARAMETERS = "roleparam";

	/** the uamsrole roles attribute property name */
	protected static final String PN_ROLE_ATTRIBUTES_ROLELIST = "role.attributes.rolelist";
	/** the uamsrole roles attribute default value */
	protected static final String DEFAULT_ROLE_ATTRIBUTES_ROLELIST ="rolelist";

	// Ams Roles specific parameters
	/** Roles Repository property name */
	public static final String PN_ROLES_REPOSITORY = "schemalink.roles.repository";
	
	/** the default roles repository property */
	public static final String DEFAULT_ROLES_REPOSITORY = null;
	
	/** The object factory for type specific objects creation and parsing */
	public static final String PN_OBJECT_FACTORY = "object.factory";

	/** the local copy of the uamsrole paramater attribute name */    
	protected String m_roleParam = null; 
	/** the local copy of the uamsrole paramater attribute object class */
	protected String m_roleObjectName = null;

	/** the local copy of the uams master database attributes name */
	protected String m_roleUamsRolesAttrName = null; 

	/** The obect factory for creating new objects */
	protected UamsObjectFactory  objFactory = null;
	
	/** the UamsRole class id */
	protected int roleType = -1;



	/**
	 * This method is responsible to initialize the ldap driver
	 * according to the configuration
	 * @param ctx the uams service context
	 * @param config the configuration to use
	 * @throws UamsOperationException
	 */
	public void init(UamsModuleManagmentContext ctx,UamsConfigProperties config) throws UamsOperationException {
		super.init(ctx,config);

		// retieve paramateres from config and initialize local members
		m_roleParam = config.getString(PN_ROLE_ATTRIBUTES_PARAMETERS,DEFAULT_ROLE_ATTRIBUTES_PARAMETERS);
		m_roleObjectName = config.getString(PN_ROLE_ATTRIBUTES_OBJECTCLASS,DEFAULT_ROLE_ATTRIBUTES_OBJECTCLASS);
		m_roleUamsRolesAttrName = config.getString(PN_ROLE_ATTRIBUTES_ROLELIST,DEFAULT_ROLE_ATTRIBUTES_ROLELIST);
		m_rolesRepository = config.getString(PN_ROLES_REPOSITORY,DEFAULT_ROLES_REPOSITORY);		
		String factoryName = null;
		
		// retrieve the name of the object factory to search for
		factoryName = config.getString(PN_OBJECT_FACTORY,null);
		// check if the name was configured
		if (factoryName==null)
			throw new UamsConfigurationException("Service object.factory was not configured.");

		// get the service
		objFactory = (UamsObjectFactory)ctx.lookup(factoryName);
		// check if the factory was retrieved...
		if (objFactory==null)
			throw new UamsConfigurationException("Service "+factoryName+" was not found.");
		try {
			roleType = objFactory.getTypeId(UamsRole.class.getName());
		}
		catch (UamsException ex) {
			throw new UamsOperationException(UamsException.getNestedMessage(ex));
		}
	}

	/**
	 * Add a new object to the storage
	 * @param session the storage session
	 * @param object the object to add
	 * @throws UamsException
	 */
	public void addObject(Object session, UamsObject object) throws UamsException {
		UamsRole  objRole = (UamsRole)object;
		UamsProperties props = null;
		BasicAttribute paramAttr = null;
		Attributes toAdd = null;
		Attribute rolesAttr = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		String strRdn = buildRdn(object.getName(),m_rolesRepository,LDAP_SCHEMA_ROLEID_KEY);
		try {
			Boolean hasRoles = Boolean.FALSE;
			Enumeration rolesEnum = objRole.getRoles();
			hasRoles = new Boolean(rolesEnum.hasMoreElements());

			BasicAttribute objectClassAttr = new BasicAttribute(OBJECTCLASS, m_roleObjectName);
			BasicAttribute objectKeyAttribute = new BasicAttribute(LDAP_SCHEMA_ROLEID_KEY,objRole.getName() );
			if (hasRoles.booleanValue()) {
				rolesAttr = new BasicAttribute(m_roleUamsRolesAttrName);
				while (rolesEnum.hasMoreElements()) 
					rolesAttr.add(rolesEnum.nextElement());
			}

			// check if there are parameters to add
			props = objRole.getProperties();
			if (props!=null) {
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				oos.writeObject(objRole);
				oos.close();

				String encStr = NonRFCBase64.encode(bos.toByteArray());
				paramAttr = new BasicAttribute(m_roleParam,encStr);
			}

			toAdd = new BasicAttributes(true);
			toAdd.put(objectClassAttr);
			toAdd.put(objectKeyAttribute);
			if (rolesAttr!=null)
				toAdd.put(rolesAttr);
			if (paramAttr!=null)
				toAdd.put(paramAttr);
			super.addObject(strRdn,null,toAdd);
		}
		catch (UamsDuplicationException ex) {
			throw ex;
		}
		catch (UamsException ex) {
			ex.printStackTrace();
			throw ex;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new UamsOperationException(-1,UamsException.getNestedMessage(ex.getMessage(),ex));
		}
	}

	/**
	 * Remove an existing object from storage
	 * @param session the storage session
	 * @param name the name of the object to remove
	 * @throws UamsException
	 */
	public void removeObject(Object session, String name) throws UamsException {
		String strRdn = buildRdn(name,m_rolesRepository,LDAP_SCHEMA_ROLEID_KEY);
		try {
			super.removeObject(strRdn);
		}
		catch (UamsException ex) {
			throw ex;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new UamsOperationException(-1,UamsException.getNestedMessage(ex.getMessage(),ex));			
		}
	}

	/**
	 * Get an existing object from storage
	 * @param session  the storage session
	 * @param name the name of the owbject to retriev
	 * @return Object
	 * @throws UamsException
	 */
	public Object getObject(Object session, String name) throws UamsException {
		String strRdn = buildRdn(name,m_rolesRepository,LDAP_SCHEMA_ROLEID_KEY);

		UamsRole role = null;
		String[] attrsToFetch = new String[4];
		attrsToFetch[0] = OBJECTCLASS;
		attrsToFetch[1] = LDAP_SCHEMA_ROLEID_KEY;
		attrsToFetch[2] = m_roleParam;
		attrsToFetch[3] = m_roleUamsRolesAttrName;

		Attributes attrs = super.getAttributes(strRdn,attrsToFetch);
		try {
			role = null;
			Attribute entryCheck = attrs.get(OBJECTCLASS);
			if (!checkObjectClass(entryCheck,m_roleObjectName)) {
				throw new UamsOperationException("RoleObjectSchemaLinkGeneral : no object class : "+m_roleObjectName);
			}

			// check if role has parameters
			Attribute attr = attrs.get(m_roleParam);
			// if role has parameters, read it...
			if(attr != null) {
				byte[] byteToRd = NonRFCBase64.decode((String)attr.get());
				ByteArrayInputStream bis = new ByteArrayInputStream(byteToRd);
				ObjectInputStream ois = new ObjectInputStream(bis);
				// Only UAMS classes and java.* ones are read back.
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
				role = (UamsRole)ois.readObject();
				ois.close();
			}
			else {
				// the role has no parameters, create it by means of object factory
				role = (UamsRole)objFactory.newObject(session,name,roleType);
			}

			attr = attrs.get(LDAP_SCHEMA_ROLEID_KEY);
			if (attr!=null)
				role.setName((String)attr.get());
			
			attr = attrs.get(m_roleUamsRolesAttrName);
			if (attr!=null){
				Enumeration valuesEnum = attr.getAll();
				while(valuesEnum.hasMoreElements())
					role.addRole((String)valuesEnum.nextElement());  
			}

			return role;
		}
		catch (UamsException ex) {
			throw ex;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new UamsOperationException(-1,UamsException.getNestedMessage(ex.getMessage(),ex));						
		}
	}

	/**
	 * Set an existing object with different one in the storage
	 * @param session the storage session
	 * @param object the object to set
	 * @throws UamsException
	 */
	public void setObject(Object session, UamsObject object) throws UamsException {
		UamsRole  objRole = (UamsRole)object;
		UamsProperties props = null;
		Attribute paramAttr = null;
		Attributes toAdd = null;
		Attribute rolesAttr = null;
		Boolean hasRoles = Boolean.FALSE;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		String strRdn = buildRdn(objRole.getName(),m_rolesRepository,LDAP_SCHEMA_ROLEID_KEY);

		try {
			Enumeration rolesEnum = objRole.getRoles();
			hasRoles = new Boolean(rolesEnum.hasMoreElements());

			if (!isObjectClassSet(strRdn,m_roleObjectName)) 
				throw new UamsNotFoundException("RolerObjectSchemaLinkGeneral : no object class : "+m_roleObjectName);

			BasicAttribute objectClassAttr = new BasicAttribute(OBJECTCLASS, m_roleObjectName);
			BasicAttribute objectKeyAttribute = new BasicAttribute(LDAP_SCHEMA_ROLEID_KEY,objRole.getName() );
			rolesAttr = new BasicAttribute(m_roleUamsRolesAttrName);
			if (hasRoles.booleanValue()) {
				while (rolesEnum.hasMoreElements()){
					rolesAttr.add(rolesEnum.nextElement());
				}
			}

			paramAttr = new BasicAttribute(m_roleParam);
			// check if there are parameters to add
			props = objRole.getProperties();
			if (props!=null) {
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				oos.writeObject(object);
				oos.close();

				String encStr = NonRFCBase64.encode(bos.toByteArray());
				paramAttr.add(encStr);
			}

			toAdd = new BasicAttributes(true);
			toAdd.put(objectClassAttr);
			toAdd.put(objectKeyAttribute);
			if (hasRoles.booleanValue())
				toAdd.put(rolesAttr);
			if (props!=null)
				toAdd.put(paramAttr);

			super.setObject(strRdn,null,toAdd);
		}//try
		catch (UamsException ex) {
			throw ex;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new UamsOperationException(-1,UamsException.getNestedMessage(ex.getMessage(),ex));						
		}
	}

	/**
	 * Prepare and enumeration of all the objects in the storage
	 * @param session the storage session
	 * @param filter the filter to use
	 * @param max the maximum number of object
	 * @return UamsEnumeration
	 * @throws UamsException
	 */
	public UamsEnumeration enumObjects(Object session, String filter, long max) throws UamsException {
		SearchControls controls = null;
		if (max!=0) {
			controls = new SearchControls();
			controls.setCountLimit(max);
		}
		return super.searchObjects(m_rolesRepository,filter,controls);
	}

	/**
	 * Prepare and enumeration of all the objects names in the storage
	 * @param session the storage session
	 * @param filter the filter to use
	 * @param max the maximum number of object names
	 * @return UamsEnumeration
	 * @throws UamsException
	 */
	public UamsEnumeration getObjectsNames(Object session, String filter, long max) throws UamsException {
		SearchControls controls = null;
		if (max!=0) {
			controls = new SearchControls();
			controls.setCountLimit(max);
		}
		return super.searchObjectsNames(m_rolesRepository,filter,controls);
	}

	protected String getAllFilter(String path){
		String strDefFilter;
		strDefFilter = new String(LDAP_SCHEMA_ROLEID_KEY+"=*");
		return strDefFilter;
	}	
	
	
}
