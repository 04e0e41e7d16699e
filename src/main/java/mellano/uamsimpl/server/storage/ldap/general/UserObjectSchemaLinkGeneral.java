package mellano.uamsimpl.server.storage.ldap.general;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;

/**
 * Implements UAMS <i> UamsUser</i> object interface.
 * 
 * @see DefObjectSchemaLinkGeneral
 */
public class UserObjectSchemaLinkGeneral extends DefObjectSchemaLinkGeneral
{

	/**
	 * The seperator between actual CUSTOM property name and it's modified
	 * counterpart
	 */
	public static final String PROP_NAME_SEPERATOR = ":";

	/** The prefix to custom property attribute names */
	public static final String PROP_NAME_PREFIX = "PROP";

	/**
	 * The number of attributes the UAMS user has in the OpenLDAP repository
	 * itself
	 */
	private static final int UAMS_ATTR_COUNT = 3;

	/**
	 * The name of the property specifying the OpenLDAP <i>ObjectClass </i>
	 * name to be used to store UAMS <i> UamsUser</i># objects
	 */
	protected static final String PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "ldap.manager.user.shemalink.attributes.objectclass";
	/**
	 * The default OpenLDAP <i> ObjectClass</i> name to be used to store UAMS
	 * <i> UamsUser</i> objects
	 */
	protected static final String DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS = "uamsuser";

	/**
	 * The name of the property specifying the OpenLDAP <i> userParam </i>
	 * attribute name used to store actual users data(user object) in
	 */
	protected static final String PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_PARAMETERS = "ldap.manager.user.shemalink.attributes.parameters";
	/**
	 * The default OpenLDAP <i>userParam </i> attribute name used to store
	 * actual users data(user object) in
	 */
	protected static final String DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_PARAMETERS = "userparam";

	/**
	 * The name of the property specifying the OpenLDAP <i> rolesList </i>
	 * attribute name used to store users roles
	 */
	protected static final String PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_ROLELIST = "ldap.manager.user.shemalink.attributes.rolelist";
	/**
	 * The default OpenLDAP <i>rolesList </i> attribute name used to store users
	 * roles in
	 */
	protected static final String DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_ROLELIST = "rolelist";

	/**
	 * The value to be used in OpenLDAP <i> objectClassAttribute</i> to indicate
	 * this entry is also a UAMS user object
	 */
	protected static final String MAIN_OBJECTCLASS = "guser";

	// general schema attributes
	/** Holds the related values of Uams <i>ObjectClass</i> attribute. */
	protected static String m_userParam = null;

	/** Holds the UAMS objectClass name. */
	protected static String m_userObjectName = null;

	/** Holds the main object class name. */
	protected static String m_mainObjectName = null;

	/** Holds UAMS roles attribute name. */
	protected static String m_userUamsRolesAttrName = null;

	static
	{

		m_userParam = UamsSystem.getProperty(
				PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_PARAMETERS,
				DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_PARAMETERS);

		m_userObjectName = UamsSystem
				.getProperty(
						PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS,
						DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_OBJECTCLASS);

		m_userUamsRolesAttrName = UamsSystem
				.getProperty(
						PN_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_ROLELIST,
						DEFAULT_LDAP_MANAGER_USER_SHEMALINK_ATTRIBUTES_ROLELIST);

		m_mainObjectName = MAIN_OBJECTCLASS;
	}

