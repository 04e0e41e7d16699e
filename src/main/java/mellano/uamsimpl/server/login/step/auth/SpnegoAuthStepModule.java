/*
 * Authenticates a login from a negotiate token carried in the credential password, builds a user
 * object for the name taken from the token, and posts both the user and the name to the shared
 * state. init resolves the object factory named by a property and caches the type id of the user
 * class; the login step uses both each time it runs. A credential of another class, an unsupported
 * or unreadable token, or a factory failure ends the step with status 3 and an exception.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.SpnegoCredential;
import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.server.login.step.spnego.token.NegotiateToken;
import mellano.uamsimpl.server.login.step.spnego.token.SPNEGONegotiateToken;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * 
 * The SPNEGO Authentication Step class.
 * It will return back the User Name extracted from the token, if authentication was success
 *
 */
public class SpnegoAuthStepModule extends AbstractStepModule {
	/**
	 * Property name for object factory
	 */
	public static final String PN_OBJECT_FACTORY = "object.factory";
	/**
	 * Object factory
	 */
	protected UamsObjectFactory factory = null;
	/**
	 * Secret for user object creation.
	 */
	protected Object m_secret;

	/**
	 * Type id of the user class from the factory; fetched once in init and passed to newObject on
	 * each login.
	 */
	protected int userType;

	public void init(UamsModuleManagmentContext context,
			UamsConfigProperties props) throws UamsOperationException {
		super.init(context, props);
		// initialize object factory
		String factoryService = props.getString(PN_OBJECT_FACTORY, null);
		if (null == factoryService) {
			throw new UamsConfigurationException("Object factory is not configured: " + PN_OBJECT_FACTORY);
		}

		// A lookup that returns null fails init with a configuration exception.
		factory = (UamsObjectFactory) context.lookup(factoryService);
		if (null == factory) {
			throw new UamsConfigurationException("Object factory was not found: " + factoryService);
		}
		
		//get user type 
		String tClass=UamsUser.class.getName();
		try{
			// A factory error is rethrown carrying only its nested message.
			userType = factory.getTypeId(tClass);
		}catch(UamsException e){
			throw new UamsOperationException( UamsException.getNestedMessage(e));
		}
		//end get user type
	}

	public void terminate() throws UamsOperationException {
		super.terminate();
		factory = null;
	}

	protected UamsService createService(){

		return (new SpnegoAuthStep());
	
	}

	/**
	 * SPNEGO Login step. 
	 */
	protected class SpnegoAuthStep extends AbstractStep {
		protected SpnegoAuthStep(){
		}

		public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data){
			UamsOperationException error = null;
			SPNEGONegotiateToken nego = null;
			UamsUser user = null;
			String username="";
			String password="";
			UamsCredential credential = data.getCredential();
			if (credential instanceof SpnegoCredential){
				SpnegoCredential spnegoCredential= (SpnegoCredential) credential;
				password = spnegoCredential.getPassword();
				try{
					// A null token passes the type check and the cast; the getUsername call then
					// throws, so that case also ends in the catch below.
					NegotiateToken token = NegotiateToken.getInstance(password);
					// only SPNEGO tokens (type 1) are supported
					if (token != null && token.getTokenType() != 1)
						return new SPResponse(
								setStatus(ctx, 3),
								new UamsOperationException("Could not perform login to Windows Domain Controller. Token is not supported: " + token.getTokenTypeName()));
					
					nego = (SPNEGONegotiateToken) token;

					// The access point host is passed to the token when the username is extracted.
					username = nego.getUsername(data.getAccessPointHost());
				}catch(Exception e){
					// username is always the empty string here, since only statements before its
					// assignment can throw.
					DebugLog.log(username, this, "login", 
						"FAILED : Authentication process has failed. " + e.getMessage());
					error =
						new UamsOperationException(
							"Authentication process has faile. " + e.getMessage());
					return new SPResponse(setStatus(ctx, 3), error);
				}
				// authentication worked. build user object
				try {
					// Uses m_secret and the userType cached in init.
					user = (UamsUser) factory.newObject(m_secret, username, userType);
				} catch (UamsException e) {
					//there is a problem
					error =
						new UamsOperationException(
							"Failed to create UAMS user object : " + e.getMessage());
					return new SPResponse(setStatus(ctx, 3), error);
				}
				// post user to the shared state
				getSharedState(ctx).put("login.user", user);
				// The username is stored as well, so later steps that read login.username see the
				// name decoded from the token.
				getSharedState(ctx).put("login.username", username);
				// Status 1 is set explicitly before the success response is built.
				this.setStatus(ctx, 1);
				return new SPResponse(ctx, null);
			}else{
				error = new UamsOperationException(
						"UAMS Credential is not instance of UamsPasswordCredential.");
				return new SPResponse(setStatus(ctx, 3), error);
			}
		}
	}

}
