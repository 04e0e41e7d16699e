/*
 * Client-side module that provides an authentication service whose authenticate call runs on a
 * remote server instead of locally. The module lifecycle fills shared fields in order: init builds
 * the inner service object, resolves the invoker named by the invoker.class property through the
 * management context and reads the servicename property; activate then asks that invoker for the
 * remote target. The inner service packs each call's arguments into a request tagged with a method
 * id, sends it through the invoker to that target and unpacks the reply, turning error replies
 * into exceptions.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsAuthenticationServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuthenticationServiceResponse;

public class UamsAuthenticationServiceProxyModule extends UamsAbstractModule{

    private static final String timeLable = "Tue Jan 25 19:46:07 IST 2005";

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
		return new UamsAuthenticationServiceProxyModule_serviceImpl();
	}
	
	/**
	 * The service object is created before any property is checked, so getService returns it even
	 * when init later throws. A missing invoker.class or servicename raises
	 * UamsConfigurationException, while a configured invoker name that the context cannot resolve
	 * raises UamsOperationException.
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
	 * Must run after init, since it reads remoteInvoker and serviceName; m_target is set only
	 * here, so service calls made before activation pass a null target to the invoker.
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
	/**
	 * Drops the service and invoker references, so getService returns null afterwards.
	 */
	public void terminate() {
		service = null;
		remoteInvoker = null;
	}
	public UamsService getService() {
		return service;
	}

	protected class UamsAuthenticationServiceProxyModule_serviceImpl implements UamsAuthenticationService, UamsService {

		/**
		 * Shared by every proxied method: an UamsErrorResponse from the transport becomes a
		 * COMMUNICATION_ERROR. Any other reply is cast to the authentication response type. When
		 * its failure flag is set, a UamsException payload is rethrown as is and any other payload
		 * becomes a COMMUNICATION_ERROR carrying its text. Otherwise the payload is the method's
		 * result.
		 */
		protected Object handleRequest(UamsAuthenticationServiceRequest request) throws UamsException {

			UamsGenericResponse resp = remoteInvoker.invoke(request, m_target);
			if(resp instanceof UamsErrorResponse){
				throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, ((UamsErrorResponse) resp).getMessage());
			}
			UamsAuthenticationServiceResponse r = (UamsAuthenticationServiceResponse)resp;
			if(r.UAMS_FAILURE){
				Object response = r.getResponse();
				if(response instanceof UamsException)throw (UamsException)response;
				else throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, response.toString());
			}
			return r.getResponse();
		}
	/**
	 * @see mellano.uams.auth.UamsAuthenticationService#authenticate(UamsAuthenticationContext, String, UamsCredential, String, long, long, Object)
	 */
	public UamsAuthenticationContext authenticate( UamsAuthenticationContext authCtx, String realm, UamsCredential credential, String clientAddress, long timeStamp, long options, Object param) {
		// Slots follow the declared parameter order, and the server side reads them by this
		// position and the method id; the two long values are boxed as Long.
		Object[] params_ = new Object[7];
		params_[0]=authCtx;
		params_[1]=realm;
		params_[2]=credential;
		params_[3]=clientAddress;
		params_[4]=new Long( timeStamp);
		params_[5]=new Long( options);
		params_[6]=param;
 
		UamsAuthenticationServiceRequest request_ = new UamsAuthenticationServiceRequest(params_);
		request_.setMethodId(UamsAuthenticationServiceRequest.AUTHENTICATE_UAMSAUTHENTICATIONCONTEXT_STRING_UAMSCREDENTIAL_STRING_LONG_LONG_OBJECT_METHOD);
		Object resp_;
		// authenticate declares no checked exceptions, so every failure, including UamsException
		// from the server, is rethrown as a RuntimeException whose message is only the cause's
		// toString; the cause's type and stack are not kept.
		try {
			resp_ = handleRequest(request_);
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
		// A null payload yields null; a payload of another type raises ClassCastException here,
		// outside the try.
		return (UamsAuthenticationContext)resp_; 
	}
	  
	} // class UamsAuthenticationServiceProxyModule_serviceImpl

}
