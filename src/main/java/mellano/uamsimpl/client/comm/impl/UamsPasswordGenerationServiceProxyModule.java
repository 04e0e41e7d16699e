/*
 * Forwards password-generation requests to a remote service. init creates the service object and
 * then validates the invoker and service-name settings, and activate resolves the target that
 * every request is sent to. Each generatePassword overload puts its arguments, in parameter order,
 * into a request with its own method id and hands it to handleRequest, which turns error and
 * failure responses into exceptions. The payload comes back cast to a char array.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.cred.UamsPasswordGenerationService;
import mellano.uams.cred.UamsPasswordPolicyInfo;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordGenerationServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordGenerationServiceResponse;

/**
 * A proxy UAMS service for a {@link UamsPasswordGenerationService}-based UAMS service
 *
 */
public class UamsPasswordGenerationServiceProxyModule extends UamsAbstractModule {

	public static final String PN_INVOKER = "invoker.class"; 
	public static final String PN_SERVICE_NAME = "servicename";

	private static final String timeLable = "Thu Feb 09 11:44:07 IST 2006";

	
	protected UamsRemoteTarget m_target = null;
	protected UamsRemoteServiceInvoker remoteInvoker = null;
	protected String serviceName = null;
	
	/**
	 * Set at the start of init, before the settings are checked, so it exists even when init
	 * throws; terminate clears it and getService then returns null.
	 */
	protected UamsService service = null;
	
	/**
	 * @see mellano.uams.module.UamsModule#createService()
	 */
	protected UamsService createService() {
		return new UamsPasswordGenerationServiceProxyModule_serviceImpl();
	}

	/**
	 * @see mellano.uams.module.UamsModule#introduce()
	 */
	public UamsModuleDescriptor introduce() {
		// No descriptor is supplied; introduce always returns null.
		return null;
	}

	/**
	 * @see mellano.uams.module.UamsModule#init(UamsModuleManagmentContext, UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
		
		service = createService();

		String invoker = props.getString(PN_INVOKER,null);
		if (invoker == null) {
			throw new UamsConfigurationException("not configured: " + PN_INVOKER);
		}
		// The lookup result is cast directly, so an object of another type fails here with a
		// ClassCastException rather than the "invoker not found" error.
		remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invoker);
		if (remoteInvoker == null) {
			throw new UamsOperationException("invoker not found: " + invoker);
		}
		serviceName = props.getString(PN_SERVICE_NAME,null);
		if (serviceName == null) {
			throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);
		}

	}

	/**
	 * @see mellano.uams.module.UamsModule#activate()
	 */
	public void activate() throws UamsOperationException {
		super.activate();
		try {
		// Needs the invoker and service name from init; without a successful activate, m_target
		// stays null for every request.
		m_target = remoteInvoker.getRemoteTarget(serviceName);
		}
		catch (UamsConfigurationException ce) {
			throw ce;
		}
	}

	/**
	 * @see mellano.uams.module.UamsModule#terminate()
	 */
	public void terminate(){
		// Does not call the inherited terminate; later requests through a service object obtained
		// earlier meet a null invoker.
		service = null;
		remoteInvoker = null;
	}

	/**
	 * @see mellano.uams.module.UamsModule#getService()
	 */
	public UamsService getService(){
		return service;
	}

	
	/**
	 * Reads the enclosing module's invoker and target at call time, so it always uses the current
	 * values of those fields.
	 */
	protected class UamsPasswordGenerationServiceProxyModule_serviceImpl implements UamsPasswordGenerationService, UamsService {

		/**
		 * Error responses become COMMUNICATION_ERROR exceptions, a UAMS_FAILURE response rethrows
		 * a UamsException payload or wraps other payload text, and any other response yields its
		 * payload.
		 */
		protected Object handleRequest(UamsPasswordGenerationServiceRequest request) throws UamsException {
			UamsGenericResponse gResp = UamsPasswordGenerationServiceProxyModule.this.remoteInvoker.invoke(request,
					UamsPasswordGenerationServiceProxyModule.this.m_target);
			if (gResp instanceof UamsErrorResponse) {
				throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,((UamsErrorResponse)gResp).getMessage());
			}
			UamsPasswordGenerationServiceResponse resp = (UamsPasswordGenerationServiceResponse)gResp;
			if (resp.UAMS_FAILURE) {
				Object f = resp.getResponse();
				if (f instanceof UamsException)
					throw (UamsException)f;
				else
					throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, f.toString());
			}
			return resp.getResponse();
		}

		/** Function name: generatePassword
		 * 
		 * Generate a new password for a user
		 */
		public char[] generatePassword(Object authUserId) throws UamsSecurityException, UamsOperationException {
			Object[] args = {	
					authUserId
			};
			UamsPasswordGenerationServiceRequest request = new UamsPasswordGenerationServiceRequest(args);
			request.setMethodId(UamsPasswordGenerationServiceRequest.GENERATEPASSWORD_OBJECT_METHOD);
			try {
				// A payload that is not a char array throws ClassCastException here, which the
				// last catch wraps in a RuntimeException holding only its toString text.
				return (char[])(handleRequest(request));
			} catch(UamsSecurityException e){
				// Only the two declared checked exceptions pass through as they are; any other
				// exception from handleRequest becomes unchecked.
				throw e;
			} catch(UamsOperationException e){
				throw e;
			} catch(Exception e) {
				throw new RuntimeException(e.toString());
			}
		}

		/** Function name: generatePassword
		 * 
		 * Generate a new password for a credential with custom policy
		 */
		public char[] generatePassword(Object authUserId, String credAlias, UamsPasswordPolicyInfo policy) throws UamsSecurityException, UamsOperationException {
			// The policy object travels as the third positional argument, after the user id and
			// credential alias, matching the method id set below.
			Object[] args = {	
					authUserId, 
					credAlias, 
					policy
			};
			UamsPasswordGenerationServiceRequest request = new UamsPasswordGenerationServiceRequest(args);
			request.setMethodId(UamsPasswordGenerationServiceRequest.GENERATEPASSWORD_OBJECT_STRING_UAMSPASSWORDPOLICYINFO_METHOD);
			try {
				return (char[])(handleRequest(request));
			} catch(UamsSecurityException e){
				throw e;
			} catch(UamsOperationException e){
				throw e;
			} catch(Exception e) {
				throw new RuntimeException(e.toString());
			}
		}

		/** Function name: generatePassword
		 * 
		 * Generate a new password for a credential
		 */
		public char[] generatePassword(Object authUserId, String credAlias) throws UamsSecurityException, UamsOperationException {
			// Same as the policy overload but without the policy, so the request carries only the
			// user id and credential alias under its own method id.
			Object[] args = {	
					authUserId, 
					credAlias
			};
			UamsPasswordGenerationServiceRequest request = new UamsPasswordGenerationServiceRequest(args);
			request.setMethodId(UamsPasswordGenerationServiceRequest.GENERATEPASSWORD_OBJECT_STRING_METHOD);
			try {
				return (char[])(handleRequest(request));
			} catch(UamsSecurityException e){
				throw e;
			} catch(UamsOperationException e){
				throw e;
			} catch(Exception e) {
				throw new RuntimeException(e.toString());
			}
		}

	}

}
