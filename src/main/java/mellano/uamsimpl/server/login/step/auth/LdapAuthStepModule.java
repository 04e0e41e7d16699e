package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

/**
 *
 * This module authenticates the user against the directory by binding
 * with the user's distinguished name and password.
 *
 * <div class="deh1">login Method Description:</div>
 * <p>When this service is called (through the <code>login()</code> method of the notification Interface of TrustedConnect),
 * the {@link #login login() method}  does the following:</p>
 * <ul>
 *     <li>builds the distinguished name of the user</li>
 *     <li>connects to the LDAP Directory with the user's name and password</li>
 *     <li>if the authentication fails, then returns a failed status</li>
 * </ul>
 */
public class LdapAuthStepModule extends AbstractStepModule {
	/**
	 * Configuration keys that determine how the connection to the directory will be made:
	 */
	 public static final String PN_LDAP_CONTEXT_FACTORY = "ldap.context.factory";
	 public static final String PN_LDAP_VERSION = "ldap.provider.version";
	 public static final String PN_LDAP_REFERRAL = "ldap.provider.referral";
	 public static final String PN_LDAP_SECURITY_AUTHENTICATION = "ldap.security.authentication";

	 /*
	  * Configuration of Remote Directory URL or local machine value can be set by two options as mentioned below.
	  * If PN_LDAP_PROVIDER_URL is not empty then it will be used otherwise value of PN_LDAP_PROVIDER_SERVER & PN_LDAP_PROVIDER_PORT will be used 
	  */
	 public static final String PN_LDAP_PROVIDER_URL = "ldap.provider.url";
	 public static final String PN_LDAP_PROVIDER_SERVER = "ldap.provider.server";
	 public static final String PN_LDAP_PROVIDER_PORT = "ldap.provider.port";
	 public static final String PN_LDAP_BASE_CONTEXT = "ldap.base.context";	 
	 /*
	  * If Directory needs authenticated manager DN then these parameters should contain non null values.
	  * If Directory allows anonymous access then leave them empty.
	  */
	 public static final String PN_LDAP_MANAGER_DN = "ldap.security.principal";
	 public static final String PN_LDAP_MANAGER_PASSWORD = "ldap.security.password";

	 /*
	  * user repository and directory attribute storing name of the user
	  */
	 public static final String PN_LDAP_USER_REPOSITORY = "ldap.users.repository";
	 public static final String PN_LDAP_USER_ATTR = "ldap.user.attr";


	 /*
	  * Default values
	  */
	 public static final String DEFAULT_LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	 public static final String DEFAULT_LDAP_VERSION = "3";
	 public static final String DEFAULT_LDAP_REFERRAL = "follow";
	 public static final String DEFAULT_LDAP_SECURITY_AUTHENTICATION = "simple";
	 public static final String DEFAULT_LDAP_PROVIDER_URL = "ldap://localhost:389/";
	 public static final String DEFAULT_LDAP_PROVIDER_SERVER = "localhost";
     public static final String DEFAULT_LDAP_PROVIDER_PORT = "389";
     public static final String DEFAULT_LDAP_BASE_CONTEXT = "";
	 public static final String DEFAULT_LDAP_MANAGER_DN = "";
	 public static final String DEFAULT_LDAP_USER_REPOSITORY = "";
	 public static final String DEFAULT_LDAP_USER_ATTR = "uid";

	 public static final String BASE_CONTEXT = "ldap.base.context";

	/**
	 * LDAP Connection Properties
	 */
	Properties connProp = null;
	protected String userRepository;
	protected String userAttr;

