/*
 * Exposes the login service, ticket helper, principal validator and identity asserter as an
 * authentication provider for the weblogic.security.spi interfaces. init resolves each service by
 * a configured name through the module context, records the local host name, and reads the login
 * module class names and control flag, using defaults where these are absent. The inner provider
 * turns the control flag into a JAAS flag in initialize and hands out AppConfigurationEntry
 * objects whose options carry the resolved service objects, so initialize must run before either
 * configuration getter. terminate drops the service references.
 */
package mellano.uamsimpl.shared.dummy;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

import java.net.InetAddress;
import java.util.HashMap;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.AuthenticationProvider;
import weblogic.security.spi.IdentityAsserter;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

public class UamsDummyAuthProviderModule extends UamsAbstractModule {
    
	public static final String PN_TICKET_HELPER   = "ticket.helper";
	public static final String PN_LOGIN_SP        = "loginsp.service"; 
    public static final String PN_PRINCIPAL_VALIDATOR = "principal.validator";
    public static final String PN_IDENTITY_ASSERTER   = "identity.asserter";
    public static final String PN_LOCAL_HOST          = "local.host";
    public static final String PN_ACCESS_HOST         = "access.host";
    public static final String PN_AUTHENTICATION_LOGIN_MODULE = "authentication.login.module"; 
	public static final String PN_IDENTITY_ASSERTION_LOGIN_MODULE = "identity_assert.login.module"; 
	public static final String PN_LOGIN_CONTROL_FLAG = "control.flag";
	/**
	 * These defaults are used when the authentication or identity assertion module class names are
	 * not configured; they are handed to AppConfigurationEntry as class names and are not loaded
	 * here.
	 */
	public static final String DEFAULT_AUTHENTICATION_LOGIN_MODULE = "mellano.uamsimpl.server.ejb.wl7.providers.authentication.UamsUserPwdLoginModuleImpl"; 
	public static final String DEFAULT_IDENTITY_ASSERTION_LOGIN_MODULE = "mellano.uamsimpl.server.ejb.wl7.providers.authentication.UamsTicketLoginModuleImpl"; 
	/**
	 * Matched case-insensitively in initialize, where it becomes LoginModuleControlFlag.REQUIRED.
	 */
	public static final String DEFAULT_LOGIN_CONTROL_FLAG = "REQUIRED";
    
	protected UamsTicketHelper ticket_helper = null;
	protected UamsLoginSP loginSP = null;
	protected PrincipalValidator validator = null;
	protected IdentityAsserter asserter = null;
	protected String authn_login_module = null; 
	protected String assert_login_module = null;
	protected String control_flag = null;
	protected String localHost = null;
	
    
    public UamsDummyAuthProviderModule() {
        super();
    }
    
    /**
     * Each of the four service blocks first requires its property and then resolves the name with
     * ctx.lookup; the cast throws ClassCastException if the object found has another type. The
     * steps run in order, so the first missing setting stops init before the later fields are set.
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties prop_list) 
    throws UamsOperationException {
        super.init(ctx, prop_list);
        {   
            String ticket_helper_name =  prop_list.getString(PN_TICKET_HELPER, null);
            if (ticket_helper_name == null)  {
                throw new UamsConfigurationException("Not configured: " + PN_TICKET_HELPER);
            }
            // A name that resolves to nothing is an operation error here, whereas a missing
            // property is a configuration error.
            ticket_helper = (UamsTicketHelper)ctx.lookup(ticket_helper_name);
            if (ticket_helper == null)  {
                throw new UamsOperationException("Service not found: " + ticket_helper_name);
            }
        }
        {
            String loginsp_name =  prop_list.getString(PN_LOGIN_SP, null);
            if (loginsp_name == null)  {
                throw new UamsConfigurationException("Not configured: " + PN_LOGIN_SP);
            }
            loginSP = (UamsLoginSP)ctx.lookup(loginsp_name);
            if (loginSP == null)  {
                throw new UamsOperationException("Service not found: " + loginsp_name);
            }
            
            
        }
        {   
            String validator_name =  prop_list.getString(PN_PRINCIPAL_VALIDATOR, null);
            if (validator_name == null)  {
                throw new UamsConfigurationException("Not configured: " + PN_PRINCIPAL_VALIDATOR);
            }
            validator = (PrincipalValidator)ctx.lookup(validator_name);
            if (validator == null)  {
                throw new UamsOperationException("Service not found: " + validator_name);
            }
        }
        {   
            String asserter_name =  prop_list.getString(PN_IDENTITY_ASSERTER, null);
            if (asserter_name == null)  {
                throw new UamsConfigurationException("Not configured: " + PN_IDENTITY_ASSERTER);
            }
            // Unlike the other three lookups, a null result is accepted and stored here, and
            // getIdentityAsserter then returns null.
            asserter = (IdentityAsserter)ctx.lookup(asserter_name);
        }
        
        try {
            // The same host name is later put under both local.host and access.host in the login
            // module options; an UnknownHostException or any other failure aborts init.
            localHost = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e) {
            throw new UamsOperationException("Failed to obtain local host name", e);
        }

		authn_login_module = prop_list.getString(PN_AUTHENTICATION_LOGIN_MODULE, DEFAULT_AUTHENTICATION_LOGIN_MODULE); 
		assert_login_module = prop_list.getString(PN_IDENTITY_ASSERTION_LOGIN_MODULE, DEFAULT_IDENTITY_ASSERTION_LOGIN_MODULE);
		control_flag = prop_list.getString(PN_LOGIN_CONTROL_FLAG, DEFAULT_LOGIN_CONTROL_FLAG);
    }
    
    /**
     * Only the four service references are cleared; the host name and login module settings stay
     * until the next init overwrites them.
     */
    public void terminate() throws UamsOperationException {
        
        super.terminate();
        validator = null;
        asserter = null;
        loginSP = null;
        ticket_helper = null;
    }