	/**
	 * Stores <i>UamsObject</i> objects.
	 * 
	 * @param obj
	 *            the UamsUser object to add to the OpenLDAP directory.
	 * @exception UamsException
	 *                if an exception of a known type occurs, this exception is
	 *                thrown and should be traced to find the specifics of the
	 *                error.
	 * @see UamsObject
	 * @see LDAPSchemaLink#addObject
	 */
	public void addObject(UamsObject obj) throws UamsException
	{
		UamsUser user = (UamsUser) obj;
		Enumeration roles = null;
		Attribute objectClassAttribute = null;
		BasicAttribute uidAttribute = null;
		BasicAttribute userParamAttr = null;
		Attributes attrSet = new BasicAttributes(true);

		String rdn = buildRdn(user.getName(), m_userRepository,
				"uid");

		try
		{
			// get the UAMS rolesto set as actual value
			roles = user.getRoles();
			boolean areRolesSet = roles.hasMoreElements();

			objectClassAttribute = new BasicAttribute("objectclass");
			objectClassAttribute.add(m_mainObjectName);
			objectClassAttribute.add(m_userObjectName);

			uidAttribute = new BasicAttribute("uid", user
					.getName());

			if (m_projectParamsProcessor != null)
			{

				addProjectObjectClassAttrs(objectClassAttribute);

				if (!areRolesSet)
				{
					roles = m_projectParamsProcessor.defaultUserRoles();
					areRolesSet = roles != null && roles.hasMoreElements();
				}

				buildUserProperties(user);

				m_projectParamsProcessor.writeProjectAttrs(user, attrSet);
			}

			// serialize the UamsObject object
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();

			String actualValue = NonRFCBase64.encode(baos.toByteArray());

			userParamAttr = new BasicAttribute(m_userParam, actualValue);

			attrSet.put(objectClassAttribute);
			attrSet.put(uidAttribute);

			if (areRolesSet)
				attrSet.put(buildRolesAttribute(roles));
			attrSet.put(userParamAttr);

			super.addObject(rdn, null, attrSet);
		}
		catch (UamsException ue)
		{
			throw ue;
		}
		catch (IOException e)
		{
			UamsOperationException ex = new UamsOperationException(
					800004, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}
		catch (NamingException e)
		{
			UamsOperationException ex = new UamsOperationException(
					800009, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}
		catch (Exception e)
		{
			UamsOperationException ex = new UamsOperationException(
					800010, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}
	}

	/**
	 * Deletes UAMS objects
	 * 
	 * @param id
	 *            The user id.
	 * @exception UamsException
	 *                if an exception of a known type occurs, this exception is
	 *                thrown and should be traced to find the specifics of the
	 *                error.
	 * @see LDAPSchemaLink#removeObject
	 */
	public void removeObject(String id) throws UamsException
	{
		String rdn = buildRdn(id, m_userRepository, "uid");
		try
		{
			// remove the user entry from the LDAP repository
			super.removeObject(rdn);
		}
		catch (UamsException ue)
		{
			throw ue;
		}
		catch (Exception e)
		{
			UamsOperationException ex = new UamsOperationException(
					800010, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}
	}

	/**
	 * Returns instances of a given UAMS user object.
	 * 
	 * @param id
	 *            The name of the desired object.
	 * @return <i>UamsUser</i> object corresponding to the name,
	 * @exception UamsException
	 *                if an exception of a known type occurs, this exception is
	 *                thrown and should be traced to find the specifics of the
	 *                error.
	 * @see LDAPSchemaLink#getObject
	 */
	public Object getObject(String id) throws UamsException
	{
		String rdn = buildRdn(id, m_userRepository, "uid");
		UamsUser user = null;
		Attributes attrSet = null;

		String[] attrList = { "objectclass", "uid",
				m_userParam, m_userUamsRolesAttrName };

		// retrieve the user entry from the LDAP repository
		attrSet = super.getAttributes(rdn, attrList);

		try
		{

			user = new UamsUserImpl(id);

			byte[] encoded = null;
			Attribute readAttr = null;

			// check that the user exists and represents a UAMS user object
			if (!checkObjectClass(attrSet.get("objectclass"), m_userObjectName))
			{
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE,
						"Object class not found: " + m_userObjectName);
				throw new UamsNotFoundException();
			}

			// get the user parameters
			readAttr = attrSet.get(m_userParam);
			if (readAttr != null)
			{
				encoded = NonRFCBase64.decode((String) readAttr.get());
				ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// Only UAMS classes and java.* ones are read back.
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
				Object obj = ois.readObject();

				user = (UamsUser) obj;

				ois.close();
			}

			// identify the UAMS user object with its DN entry
			readAttr = attrSet.get("uid");
			if (readAttr != null)
			{
				user.setName((String) readAttr.get());
			}

			// retrieve the roles
			readAttr = attrSet.get(m_userUamsRolesAttrName);
			if (readAttr != null)
			{
				Enumeration enumUamsGrps = readAttr.getAll();
				while (enumUamsGrps.hasMoreElements())
				{
					user.addRole((String) enumUamsGrps.nextElement());
				}
			}

			if (m_projectParamsProcessor != null)
			{
				attrSet = super.getAttributes(rdn, m_projectParamsProcessor
						.getSchemaAttrs());

				m_projectParamsProcessor.readProjectAttrs(attrSet, user);
			}
		}
		catch (UamsException ue)
		{
			throw ue;
		}
		catch (IOException e)
		{
			UamsOperationException ex = new UamsOperationException(
					800005, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}
		catch (NamingException e)
		{
			UamsOperationException ex = new UamsOperationException(
					800009, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}
		catch (Exception e)
		{
			UamsOperationException ex = new UamsOperationException(
					800010, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}
		return user;
	}

	/**
	 * Updates UAMS objects<br>
	 * <em>NOTE: If the users role is not set then it is set according to the
	 * defaults.</em>
	 * 
	 * @param obj
	 *            The UAMS <i>UamsUser</i> object to update.
	 * @exception UamsException
	 *                if an exception of a known type occurs, this exception is
	 *                thrown and should be traced to find the specifics of the
	 *                error.
	 * @see LDAPSchemaLink#setObject
	 */
	public void setObject(UamsObject obj) throws UamsException
	{
		UamsUser user = (UamsUser) obj;
		String id = null;
		String rdn = null;
		Enumeration roles = null;

		BasicAttribute objectClassAttribute = null;
		BasicAttribute uidAttribute = null;
		BasicAttribute userParamAttr = null;
		Attributes attrSet = new BasicAttributes(true);

		id = user.getName();

		rdn = buildRdn(id, m_userRepository, "uid");
		try
		{
			// get the roles to set as actual value
			roles = user.getRoles();
			boolean areRolesSet = roles.hasMoreElements();

			//check if object class exist
			if (!isObjectClassSet(rdn, m_userObjectName))
			{
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE,
						"Object class not found: " + m_userObjectName);
				throw new UamsNotFoundException();
			}

			// Add required attributes
			objectClassAttribute = new BasicAttribute("objectclass");
			objectClassAttribute.add(m_mainObjectName);
			objectClassAttribute.add(m_userObjectName);

			uidAttribute = new BasicAttribute("uid", user
					.getName());

			// serialize the UamsObject object
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();

			String actualValue = NonRFCBase64.encode(baos.toByteArray());

			userParamAttr = new BasicAttribute(m_userParam, actualValue);

			if (m_projectParamsProcessor != null)
			{
				addProjectObjectClassAttrs(objectClassAttribute);

				if (!areRolesSet)
				{
					roles = m_projectParamsProcessor.defaultUserRoles();
					areRolesSet = roles != null && roles.hasMoreElements();
				}

				m_projectParamsProcessor.writeProjectAttrs(user, attrSet);
			}

			// Set atributes
			attrSet.put(objectClassAttribute);
			attrSet.put(uidAttribute);

			if (areRolesSet)
				attrSet.put(buildRolesAttribute(roles));
			attrSet.put(userParamAttr);

			super.setObject(rdn, null, attrSet);

		}
		catch (UamsException ue)
		{
			throw ue;
		}
		catch (IOException e)
		{
			UamsOperationException ex = new UamsOperationException(
					800004, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}
		catch (NamingException e)
		{
			UamsOperationException ex = new UamsOperationException(
					800009, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}
		catch (Exception e)
		{
			UamsOperationException ex = new UamsOperationException(
					800010, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
			throw ex;
		}

	}

	/**
	 * Enumerates UamsObject objects
	 * 
	 * @param pattern
	 *            The prefix to search for.
	 * @param maxEntries
	 *            The max entries limit.
	 * @return The UamsEnumeration
	 * @exception UamsException
	 *                if an exception of a known type occurs, this exception is
	 *                thrown and should be traced to find the specifics of the
	 *                error.
	 * @see LDAPSchemaLink#enumReadObjects
	 */
	public UamsEnumeration enumObjects(String pattern, long maxEntries)
			throws UamsException
	{
		SearchControls ctls = null;
		if (maxEntries != 0)
		{
			ctls = new SearchControls();
			ctls.setCountLimit(maxEntries);
		}

		return searchObjects(m_userRepository, pattern, ctls);
	}

	/**
	 * Adds the project specific object class names to the given
	 * <i>objectClass</i> attribute.
	 * 
	 * @param objectClassAttribute
	 *            The <i>objectClass</i> attribute to extend.
	 */
	public void addProjectObjectClassAttrs(Attribute objectClassAttribute)
	{
		Enumeration projectClasses = m_projectParamsProcessor
				.buildObjectClassAttrs();
		while (projectClasses.hasMoreElements())
		{
			objectClassAttribute.add(projectClasses.nextElement());
		}
	}

	/**
	 * Build the <i> rolesList</i> attribute, which specifies by id the roles
	 * objects of which the UAMS user related to the DN entry.
	 * 
	 * @param roles
	 *            Enumeration of roles associated with the object.
	 * @return The <i> rolesList</i> attribute.
	 * @see #setObject
	 * @see #addObject
	 * @exception NamingException
	 *                if an exception of a known type occurs, this exception is
	 *                thrown.
	 */
	public Attribute buildRolesAttribute(Enumeration roles)
			throws NamingException
	{
		Attribute attribute = new BasicAttribute(m_userUamsRolesAttrName);

		if (roles != null)
		{
			while (roles.hasMoreElements())
			{
				attribute.add(roles.nextElement());
			}
		}
		return attribute;
	}

	/**
	 * Sets the project default properties on the user for every property the
	 * user does not have yet.
	 * 
	 * @param user
	 *            The UAMS user that UAMS transferred to LDAP context.
	 * @return The same user, completed with the default properties.
	 * @see UamsUser
	 */
	protected UamsUser buildUserProperties(UamsUser user)
			throws UamsVerificationException
	{
		Hashtable defPorps = m_projectParamsProcessor.defaultUserProperties();
		Enumeration enumKeys = null;

		if (defPorps != null && !defPorps.isEmpty())
		{
			String propName = "";
			for (enumKeys = defPorps.keys(); enumKeys
					.hasMoreElements();)
			{
				propName = (String) enumKeys.nextElement();
				if (user.getProperty(propName) == null)
					user.setProperty(propName, defPorps.get(propName));
			}
		}

		return user;

	}
}
