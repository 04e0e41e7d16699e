/*
 * Builds the JNDI schema-entry attributes for the Java and UAMS attribute types and object
 * classes, keeps them in four tables keyed by name, and reports which of those names a directory
 * schema defines. The constructor fills the tables through attr for attribute types and
 * objectClass for classes; objectClass uses list to turn a comma-separated string into a
 * multi-valued MUST or MAY attribute. The checking and printing methods never read the tables:
 * they look up the static name arrays, whose entries match the table keys one for one, in the
 * AttributeDefinition and ClassDefinition contexts of a directory.
 */
package mellano.uamsimpl.server.storage.ldap.uamsobj;

import java.util.Hashtable;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * The LDAP schema elements that the UAMS LDAP links need: the Java object classes and
 * attributes of RFC 2713 (objects bound through JNDI) and the UAMS ones (uamsUser, guser,
 * uamsRole and their attributes). Each definition is kept by name as the attributes of a JNDI
 * schema entry, ready for createSubcontext on the AttributeDefinition or ClassDefinition
 * context.
 */
public class LDAPSchemaDef {

    /**
     * Looked up in AttributeDefinition by checkLDAPUAMSSchema; the seven names are the keys of
     * ldapJavaAttrs.
     */
    public static String[] javaAttrNames = { "javaClassName", "javaCodebase", "javaSerializedData", "javaFactory",
            "javaReferenceAddress", "javaDoc", "javaClassNames" };

    /**
     * The keys of ldapUAMSAttrs, checked the same way.
     */
    public static String[] uamsAttrNames = { "rid", "userparam", "roleparam", "rolelist" };

    /**
     * Looked up in ClassDefinition; the keys of ldapJavaObjects.
     */
    public static String[] javaObjectNames = { "javaContainer", "javaObject", "javaSerializedObject",
            "javaMarshalledObject", "javaNamingReference" };

    public static String[] uamsObjectNames = { "uamsUser", "guser", "uamsRole" };

    /**
     * These three syntax OIDs become the SYNTAX value that attr puts into each attribute
     * definition.
     */
    private static final String DIRECTORY_STRING = "1.3.6.1.4.1.1466.115.121.1.15";
    private static final String IA5_STRING = "1.3.6.1.4.1.1466.115.121.1.26";
    private static final String OCTET_STRING = "1.3.6.1.4.1.1466.115.121.1.40";
    /**
     * Both prefixes end in a dot, so a suffix completes the NUMERICOID: attribute types take
     * suffixes 1.x and classes 2.x, e.g. JAVA_OID + "1.6" for javaClassName.
     */
    private static final String JAVA_OID = "1.3.6.1.4.1.42.2.27.4.";
    private static final String UAMS_OID = "2.25.121617478903861782866488425107346586337.";

    /** Attribute and class definitions by name. */
    public Hashtable ldapJavaAttrs = new Hashtable();
    /**
     * Like ldapJavaAttrs, these are public and mutable, so callers can change the definitions
     * after construction.
     */
    public Hashtable ldapUAMSAttrs = new Hashtable();
    public Hashtable ldapJavaObjects = new Hashtable();
    public Hashtable ldapUAMSObjects = new Hashtable();

    /**
     * The definitions are the same for every directory: the JNDI provider itself works around
     * the Netscape schema bugs that LDAPJavaSchema's options name.
     */
    public LDAPSchemaDef(boolean netscape41bug, boolean netscapebug) {
        // javaClassName comes out as single-valued, with caseExactMatch as its EQUALITY rule.
        ldapJavaAttrs.put("javaClassName", attr(JAVA_OID + "1.6", "javaClassName", "Fully qualified name of distinguished Java class or interface", DIRECTORY_STRING, "caseExactMatch", true));
        ldapJavaAttrs.put("javaCodebase", attr(JAVA_OID + "1.7", "javaCodebase", "URL(s) specifying the location of class definition", IA5_STRING, "caseExactIA5Match", false));
        // A null equality leaves out EQUALITY, so javaSerializedData has no matching rule.
        ldapJavaAttrs.put("javaSerializedData", attr(JAVA_OID + "1.8", "javaSerializedData", "Serialized form of a Java object", OCTET_STRING, null, true));
        ldapJavaAttrs.put("javaFactory", attr(JAVA_OID + "1.10", "javaFactory", "Fully qualified Java class name of a JNDI object factory", DIRECTORY_STRING, "caseExactMatch", true));
        ldapJavaAttrs.put("javaReferenceAddress", attr(JAVA_OID + "1.11", "javaReferenceAddress", "Addresses associated with a JNDI Reference", DIRECTORY_STRING, "caseExactMatch", false));
        ldapJavaAttrs.put("javaDoc", attr(JAVA_OID + "1.12", "javaDoc", "The Java documentation for the class", IA5_STRING, "caseExactIA5Match", false));
        ldapJavaAttrs.put("javaClassNames", attr(JAVA_OID + "1.13", "javaClassNames", "Fully qualified Java class or interface name", DIRECTORY_STRING, "caseExactMatch", false));

        ldapUAMSAttrs.put("rid", attr(UAMS_OID + "1.1", "rid", "Name of a UAMS role", DIRECTORY_STRING, "caseIgnoreMatch", true));
        ldapUAMSAttrs.put("userparam", attr(UAMS_OID + "1.2", "userparam", "Serialized UAMS user", DIRECTORY_STRING, "caseExactMatch", true));
        ldapUAMSAttrs.put("roleparam", attr(UAMS_OID + "1.3", "roleparam", "Serialized UAMS role", DIRECTORY_STRING, "caseExactMatch", true));
        ldapUAMSAttrs.put("rolelist", attr(UAMS_OID + "1.4", "rolelist", "Roles of a UAMS user or role", DIRECTORY_STRING, "caseIgnoreMatch", false));

        // javaContainer is structural, MUST holds only cn, and there is no MAY.
        ldapJavaObjects.put("javaContainer", objectClass(JAVA_OID + "2.1", "javaContainer", "Container for a Java object", "top", "STRUCTURAL", "cn", null));
        // javaObject is abstract; its MAY string splits into four values.
        ldapJavaObjects.put("javaObject", objectClass(JAVA_OID + "2.4", "javaObject", "Java object representation", "top", "ABSTRACT", "javaClassName", "javaClassNames,javaCodebase,javaDoc,description"));
        // The auxiliary Java classes name javaObject as SUP, so they also take its MUST
        // javaClassName.
        ldapJavaObjects.put("javaSerializedObject", objectClass(JAVA_OID + "2.5", "javaSerializedObject", "Java serialized object", "javaObject", "AUXILIARY", "javaSerializedData", null));
        ldapJavaObjects.put("javaMarshalledObject", objectClass(JAVA_OID + "2.8", "javaMarshalledObject", "Java marshalled object", "javaObject", "AUXILIARY", "javaSerializedData", null));
        ldapJavaObjects.put("javaNamingReference", objectClass(JAVA_OID + "2.7", "javaNamingReference", "JNDI reference", "javaObject", "AUXILIARY", null, "javaReferenceAddress,javaFactory"));

        // uamsUser is auxiliary with no MUST, so it can join an entry of any structural class.
        ldapUAMSObjects.put("uamsUser", objectClass(UAMS_OID + "2.1", "uamsUser", "UAMS user or role entry", "top", "AUXILIARY", null, "uid,cn,userparam,rolelist"));
        ldapUAMSObjects.put("guser", objectClass(UAMS_OID + "2.2", "guser", "User entry of the general UAMS links", "top", "STRUCTURAL", "uid", "cn,userPassword"));
        ldapUAMSObjects.put("uamsRole", objectClass(UAMS_OID + "2.3", "uamsRole", "Role entry of the general UAMS links", "top", "STRUCTURAL", "rid", "cn,roleparam,rolelist"));
    }

