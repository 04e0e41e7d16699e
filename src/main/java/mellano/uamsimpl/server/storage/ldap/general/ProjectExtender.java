package mellano.uamsimpl.server.storage.ldap.general;

import mellano.uams.UamsUser;
import mellano.uamsimpl.shared.filter.HashSymbolTable;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * A project's additions to the LDAP user links (property ldap.manager.project names the class):
 * its own object classes and attributes on the user entries, default roles and properties, and
 * the filter names it maps to LDAP attributes.
 */
public interface ProjectExtender {

    /**
     * @return filter attribute names mapped to LDAP attributes, for LDAPFilterParser
     */
    HashSymbolTable getMapping();

    /**
     * @return roles of a user that has none
     */
    Enumeration defaultUserRoles();

    /**
     * @return properties set on a user where it has none of that name
     */
    Hashtable defaultUserProperties();

    /**
     * @return properties parsed from the stored property strings of a user entry
     */
    Hashtable buildUserProperties(String[] properties);

    /**
     * @return object class names added to the user entries
     */
    Enumeration buildObjectClassAttrs();

    /**
     * @return attribute names that readProjectAttrs reads
     */
    String[] getSchemaAttrs();

    void writeProjectAttrs(UamsUser user, Attributes attrs) throws NamingException;

    void readProjectAttrs(Attributes attrs, UamsUser user) throws NamingException;
}