	/**
	 * Required but unused  method to generate a Module Descriptor instance for this module.
	 *
	 * @return a Module Descriptor or null
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * Notification routine to initialize the service. TrustedConnect calls
	 * this method to configure the service and perform any required
	 * initialization of its own.
	 *
	 * @param ctx Trusted Connect module management context
	 * @param params the configuration parameters
	 *
	 * @throws UamsOperationException if there is a problem processing the call
	 */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties params) throws UamsOperationException {
		super.init(ctx, params);

		// create connection properties
		connProp = new Properties();

		// Initialize connection properties
		connProp.put(Context.INITIAL_CONTEXT_FACTORY, params.getString(PN_LDAP_CONTEXT_FACTORY, DEFAULT_LDAP_CONTEXT_FACTORY));
		String ldapBaseContext = params.getString(PN_LDAP_BASE_CONTEXT, DEFAULT_LDAP_BASE_CONTEXT);
		connProp.put(BASE_CONTEXT, ldapBaseContext);

		connProp.put(Context.PROVIDER_URL, buildProviderURL(params));

		connProp.put("java.naming.ldap.version", params.getString(PN_LDAP_VERSION, DEFAULT_LDAP_VERSION));
		connProp.put(Context.REFERRAL, params.getString(PN_LDAP_REFERRAL, DEFAULT_LDAP_REFERRAL));
		connProp.put(Context.SECURITY_AUTHENTICATION, params.getString(PN_LDAP_SECURITY_AUTHENTICATION, DEFAULT_LDAP_SECURITY_AUTHENTICATION));

		String prop = params.getString(PN_LDAP_MANAGER_DN, DEFAULT_LDAP_MANAGER_DN);
		if( ! prop.trim().equals(""))
		{
			connProp.put(Context.SECURITY_PRINCIPAL, prop);
			connProp.put(Context.SECURITY_CREDENTIALS, params.getSensitiveString(PN_LDAP_MANAGER_PASSWORD, null));
		}

		userRepository = params.getString(PN_LDAP_USER_REPOSITORY, DEFAULT_LDAP_USER_REPOSITORY);
		userAttr = params.getString(PN_LDAP_USER_ATTR, DEFAULT_LDAP_USER_ATTR);

	}
	/**
	 *
	 * Factory method to create this Service implementation class.
	 *
	 * @return a <code>UamsService</code> instance
	 */
	protected UamsService createService() {
		return new LdapAuthStep();
	}

	/**
	 * Notification routine to allow the service to clean up. TrustedConnect calls
	 * this method to clean up any resources allocated by the service. After this
	 * the service will be destroyed.
	 *
	 * @throws UamsOperationException if there is a problem reclaiming resources
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
	}

	/**
	 *
	 * Protected implementation class for the service.
	 *
	 */
	protected class LdapAuthStep extends AbstractStep {

		/**
		 *
		 * Protected Implementation class for the service.
		 *
		 */
		protected LdapAuthStep() {
			super();
		}

		/**
		 *  Authenticate user using LDAP
		 *
		 * @param ctx The shared Login Context for the entire AA invocation
		 * @param inputData The UamsLoginInputData object holding the relevant data that was sent by the user
		 * @return UamsLoginSPResponse object containing the {@link mellano.uams.login.UamsLoginStepResponse#getStatus status}
		 */
		public UamsLoginSPResponse login( StepLoginContext ctx, UamsLoginInputData inputData) {
			Object credential = inputData.getCredential();

			if ( !(credential instanceof UamsPasswordCredential) ) {
				UamsOperationException ex = new UamsOperationException("The Uams credential is not an instance of the UamsPasswordCredential class.");
				if ( toTrace ) {
					DebugLog.log( (String)getSharedState(ctx).get("login.username") , ex );
				}

				return new SPResponse( setStatus(ctx, 3), ex );
			}

			String password = ((UamsPasswordCredential)credential).getPassword();

			String uamsLogin = (String) getSharedState(ctx).get("login.username");
			// cross login when Uams login is different than LDAP login
			String ldapLogin = inputData.getName();
			// update LDAP login in shared state
			getSharedState(ctx).put("login.username", ldapLogin);

			// validate the password of the user whose name was in the shared state
			try {
				authenticate(uamsLogin, password);
			}
			catch (AuthenticationException ex) {
				setStatus(ctx, 4);
				getSharedState(ctx).put( "login.wrong.password.value", Boolean.TRUE );
				return new SPResponse(ctx, new AuthReason(0L));
			}
			catch(NamingException e){
				UamsOperationException ex = new UamsOperationException("Unexpected failure for LDAP Authentication: " + e.getMessage());
				if ( toTrace ) {
					DebugLog.log( (String)getSharedState(ctx).get("login.username") , ex );
				}
				return new SPResponse( setStatus(ctx, 3), new UamsOperationException(e.getMessage()) );
			}
			setStatus(ctx, 1);
			return new SPResponse(ctx, null);
		}

		/*
		Authenticate user in LDAP with name and password
		 */
		protected void authenticate(String userName, String password) throws NamingException {
			if (password == null || password.length() == 0) {
				throw new AuthenticationException("Empty password");
			}
			StringBuffer objName; // object name
			String ldapBaseContext = (String) connProp.get(BASE_CONTEXT);
			//construct objName using userAttr and userName
			objName = new StringBuffer(buildObjRdn(userName));
			objName.append(",").append(userRepository);
			if ((ldapBaseContext != null) && (ldapBaseContext.length() != 0)) {
				objName.append(",").append(ldapBaseContext);
			}

			Properties userConnProp = (Properties) connProp.clone();
			userConnProp.put(Context.SECURITY_PRINCIPAL,  objName.toString());
			userConnProp.put(Context.SECURITY_CREDENTIALS, password);

			connectToDirectory(userConnProp);
		}

		/**
		 * open connection to directory and close it
		 */
		protected void  connectToDirectory(Properties connProp) throws NamingException {
			new InitialDirContext(connProp).close();
		}
		/**
		 * build object rdn attribute value for authentication
		 * 
		 * @param userName
		 * @return string representing relative distinguished name of the object
		 */
		protected String buildObjRdn(String userName) {
			String rdn = "";
			if (userName==null || userName.equals("")) {
				//empty name gives an empty rdn
			} else {
				rdn = userAttr + "=" + Rdn.escapeValue(userName);
			}
			return rdn;
		}
	}
	
	/**
	 * build LDAP URL 
	 * @param params
	 * 
	 * @return the LDAP URL parameter
	 */
	protected String buildProviderURL(UamsConfigProperties params) 
	throws UamsOperationException 
	{
		String url = params.getString(PN_LDAP_PROVIDER_URL, DEFAULT_LDAP_PROVIDER_URL);
		if(url.equals ("")) {
			// if 	PN_LDAP_PROVIDER_URL is empty then	PN_LDAP_PROVIDER_SERVER & PN_LDAP_PROVIDER_PORT will be used to provide 
			// Remote or local machine URL where Directory running
			String ldapHost = params.getString(PN_LDAP_PROVIDER_SERVER, DEFAULT_LDAP_PROVIDER_SERVER);
			String ldapPort = params.getString(PN_LDAP_PROVIDER_PORT, DEFAULT_LDAP_PROVIDER_PORT);
			url = "ldap://" + ldapHost + ":" + ldapPort;
		}	
		return url;
	}
}
