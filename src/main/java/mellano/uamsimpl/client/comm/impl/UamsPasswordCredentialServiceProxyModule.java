/*
 * Forwards each password-credential operation to a remote service instead of running it locally.
 * init builds the service object and then checks the invoker and service-name settings, activate
 * resolves the remote target, and getService hands out the service object until terminate clears
 * it. Each service method packs its arguments in parameter order into an Object array, tags the
 * request with a method id and passes it to handleRequest. handleRequest sends the request through
 * the invoker and turns error or failure responses into exceptions. The method then casts the
 * payload to its return type, lets its declared checked exceptions through and wraps every other
 * exception in a RuntimeException.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordCredentialServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordCredentialServiceResponse;

/**
 * A proxy UAMS service for a {@link UamsPasswordCredentialService}-based UAMS service
 *
 */
public class UamsPasswordCredentialServiceProxyModule extends UamsAbstractModule {

	public static final String PN_INVOKER = "invoker.class"; 
	public static final String PN_SERVICE_NAME = "servicename";

	private static final String timeLable = "Sun May 07 10:48:01 IDT 2006";

	
	protected UamsRemoteTarget m_target = null;
	protected UamsRemoteServiceInvoker remoteInvoker = null;
	protected String serviceName = null;
	
	/**
	 * Assigned at the start of init before any setting is checked, so getService returns a service
	 * object even when init then throws; terminate sets it back to null.
	 */
	protected UamsService service = null;
	
	/**
	 * @see mellano.uams.module.UamsModule#createService()
	 */
	protected UamsService createService() {
		return new UamsPasswordCredentialServiceProxyModule_serviceImpl();
	}

	/**
	 * @see mellano.uams.module.UamsModule#introduce()
	 */
	public UamsModuleDescriptor introduce() {
		// No descriptor is supplied; callers of introduce receive null.
		return null;
	}

	/**
	 * @see mellano.uams.module.UamsModule#init(UamsModuleManagmentContext, UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
		
		// Building the service first means a failed configuration check still leaves a service
		// whose requests would go out with no invoker.
		service = createService();

		String invoker = props.getString(PN_INVOKER,null);
		if (invoker == null) {
			throw new UamsConfigurationException("not configured: " + PN_INVOKER);
		}
		// A registered object of another type fails this cast with a ClassCastException instead of
		// reaching the "invoker not found" check.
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
		// Relies on init having set remoteInvoker and serviceName; the resolved target is where
		// every later request is sent.
		m_target = remoteInvoker.getRemoteTarget(serviceName);
		} catch (UamsConfigurationException ce) {
			throw ce;
		}
	}

	/**
	 * @see mellano.uams.module.UamsModule#terminate()
	 */
	public void terminate(){
		// Only clears this module's fields, without calling the inherited terminate; after this,
		// getService returns null.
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
	 * As an inner class, it reads the enclosing module's remoteInvoker and m_target at each call,
	 * so a request made after terminate meets a null invoker.
	 */
	protected class UamsPasswordCredentialServiceProxyModule_serviceImpl implements UamsPasswordCredentialService, UamsService {

		/**
		 * A transport error response becomes a COMMUNICATION_ERROR UamsOperationException; a
		 * UAMS_FAILURE response rethrows a UamsException payload or wraps any other payload's
		 * text; otherwise the payload is returned.
		 */
		protected Object handleRequest(UamsPasswordCredentialServiceRequest request) throws UamsException {
			UamsGenericResponse gResp = UamsPasswordCredentialServiceProxyModule.this.remoteInvoker.invoke(request,
					UamsPasswordCredentialServiceProxyModule.this.m_target);
			if (gResp instanceof UamsErrorResponse) {
				throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,((UamsErrorResponse)gResp).getMessage());
			}
			// A non-error response of another response type fails this cast with a
			// ClassCastException, which the calling method wraps in a RuntimeException.
			UamsPasswordCredentialServiceResponse resp = (UamsPasswordCredentialServiceResponse)gResp;
			if (resp.UAMS_FAILURE) {
				Object f = resp.getResponse();
				if (f instanceof UamsException)
					throw (UamsException)f;
				else
					throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, f.toString());
			}
			return resp.getResponse();
		}

		/**
		 * @see mellano.uams.cred.UamsPasswordCredentialService#changePassword(java.lang.Object, java.lang.String, java.lang.String, java.lang.String)
		 */
		public void changePassword(Object authUserId, String userId, String currentPassword, String newPassword) throws UamsSecurityException, UamsNotFoundException, UamsVerificationException, UamsOperationException {
			// Arguments travel by position only, so this order is all that pairs each value with
			// its parameter for the method id set below.
			Object[] args = {	
					authUserId, 
					userId, 
					currentPassword, 
					newPassword
			};
			UamsPasswordCredentialServiceRequest request = new UamsPasswordCredentialServiceRequest(args);
			request.setMethodId(UamsPasswordCredentialServiceRequest.CHANGEPASSWORD_OBJECT_STRING_STRING_STRING_METHOD);
			try {
				handleRequest(request);
			} catch(UamsSecurityException e){
				throw e;
			} catch(UamsNotFoundException e){
				throw e;
			} catch(UamsVerificationException e){
				throw e;
			} catch(UamsOperationException e){
				throw e;
			} catch(Exception e) {
				throw new RuntimeException(e.toString());
			}
		}

