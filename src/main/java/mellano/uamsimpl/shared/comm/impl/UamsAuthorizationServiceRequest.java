package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsAuthorizationServiceRequest extends UamsAbstractRequest {


    static final long serialVersionUID = 4156375606007460286L;
    /**
     * Method ids start at 0 and are used directly as indexes into isIdempotentMap.
     */
    public static final int ISPROTECTEDRESOURCE_OBJECT_UAMSRESOURCE_METHOD =  0;
    public static final int CHECKACCESS_UAMSAUTHORIZATIONCONTEXT_METHOD = 1;
    public static final int NEWRESOURCEINSTANCE_OBJECT_UAMSOBJECTSPEC_METHOD = 2;
    /**
     * Holds one entry per method id constant. Adding a method without adding an entry makes
     * isIdempotent throw ArrayIndexOutOfBoundsException.
     */
    private static boolean[] isIdempotentMap = {true,true,true};

    /**
     * The handler is static and shared by all instances. It must be registered before
     * invokeServerRequestHandler is called.
     */
    static UamsRequestHandler m_serverHandler = null;

    private static final String timeLable = "Wed Apr 14 14:45:40 IDT 2004";

    /**
     * Constructor.
     */
    public UamsAuthorizationServiceRequest() {
        super();
    }

    /**
     * Constructs this request with the given parameters.
     *
     * @param params method parameters for this service
     */
    public UamsAuthorizationServiceRequest(Object[] params) {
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
} //END: class UamsAuthorizationServiceRequest
