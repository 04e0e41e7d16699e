/*
 * Request message that stores a parameter array, defines five operation codes, reports each code's
 * idempotency from a fixed table and forwards itself to a static, class-wide handler on the
 * server. setServerRequestHandler must run with a non-null handler before any
 * invokeServerRequestHandler call.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsSessionControlServiceRequest extends UamsAbstractRequest {

    static final long serialVersionUID = -6453099406732605386L;

    public static final int GETNAMES_OBJECT_STRING_INT_METHOD = 0;

    public static final int CLOSESESSIONS_OBJECT_STRING_METHOD = 1;

    public static final int GETSESSION_OBJECT_STRING_METHOD = 2;

    public static final int GETSESSIONS_OBJECT_STRING_INT_METHOD = 3;

    public static final int CLOSESESSION_OBJECT_STRING_METHOD = 4;

    /**
     * Each position must match the code it describes; all five entries, for codes 0 to 4, are
     * true.
     */
    private static boolean[] isIdempotentMap = new boolean[] { true, true, true, true, true, };


    static UamsRequestHandler m_serverHandler = null;


    private static final String timeLable = "Wed Apr 05 16:02:03 IDT 2006";

    public UamsSessionControlServiceRequest() {
    }

    public UamsSessionControlServiceRequest(Object[] m_params) {
        this.m_params = m_params;
    }

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler m_serverHandler) {
        UamsRequestHandler previousHandler = UamsSessionControlServiceRequest.m_serverHandler;
        UamsSessionControlServiceRequest.m_serverHandler = m_serverHandler;
        return previousHandler;
    }
    
    public boolean isIdempotent(int index) {
        return isIdempotentMap[index];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        // Throws NullPointerException if no handler has been installed for this class.
        return m_serverHandler.handle(this);
    }
}
