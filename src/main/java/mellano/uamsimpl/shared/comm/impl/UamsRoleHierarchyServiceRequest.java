/*
 * Request message that carries a parameter array, defines four operation codes, answers
 * idempotency for each code from a fixed table and, on the server, passes itself to the class-wide
 * handler installed through setServerRequestHandler. The handler field is static, so installing
 * one affects every instance of this class.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsRoleHierarchyServiceRequest extends UamsAbstractRequest {

    static final long serialVersionUID = -7427331222738477297L;

    public static final int ISINROLE_OBJECT_UAMSROLEPLAYER_STRING_METHOD = 0;

    public static final int GETROLES_OBJECT_UAMSROLEPLAYER_METHOD = 1;

    public static final int GETROLES_OBJECT_STRING_METHOD = 2;

    public static final int ISINROLE_OBJECT_STRING_STRING_METHOD = 3;

    private static boolean[] isIdempotentMap = new boolean[] { true, true, true, true, };


    static UamsRequestHandler m_serverHandler = null;


    private static final String timeLable = "Sun Dec 07 16:46:42 IST 2003";

    public UamsRoleHierarchyServiceRequest() {
    }

    public UamsRoleHierarchyServiceRequest(Object[] m_params) {
        this.m_params = m_params;
    }

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler m_serverHandler) {
        // Read before overwrite so the caller gets back the handler being replaced.
        UamsRequestHandler previousHandler = UamsRoleHierarchyServiceRequest.m_serverHandler;
        UamsRoleHierarchyServiceRequest.m_serverHandler = m_serverHandler;
        return previousHandler;
    }
    
    /**
     * Codes 0 to 3 all return true; any index outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isIdempotent(int index) {
        return isIdempotentMap[index];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
}
