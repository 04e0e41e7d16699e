/*
 * Request message holding a parameter array and two operation codes, looking up idempotency per
 * code in a fixed table and delegating server-side handling to a static handler shared by all
 * instances. invokeServerRequestHandler depends on setServerRequestHandler having stored a
 * non-null handler first.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsProfileRequest extends UamsAbstractRequest {

    public static final int GET_PROFILE_BY_TKT = 0;

    public static final int GET_PROFILE = 1;


    private static boolean[] isIdempotentMap = new boolean[] { true, true, };

    public UamsProfileRequest() {
    }

    public UamsProfileRequest(Object[] m_params) {
        this.m_params = m_params;
    }


    private static UamsRequestHandler m_serverHandler = null;

    /**
     * Replaces the handler for every instance at once and returns the previous one, null on the
     * first call.
     */
    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler m_serverHandler) {
        UamsRequestHandler previousHandler = UamsProfileRequest.m_serverHandler;
        UamsProfileRequest.m_serverHandler = m_serverHandler;
        return previousHandler;
    }

    public boolean isIdempotent(int index) {
        return isIdempotentMap[index];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
}
