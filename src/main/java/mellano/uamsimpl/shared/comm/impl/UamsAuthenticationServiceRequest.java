package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsAuthenticationServiceRequest extends UamsAbstractRequest {


    static final long serialVersionUID = 2897055503287503401L;
    /**
     * The method id is used directly as an index into isIdempotentMap.
     */
    public static final int AUTHENTICATE_UAMSAUTHENTICATIONCONTEXT_STRING_UAMSCREDENTIAL_STRING_LONG_LONG_OBJECT_METHOD =  0;
    /**
     * Holds one entry per method id constant. Adding a method without adding an entry makes
     * isIdempotent throw ArrayIndexOutOfBoundsException.
     */
    private static boolean[] isIdempotentMap = {true};

    /**
     * The handler is static and shared by all instances. It must be registered before
     * invokeServerRequestHandler is called.
     */
    static UamsRequestHandler m_serverHandler = null;

    private static final String timeLable = "Tue Jan 25 19:46:07 IST 2005";

    /**
     * Constructor.
     */
    public UamsAuthenticationServiceRequest() {
        super();
    }

    /**
     * Constructs this request with the given parameters.
     *
     * @param params method parameters for this service
     */
    public UamsAuthenticationServiceRequest(Object[] params) {
        super();
        m_params = params;
    }

    /**
     * Sets request handler that will handle this request on server side.
     *
     * @param serverHandler request handler that will handle this request on server side
     * @return previous handler for this request
     */
    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler) {
        // The previous handler is returned so a caller can restore it.
        UamsRequestHandler prev = m_serverHandler;
        m_serverHandler = serverHandler;
        return prev;
    }

    public boolean isIdempotent(int methodId){return isIdempotentMap[methodId];}

    /* (non-Javadoc)
     * @see mellano.uamsimpl.shared.comm.generic.UamsSrvGenericRequest#invokeServerRequestHandler()
     */
    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
} //END: class UamsAuthenticationServiceRequest
