package mellano.uamsimpl.server.storage.ldap.uamsobj;

import mellano.uams.UamsObject;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLink;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLinkBase;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.Rdn;

/**
 * The <code>LDAPDefObjectSchemaLink</code> implements UamsObject schema communication with
 * LDAP repositories.
 */
public abstract class LDAPDefObjectSchemaLink extends LDAPObjectSchemaLinkBase implements LDAPObjectSchemaLink {
    protected static final String LDAP_SCHEMA_ENTRY_KEY = "cn";
    protected static final String LDAP_SCHEMA_USERID_KEY = "uid";
    private static final String[] LDAP_SCHEMA_OBJECT_CLASSES =
            new String[] { "javaContainer", "javaObject", "javaSerializedObject", "uamsUser", "top" };
    protected static final String OBJECTCLASS = "objectclass";

    /*
     * Builds the initial LDAP attributes (object classes, uid and cn) for the given object.
     */
    protected Attributes initLDAPObjectAttributes(UamsObject objName) {
        // The true flag makes attribute IDs case-insensitive, so "objectclass" and "objectClass"
        // are the same attribute.
        Attributes LDAPAttrs = new BasicAttributes(true);
        Attribute clattr = new BasicAttribute(OBJECTCLASS);

        for (int i = 0; i < LDAP_SCHEMA_OBJECT_CLASSES.length; i++) {
            clattr.add(LDAP_SCHEMA_OBJECT_CLASSES[i]);
        } // for

        // add all the object classes
        LDAPAttrs.put(clattr);

        String key = objName.getName();

        // Both uid and cn carry the object's name.
        LDAPAttrs.put(LDAP_SCHEMA_USERID_KEY, key);
        LDAPAttrs.put(LDAP_SCHEMA_ENTRY_KEY, key);

        return LDAPAttrs;
    } // initLDAPObjectAttributes
 
    /*
     * Builds the entry RDN ("cn=<name>") or an empty string for an empty name.
     */
    protected String buildObjRdn(String objName) {
        String temp = "";

        // A null or empty name gives "", so callers end up with the repository DN alone.
        if ((objName != null) && (!objName.equals(""))) {
            // Special characters are escaped so they stay part of the value. For example, "a,b"
            // gives "cn=a\,b".
            temp = LDAP_SCHEMA_ENTRY_KEY + "=" + Rdn.escapeValue(objName);
        }

        return temp;
    }

}