    protected UamsService createService() throws UamsOperationException {
        return new UamsAuthenticationProvider();
    }
    
    protected class UamsAuthenticationProvider 
        implements AuthenticationProvider, VersionableApplicationProvider, UamsService {

    	/**
    	 * Null until initialize runs; AppConfigurationEntry rejects a null flag with
    	 * IllegalArgumentException, so the configuration getters depend on initialize having been
    	 * called.
    	 */
    	private AppConfigurationEntry.LoginModuleControlFlag controlFlag;
    	
    	public void initialize(ProviderMBean mbean, SecurityServices providerServices) 
        {
           // The match ignores case, so a configured value of sufficient yields SUFFICIENT; any
           // other text throws IllegalArgumentException carrying that value.
           if( control_flag.equalsIgnoreCase("REQUIRED") )
           {
           	controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
           } /* END-IF */
           else if( control_flag.equalsIgnoreCase("OPTIONAL") )
           {
           	controlFlag = AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
           } /* END-IF */
           else if( control_flag.equalsIgnoreCase("REQUISITE") )
           {
           	controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
           } /* END-IF */
           else if( control_flag.equalsIgnoreCase("SUFFICIENT") )
           {
           	controlFlag = AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
           } /* END-IF */
           else
           {
           	throw new IllegalArgumentException("Invalid flag value" + control_flag);
           } /* END-ELSE */
              
        }    
    	
    	public String getDescription() { return null; }
        
        public void shutdown() { }
        
        /**
         * The map receives the resolved service objects themselves, not their names, along with
         * the host name under two keys and the trace flag boxed as a Boolean.
         */
        protected void populateOptions(HashMap options) 
        {
        	options.put(PN_TICKET_HELPER, ticket_helper );
        	options.put(PN_LOGIN_SP, loginSP);  
        	options.put(PN_LOCAL_HOST, localHost);
        	options.put(PN_ACCESS_HOST, localHost);
        	options.put("trace", new Boolean(toTrace));
        }
        
        public AppConfigurationEntry getLoginModuleConfiguration() 
        {
            // A new map is built on each call, so the identity assertion entry added in the other
            // getter never appears in the plain login configuration.
            HashMap options = new HashMap();
            populateOptions(options);
            return new AppConfigurationEntry(authn_login_module, controlFlag, options);
        }
        
        public AppConfigurationEntry getAssertionModuleConfiguration() 
        {
            HashMap options = new HashMap();
            populateOptions(options);
            // Apart from the module class name, this string flag is the only difference from the
            // login configuration, and it marks the entry for identity assertion.
            options.put("IdentityAssertion","true");
            return new AppConfigurationEntry(assert_login_module, controlFlag, options);
        }
        
        public PrincipalValidator getPrincipalValidator() { return validator; }
        
        public IdentityAsserter getIdentityAsserter() { return asserter; }
    	
        /**
         * Application version and removal callbacks are accepted and ignored.
         */
        public void createApplicationVersion(String appUID, String versionUID) throws ApplicationVersionCreationException {}
    	public void deleteApplicationVersion(String versionUID) throws ApplicationVersionRemovalException {}
    	public void deleteApplication(String appUID) throws ApplicationRemovalException {}
    }
}
