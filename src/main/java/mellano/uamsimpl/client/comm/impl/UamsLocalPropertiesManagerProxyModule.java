/*
 * Gives the client a local-properties manager service that forwards each call to a remote service
 * instead of running it locally. init reads the invoker key and the remote service name from
 * configuration, fetches the invoker from the module context and builds the inner service object.
 * activate then asks the invoker for the remote target named by the service name. Each service
 * method packs its arguments into an Object array, tags the request with a method id and hands it
 * to handleRequest, which sends it through the invoker and turns error or failure replies into
 * exceptions. init must run before activate, and activate before any service call.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsLocalPropertiesManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLocalPropertiesManagerResponse;
import mellano.uamsimpl.shared.service.config.UamsLocalPropertiesManager;

public class UamsLocalPropertiesManagerProxyModule extends UamsAbstractModule { 

	private static final String timeLable = "Mon Aug 18 17:14:44 IDT 2003";

    /**
     * PN_INVOKER holds the property name of the UamsRemoteServiceInvoker
     * that will handle the communication between the client terminal and the server terminal decharing the target service.
     */
    public static final String PN_INVOKER = "invoker.class";
    /**
     * PN_SERVICE_NAME holds the property name of the server service name.
     */
    public static final String PN_SERVICE_NAME = "servicename";
    
    /**
     * Remote endpoint that every request is sent to; it stays null until activate resolves it from
     * serviceName.
     */
    protected UamsRemoteTarget m_target = null;
    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName = null;
    protected UamsService service = null;
    
    /**
     * Called from init; a subclass may override it to supply a different service object, which
     * getService then returns.
     */
    protected UamsService createService() {
        return new UamsLocalPropertiesManagerProxyModule_serviceImpl();
    }
    
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException {
        
        // The service is created before any configuration check, so it stays set even when a later
        // check in this method throws.
        service = createService();
        // Both required properties default to null here, so a missing key is reported as a
        // configuration error and never used.
        String invokerClass = config.getString(PN_INVOKER, null);
        if(invokerClass==null){
            throw new UamsConfigurationException("not configured: "+PN_INVOKER);
        }
        // The configured value is used as a key into the module context; the result is cast, so an
        // object of another type fails with ClassCastException.
        remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invokerClass);
        if(remoteInvoker==null){
            throw new UamsOperationException("invoker not found: "+invokerClass);
        }
        
        serviceName = config.getString(PN_SERVICE_NAME, null);
        if(serviceName==null){
            throw new UamsConfigurationException("not configured: "+PN_SERVICE_NAME);
        }
    }
    
    public void activate() throws UamsOperationException {
        super.activate();
        try{
            // Needs remoteInvoker and serviceName from init, so init must have completed first.
            m_target = this.remoteInvoker.getRemoteTarget(serviceName);
        }
        catch(UamsConfigurationException e){
            throw e;
        }
    }
    
    public UamsModuleDescriptor introduce() {
        return null;
    }
    
    public void terminate() {
        // Once this runs, getService returns null.
        service = null;
        remoteInvoker = null;
    }
    
    public UamsService getService() {
        return service;
    }
        
	/**
	 * A non-static inner class, so each call reads the outer module's current remoteInvoker and
	 * m_target instead of holding copies.
	 */
	protected class UamsLocalPropertiesManagerProxyModule_serviceImpl
			implements UamsLocalPropertiesManager, mellano.uams.UamsService {

		protected Object handleRequest(UamsLocalPropertiesManagerRequest request) throws UamsException {
            UamsGenericResponse _genResponse = remoteInvoker.invoke(request,m_target);
			// A transport-level error reply becomes a UamsOperationException tagged
			// COMMUNICATION_ERROR, carrying the reply's message.
			if(_genResponse instanceof mellano.uamsimpl.shared.comm.generic.UamsErrorResponse) {
				throw new mellano.uams.UamsOperationException(mellano.uams.UamsOperationException.COMMUNICATION_ERROR, ((mellano.uamsimpl.shared.comm.generic.UamsErrorResponse)_genResponse).getMessage() );
			}
			// Any other reply is cast to this service's response type; a reply of another type
			// fails with ClassCastException, which each caller wraps in a RuntimeException.
			UamsLocalPropertiesManagerResponse _response = (UamsLocalPropertiesManagerResponse)_genResponse;
			// When the failure flag is set, the payload describes the error: a UamsException is
			// rethrown unchanged, and anything else is wrapped using its toString text.
			if(_response.UAMS_FAILURE) {
				Object _res = _response.getResponse();
				if(_res instanceof UamsException) {
					throw (UamsException)_res;
				}
				throw new mellano.uams.UamsOperationException(mellano.uams.UamsOperationException.COMMUNICATION_ERROR, _res.toString() );
			}
			// On success the payload is the remote method's return value; void callers ignore it.
			return _response.getResponse();
		}
                
		public java.lang.String get(java.lang.Object $p0, java.lang.String $p1, java.lang.String $p2) throws mellano.uams.UamsSecurityException,mellano.uams.UamsOperationException {
			// Arguments go into the array in declared order, and the method id tells the far side
			// which method to run with them.
			Object[] $params = new Object[3];
			$params[0] = $p0;
			$params[1] = $p1;
			$params[2] = $p2;
			UamsLocalPropertiesManagerRequest $request = new UamsLocalPropertiesManagerRequest($params);
			$request.setMethodId(UamsLocalPropertiesManagerRequest.GET_OBJECT_STRING_STRING_METHOD);
			// Declared exceptions pass through unchanged; any other exception, such as another
			// UamsException type or a failed cast, becomes a RuntimeException holding only its
			// toString text, without the original as cause.
			try {
				// A null payload casts to null, so get can return null.
				return (java.lang.String)handleRequest($request);
			} catch (mellano.uams.UamsSecurityException _securityEx) {
				throw _securityEx;
			} catch (mellano.uams.UamsOperationException _operationEx) {
				throw _operationEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		public void set(java.lang.Object $p0, java.lang.String $p1, java.lang.String $p2) throws mellano.uams.UamsSecurityException,mellano.uams.UamsIllegalArgumentException,mellano.uams.UamsOperationException {
			Object[] $params = new Object[3];
			$params[0] = $p0;
			$params[1] = $p1;
			$params[2] = $p2;
			UamsLocalPropertiesManagerRequest $request = new UamsLocalPropertiesManagerRequest($params);
			$request.setMethodId(UamsLocalPropertiesManagerRequest.SET_OBJECT_STRING_STRING_METHOD);
			try {
				 // Same request pattern as get, but UamsIllegalArgumentException also passes
				 // through and the reply payload is discarded.
				 handleRequest($request);
			} catch (mellano.uams.UamsSecurityException _securityEx) {
				throw _securityEx;
			} catch (mellano.uams.UamsIllegalArgumentException _illegalArgumentEx) {
				throw _illegalArgumentEx;
			} catch (mellano.uams.UamsOperationException _operationEx) {
				throw _operationEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		public void putAll(java.lang.Object $p0, java.util.Hashtable $p1) throws mellano.uams.UamsSecurityException,mellano.uams.UamsOperationException {
			Object[] $params = new Object[2];
			$params[0] = $p0;
			$params[1] = $p1;
			UamsLocalPropertiesManagerRequest $request = new UamsLocalPropertiesManagerRequest($params);
			$request.setMethodId(UamsLocalPropertiesManagerRequest.PUTALL_OBJECT_HASHTABLE_METHOD);
			try {
				 // The object and the Hashtable travel as two parameters under the putAll method
				 // id; nothing is returned.
				 handleRequest($request);
			} catch (mellano.uams.UamsSecurityException _securityEx) {
				throw _securityEx;
			} catch (mellano.uams.UamsOperationException _operationEx) {
				throw _operationEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		public java.util.Hashtable getEntries(java.lang.Object $p0) throws mellano.uams.UamsSecurityException,mellano.uams.UamsOperationException {
			Object[] $params = new Object[1];
			$params[0] = $p0;
			UamsLocalPropertiesManagerRequest $request = new UamsLocalPropertiesManagerRequest($params);
			$request.setMethodId(UamsLocalPropertiesManagerRequest.GETENTRIES_OBJECT_METHOD);
			try {
				// The payload is cast to Hashtable, so a payload of another type surfaces as a
				// RuntimeException.
				return (java.util.Hashtable)handleRequest($request);
			} catch (mellano.uams.UamsSecurityException _securityEx) {
				throw _securityEx;
			} catch (mellano.uams.UamsOperationException _operationEx) {
				throw _operationEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		public void removeAll(java.lang.Object $p0) throws mellano.uams.UamsSecurityException,mellano.uams.UamsOperationException {
			Object[] $params = new Object[1];
			$params[0] = $p0;
			UamsLocalPropertiesManagerRequest $request = new UamsLocalPropertiesManagerRequest($params);
			$request.setMethodId(UamsLocalPropertiesManagerRequest.REMOVEALL_OBJECT_METHOD);
			try {
				 // Sends only the single object parameter; the reply payload is discarded.
				 handleRequest($request);
			} catch (mellano.uams.UamsSecurityException _securityEx) {
				throw _securityEx;
			} catch (mellano.uams.UamsOperationException _operationEx) {
				throw _operationEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		public void remove(java.lang.Object $p0, java.lang.String $p1) throws mellano.uams.UamsSecurityException,mellano.uams.UamsIllegalArgumentException,mellano.uams.UamsOperationException {
			Object[] $params = new Object[2];
			$params[0] = $p0;
			$params[1] = $p1;
			UamsLocalPropertiesManagerRequest $request = new UamsLocalPropertiesManagerRequest($params);
			$request.setMethodId(UamsLocalPropertiesManagerRequest.REMOVE_OBJECT_STRING_METHOD);
			try {
				 // Like set, this passes UamsIllegalArgumentException through unchanged.
				 handleRequest($request);
			} catch (mellano.uams.UamsSecurityException _securityEx) {
				throw _securityEx;
			} catch (mellano.uams.UamsIllegalArgumentException _illegalArgumentEx) {
				throw _illegalArgumentEx;
			} catch (mellano.uams.UamsOperationException _operationEx) {
				throw _operationEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
        
	}

}
