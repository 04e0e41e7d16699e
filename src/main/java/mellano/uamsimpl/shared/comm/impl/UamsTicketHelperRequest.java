/*
 * Request message that stores a parameter array, defines seven operation codes, reports
 * idempotency per code from a fixed table and, on the server, forwards itself to a class-wide
 * handler held in a static field. A handler must be installed through setServerRequestHandler
 * before invokeServerRequestHandler is called, which dereferences it directly.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsTicketHelperRequest extends UamsAbstractRequest {

    static final long serialVersionUID = -3602052228575464766L;

    public static final int ISVALID_OBJECT_STRING_METHOD = 0;

    public static final int UNWRAP_OBJECT_STRING_METHOD = 1;

    public static final int ISTICKET_OBJECT_STRING_METHOD = 2;

    public static final int RESETIDLETIME_OBJECT_STRING_METHOD = 3;

    public static final int GETPRINCIPALNAME_OBJECT_STRING_METHOD = 4;

    public static final int WRAP_OBJECT_BYTEar_METHOD = 5;

    public static final int REFRESH_OBJECT_STRING_METHOD = 6;

    /**
     * Seven entries, one per code 0 to 6, all true; an index outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    private static boolean[] isIdempotentMap = new boolean[] { true, true, true, true, true, true, true, };


    static UamsRequestHandler m_serverHandler = null;


    private static final String timeLable = "Mon Jun 19 15:15:00 IDT 2006";

    public UamsTicketHelperRequest() {
    }

    public UamsTicketHelperRequest(Object[] m_params) {
        // Stores the caller's array reference itself, so later changes to that array are visible
        // through this request.
        this.m_params = m_params;
    }

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler m_serverHandler) {
        UamsRequestHandler previousHandler = UamsTicketHelperRequest.m_serverHandler;
        UamsTicketHelperRequest.m_serverHandler = m_serverHandler;
        return previousHandler;
    }
    
    public boolean isIdempotent(int index) {
        return isIdempotentMap[index];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
}
