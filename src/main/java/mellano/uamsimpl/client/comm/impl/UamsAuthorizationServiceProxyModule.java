/*
 * Client-side module that provides an authorization service whose three operations, the
 * protected-resource check, the access check and resource creation, run on a remote server. The
 * module lifecycle fills shared fields in order: init builds the inner service, resolves the
 * invoker named by the invoker.class property via the management context and reads servicename;
 * activate then obtains the remote target from that invoker. Each proxied method stores its
 * arguments in an Object array, tags the request with a method id, and sends it through the shared
 * handleRequest, which turns transport errors and server-side failures into exceptions before the
 * method casts the payload to its return type.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsAuthorizationServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuthorizationServiceResponse;

public class UamsAuthorizationServiceProxyModule extends UamsAbstractModule{

    private static final String timeLable = "Wed Apr 14 14:45:40 IDT 2004";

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
		return new UamsAuthorizationServiceProxyModule_serviceImpl();
	}
	
	/**
	 * The service is created first, so it exists even if configuration checks fail. A missing
	 * invoker.class or servicename gives UamsConfigurationException; an invoker name the context
	 * cannot resolve gives UamsOperationException.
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
	 * Depends on init having set remoteInvoker and serviceName; until this runs m_target is null
	 * and every proxied call sends a null target.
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
		service = null;
		remoteInvoker = null;
	}
	public UamsService getService() {
		return service;
	}

	protected class UamsAuthorizationServiceProxyModule_serviceImpl implements UamsAuthorizationService, UamsService {

		/**
		 * Used by all three operations. A UamsErrorResponse from the transport becomes
		 * COMMUNICATION_ERROR with its message. Other replies are cast to the authorization
		 * response type; with the failure flag set, a UamsException payload is rethrown unchanged
		 * and any other payload is reported as COMMUNICATION_ERROR using its toString. Otherwise
		 * the payload is returned.
		 */
		protected Object handleRequest(UamsAuthorizationServiceRequest request) throws UamsException {

			UamsGenericResponse resp = remoteInvoker.invoke(request, m_target);
			if(resp instanceof UamsErrorResponse){
				throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, ((UamsErrorResponse) resp).getMessage());
			}
			UamsAuthorizationServiceResponse r = (UamsAuthorizationServiceResponse)resp;
			if(r.UAMS_FAILURE){
				Object response = r.getResponse();
				if(response instanceof UamsException)throw (UamsException)response;
				else throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, response.toString());
			}
			return r.getResponse();
		}
	/**
	 * @see mellano.uams.authz.pdp.UamsAuthorizationService#isProtectedResource(Object, UamsResource)
	 */
	public boolean isProtectedResource( Object realm, UamsResource obj) throws  UamsSecurityException, UamsException  {
		// Position 0 holds the realm and position 1 the resource, matching the method id set
		// below.
		Object[] params_ = new Object[2];
		params_[0]=realm;
		params_[1]=obj;
 
		UamsAuthorizationServiceRequest request_ = new UamsAuthorizationServiceRequest(params_);
		request_.setMethodId(UamsAuthorizationServiceRequest.ISPROTECTEDRESOURCE_OBJECT_UAMSRESOURCE_METHOD);
		Object resp_;
		// UamsSecurityException and UamsException from the server reach the caller unchanged. Any
		// other exception, such as a ClassCastException when the reply is not the expected
		// response type, is rethrown as a RuntimeException carrying only its toString text.
		try {
			resp_ = handleRequest(request_);
		} catch(UamsSecurityException ex){
			throw ex;
		} catch(UamsException ex){
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
		// The payload must be a Boolean; a null payload throws NullPointerException when unboxed,
		// and another type throws ClassCastException.
		return ((Boolean)resp_).booleanValue(); 
	}
	/**
	 * @see mellano.uams.authz.pdp.UamsAuthorizationService#checkAccess(UamsAuthorizationContext)
	 */
	public UamsAuthorizationResult checkAccess( UamsAuthorizationContext authzContext) throws  UamsSecurityException, UamsException  {
		// The whole authorization context is sent as the single parameter.
		Object[] params_ = new Object[1];
		params_[0]=authzContext;
 
		UamsAuthorizationServiceRequest request_ = new UamsAuthorizationServiceRequest(params_);
		// The method id lets the server tell this one-argument call apart from the two-argument
		// calls that share the same request class.
		request_.setMethodId(UamsAuthorizationServiceRequest.CHECKACCESS_UAMSAUTHORIZATIONCONTEXT_METHOD);
		Object resp_;
		try {
			resp_ = handleRequest(request_);
		} catch(UamsSecurityException ex){
			throw ex;
		} catch(UamsException ex){
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
		// A null payload is returned as null.
		return (UamsAuthorizationResult)resp_; 
	}
	/**
	 * @see mellano.uams.authz.pdp.UamsAuthorizationService#newResourceInstance(Object, UamsObjectSpec)
	 */
	public UamsResource newResourceInstance( Object realm, UamsObjectSpec spec) throws  UamsSecurityException, UamsException  {
		// Position 0 holds the realm and position 1 the object spec.
		Object[] params_ = new Object[2];
		params_[0]=realm;
		params_[1]=spec;
 
		UamsAuthorizationServiceRequest request_ = new UamsAuthorizationServiceRequest(params_);
		request_.setMethodId(UamsAuthorizationServiceRequest.NEWRESOURCEINSTANCE_OBJECT_UAMSOBJECTSPEC_METHOD);
		Object resp_;
		try {
			resp_ = handleRequest(request_);
		} catch(UamsSecurityException ex){
			throw ex;
		} catch(UamsException ex){
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
		// The server's payload is cast to UamsResource; a null payload returns null.
		return (UamsResource)resp_; 
	}
	  
	} // class UamsAuthorizationServiceProxyModule_serviceImpl

}
