/*
 * Client-side module that provides a client token credential service whose calls to create, change
 * and remove credentials run on a remote server. The module lifecycle fills shared fields in
 * order: init builds the inner service, resolves the invoker named by invoker.class through the
 * management context and reads servicename; activate then gets the remote target for that name.
 * Each proxied method puts its arguments into an Object array in declared order, tags the request
 * with a method id and passes it to handleRequest, which sends it and converts error replies into
 * exceptions. Each method then rethrows only the exception types it declares.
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
import mellano.uams.cred.UamsClientTokenCredentialService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsClientTokenCredentialServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsClientTokenCredentialServiceResponse;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;

public class UamsClientTokenCredentialServiceProxyModule extends UamsAbstractModule{

    private static final String timeLable = "Sun Jun 19 15:53:03 IDT 2005";

	/** Configuration name for invoker class. */
	public static final String PN_INVOKER = "invoker.class";
	/** Configuration name for remote service name. */
	public static final String PN_SERVICE_NAME = "servicename";
	
	/** remote service target. */
	protected UamsRemoteTarget m_target = null;
	/** remote invoker. */
	protected UamsRemoteServiceInvoker remoteInvoker = null;
	/** remote service name (as known to the server) */
	protected String serviceName = null;
	
	/** service loaded by this module. */
	protected UamsService service = null;

	/**
	 * Create service object. The returned service
	 * forwards all the requests to the remote service
	 * through the configured invoker.
	 * 
	 * @return UamsService object.
	 */
	protected UamsService createService() {
		return new UamsClientTokenCredentialServiceProxyModule_serviceImpl();
	}
	
	/**
	 * The service is built before the configuration checks, so getService returns it even if init
	 * throws. A missing invoker.class or servicename raises UamsConfigurationException; an invoker
	 * the context cannot find raises UamsOperationException.
	 */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
		// create service
		service = createService();
    	// get invoker
    	String invokerClass = props.getString(PN_INVOKER, null);
    	if(invokerClass == null)throw new UamsConfigurationException("not configured: " + PN_INVOKER);
    	remoteInvoker = (UamsRemoteServiceInvoker) ctx.lookup(invokerClass);
    	if(remoteInvoker == null)throw new UamsOperationException("invoker not found: " + invokerClass);
    	serviceName = props.getString(PN_SERVICE_NAME, null);
    	if(serviceName == null)throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);
	}
	/**
	 * Must follow init, which supplies remoteInvoker and serviceName; m_target stays null until
	 * this runs, and calls made earlier pass that null target.
	 */
	public void activate() throws UamsOperationException {
		super.activate();
		try{
			m_target = remoteInvoker.getRemoteTarget(serviceName);
		} catch(UamsConfigurationException ex){
			throw ex;
		} 
	}
	public UamsModuleDescriptor introduce() {
		return null;
	}
	public void terminate() {
		// Clears the service and invoker; m_target is left as it is.
		service = null;
		remoteInvoker = null;
	}
	public UamsService getService() {
		return service;
	}

	protected class UamsClientTokenCredentialServiceProxyModule_serviceImpl implements UamsClientTokenCredentialService, UamsService {

		/**
		 * Shared by the three operations. A UamsErrorResponse from the transport becomes
		 * COMMUNICATION_ERROR. Other replies are cast to the client token response type; when its
		 * failure flag is set, a UamsException payload is rethrown unchanged and any other payload
		 * is reported as COMMUNICATION_ERROR with its toString.
		 */
		protected Object handleRequest(UamsClientTokenCredentialServiceRequest request) throws UamsException {

			UamsGenericResponse resp = remoteInvoker.invoke(request, m_target);
			if(resp instanceof UamsErrorResponse){
				throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, ((UamsErrorResponse) resp).getMessage());
			}
			UamsClientTokenCredentialServiceResponse r = (UamsClientTokenCredentialServiceResponse)resp;
			if(r.UAMS_FAILURE){
				Object response = r.getResponse();
				if(response instanceof UamsException)throw (UamsException)response;
				else throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, response.toString());
			}
			return r.getResponse();
		}
	/**
	 * @see mellano.uams.cred.UamsClientTokenCredentialService#createClientTokenCredential(Object, String, long)
	 */
	public ClientTokenCredential createClientTokenCredential( Object realmToken, String name, long lifeTime) throws  UamsSecurityException, UamsVerificationException, UamsOperationException  {
		Object[] params_ = new Object[3];
		params_[0]=realmToken;
		params_[1]=name;
		// The primitive lifetime is boxed as Long so it fits the Object array.
		params_[2]=new Long( lifeTime);
 
		UamsClientTokenCredentialServiceRequest request_ = new UamsClientTokenCredentialServiceRequest(params_);
		request_.setMethodId(UamsClientTokenCredentialServiceRequest.CREATECLIENTTOKENCREDENTIAL_OBJECT_STRING_LONG_METHOD);
		Object resp_;
		// Only the three declared exception types pass through unchanged. Any other UamsException
		// from the server that is not one of them, and any runtime exception such as a
		// ClassCastException on the reply, is rethrown as a RuntimeException whose message is just
		// the cause's toString.
		try {
			resp_ = handleRequest(request_);
		} catch(UamsSecurityException ex){
			throw ex;
		} catch(UamsVerificationException ex){
			throw ex;
		} catch(UamsOperationException ex){
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
		// The payload must be a ClientTokenCredential or null; any other type throws
		// ClassCastException.
		return (ClientTokenCredential)resp_; 
	}
	/**
	 * @see mellano.uams.cred.UamsClientTokenCredentialService#changeCredentials(Object, String, UamsCredential, UamsCredential)
	 */
	public void changeCredentials( Object realmToken, String name, UamsCredential oldCred, UamsCredential newCred) throws  UamsSecurityException, UamsNotFoundException, UamsVerificationException, UamsOperationException  {
		Object[] params_ = new Object[4];
		params_[0]=realmToken;
		params_[1]=name;
		params_[2]=oldCred;
		params_[3]=newCred;
 
		UamsClientTokenCredentialServiceRequest request_ = new UamsClientTokenCredentialServiceRequest(params_);
		request_.setMethodId(UamsClientTokenCredentialServiceRequest.CHANGECREDENTIALS_OBJECT_STRING_UAMSCREDENTIAL_UAMSCREDENTIAL_METHOD);
		// The reply payload is discarded, because the method returns nothing.
		// UamsNotFoundException is also passed through here; any other failure becomes a
		// RuntimeException.
		try {
			handleRequest(request_);
		} catch(UamsSecurityException ex){
			throw ex;
		} catch(UamsNotFoundException ex){
			throw ex;
		} catch(UamsVerificationException ex){
			throw ex;
		} catch(UamsOperationException ex){
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}
	/**
	 * @see mellano.uams.cred.UamsClientTokenCredentialService#removeClientTokenCredential(Object, String)
	 */
	public void removeClientTokenCredential( Object realmToken, String ctc) throws  UamsSecurityException, UamsVerificationException, UamsOperationException  {
		// Position 0 holds the realm token and position 1 the credential name.
		Object[] params_ = new Object[2];
		params_[0]=realmToken;
		params_[1]=ctc;
 
		UamsClientTokenCredentialServiceRequest request_ = new UamsClientTokenCredentialServiceRequest(params_);
		request_.setMethodId(UamsClientTokenCredentialServiceRequest.REMOVECLIENTTOKENCREDENTIAL_OBJECT_STRING_METHOD);
		// As with create, security, verification and operation exceptions pass through unchanged;
		// any other exception, including a UamsException of another type, is rethrown as a
		// RuntimeException.
		try {
			handleRequest(request_);
		} catch(UamsSecurityException ex){
			throw ex;
		} catch(UamsVerificationException ex){
			throw ex;
		} catch(UamsOperationException ex){
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}
	  
	} // class UamsClientTokenCredentialServiceProxyModule_serviceImpl

}
