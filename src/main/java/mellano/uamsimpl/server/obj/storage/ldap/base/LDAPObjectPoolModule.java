/*
 * Builds a JNDI and pool property set from the module configuration, creates an LDAP connection
 * pool from it, and exposes that pool as the module's service. Most LDAP settings are read under
 * module keys with fallback values and stored under the names the pool expects, while pool-tuning
 * keys are copied only when they are configured. The pool is created first, then filled with these
 * properties through init, and then createConnections opens its connections; terminate closes all
 * connections and drops the pool.
 */
package mellano.uamsimpl.server.obj.storage.ldap.base;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.storage.ldap.base.LDAPConnectionPool;

import java.util.Properties;

/**
 * LDAPObjectPoolModule
 * LDAP connection pool implementation. 
 * Allows to access LDAP directly on object level. 
 * It does not introduce 
 * any authentication related services or checks
 */

public class LDAPObjectPoolModule extends UamsAbstractModule {

    /* ------------------------------------------------------------------------------
     * Service and Module configuration properties
     */
    
    /**
     * Base DN for all the operations
     */
    public static final String BASE_CONTEXT = 
        "ldap.base.context";
    
    /**
     * LDAP version for this module.
     * Default is 3
     */
    public static final String LDAP_VERSION = 
        "java.naming.ldap.version";
        
    /* ------------------------------------------------------------------------------
     * Internal members
     */
    protected Pool m_pool = null;

    /* ------------------------------------------------------------------------------
     * Module implementation
     */
    public LDAPObjectPoolModule() {
    }

    /** 
     * Module introduction.
     * @return null, no introduction is provided
     */
    public UamsModuleDescriptor introduce() {
         
         return null;
    }
    
    public void init(  UamsModuleManagmentContext mgmtContext,
                                 UamsConfigProperties cfg )
                                    throws UamsOperationException {

        // The pool object is created before the properties are built, but it receives them only
        // through the init call below.
        m_pool = this.new Pool();
        /* Initializing connection pools
         * Duplicating configuration properties to be compatible to connection pool
         */
        Properties props = new Properties();
        String ldapURL = null;
        String ldapServer = null;
        String ldapPort = null;
        String baseContext = null;
        String v = null;

        v = cfg.getString("ldap.context.factory", "com.sun.jndi.ldap.LdapCtxFactory"); 
        if (v!= null) props.put("java.naming.factory.initial",v);

        // The base context is stored under BASE_CONTEXT and is also appended to the provider URL.
        baseContext = cfg.getString("ldap.manager.base.context", "o=example,c=il");
        if (baseContext!= null) props.put(BASE_CONTEXT,baseContext);
        
        ldapURL = cfg.getString("ldap.manager.provider.url", "ldap://localhost:389/");
        ldapServer = cfg.getString("ldap.manager.provider.server", "localhost");
        ldapPort = cfg.getString("ldap.manager.provider.port", "389");
        // The URL is built only from the URL, server and port values; the base context is added
        // separately on the next line.
        v = buildProviderURL(ldapURL, ldapServer, ldapPort);
        
        props.put("java.naming.provider.url", v+baseContext);
        
        v = cfg.getString("ldap.naming.version", "3");
        if (v!= null) props.put(LDAP_VERSION,v);
        
        v = cfg.getString("ldap.naming.referral", "follow");
        if (v!= null) props.put("java.naming.referral",v);
        
        v = cfg.getString("ldap.manager.security.authentication","simple"); 
        if (v!= null) props.put("java.naming.security.authentication",v);

        v = cfg.getString("ldap.manager.dn", "cn=manager");
        if (v!= null) props.put("java.naming.security.principal",v);

        v = cfg.getString("ldap.manager.password", "manager");                
        if (v!= null) props.put("java.naming.security.credentials",v);
        
        // Tuning keys have no fallback value, so when one is absent the property is left unset and
        // the pool's own handling applies; each configured value is passed on as a string.
        v = cfg.getString("resource.limit",null);                
        if (v!= null) props.put("resource.limit",v);
        
        v = cfg.getString("cleaner.sleep.time", null);                
        if (v!= null) props.put("cleaner.sleep.time",v); 
        
        v = cfg.getString("expiration.time", null);                
        if (v!= null) props.put("expiration.time",v); 

        v = cfg.getString("granted.free",null);                
        if (v!= null) props.put("granted.free",v);
        
        v = cfg.getString("idle.time", null);                
        if (v!= null) props.put("idle.time",v); 
        
        v = cfg.getString("wait.time", null);                
        if (v!= null) props.put("wait.time",v); 
        
        v = cfg.getString("track.resource", null);                
        if (v!= null) props.put("track.resource",v); 
        
        v = cfg.getString("pool.quiet", null);                
        if (v!= null) props.put("pool.quiet",v); 
        
        v = cfg.getString("pool.name", null);                
        if (v!= null) props.put("pool.name",v); 
        
        // init must come before createConnections, because the connections are opened from the
        // properties that init receives.
        m_pool.init(props);
        m_pool.createConnections(); // configuring with all configured attributes
    }
    
    static protected String buildProviderURL(String u, String server, String port) {
        String res=null;
        
        if (u.equals("")) {
        
            res = "ldap://"+server+":"+port+"/";
        }
        else {

            res = u; if (!res.endsWith("/")) res+="/";
        }
         
        return res;
    }
    
    public void terminate()
                    throws UamsOperationException {

        // After this, m_pool is null, so getService returns null.
        m_pool.closeAll();
        m_pool = null;   
    }
    /** Returns the service this module implements or introduces */
    public UamsService getService() { return m_pool; }

    /** 
     * LDAP connection pool exposed as a service     
     */
    protected class Pool extends LDAPConnectionPool implements UamsService {

        public Pool() {
        }
        /**
         * Only calls the base init; the outer module reaches it through m_pool.
         */
        protected void init( Properties cfg ) {
        
            super.init( cfg );
        }
    }
}
