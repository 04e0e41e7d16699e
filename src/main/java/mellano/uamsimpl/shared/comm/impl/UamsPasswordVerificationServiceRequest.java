/*
 * Request message that keeps a caller's parameter array, defines three integer operation codes,
 * reports per-code idempotency from a fixed table, and on the server side hands itself to a
 * handler stored in one static field shared by every instance. setServerRequestHandler must
 * install a non-null handler before invokeServerRequestHandler is called, or that call throws
 * NullPointerException.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsPasswordVerificationServiceRequest extends UamsAbstractRequest {

    static final long serialVersionUID = 2072351446900263099L;

    public static final int VERIFY_OBJECT_CHARar_UAMSUSER_UAMSPASSWORDPOLICYINFO_METHOD = 0;

    public static final int VERIFY_OBJECT_CHARar_STRING_UAMSPASSWORDPOLICYINFO_METHOD = 1;

    public static final int VERIFY_OBJECT_CHARar_UAMSPASSWORDPOLICYINFO_METHOD = 2;

    /**
     * Indexed by the operation codes above, so its length must equal their count; codes 0 to 2 all
     * give true.
     */
    private static boolean[] isIdempotentMap = new boolean[] { true, true, true, };


    static UamsRequestHandler m_serverHandler = null;


    private static final String timeLable = "Thu Feb 09 11:44:21 IST 2006";

    public UamsPasswordVerificationServiceRequest() {
    }

    public UamsPasswordVerificationServiceRequest(Object[] m_params) {
        this.m_params = m_params;
    }

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler m_serverHandler) {
        UamsRequestHandler previousHandler = UamsPasswordVerificationServiceRequest.m_serverHandler;
        UamsPasswordVerificationServiceRequest.m_serverHandler = m_serverHandler;
        return previousHandler;
    }
    
    public boolean isIdempotent(int index) {
        return isIdempotentMap[index];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
}