		/**
		 * @see mellano.uams.cred.UamsPasswordCredentialService#createPasswordCredential(java.lang.Object, java.lang.String)
		 */
		public UamsCredential createPasswordCredential(Object authUserId, String userId_obj) throws UamsSecurityException, UamsVerificationException, UamsOperationException {
			Object[] args = {	
					authUserId, 
					userId_obj
			};
			UamsPasswordCredentialServiceRequest request = new UamsPasswordCredentialServiceRequest(args);
			request.setMethodId(UamsPasswordCredentialServiceRequest.CREATEPASSWORDCREDENTIAL_OBJECT_STRING_METHOD);
			try {
				// The payload is cast to UamsCredential; a payload of another type throws
				// ClassCastException, which the last catch wraps in a RuntimeException.
				return (UamsCredential)(handleRequest(request));
			} catch(UamsSecurityException e){
				throw e;
			} catch(UamsVerificationException e){
				throw e;
			} catch(UamsOperationException e){
				throw e;
			} catch(Exception e) {
				throw new RuntimeException(e.toString());
			}
		}

		/**
		 * @see mellano.uams.cred.UamsPasswordCredentialService#createPasswordCredential(java.lang.Object, java.lang.String, long)
		 */
		public UamsCredential createPasswordCredential(Object authUserId, String userId_obj, long lifeTime) throws UamsSecurityException, UamsVerificationException, UamsOperationException {
			Object[] args = {	
					authUserId, 
					userId_obj, 
					new Long(lifeTime)
			};
			UamsPasswordCredentialServiceRequest request = new UamsPasswordCredentialServiceRequest(args);
			request.setMethodId(UamsPasswordCredentialServiceRequest.CREATEPASSWORDCREDENTIAL_OBJECT_STRING_LONG_METHOD);
			try {
				return (UamsCredential)(handleRequest(request));
			} catch(UamsSecurityException e){
				throw e;
			} catch(UamsVerificationException e){
				throw e;
			} catch(UamsOperationException e){
				throw e;
			} catch(Exception e) {
				throw new RuntimeException(e.toString());
			}
		}

		/**
		 * @see mellano.uams.cred.UamsPasswordCredentialService#changeCredentials(java.lang.Object, java.lang.String, mellano.uams.UamsCredential, mellano.uams.UamsCredential)
		 */
		public void changeCredentials(Object authUserId, String userId, UamsCredential currentCred, UamsCredential newCred) throws UamsSecurityException, UamsNotFoundException, UamsVerificationException, UamsOperationException {
			Object[] args = {	
					authUserId, 
					userId, 
					currentCred, 
					newCred
			};
			UamsPasswordCredentialServiceRequest request = new UamsPasswordCredentialServiceRequest(args);
			request.setMethodId(UamsPasswordCredentialServiceRequest.CHANGECREDENTIALS_OBJECT_STRING_UAMSCREDENTIAL_UAMSCREDENTIAL_METHOD);
			try {
				// The result is ignored; success is signalled only by the absence of an exception.
				handleRequest(request);
			} catch(UamsSecurityException e){
				throw e;
			} catch(UamsNotFoundException e){
				throw e;
			} catch(UamsVerificationException e){
				throw e;
			} catch(UamsOperationException e){
				throw e;
			} catch(Exception e) {
				throw new RuntimeException(e.toString());
			}
		}

		/**
		 * @see mellano.uams.cred.UamsPasswordCredentialService#validatePassword(java.lang.Object, java.lang.String, java.lang.String, java.lang.String)
		 */
		public boolean validatePassword(Object authUserId, String userId, String credentialName, String password) throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
			Object[] args = {	
					authUserId, 
					userId, 
					credentialName, 
					password
			};
			UamsPasswordCredentialServiceRequest request = new UamsPasswordCredentialServiceRequest(args);
			request.setMethodId(UamsPasswordCredentialServiceRequest.VALIDATEPASSWORD_OBJECT_STRING_STRING_STRING_METHOD);
			try {
				// The payload must be a Boolean: a null payload makes the unboxing throw
				// NullPointerException and another type throws ClassCastException, and both end up
				// as RuntimeException from the last catch.
				return ((Boolean)(handleRequest(request))).booleanValue();
			} catch(UamsSecurityException e){
				throw e;
			} catch(UamsNotFoundException e){
				throw e;
			} catch(UamsOperationException e){
				throw e;
			} catch(Exception e) {
				throw new RuntimeException(e.toString());
			}
		}

	}

}
