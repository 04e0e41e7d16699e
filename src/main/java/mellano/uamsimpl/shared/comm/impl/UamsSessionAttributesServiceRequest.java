/*
 * Request message wrapping a parameter array, with four operation codes whose idempotency is read
 * from a fixed table, and server-side dispatch through a handler held in a static field common to
 * all instances. A handler must be installed via setServerRequestHandler before
 * invokeServerRequestHandler runs, since that method calls it without a null check.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsSessionAttributesServiceRequest extends UamsAbstractRequest {

    static final long serialVersionUID = 820773153471336901L;

    public static final int GETATTRIBUTES_OBJECT_STRING_STRINGar_METHOD = 0;

    public static final int REMOVEATTRIBUTES_OBJECT_STRING_STRINGar_METHOD = 1;

    public static final int GETATTRIBUTES_OBJECT_STRING_METHOD = 2;

    public static final int SETATTRIBUTES_OBJECT_STRING_UAMSSESSIONATTRIBUTEar_METHOD = 3;

    private static boolean[] isIdempotentMap = new boolean[] { true, true, true, true, };


    static UamsRequestHandler m_serverHandler = null;


    private static final String timeLable = "Mon Feb 05 17:19:39 IST 2007";

    public UamsSessionAttributesServiceRequest() {
    }

    public UamsSessionAttributesServiceRequest(Object[] m_params) {
        // Keeps the caller's array reference, not a copy, so later edits the caller makes to that
        // array are seen by this request.
        this.m_params = m_params;
    }

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler m_serverHandler) {
        UamsRequestHandler previousHandler = UamsSessionAttributesServiceRequest.m_serverHandler;
        UamsSessionAttributesServiceRequest.m_serverHandler = m_serverHandler;
        return previousHandler;
    }
    
    public boolean isIdempotent(int index) {
        return isIdempotentMap[index];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
}
