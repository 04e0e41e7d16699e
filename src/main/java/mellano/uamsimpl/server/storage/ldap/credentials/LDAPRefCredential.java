package mellano.uamsimpl.server.storage.ldap.credentials;

import mellano.uams.UamsCredential;
import mellano.uamsimpl.server.storage.ldap.base.LDAPManagerImpl;

import java.util.Properties;

import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * The Base LDAP reference credential class. This class does not implement
 * the check operation.
 */
public abstract class LDAPRefCredential implements UamsCredential {

    /**
     * The name of the property that hold the LDAP connection properties.
     */
    public static final String PN_LDAP_CONNECTION_NAME           = "credential.LDAPRefCredential.connection";

    /**
     * The default value of the name of the connection properties.
     */
    public static final String DEFAULT_LDAP_CONNECTION_NAME      = LDAPManagerImpl.READ_POOL_PROPERTIES_EXTENSION;

    static final long serialVersionUID = -8240764212704270657L;

    /**
     * The user relative LDAP DN.
     */
    protected String m_userRDN;

    protected static final String LDAP_SCHEMA_USERID_KEY 		= "uid";

    /**
     * Connecting to the directory with the given connection properties.
     *
     * @param    ldapConnectionProperties        connection properties
     * @return   true if the connection succeeded
     */
    protected boolean connectToDirectory(Properties ldapConnectionProperties) {
	    // Connect to the directory.
	    DirContext dirCtx = null;
	    try {
		    InitialDirContext initDirCtx = new InitialDirContext(ldapConnectionProperties);
		    initDirCtx.close();
            dirCtx = null;
	        return true;
	    } catch (Throwable e) {
	        return false;
	    }
    }

    /**
     * Clones this credential.
     * @return A copy of this object.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();
        }
    }
}
