package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.utils.Tracer;

/**
 * Extends UamsGenericRequest directly, so it keeps no parameters and no method id table.
 */
public class UamsConfigurationRequest extends UamsGenericRequest {
    
    static final long serialVersionUID = -5212823168030181880L;

    /**
     * The service index defaults to 0, unlike the -1 default in UamsAbstractRequest.
     */
    private int m_serviceIndex = 0;
    private static UamsRequestHandler m_serverHandler = null;
    
    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler) {
        UamsRequestHandler prev = m_serverHandler;
        m_serverHandler = serverHandler;
        return prev;
    }
    
    /**
     * Every method id is treated as idempotent.
     */
    public boolean isIdempotent(int methodId){return true;}
    
    /**
     * Sets index for this request to identify the service.
     * 
     * @param serviceIndex
     *            index for this request.
     */
    public void setServiceIndex(int serviceIndex) {
        m_serviceIndex = serviceIndex;
    }
    
    /**
     * Returns index for this request to identify the service.
     * 
     * @return index for this request.
     */
    public int getServiceIndex() {
        return m_serviceIndex;
    }
    
    /**
     * Sets name for this request to identify the service incase of web
     * services.
     * 
     * @param serviceName
     *            name for this request.
     */
    public void setServiceName(String serviceName) {
        //nothing
    }
    
    /**
     * Returns name for this request to identify the service, applicable to web
     * services.
     * 
     * @return name for this request.
     */
    public String getServiceName() {
        // No service name is kept: setServiceName ignores its argument and this always returns
        // null.
        return null;
    }
    
    /**
     * Returns method Id for this request to identify the Service method.
     * 
     * @return Method Id for this request.
     */
    public int getMethodId() {
        // Always returns 0, since this request defines no method id constants.
        return 0;
    }
    
    public UamsGenericResponse invokeServerRequestHandler() {
        Tracer.TRACE("Did you get to handle of Req");
        // The handler is static and shared. It must be registered through setServerRequestHandler
        // before use.
        return m_serverHandler.handle(this);
    }
}
