package mellano.uamsimpl.server.storage.ldap.standard;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uamsimpl.server.storage.ldap.credentials.PwdLDAPRefCredential;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * The <code>UserObjectSchemaLinkStandard</code> implements UserObject schema communication with
 * LDAP repositories.
 */
public class UserObjectSchemaLinkStandard extends DefObjectSchemaLinkStandard {
    /**
     * The JVM property name to get the LDAP users' repository name.
     */
    public final static String PN_LDAP_SCHEMA_USERS_REPOSITORY = "ldap.manager.schemalink.users.repository";

    /**
     * With no default, m_userRepository stays null unless the JVM property is set.
     */
    public final static String DEFAULT_LDAP_SCHEMA_USERS_REPOSITORY = null;

    /**
     * The seperator for the key-value properties pair.
     */
    public final static String PROP_NAME_SEPERATOR = ":";

    /**
     * Prefix for names generated for stored properties that have no name, giving PROP1, PROP2 and
     * so on.
     */
    public final static String PROP_NAME_PREFIX = "PROP";

    /*
     * The LDAP users' repository name.
     */
    protected static String m_userRepository = null;

    /*
     * Static initialization
     */
    static {
        // The property is read once, at class load, so later changes to it are not seen.
        m_userRepository = UamsSystem.getProperty(PN_LDAP_SCHEMA_USERS_REPOSITORY,
                DEFAULT_LDAP_SCHEMA_USERS_REPOSITORY);
    }

