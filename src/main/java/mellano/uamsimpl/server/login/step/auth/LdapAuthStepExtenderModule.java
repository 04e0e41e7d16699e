package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
*
* This module authenticates the user against the directory. Before the
* authentication, the user's entry is looked up in the directory using the
* configured manager connection properties.
*
* <div class="deh1">login Method Description:</div>
* <p>When this service is called (through the <code>login()</code> method of the notification Interface of TrustedConnect),
* the {@link #login login() method}  does the following:</p>
* <ul>
*     <li>creates the necessary Directory Context</li>
*     <li>searches the LDAP Directory for the record that belongs to the user</li>
*     <li>if no record found, then returns a failed status</li>
* </ul>
* <p>The rest of the works is made in the {@link mellano.uamsimpl.server.login.step.auth.LdapAuthStepModule .LdapAuthStepModule}.</p>
*/
public class LdapAuthStepExtenderModule extends LdapAuthStepModule {
	/**
	 * Connection properties used to search the directory for the user entry
	 */
	private Properties mngrConnProp;
	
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
		// clone authentication properties to create manager properties
		mngrConnProp = (Properties) connProp.clone();
	}
	/**
	*
	* Factory method to create this Service implementation class.
	*
	* @return a <code>UamsService</code> instance
	*/
	protected UamsService createService() {
		return new LdapAuthStepExtender();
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
		mngrConnProp = null;
	}
	/**
	*
	* Protected implementation class for the service.
	*
	*/
	protected class LdapAuthStepExtender extends LdapAuthStep {
		/**
		 *
		 * Protected Implementation class for the service.
		 *
		 */
		protected LdapAuthStepExtender() {
			super();
		}
		
		/**
		 *  find entry associated with the <code>inputData</code> and check for the password
		 *
		 * @param ctx The shared Login Context for the entire AA invocation
		 * @param inputData The UamsLoginInputData object holding the relevant data that was sent by the user
		 * @return UamsLoginSPResponse object containing the {@link mellano.uams.login.UamsLoginStepResponse#getStatus status}
		 */
		public UamsLoginSPResponse login( StepLoginContext ctx, UamsLoginInputData inputData) {
			// cross login when Uams login is different than LDAP login 
			String uamsLogin = inputData.getName();			

			DirContext ctxP = null;
			NamingEnumeration entry = null;
		
			// get user object from LDAP
			try {				
				// create a context using manager credentials
				ctxP = new InitialDirContext(mngrConnProp);

				// look for the specified user
				StringBuffer buf = new StringBuffer(userRepository);
				buf.append(",").append(mngrConnProp.get("ldap.base.context"));
				entry = ctxP.search(buf.toString(),userAttr + "=" + escapeFilterValue(uamsLogin), new SearchControls());
				 
				// if no user found return failed status
				if(!entry.hasMore()){
					// User doesn't exist in LDAP.  Return Failed status
					DebugLog.log( uamsLogin, this, "login", "REJECTED : User '" + uamsLogin + "' not found." );
					this.setUserStatus(ctx, 0L);
					return new SPResponse(setStatus(ctx, 4), new AuthReason(0L));
				}
				// cross login when Uams login is different than LDAP login
				SearchResult result = (SearchResult)entry.next();
				String username = result.getName();

				getSharedState(ctx).put("login.username", username);
			}
			catch(NamingException e){
				UamsOperationException ex = new UamsOperationException("Unexpected failure for LDAP Authentication: " + e.getMessage());
				if ( toTrace ) {
					DebugLog.log( (String)getSharedState(ctx).get("login.username") , ex );
				}
				return new SPResponse( setStatus(ctx, 3), new UamsOperationException(e.getMessage()) );
			}
			finally{
				if (entry != null) {
					try{
						entry.close();
					}
					catch( NamingException ex){}
				}
				if (ctxP != null) {
					try{
						ctxP.close();
					}
					catch( NamingException ex){}
				}
			}
			return super.login(ctx, inputData);
		}

		/**
		 * Escapes the characters that have a special meaning in an LDAP search filter value.
		 */
		protected String escapeFilterValue(String value) {
			if (value == null) {
				return null;
			}
			StringBuffer escaped = new StringBuffer();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				switch (c) {
					case '\\': escaped.append("\\5c"); break;
					case '*': escaped.append("\\2a"); break;
					case '(': escaped.append("\\28"); break;
					case ')': escaped.append("\\29"); break;
					case '\0': escaped.append("\\00"); break;
					default: escaped.append(c);
				}
			}
			return escaped.toString();
		}
		
		/**
		 * build object rdn attribute value for authentication
		 * 
		 * @param uamsLogin
		 * @return string representing relative distinguished name of the object
		 */
		protected String buildObjRdn(String uamsLogin) {
			return uamsLogin;
		}
	}
}