    private static Attributes attr(String oid, String name, String desc, String syntax, String equality, boolean single) {
        // BasicAttributes(true) ignores the case of attribute ids, so a later "name" would match
        // "NAME".
        Attributes attrs = new BasicAttributes(true);
        attrs.put("NUMERICOID", oid);
        attrs.put("NAME", name);
        attrs.put("DESC", desc);
        attrs.put("SYNTAX", syntax);
        if (equality != null)
            attrs.put("EQUALITY", equality);
        if (single)
            attrs.put("SINGLE-VALUE", "true");
        return attrs;
    }

    private static Attributes objectClass(String oid, String name, String desc, String sup, String kind, String must, String may) {
        Attributes attrs = new BasicAttributes(true);
        attrs.put("NUMERICOID", oid);
        attrs.put("NAME", name);
        attrs.put("DESC", desc);
        attrs.put("SUP", sup);
        // The kind string is itself the attribute id, e.g. "STRUCTURAL" with the value "true".
        attrs.put(kind, "true");
        if (must != null)
            attrs.put(list("MUST", must));
        if (may != null)
            attrs.put(list("MAY", may));
        return attrs;
    }

    private static Attribute list(String id, String names) {
        Attribute attr = new BasicAttribute(id);
        // The split does not trim, so a space after a comma would stay in the name; the strings
        // passed have none.
        for (String name : names.split(","))
            attr.add(name);
        return attr;
    }

    /**
     * Prints whether each Java and UAMS attribute and object class is defined in the schema of
     * ctx, with its definition.
     */
    public void checkLDAPUAMSSchema(DirContext ctx) throws NamingException {
        // The empty name asks for the schema of the root of ctx.
        DirContext schema = ctx.getSchema("");
        DirContext attrs = (DirContext) schema.lookup("AttributeDefinition");
        DirContext classes = (DirContext) schema.lookup("ClassDefinition");
        // There are 19 names in all: 7 Java attributes, 4 UAMS attributes, 5 Java classes and 3
        // UAMS classes.
        int missing = check(attrs, javaAttrNames) + check(attrs, uamsAttrNames) + check(classes, javaObjectNames)
                + check(classes, uamsObjectNames);
        System.out.println(missing == 0 ? "The Java and UAMS schema is complete." : missing + " schema element(s) missing.");
    }

    private static int check(DirContext ctx, String[] names) throws NamingException {
        int missing = 0;
        for (String name : names) {
            try {
                // Only NameNotFoundException counts as missing; any other NamingException leaves
                // the loop and ends the whole check.
                System.out.println(name + ": " + ctx.getAttributes(name));
            } catch (NameNotFoundException e) {
                System.out.println(name + ": missing");
                missing++;
            }
        }
        return missing;
    }

    /**
     * Prints every entry of a schema context with its definition.
     */
    public static void printSchema(DirContext ctx) throws NamingException {
        // list("") yields the direct children of the schema context, one NameClassPair per
        // definition.
        NamingEnumeration names = ctx.list("");
        while (names.hasMore()) {
            String name = ((javax.naming.NameClassPair) names.next()).getName();
            System.out.println(name + ": " + ctx.getAttributes(name));
        }
    }

    /**
     * Prints the named entries of a schema context, or that one is not defined.
     */
    public static void printSchema(DirContext ctx, String[] names) throws NamingException {
        // The count of missing names that check returns is dropped here.
        check(ctx, names);
    }
}