    /**
     * Adds the specified UamsUser instance to the LDAP repository.
     * 
     * @param obj UamsUser object.
     * @exception UamsException if there is a problem, see the UamsException description.
     */
    public void addObject(UamsObject obj) throws UamsException {
        Attribute attrs = null;
        Enumeration rolesEnum = null;
        Attribute rolesAttr = null;
        ModificationItem[] modificationItem;

        // The user's entry is modified, not created. This adds the object class value and writes
        // the roles and properties onto the entry at this DN.
        String tmpkey = buildRdn(obj.getName());

        try {
            attrs = new BasicAttribute("objectclass", m_doxObjectName);

            // update the uamsRoles attribute
            rolesEnum = ((UamsRolePlayer) obj).getRoles();

            // Missing or empty roles fall back to the project default roles, but only when a
            // project-params processor is configured.
            if (((rolesEnum == null) || (!rolesEnum.hasMoreElements())) && (m_projectParamsProcessor != null)) {
                rolesEnum = m_projectParamsProcessor.defaultUserRoles();
            }

            rolesAttr = buildRolesAttribute(rolesEnum);

            Hashtable ht = ((UamsPropertiesOwner) obj).getProperties();

            // Missing or empty properties fall back to the project defaults in the same way as
            // roles.
            if (((ht == null) || ht.isEmpty()) && (m_projectParamsProcessor != null)) {
                ht = m_projectParamsProcessor.defaultUserProperties();
            }
            Attribute propertiesAttrs = buildPropertiesAttribute(ht);

            modificationItem = new ModificationItem[3];
            // ADD_ATTRIBUTE adds the object class next to the classes the entry already has. The
            // two REPLACE_ATTRIBUTE items overwrite any stored properties and roles.
            modificationItem[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, attrs);
            modificationItem[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, propertiesAttrs);
            modificationItem[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, rolesAttr);

            super.modifyAttributes(tmpkey, modificationItem);
        } catch (UamsException e) {
            // Rethrown as is, so the generic catch below does not wrap it as 800010.
            throw e;
        } catch (NamingException e) {
            UamsOperationException evt = new UamsOperationException(800009, e);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, evt);
            throw evt;
        } // catch
        catch (Exception e) {
            UamsOperationException evt = new UamsOperationException(800010, e);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, evt);
            throw evt;
        } // catch
    } // addObject

    /**
     * Removes UamsUser instance from the LDAP repository.
     * 
     * @param objName The name of UamsUser object.
     * @exception UamsException if there is a problem, see the UamsException description.
     */
    public void removeObject(String objName) throws UamsException {
        Attribute attrs = null;
        Attribute attrApp = null;
        Attribute attrRoles = null;
        ModificationItem[] modificationItem;
        String tmpkey = buildRdn(objName);

        // This undoes addObject: it removes the object class value and the properties and roles
        // attributes, and leaves the entry itself in place.
        try {
            attrApp = new BasicAttribute("objectclass", m_doxObjectName);
            // In JNDI, REMOVE_ATTRIBUTE with an attribute that has no values deletes the whole
            // attribute.
            attrs = new BasicAttribute(m_doxAttrName); // to remove all the
                                                        // attributes
            attrRoles = new BasicAttribute(m_doxUamsRolesAttrName);

            modificationItem = new ModificationItem[3];
            modificationItem[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attrApp);
            modificationItem[1] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attrs);
            modificationItem[2] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attrRoles);

            try {
                super.modifyAttributes(tmpkey, modificationItem);
            } // try
            catch (Exception e) {
                // A missing attribute fails the whole batch. The attributes are then removed one
                // at a time, in reverse order. Each failure is ignored so the remaining removals
                // still run.
                if (e.getMessage().endsWith("NoSuchAttributeException")) {
                    // try to remove attributes one by one

                    ModificationItem[] modificationItemTmp = new ModificationItem[1];

                    modificationItemTmp[0] = modificationItem[2];
                    removeAttribute(tmpkey, modificationItemTmp);

                    modificationItemTmp[0] = modificationItem[1];
                    removeAttribute(tmpkey, modificationItemTmp);

                    modificationItemTmp[0] = modificationItem[0];
                    removeAttribute(tmpkey, modificationItemTmp);

                    // A partial removal counts as success, and no exception reaches the caller.
                    return;
                } // if
                else {
                    UamsOperationException evt = new UamsOperationException(800009, e);

                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, evt);

                    throw evt;
                } // else
            } // catch
        } // try
        catch (UamsException e) {
            throw e;
        } // catch
        catch (Exception e) {
            UamsOperationException evt = new UamsOperationException(800010, e);

            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, evt);

            throw evt;
        } // catch
    } // removeObject


    /*
     * Udpate the Attribute in the LDAP repository.
     * 
     * @param tmpkey User key
     * @param modificationItemTmp Aplication attribute
     */
    private void removeAttribute(String tmpkey, ModificationItem[] modificationItemTmp) {
        // Failures are swallowed here: UamsException silently, and other exceptions are only
        // logged.
        try {
            super.modifyAttributes(tmpkey, modificationItemTmp);
        } catch (UamsException e) {
            // just continue
        } catch (Exception ex) {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
        }
    } // removeAttribute

    /**
     * Gets the UamsUser instance with the specified name from the LDAP repository.
     * 
     * @param objName The object name to be retrieved.
     * @return The retrieved user object.
     * @exception UamsException if there is a problem, see the UamsException description.
     */
    public Object getObject(String objName) throws UamsException {
        String tmpkey = buildRdn(objName);
        String myAttrs[] = new String[] { "objectclass", m_doxUamsRolesAttrName, m_doxAttrName };
        UamsUser theUser = null;
        // This call is outside the try, so its failures reach the caller without being wrapped.
        Attributes attrs = super.getAttributes(tmpkey, myAttrs);

        try {
            theUser = new UamsUserImpl(objName);

            Attribute attr = null;

            attr = attrs.get("objectclass");

            // The entry lacks this schema's object class, so the roles and properties come from
            // the project defaults instead of the directory.
            if (checkObjectClass(attr) == false) {
                this.addDefaults((UamsObject) theUser);
            } // if
            else {
                attr = attrs.get(m_doxUamsRolesAttrName);

                addRolesToUamsObject(theUser, attr);

                attr = attrs.get(m_doxAttrName);

                addPropertiesToUamsObject(theUser, attr);
            } // else
        }// try
        catch (NamingException e) {
            UamsOperationException evt = new UamsOperationException(800009, e);

            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, evt);

            throw evt;
        } // catch
        catch (Exception e) {
            UamsOperationException evt = new UamsOperationException(800010, e);

            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, evt);

            throw evt;
        } // catch

        // The credential refers to the user's DN.
        theUser.setCredentials(new PwdLDAPRefCredential(tmpkey));

        return theUser;
    } // getObject

    /**
     * Stores the UamsUser instance to the LDAP repository.
     * 
     * @param obj UamsUser object.
     * @exception UamsException if there is a problem, see the UamsException description.
     */
    public void setObject(UamsObject obj) throws UamsException {
        Attribute attrApp = null;
        Attribute attrRoles = null;
        Attribute attrs0 = null;
        ModificationItem[] modificationItem;
        String tmpkey = buildRdn(obj.getName());

        try {
            // i is the next free slot. The array has room for the object class item only when that
            // class must still be added, so every slot gets filled.
            int i = 0;
            if (!isObjectClassSet(tmpkey)) {
                attrApp = new BasicAttribute("objectclass", m_doxObjectName);
                modificationItem = new ModificationItem[3];
                modificationItem[i++] = new ModificationItem(DirContext.ADD_ATTRIBUTE, attrApp);
            } else {
                modificationItem = new ModificationItem[2];
            }

            attrRoles = buildRolesAttribute(((UamsRolePlayer) obj).getRoles());

            // Replacing with no values deletes the whole attribute if it exists, so an empty role
            // set clears the stored roles.
            modificationItem[i++] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attrRoles);

            attrs0 = buildPropertiesAttribute(((UamsPropertiesOwner) obj).getProperties());
            // Likewise, an empty property set clears the stored properties attribute.
            modificationItem[i++] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attrs0);

            super.modifyAttributes(tmpkey, modificationItem);
        } // try
        catch (UamsException e) {
            throw e;
        } // catch
        catch (NamingException e) {
            UamsOperationException evt = new UamsOperationException(800009, e);

            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, evt);

            throw evt;
        } // catch
        catch (Exception e) {
            UamsOperationException evt = new UamsOperationException(800010, e);

            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, evt);

            throw evt;
        } // catch
    } // setObject


    /**
     * Always throws an UamsNotImplementedException as this method is not yet implemented.
     * 
     * @param search String representing the search to do.
     * @param countLimit maximum numeber of records to be returned. The value -1 indicates no limit.
     * @exception UamsNotImplementedException The method is not yet implemented.
     */
    public UamsEnumeration enumObjects(String search, long countLimit) throws UamsException {
        // This method always throws. Users cannot be enumerated through this link.
        UamsException e = new UamsNotImplementedException("The method " + UserObjectSchemaLinkStandard.class.getName() +
                "enumObjects(String, int) not implemented");

        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
        throw e;
    }

    /*
     * Builds the user's DN relative to the users' repository.
     */
    private String buildRdn(String objName) {
        // Example: name "jsmith" with repository "ou=Users" gives "cn=jsmith,ou=Users". A null or
        // empty name gives the repository DN alone.
        String temp = buildObjRdn(objName);
        if (!temp.equals(""))
            temp += ",";
        temp += m_userRepository;
        return temp;
    }

    /**
     * Adds roles stored in the specified Attributes object to the specified User object.
     * 
     * @param user The UamsUser uams object.
     * @param attr Attribute object holding the list of user roles.
     */
    private void addRolesToUamsObject(UamsUser user, Attribute attr) throws NamingException {
        NamingEnumeration rolesEnum = null;
        if (user == null) { // just check, no roles information required for null user
            return;
        }

        // With no roles attribute, the project default roles are used if a processor exists.
        // Otherwise no roles are added.
        if (attr == null) { // attribute not found, may be during add partially
                            // complete
            if (m_projectParamsProcessor != null) {
                rolesEnum = (NamingEnumeration) m_projectParamsProcessor.defaultUserRoles();
            }
        } else {
            rolesEnum = attr.getAll();
        }

        if (rolesEnum == null) {
            return;
        }

        String role = null;

        while (rolesEnum.hasMore()) {
            role = (String) rolesEnum.next();
            // Empty role values are skipped.
            if (role.length() > 0) {
                user.addRole(role);
            }
        }
    } // addRolesToUamsObject

    /**
     * Adds properties stored in the specified Attributes object to the specified User object.
     * 
     * @param user The UamsUser uams object.
     * @param attr Attribute object holding the list of user properties.
     */
    private void addPropertiesToUamsObject(UamsUser user, Attribute attr) throws NamingException {
        // The project-params processor parses the stored strings, or supplies defaults when none
        // are stored. If there is no processor, or it returns null, the default parsing is used.
        // If that also yields null, the user's properties are left untouched.
        UamsProperties user2AddProperties = new UamsProperties();
        Hashtable properties = null;
        String[] propertiesString = null;

        // Only a non-empty attribute is converted. Otherwise propertiesString stays null.
        if ((attr != null) && (attr.size() > 0)) {
            propertiesString = convertAttribToStringArray(attr);
        }

        // check if properties processing found in project-params
        if (m_projectParamsProcessor != null) {
            if (propertiesString != null) {
                properties = m_projectParamsProcessor.buildUserProperties(propertiesString);
            } else {
                properties = m_projectParamsProcessor.defaultUserProperties();
            }
        }

        // if the project-params property processing not defined, use default
        // processing
        if (properties == null) {
            properties = defaultUserPropertiesProcessing(propertiesString);
        }

        if (properties != null) {
            String name = null;

            Enumeration enu = properties.keys();
            while (enu.hasMoreElements()) {
                name = (String) enu.nextElement();
                user2AddProperties.put(name, properties.get(name));
            } // while

            user.setProperties(user2AddProperties);
        }
    } // addPropertiesToUamsObject

    /*
     * For the case when the LDAP does not contain any information about user,
     * the default should be added both roles and properties to user
     */
    private void addDefaults(UamsObject user) throws NamingException {
        addRolesToUamsObject((UamsUser) user, null);
        addPropertiesToUamsObject((UamsUser) user, null);
    }

    private boolean isObjectClassSet(String dn) throws NamingException, UamsException {
        String myAttrs[] = new String[] { "objectclass" };
        Attributes attrs = super.getAttributes(dn, myAttrs);
        Attribute attr = attrs.get("objectclass");
        return checkObjectClass(attr);
    } // isObjectClassSet

    /*
     * Checks if the attribute in LDAP repository contains object class information. 
     * Used to works with LDAP schemas which are not uamsUser compatible
     * @param attr User attribute in LDAP
     * @return boolean
     */
    private boolean checkObjectClass(Attribute attr) throws NamingException {
        boolean allreadySet = false;
        if (attr == null) { // objectclass field not set
            return allreadySet;
        } else {
            // Check if the m_doxName is in the list
            // Return TRUE if it is, and FALSE if not
            NamingEnumeration classes = attr.getAll();
            while (classes.hasMore()) {
                String currClass = (String) classes.next();
                // The comparison ignores case, because LDAP object class names are not
                // case-sensitive.
                if (currClass.equalsIgnoreCase(m_doxObjectName)) {
                    allreadySet = true;
                    break;
                }
            }
        }

        return allreadySet;
    }// checkObjectClass

    // LDAP Operational Methods.

    private Attribute buildPropertiesAttribute(Hashtable properties) throws NamingException {
        Attribute attr = new BasicAttribute(m_doxAttrName);

        if (properties != null) {
            Enumeration names = properties.keys();

            while (names.hasMoreElements()) {
                String key = (String) names.nextElement();

                // Each property becomes one value of the form "key:value". For example, key "lang"
                // with value "en" gives "lang:en", which defaultUserPropertiesProcessing reads
                // back.
                attr.add(key + UserObjectSchemaLinkStandard.PROP_NAME_SEPERATOR + properties.get(key));
            } // while
        } // if

        return attr;
    } // buildPropertiesAttribute

    private Attribute buildRolesAttribute(Enumeration roles) throws NamingException {
        Attribute rolesAttr = new BasicAttribute(m_doxUamsRolesAttrName);

        if (roles != null) {
            while (roles.hasMoreElements()) {
                // A BasicAttribute built from an ID alone is unordered and ignores duplicate
                // values, so a role listed twice is stored once.
                rolesAttr.add(roles.nextElement());
            } // while
        } // if

        return rolesAttr;
    } // buildRolesAttribute

    /*
     * Processing of user properties
     */
    public static Hashtable defaultUserPropertiesProcessing(String[] propertiesString) {
        // Returns null rather than an empty table, so the caller leaves the properties unset.
        if ((propertiesString == null) || (propertiesString.length == 0)) {
            return null;
        }

        int propertiesCount = propertiesString.length;

        Hashtable props = new Hashtable(propertiesCount);
        String name = null;
        String value = null;
        StringTokenizer valueTokens = null;
        int generatedCounter = 1; // counter to add a default name to the properties that have no name (propertyname)

        for (int i = 0; i < propertiesCount; i++) {
            // StringTokenizer skips empty tokens, so repeated or leading separators do not add
            // tokens. For example, "a::b" yields two tokens.
            valueTokens = new StringTokenizer(propertiesString[i], UserObjectSchemaLinkStandard.PROP_NAME_SEPERATOR);

            switch (valueTokens.countTokens()) {
            // Example: "en" gives PROP1="en". ":en" also has one token, so it gives PROP1=":en"
            // with the colon kept. The counter advances only for unnamed values.
            case 1:
                // A property without seperator - whole token is the propertyvalue, and generate propname
                name = UserObjectSchemaLinkStandard.PROP_NAME_PREFIX + generatedCounter++;
                value = propertiesString[i];
                break;
            case 2:
                // Example: "lang:en" gives lang=en, and "a::b" gives a=b.
                name = valueTokens.nextToken();
                value = valueTokens.nextToken();
                break;
            default:
                // found more than 2 tokens, the first is the propname , build the value from rest of string
                name = valueTokens.nextToken();
                value = propertiesString[i].substring(name.length() + 1);
                break;
            } // switch

            // When two strings share a name, the later one overwrites the earlier.
            props.put(name, value);
        }// for

        return props;
    } // defaultUserPropertiesProcessing

} // class UserObjectSchemaLinkStandard
