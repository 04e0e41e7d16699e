/*
 * Gives the client an object-factory service whose calls all run remotely: four newObject
 * overloads plus lookups of type ids, the type count and the type names. init reads the invoker
 * key and remote service name from configuration, fetches the invoker from the module context and
 * creates the inner service; activate then resolves the remote target. Each method builds an
 * Object array of its arguments, boxing int values as Integer, tags the request with a method id
 * for its exact signature and passes it to handleRequest. handleRequest sends the request and
 * converts error or failure replies into exceptions. Calls need init and then activate to have
 * run.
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
import mellano.uamsimpl.shared.comm.impl.UamsObjectFactoryRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectFactoryResponse;

public class UamsObjectFactoryProxyModule extends UamsAbstractModule { 

	private static final String timeLable = "Mon Dec 08 16:09:24 IST 2003";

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
     * The remote endpoint for every request, resolved in activate; null until then.
     */
    protected UamsRemoteTarget m_target = null;
    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName = null;
    protected UamsService service = null;
    
    protected UamsService createService() {
        return new UamsObjectFactoryProxyModule_serviceImpl();
    }
    
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException {
        
        // Set before the configuration checks, so a later throw in init leaves it in place.
        service = createService();
        String invokerClass = config.getString(PN_INVOKER, null);
        if(invokerClass==null){
            throw new UamsConfigurationException("not configured: "+PN_INVOKER);
        }
        // The configured value is a key into the module context; the result is cast, so an object
        // of another type fails with ClassCastException.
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
        service = null;
        remoteInvoker = null;
    }
    
    public UamsService getService() {
        return service;
    }
        
	/**
	 * A non-static inner class, so each call reads the outer module's current invoker and target.
	 */
	protected class UamsObjectFactoryProxyModule_serviceImpl
			implements mellano.uams.storage.UamsObjectFactory, mellano.uams.UamsService {

		protected Object handleRequest(UamsObjectFactoryRequest request) throws UamsException {
            UamsGenericResponse _genResponse = remoteInvoker.invoke(request,m_target);
			// A transport-level error reply becomes a UamsOperationException tagged
			// COMMUNICATION_ERROR with the reply's message.
			if(_genResponse instanceof mellano.uamsimpl.shared.comm.generic.UamsErrorResponse) {
				throw new mellano.uams.UamsOperationException(mellano.uams.UamsOperationException.COMMUNICATION_ERROR, ((mellano.uamsimpl.shared.comm.generic.UamsErrorResponse)_genResponse).getMessage() );
			}
			// Other replies are cast to the factory response type; a reply of another type fails
			// the cast and the calling method wraps it in a RuntimeException.
			UamsObjectFactoryResponse _response = (UamsObjectFactoryResponse)_genResponse;
			// With the failure flag set, a UamsException payload is rethrown unchanged; any other
			// payload is wrapped using its toString text.
			if(_response.UAMS_FAILURE) {
				Object _res = _response.getResponse();
				if(_res instanceof UamsException) {
					throw (UamsException)_res;
				}
				throw new mellano.uams.UamsOperationException(mellano.uams.UamsOperationException.COMMUNICATION_ERROR, _res.toString() );
			}
			return _response.getResponse();
		}
                
		public mellano.uams.UamsObject newObject(java.lang.Object $p0, java.lang.String $p1, int $p2) throws mellano.uams.UamsIllegalArgumentException,mellano.uams.UamsException {
			Object[] $params = new Object[3];
			$params[0] = $p0;
			$params[1] = $p1;
			// The int is boxed as an Integer so it can travel in the Object array.
			$params[2] = new java.lang.Integer($p2);
			UamsObjectFactoryRequest $request = new UamsObjectFactoryRequest($params);
			// Each overload has its own method id, so the far side can tell apart calls with the
			// same name but different parameter lists.
			$request.setMethodId(UamsObjectFactoryRequest.NEWOBJECT_OBJECT_STRING_INT_METHOD);
			// Because UamsException is caught after UamsIllegalArgumentException, only exceptions
			// outside UamsException, such as a failed cast, become a RuntimeException, which holds
			// just the toString text.
			try {
				return (mellano.uams.UamsObject)handleRequest($request);
			} catch (mellano.uams.UamsIllegalArgumentException _illegalArgumentEx) {
				throw _illegalArgumentEx;
			} catch (mellano.uams.UamsException _uamsEx) {
				throw _uamsEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		public int getTypeId(java.lang.String $p0) throws mellano.uams.UamsNotFoundException,mellano.uams.UamsException {
			Object[] $params = new Object[1];
			$params[0] = $p0;
			UamsObjectFactoryRequest $request = new UamsObjectFactoryRequest($params);
			$request.setMethodId(UamsObjectFactoryRequest.GETTYPEID_STRING_METHOD);
			try {
				// The payload is expected to be an Integer and is unboxed; a null payload throws
				// NullPointerException, which is caught below and rethrown as a RuntimeException.
				return ((java.lang.Integer)handleRequest($request)).intValue();
			} catch (mellano.uams.UamsNotFoundException _notFoundEx) {
				throw _notFoundEx;
			} catch (mellano.uams.UamsException _uamsEx) {
				throw _uamsEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		public mellano.uams.UamsObject newObject(java.lang.Object $p0, java.lang.String $p1, mellano.uams.storage.UamsObjectSpec $p2, int $p3) throws mellano.uams.UamsIllegalArgumentException,mellano.uams.UamsException {
			Object[] $params = new Object[4];
			$params[0] = $p0;
			$params[1] = $p1;
			$params[2] = $p2;
			$params[3] = new java.lang.Integer($p3);
			UamsObjectFactoryRequest $request = new UamsObjectFactoryRequest($params);
			$request.setMethodId(UamsObjectFactoryRequest.NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_METHOD);
			try {
				return (mellano.uams.UamsObject)handleRequest($request);
			} catch (mellano.uams.UamsIllegalArgumentException _illegalArgumentEx) {
				throw _illegalArgumentEx;
			} catch (mellano.uams.UamsException _uamsEx) {
				throw _uamsEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		public int getTypeCount() throws mellano.uams.UamsException {
			// Sends an empty parameter array, since the method takes no arguments.
			Object[] $params = new Object[0];
			UamsObjectFactoryRequest $request = new UamsObjectFactoryRequest($params);
			$request.setMethodId(UamsObjectFactoryRequest.GETTYPECOUNT_METHOD);
			try {
				// Unboxed like getTypeId, so a null or non-Integer payload ends in a
				// RuntimeException.
				return ((java.lang.Integer)handleRequest($request)).intValue();
			} catch (mellano.uams.UamsException _uamsEx) {
				throw _uamsEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		/**
		 * For example, a call with an int of 3 sends five parameters, with Integer 3 in slot 3 and
		 * the view in slot 4.
		 */
		public mellano.uams.UamsObject newObject(java.lang.Object $p0, java.lang.String $p1, mellano.uams.storage.UamsObjectSpec $p2, int $p3, mellano.uams.storage.UamsObjectView $p4) throws mellano.uams.UamsIllegalArgumentException,mellano.uams.UamsException {
			Object[] $params = new Object[5];
			$params[0] = $p0;
			$params[1] = $p1;
			$params[2] = $p2;
			$params[3] = new java.lang.Integer($p3);
			$params[4] = $p4;
			UamsObjectFactoryRequest $request = new UamsObjectFactoryRequest($params);
			$request.setMethodId(UamsObjectFactoryRequest.NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_UAMSOBJECTVIEW_METHOD);
			try {
				return (mellano.uams.UamsObject)handleRequest($request);
			} catch (mellano.uams.UamsIllegalArgumentException _illegalArgumentEx) {
				throw _illegalArgumentEx;
			} catch (mellano.uams.UamsException _uamsEx) {
				throw _uamsEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		public mellano.uams.UamsObject newObject(java.lang.Object $p0, java.lang.String $p1, int $p2, mellano.uams.storage.UamsObjectView $p3) throws mellano.uams.UamsIllegalArgumentException,mellano.uams.UamsException {
			// Here the view follows the int, so it is stored in slot 3 and the boxed int in slot
			// 2.
			Object[] $params = new Object[4];
			$params[0] = $p0;
			$params[1] = $p1;
			$params[2] = new java.lang.Integer($p2);
			$params[3] = $p3;
			UamsObjectFactoryRequest $request = new UamsObjectFactoryRequest($params);
			$request.setMethodId(UamsObjectFactoryRequest.NEWOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD);
			try {
				return (mellano.uams.UamsObject)handleRequest($request);
			} catch (mellano.uams.UamsIllegalArgumentException _illegalArgumentEx) {
				throw _illegalArgumentEx;
			} catch (mellano.uams.UamsException _uamsEx) {
				throw _uamsEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
                
		public java.lang.String[] getTypes() throws mellano.uams.UamsException {
			Object[] $params = new Object[0];
			UamsObjectFactoryRequest $request = new UamsObjectFactoryRequest($params);
			$request.setMethodId(UamsObjectFactoryRequest.GETTYPES_METHOD);
			try {
				// The payload is cast to a String array; a null payload returns null.
				return (java.lang.String[])handleRequest($request);
			} catch (mellano.uams.UamsException _uamsEx) {
				throw _uamsEx;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			} 
		}
        
	}

}
