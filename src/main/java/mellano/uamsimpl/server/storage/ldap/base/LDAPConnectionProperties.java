package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsSystem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;

/**
* The class that holds the properties for an LDAP connection.
*/
public class LDAPConnectionProperties {

	// Property names.
	public static final String PN_LDAP_CONTEXT_FACTORY = "ldap.context.factory";
	public static final String PN_LDAP_VERSION = "ldap.naming.version";
	public static final String PN_LDAP_REFERRAL = "ldap.naming.referral";
	public static final String PN_LDAP_PROVIDER_URL = "ldap.manager.provider.url";
	public static final String PN_LDAP_PROVIDER_SERVER = "ldap.manager.provider.server";
	public static final String PN_LDAP_PROVIDER_PORT = "ldap.manager.provider.port";
	public static final String PN_LDAP_SECURITY_AUTHENTICATION = "ldap.manager.security.authentication";
    public static final String PN_LDAP_BASE_CONTEXT = "ldap.manager.base.context";
	public static final String PN_LDAP_MANAGER_DN = "ldap.manager.dn";
	public static final String PN_LDAP_MANAGER_PASSWORD = "ldap.manager.password";

	// Default values.
	public static final String DEFAULT_LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	public static final String DEFAULT_LDAP_VERSION = "3";
	public static final String DEFAULT_LDAP_REFERRAL = "follow";
	public static final String DEFAULT_LDAP_PROVIDER_URL = "ldap://localhost:389/";
	public static final String DEFAULT_LDAP_PROVIDER_SERVER = "localhost";
	public static final String DEFAULT_LDAP_PROVIDER_PORT = "389";
	public static final String DEFAULT_LDAP_SECURITY_AUTHENTICATION = "simple";
	public static final String DEFAULT_LDAP_BASE_CONTEXT = "o=amdocs,c=il";
	public static final String DEFAULT_LDAP_MANAGER_DN = "cn=manager";
	public static final String DEFAULT_LDAP_MANAGER_PASSWORD = "manager";

	public static final String DEFAULT_LDAP_USER_SCHEMA_LINK_CLASS = "mellano.uamsimpl.server.storage.ldap.LDAPUserObjectSchemaLink";
	public static final String DEFAULT_LDAP_ROLE_SCHEMA_LINK_CLASS = "mellano.uamsimpl.server.storage.ldap.LDAPRoleObjectSchemaLink";



    /**
     * <code>PN_DEF_LDAP_PROP_NAME_EXTENSION</code> - the name of the property that
     *       identifies the default extention for the property names.
     */
    public static String PN_DEF_LDAP_PROP_NAME_EXTENSION = "ldap.property.default.extension";

    /**
     * <code>DEFAULT_DEF_LDAP_PROP_NAME_EXTENSION</code> - the default default 
     *       extension property value.
     */
    public static String DEFAULT_DEF_LDAP_PROP_NAME_EXTENSION = "";

    /**
     * <code>BASE_CONTEXT</code> - the name of the key for the ldap base context.
     */
    public static final String BASE_CONTEXT = "ldap.base.context";

    /**
     * <code>connPropTable</code>,  <code>ldapConnProp</code> - fields used for caching
     */
    private static Hashtable connPropTable = new Hashtable();
    /**
     * Instances built with the same extension share this one cached Properties object.
     */
    private Properties ldapConnProp = null;

