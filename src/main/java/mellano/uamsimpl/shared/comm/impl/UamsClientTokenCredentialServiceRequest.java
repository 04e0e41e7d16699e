package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsClientTokenCredentialServiceRequest extends UamsAbstractRequest {
    
    static final long serialVersionUID = -4071066858717935139L;
    
    /**
     * Method ids start at 0 and are used directly as indexes into isIdempotentMap.
     */
    public static final int CREATECLIENTTOKENCREDENTIAL_OBJECT_STRING_LONG_METHOD = 0;

    public static final int CHANGECREDENTIALS_OBJECT_STRING_UAMSCREDENTIAL_UAMSCREDENTIAL_METHOD = 1;
    
    public static final int REMOVECLIENTTOKENCREDENTIAL_OBJECT_STRING_METHOD = 2;
    

    
    /**
     * Holds one entry per method id constant, in the same order. Adding a method without adding an
     * entry makes isIdempotent throw ArrayIndexOutOfBoundsException.
     */
    private static boolean[] isIdempotentMap = { true,true,true };
    
    /**
     * The handler is static and shared by all instances. It must be registered before
     * invokeServerRequestHandler is called.
     */
    static UamsRequestHandler m_serverHandler = null;
    
    private static final String timeLable = "Sun Jun 19 15:53:03 IDT 2005";

    
    /**
     * Constructor.
     */
    public UamsClientTokenCredentialServiceRequest() {
        super();
    }
    
    /**
     * Constructs this request with the given parameters.
     * 
     * @param params
     *            method parameters for this service
     */
    public UamsClientTokenCredentialServiceRequest(Object[] params) {
        super();
        m_params = params;
    }
    
    /**
     * Sets request handler that will handle this request on server side.
     * 
     * @param serverHandler
     *            request handler that will handle this request on server side
     * @return previous handler for this request
     */
    public static UamsRequestHandler setServerRequestHandler(
            UamsRequestHandler serverHandler) {
        // The previous handler is returned so a caller can restore it.
        UamsRequestHandler prev = m_serverHandler;
        m_serverHandler = serverHandler;
        return prev;
    }
    
    public boolean isIdempotent(int methodId) {
        return isIdempotentMap[methodId];
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see mellano.uamsimpl.shared.comm.generic.UamsSrvGenericRequest#invokeServerRequestHandler()
     */
    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
    
} //END: class UamsClientTokenCredentialServiceRequest
