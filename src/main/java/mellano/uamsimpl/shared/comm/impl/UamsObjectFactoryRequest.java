package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * This class implements the connectivity between the
 * external party and the UAMS core in a Remote environment.
 * Each method on the UamsObjectFactory has a unique identifier.
 * The arguments to the method are transfered as-is over the
 * wire by the transmitter side and reconstructed using the same
 * identifier on the receiving side. The arguments to the method
 * are used as described for the generic.UamsAbstractRequest
 *
 */
public class UamsObjectFactoryRequest extends UamsAbstractRequest {
    static final long serialVersionUID = 4995576019286253541L;


    /**
     * The numbering differs from UamsDataManagerRequest for the same method names, so ids from one
     * class must not be used with the other.
     */
    public static final int NEWOBJECT_OBJECT_STRING_INT_METHOD = 0;
    public static final int GETTYPEID_STRING_METHOD = 1;
    public static final int NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_METHOD = 2;
    public static final int GETTYPECOUNT_METHOD = 3;
    public static final int NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_UAMSOBJECTVIEW_METHOD = 4;
    public static final int NEWOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD = 5;
    public static final int GETTYPES_METHOD = 6;
			/**
     * Constructor.
     */
    public UamsObjectFactoryRequest() {
    }

    /**
     * Constructor taking the
     * method arguments.
     *
     * @param params
     */
    public UamsObjectFactoryRequest(Object[] params) {
        m_params = params;
    }
    /**
     * Seven entries for ids 0 to 6. An id of 7 or more makes isIdempotent throw
     * ArrayIndexOutOfBoundsException.
     */
    private static boolean[] isIdempotentMap = new boolean[] {true, true, true, true, true, true, true};

    /**
     * Shared across all instances; setServerRequestHandler replaces it and returns the old one.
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
		// Throws NullPointerException if no handler was registered.
		return m_serverHandler.handle(this);
	}
    private static final String timeLable = "Mon Dec 08 16:09:24 IST 2003";
}