    /**
     * <code>defaultNameExtension</code> - default extension of the property names, to denote
     *           default UAMS system property for the particular UAMS 
     */
    protected static String defaultNameExtension = UamsSystem.getProperty(PN_DEF_LDAP_PROP_NAME_EXTENSION, DEFAULT_DEF_LDAP_PROP_NAME_EXTENSION);

/**
* constructs a property holder class for LDAP, using "defaultNameExtension".
*
* While extracting property values appends the extension to the
* standard property name. This provides an ability of having different
* configuration values for a single LDAP repository used by multiple UAMS systems.
* The extension itself can be configured via the specially defined UAMS system property.
*/
public LDAPConnectionProperties() {
      // defaultNameExtension is read once, when the class loads; later changes to that system
      // property are not seen.
      this(defaultNameExtension);
}

/**
* The constructor of the class.
* Provides an ability of having different configuration values for a single LDAP repository used by multiple UAMS systems.
*
* @param attributeNamePrefix provides a string to be appended to the built-in property
* name strings during extraction operation; falls back to the plain property name
* when the extended one is not set
*/
public LDAPConnectionProperties(String attributeNamePrefix) {
      // Null or empty means no extension, so plain property names are used; other values are
      // trimmed, e.g. " .read " becomes ".read".
      attributeNamePrefix = (attributeNamePrefix == null || 
                             attributeNamePrefix.length() == 0) ? "" : attributeNamePrefix.trim();
      // The cache is keyed by the normalised extension. The unlocked lookup is repeated under the
      // lock so that only one Properties per key is built and stored.
      Properties props = (Properties) connPropTable.get(attributeNamePrefix);
      if (props == null) {
          synchronized (connPropTable) {
              props = (Properties) connPropTable.get(attributeNamePrefix);
              if (props == null) {
                  props = new Properties();
                  // Each value is looked up as name plus extension, then as the plain name, then
                  // taken from the built-in default. With ".read" the version comes from
                  // "ldap.naming.version.read", then "ldap.naming.version", then "3".
                  props.put(Context.INITIAL_CONTEXT_FACTORY, 
                  UamsSystem.getProperty(PN_LDAP_CONTEXT_FACTORY+attributeNamePrefix, UamsSystem.getProperty(PN_LDAP_CONTEXT_FACTORY, DEFAULT_LDAP_CONTEXT_FACTORY)));
                  String baseContext = UamsSystem.getProperty(PN_LDAP_BASE_CONTEXT+attributeNamePrefix, UamsSystem.getProperty(PN_LDAP_BASE_CONTEXT, DEFAULT_LDAP_BASE_CONTEXT));
                  // The base context is also kept under its own key so it can be read back without
                  // parsing the URL.
                  props.put(BASE_CONTEXT, baseContext);
                  props.put(Context.PROVIDER_URL, buildProviderURL(attributeNamePrefix)+baseContext);
                  props.put("java.naming.ldap.version", 
                      UamsSystem.getProperty(PN_LDAP_VERSION+attributeNamePrefix, UamsSystem.getProperty(PN_LDAP_VERSION, DEFAULT_LDAP_VERSION)));
                  props.put(Context.REFERRAL, 
                      UamsSystem.getProperty(PN_LDAP_REFERRAL+attributeNamePrefix, UamsSystem.getProperty(PN_LDAP_REFERRAL, DEFAULT_LDAP_REFERRAL)));
                  props.put(Context.SECURITY_AUTHENTICATION, 
                      UamsSystem.getProperty(PN_LDAP_SECURITY_AUTHENTICATION+attributeNamePrefix, UamsSystem.getProperty(PN_LDAP_SECURITY_AUTHENTICATION, DEFAULT_LDAP_SECURITY_AUTHENTICATION))); 
                  props.put(Context.SECURITY_PRINCIPAL, 
                      UamsSystem.getProperty(PN_LDAP_MANAGER_DN+attributeNamePrefix, UamsSystem.getProperty(PN_LDAP_MANAGER_DN, DEFAULT_LDAP_MANAGER_DN)));
                  props.put(Context.SECURITY_CREDENTIALS, 
                      UamsSystem.getProperty(PN_LDAP_MANAGER_PASSWORD+attributeNamePrefix, UamsSystem.getProperty(PN_LDAP_MANAGER_PASSWORD, DEFAULT_LDAP_MANAGER_PASSWORD)));
                  connPropTable.put(attributeNamePrefix, props);
              }
          }
      }
      ldapConnProp = props;
}






/**
* Returns the properties set necessary to connect to LDAP
* A clone of the property is returned to prevent from cached properties modification
*/
public Properties getLdapConnectionProperties() {
      try {
          // A clone is handed out so callers cannot change the cached, shared table.
          return (Properties) ldapConnProp.clone();
      } catch (Exception e) {
          e.printStackTrace();
          return null;
      }
}



public boolean equals(Object o) {
      if (!(o instanceof LDAPConnectionProperties)) return false;

      Properties op = ((LDAPConnectionProperties) o).getLdapConnectionProperties();
      Properties tp = getLdapConnectionProperties();

      // Equal sizes plus every key of op mapping to an equal value in tp means both tables hold
      // the same entries. ".read" and ".write" with no extended keys set compare equal.
      if (op.size() != tp.size()) return false;

      Enumeration onames = op.keys();
      while (onames.hasMoreElements()) {
          String curName = (String) onames.nextElement();
          if (!tp.get(curName).equals(op.get(curName))) return false;
      }

      return true;
}

/**
* Builds a Provider URL given in the configuration properties
* If no URL is configured, builds one from the configured server and port
*/
protected static String buildProviderURL(String attributeNamePrefix) {

	String providerName = null;
	String providerPort = null;
	String result = null;
    // Unlike the constructor, this does not trim; the constructor already passes a trimmed value.
    attributeNamePrefix = (attributeNamePrefix == null || 
                          attributeNamePrefix.length() == 0) ? "" : attributeNamePrefix;

    String pstring = UamsSystem.getProperty(PN_LDAP_PROVIDER_URL+attributeNamePrefix, 
                                                UamsSystem.getProperty(PN_LDAP_PROVIDER_URL, ""));


    	if (pstring.equals("")) {

    	    String providerServer = UamsSystem.getProperty(PN_LDAP_PROVIDER_SERVER+attributeNamePrefix, UamsSystem.getProperty(PN_LDAP_PROVIDER_SERVER, DEFAULT_LDAP_PROVIDER_SERVER));
    	    String providerPortStr = UamsSystem.getProperty(PN_LDAP_PROVIDER_PORT+attributeNamePrefix, UamsSystem.getProperty(PN_LDAP_PROVIDER_PORT, DEFAULT_LDAP_PROVIDER_PORT));
    		result = "ldap://" + providerServer + ":" + providerPortStr + "/";
    		 
    	} else { 
    	    result = pstring;
    	    if (!result.endsWith("/")) result += "/";
    	}

    	return result;
}
}
