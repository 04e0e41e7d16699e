package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsAuditServiceRequest extends UamsAbstractRequest {


    static final long serialVersionUID = -3862746527396849426L;
    /**
     * The method id is used directly as an index into isIdempotentMap.
     */
    public static final int GETAUDITEVENTS_OBJECT_STRING_LONG_METHOD =  0;
    /**
     * Holds one entry per method id constant. A new method needs a new entry, or isIdempotent
     * throws ArrayIndexOutOfBoundsException.
     */
    private static boolean[] isIdempotentMap = {true};

    /**
     * The handler is static and shared by all instances. It must be registered before
     * invokeServerRequestHandler is called.
     */
    static UamsRequestHandler m_serverHandler = null;

    private static final String timeLable = "Thu Apr 15 14:25:11 IDT 2004";

    /**
     * Constructor.
     */
    public UamsAuditServiceRequest() {
        super();
    }

    /**
     * Constructs this request with the given parameters.
     *
     * @param params method parameters for this service
     */
    public UamsAuditServiceRequest(Object[] params) {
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
} //END: class UamsAuditServiceRequest
