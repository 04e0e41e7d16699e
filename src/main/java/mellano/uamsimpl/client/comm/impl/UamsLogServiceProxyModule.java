/*
 * Gives the client a log service that forwards each reported event to a remote service. init reads
 * the invoker key and remote service name from configuration, looks the invoker up in the module
 * context and creates the inner service. activate then resolves the remote target, which every
 * later request uses. reportEvent wraps the event in a request and handleRequest sends it, turning
 * error and failure replies into exceptions, so init, activate and only then reportEvent must run
 * in that order.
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
import mellano.uamsimpl.shared.comm.impl.UamsLogServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLogServiceResponse;

public class UamsLogServiceProxyModule extends UamsAbstractModule { 

	private static final String timeLable = "Wed May 18 10:25:08 IDT 2005";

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
     * Set by activate from serviceName; null before that.
     */
    protected UamsRemoteTarget m_target = null;
    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName = null;
    protected UamsService service = null;
    
    protected UamsService createService() {
        return new UamsLogServiceProxyModule_serviceImpl();
    }
    
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException {
        
        // Created before the configuration checks, so it remains set if one of them throws.
        service = createService();
        String invokerClass = config.getString(PN_INVOKER, null);
        if(invokerClass==null){
            throw new UamsConfigurationException("not configured: "+PN_INVOKER);
        }
        // The configured string is a lookup key in the module context; the result is cast, so a
        // non-invoker object fails with ClassCastException.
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
	 * A non-static inner class that reads the outer invoker and target at each call.
	 */
	protected class UamsLogServiceProxyModule_serviceImpl
			implements mellano.uams.log.UamsLogService, mellano.uams.UamsService {

		protected Object handleRequest(UamsLogServiceRequest request) throws UamsException {
            UamsGenericResponse _genResponse = remoteInvoker.invoke(request,m_target);
			// Transport errors become a UamsOperationException with COMMUNICATION_ERROR and the
			// reply message.
			if(_genResponse instanceof mellano.uamsimpl.shared.comm.generic.UamsErrorResponse) {
				throw new mellano.uams.UamsOperationException(mellano.uams.UamsOperationException.COMMUNICATION_ERROR, ((mellano.uamsimpl.shared.comm.generic.UamsErrorResponse)_genResponse).getMessage() );
			}
			UamsLogServiceResponse _response = (UamsLogServiceResponse)_genResponse;
			// On failure, a UamsException payload is rethrown as is; any other payload is wrapped
			// using its toString text.
			if(_response.UAMS_FAILURE) {
				Object _res = _response.getResponse();
				if(_res instanceof UamsException) {
					throw (UamsException)_res;
				}
				throw new mellano.uams.UamsOperationException(mellano.uams.UamsOperationException.COMMUNICATION_ERROR, _res.toString() );
			}
			return _response.getResponse();
		}
                
		public void reportEvent(mellano.uams.log.UamsLogEvent $p0) throws mellano.uams.UamsIllegalArgumentException,mellano.uams.UamsOperationException {
			Object[] $params = new Object[1];
			// The event is the only parameter; the method id selects reportEvent on the far side.
			$params[0] = $p0;
			UamsLogServiceRequest $request = new UamsLogServiceRequest($params);
			$request.setMethodId(UamsLogServiceRequest.REPORTEVENT_UAMSLOGEVENT_METHOD);
			try {
				 // The reply payload is discarded. UamsIllegalArgumentException and
				 // UamsOperationException pass through, and anything else becomes a
				 // RuntimeException with only its toString text.
				 handleRequest($request);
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
