package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * This class implements the connectivity between the
 * external party and the UAMS core in a Remote environment.
 * Each method on the UamsDataManager has a unique identifier.
 * The arguments to the method are transfered as-is over the
 * wire by the transmitter side and reconstructed using the same
 * identifier on the receiving side. The arguments to the method
 * are used as descibed for the generic.UamsAbstractRequest
 *
 */
public class UamsDataManagerRequest extends UamsAbstractRequest {
    /**
     * Serialized requests are read back on the other side only while both sides carry this same
     * value, so change it only together with the peer.
     */
    static final long serialVersionUID = 6833127149616888828L;
    
    
    /**
     * Each id travels with the request and also indexes isIdempotentMap. Existing values must not
     * be renumbered, and each new id needs a matching map entry.
     */
    public static final int GETTYPES_METHOD = 0;
    public static final int NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_METHOD = 1;
    public static final int GETOBJECTS_OBJECT_STRING_LONG_INT_METHOD = 2;
    public static final int ADDOBJECT_OBJECT_UAMSOBJECT_INT_METHOD = 3;
    public static final int GETOBJECT_OBJECT_STRING_INT_METHOD = 4;
    public static final int GETNAMES_OBJECT_STRING_LONG_INT_METHOD = 5;
    public static final int GETTYPECOUNT_METHOD = 6;
    public static final int GETOBJECTS_OBJECT_STRING_LONG_INT_UAMSOBJECTVIEW_METHOD = 7;
    public static final int GETTYPEID_STRING_METHOD = 8;
    public static final int REMOVEOBJECT_OBJECT_STRING_INT_METHOD = 9;
    public static final int NEWOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD = 10;
    public static final int NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_UAMSOBJECTVIEW_METHOD = 11;
    public static final int GETOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD = 12;
    public static final int SETOBJECT_OBJECT_UAMSOBJECT_INT_METHOD = 13;
    public static final int NEWOBJECT_OBJECT_STRING_INT_METHOD = 14;

    public UamsDataManagerRequest() {}

    /**
     * Constructor taking the method arguments.
     *
     * @param params
     */
    public UamsDataManagerRequest(Object[] params) {
        m_params = params;
    }
    
    /**
     * One entry per method id, 0 through 14, so the length is 15. An id outside that range makes
     * isIdempotent throw ArrayIndexOutOfBoundsException.
     */
    private static boolean[] isIdempotentMap = new boolean[] {true, true, true, true, true, true, true,
														true, true, true, true, true, true, true, true};
    

    /**
     * Shared by every instance of this class and null until setServerRequestHandler is called.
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
		// Throws NullPointerException when no server handler has been set.
		return m_serverHandler.handle(this);
	}
    private static final String timeLable = "Mon Dec 08 16:09:33 IST 2003";
    
}
