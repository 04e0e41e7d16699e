package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * This class implements the connectivity between the external party and the
 * UAMS core in a Remote environment. Each method on the
 * UamsObjectNameHelper has a unique identifier. The arguments to the method are
 * transfered as-is over the wire by the transmitter side and reconstructed
 * using the same identifier on the receiving side. The arguments to the method
 * are used as descibed for the generic.UamsAbstractRequest
 * 
 */
public class UamsObjectNameHelperRequest extends UamsAbstractRequest {
    static final long serialVersionUID = 9126146222578950694L;
    
    /**
     * Ids 0 to 8 are sent with the request and reused as isIdempotentMap indexes. TOCANONICALFORM
     * has two ids, one for each argument list.
     */
    public static final int GETOBJECTNAMESPACE_STRING_METHOD = 0;
    public static final int FROMCANONICALFORM_STRING_METHOD = 1;
    public static final int TOCANONICALFORM_STRING_METHOD = 2;
    public static final int GETNAMESPACENAMEDELIMITER_STRING_METHOD = 3;
    public static final int GETDEFAULTNAMESPACENAMEDELIMITER_METHOD = 4;
    public static final int GETOBJECTNAME_STRING_METHOD = 5;
    public static final int ISRELATEDNAMESPACES_STRING_STRING_METHOD = 6;
    public static final int TOCANONICALFORM_STRING_STRING_METHOD = 7;
    public static final int GETROOTNAMESPACE_METHOD = 8;


    public UamsObjectNameHelperRequest() {
    }

    /**
     * Constructor taking the method arguments.
     * 
     * @param params
     */
    public UamsObjectNameHelperRequest(Object[] params) {
        m_params = params;
    }

	/**
	 * Nine entries, one per id. Adding an id without growing this array makes isIdempotent throw
	 * for the new id.
	 */
	private static boolean [] isIdempotentMap = new boolean[] { true, true, true, true, true,
																true, true, true, true };
    /**
     * One static handler for the class, null until setServerRequestHandler runs.
     */
    static UamsRequestHandler m_serverHandler = null;

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler) {
        UamsRequestHandler previous = m_serverHandler;
        m_serverHandler = serverHandler;
        return previous;
    }

	public boolean isIdempotent(int method) {
		return isIdempotentMap[method];
	}

    /*
     * (non-Javadoc)
     * 
     * @see
     * mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest#invokeServerRequestHandler()
     */
    public UamsGenericResponse invokeServerRequestHandler() {
        // Throws NullPointerException when no handler is set.
        return m_serverHandler.handle(this);
    }
    private static final String timeLable = "Sun Jul 11 11:25:43 IDT 2004";
}
