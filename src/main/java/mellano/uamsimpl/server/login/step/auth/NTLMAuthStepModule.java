package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.shared.login.NTLMAuthRejectReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import com.bea.jcom.Jvm;
import com.bea.jcom.NTLMAuthenticate;

import java.io.IOException;
import java.util.Hashtable;

/**
 * 
 * Authentication module taking the access point host and the target from 
 * input login data. Username and password are taken from 
 * <em>login.username</em> parameter in shared SP state and from user credential respectively.
 * These values are needed for validate() method of the {@link com.bea.jcom.NTLMAuthenticate} class.
 * 
 * If login succeeds, {@link com.bea.jcom.NTLMAuthenticate#validate(String, String, String, String)} 
 * has not thrown exception. In this case user object is created and stored in shared SP state under
 * key <em>login.user</em>.
 * When the NTLM library reports failure it throws security exception. In that case the
 * <em>login.wrong.password.value</em> flag is set to <code>true</code> and the step is rejected.
 * Otherwise login step will return failed status. 
 */

public class NTLMAuthStepModule extends AbstractStepModule {
	/**
	 * Property name for object factory
	 */
	public static final String PN_OBJECT_FACTORY = "object.factory";
	
	/**
	 * Property name for selecting the NTLM implementation. If this property is true
	 * com.bea.jcom is used, otherwise com.linar.jintegra.
	 */
	public static final String PN_USE_JCOM_NTLM = "useJcomNTLM";
	/**
	 * Default value for property {@link #PN_USE_JCOM_NTLM}
	 */
	protected boolean DEFAULT_USE_JCOM_NTLM=true;
	/**
	 * Boolean flag, if <code>true</code> the com.bea.jcom implementation will be used.
	 */
	protected boolean useJcomNTLM;
	/**
	 * Object factory
	 */
	protected UamsObjectFactory factory = null;
	/**
	 * Secret for user object creation.
	 */
	protected Object m_secret;

	protected int userType;
    
    /**
     * Initialization of the NTLM authentication step.
     */
	public void init(UamsModuleManagmentContext context,
			UamsConfigProperties props) throws UamsOperationException {
		super.init(context, props);
		// initialize object factory
		String factoryService = props.getString(PN_OBJECT_FACTORY, null);
		if (null == factoryService) {
			throw new UamsConfigurationException("Object factory is not configured: " + PN_OBJECT_FACTORY);
		}

		factory = (UamsObjectFactory) context.lookup(factoryService);
		if (null == factory) {
			throw new UamsConfigurationException("Object factory was not found: " + factoryService);
		}
		
		//get user type 
		String tClass=UamsUser.class.getName();
		try{
			userType = factory.getTypeId(tClass);
		}catch(UamsException e){
			throw new UamsOperationException( UamsException.getNestedMessage(e));
		}
		//end get user type
		
		useJcomNTLM = props.getBoolean(PN_USE_JCOM_NTLM, DEFAULT_USE_JCOM_NTLM);
	}

	public void terminate() throws UamsOperationException {
		super.terminate();
		factory = null;
	}

	protected UamsService createService() throws UamsOperationException {
		if(toTrace)
			return (new TraceNTLMAuthStep());
		else
			return (new NTLMAuthStep());
	}

	/**
	 * NTLM Login step. 
	 */
	protected class NTLMAuthStep extends AbstractStep {
		protected NTLMAuthStep()
		{
		}

		public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data){
			String accessPointHost = data.getAccessPointHost();
			String target = data.getTarget();
			Object usernameObj = getSharedState(ctx).get("login.username");
			String username="";
			username = (String)usernameObj;
			String password="";
			UamsCredential credential = data.getCredential();
			if (credential instanceof UamsPasswordCredential){
				UamsPasswordCredential passCredential= (UamsPasswordCredential) credential;
				password = passCredential.getPassword();
				try{
					if(useJcomNTLM)
						NTLMAuthenticate.validate(accessPointHost, target, username, password);
					else{
						Jvm.register("java2");
                        com.linar.jintegra.NTLMAuthenticate.validate(accessPointHost, target, username, password);
					}
				}catch(IOException e){
					//there is a problem
					 UamsOperationException exception =
					 	new UamsOperationException(100006);
					 DebugLog.log(UamsLog.S_UAMS_ERROR,
							 UamsLog.F_UAMS_LOGIN_SERVICE,
							 exception);
					return new SPResponse(setStatus(ctx, 3), exception);
				}catch(SecurityException e){
					String message = e.getMessage();
					getSharedState(ctx).put("login.wrong.password.value", new Boolean(true));
					// authentication failed
					NTLMAuthRejectReason replyReason = new NTLMAuthRejectReason(message);
					return new SPResponse(setStatus(ctx, 4), replyReason);
					
				}
				UamsUser user = null;
				// authentication worked. build user object
				try {
					user = (UamsUser) factory.newObject(m_secret, username, userType);
				} catch (UamsException e) {
					//there is a problem
					UamsOperationException exception = null;
					if (e instanceof UamsOperationException)
						exception = ((UamsOperationException) e);
					else {
						exception = new UamsOperationException(100005, e);
						DebugLog.log(UamsLog.S_UAMS_ERROR,
								UamsLog.F_UAMS_LOGIN_SERVICE,
								exception);
					}
					return new SPResponse(setStatus(ctx, 3), exception);
				}
				// post user to the shared state
				getSharedState(ctx).put("login.user", user);
				
				return new SPResponse(ctx, null);
			}else{
				
				 UamsOperationException exception =
						 new UamsOperationException(100005);
				 DebugLog.log(UamsLog.S_UAMS_ERROR,
						 	UamsLog.F_UAMS_LOGIN_SERVICE,
						exception);
				 return new SPResponse(setStatus(ctx, 3), exception);
			}
		}
	}

	protected class TraceNTLMAuthStep extends NTLMAuthStep
	{
		protected TraceNTLMAuthStep()
		{
		}

		public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data)
		{
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE))
			{
				Hashtable info = new Hashtable();
				info.put("ctx", ctx == null ? "null" : ctx);
				info.put("data", data == null ? "null" : data);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", info);
			}
			UamsLoginSPResponse retval = super.login(ctx, data);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE))
			{
				Hashtable info = new Hashtable();
				info.put("returnObject", retval == null ? "null" : retval);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", info);
			}
			return(retval);
		}
	}

}
