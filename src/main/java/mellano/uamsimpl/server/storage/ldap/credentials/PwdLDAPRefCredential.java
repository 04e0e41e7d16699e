package mellano.uamsimpl.server.storage.ldap.credentials;

import mellano.uams.UamsCredential;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.storage.ldap.base.LDAPConnectionProperties;

import java.util.Properties;

/**
 * This class implements an LDAP password passport.
 */
public class PwdLDAPRefCredential extends LDAPRefCredential {

    static final long serialVersionUID = 317222149902948910L;

    public PwdLDAPRefCredential(String relativePath) {
        m_userRDN = relativePath;
    }

    /**
     * Checks the credential against the supplied credential.
     *
     * @param    credential        The password passport to check against. If not
     *                             a password passport refuses the request.
     */
    public int check(UamsCredential credential) {
        // Validate the credential.
        if (!(credential instanceof UamsPasswordCredential)) {
            return 2;
        }
        
        // Get the connection properties.
        LDAPConnectionProperties connectionProperties = new LDAPConnectionProperties(UamsSystem.getProperty(
            PN_LDAP_CONNECTION_NAME,
            DEFAULT_LDAP_CONNECTION_NAME));
        Properties ldapConnectionProperties = connectionProperties.getLdapConnectionProperties();

        // Build the user's name.
        String baseContext = (String)ldapConnectionProperties.get("ldap.base.context");

        StringBuffer name = new StringBuffer(m_userRDN);
        if (baseContext != null && baseContext.length() != 0)
            name.append(",").
                 append(baseContext);

        // Compose the user name and password. An empty password would make the
        // directory perform an anonymous bind, so it is refused.
        String password = ((UamsPasswordCredential)credential).getPassword();
        if (password == null || password.length() == 0)
            return 2;
        ldapConnectionProperties.put("java.naming.security.principal", name.toString());
        ldapConnectionProperties.put("java.naming.security.credentials", password);

        // Try to connect to the directory.
        if (connectToDirectory(ldapConnectionProperties))
            return 0;

        return 2;
    }

    /**
     * Returns  true if this credential is expired and should be prevented from
     * any future use.
     *
     * @return   expired status
     */
    public boolean isExpired() {
        // The credential never expires.
        return false;
    }

    /**
     * Returns  true if this credential is expiring and should be replaced as soon as
     * possible.
     *
     * @return   expiring status
     */
    public boolean isExpiring() {
        // The credential is not expiring.
        return false;
    }

    /**
     * Returns the user's LDAP connection name. Currently not in use.
     *
     * @return    null
     */
    public String getDN() {
        return null;
    }
}
