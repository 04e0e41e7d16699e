package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class CacheObjectInvalidatorRequest extends UamsAbstractRequest {


    static final long serialVersionUID = -7341978830953213670L;
    /**
     * Method ids start at 0 and are used directly as indexes into isIdempotentMap.
     */
    public static final int INVALIDATESTARTINGWITH_OBJECT_STRING_INT_METHOD =  0;
    public static final int INVALIDATE_OBJECT_STRING_METHOD = 1;
    public static final int CLEAR_OBJECT_METHOD = 2;
    /**
     * Holds one entry per method id constant. A new method id needs a new entry here, or
     * isIdempotent throws ArrayIndexOutOfBoundsException.
     */
    private static boolean[] isIdempotentMap = {true,true,true};

    /**
     * The handler is static and shared by every instance. It must be registered before
     * invokeServerRequestHandler is called.
     */
    static UamsRequestHandler m_serverHandler = null;

    private static final String timeLable = "Thu Mar 04 15:42:20 IST 2004";

    /**
     * Constructor.
     */
    public CacheObjectInvalidatorRequest() {
        super();
    }

    /**
     * Constructs this request with the given parameters.
     *
     * @param params method parameters for this service
     */
    public CacheObjectInvalidatorRequest(Object[] params) {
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
} //END: class CacheObjectInvalidatorRequest
