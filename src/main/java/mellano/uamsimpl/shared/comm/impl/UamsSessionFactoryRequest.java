/*
 * Request message carrying a parameter array and three operation codes, with idempotency read per
 * code from a fixed table and server-side handling delegated to a handler kept in a static field
 * shared by all instances. invokeServerRequestHandler needs setServerRequestHandler to have stored
 * a non-null handler first.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsSessionFactoryRequest extends UamsAbstractRequest {

    static final long serialVersionUID = 4212409451811555430L;

    public static final int CREATEINSTANCE_UAMSSESSIONSPEC_METHOD = 0;

    public static final int GETEXPIRATIONTIMOUT_METHOD = 1;

    public static final int GETIDLETIMEOUT_METHOD = 2;

    private static boolean[] isIdempotentMap = new boolean[] { true, true, true, };


    static UamsRequestHandler m_serverHandler = null;


    private static final String timeLable = "Mon Jul 17 08:20:01 IDT 2006";

    public UamsSessionFactoryRequest() {
    }

    public UamsSessionFactoryRequest(Object[] m_params) {
        this.m_params = m_params;
    }

    /**
     * Swapping the handler affects every instance; the returned previous handler, null on first
     * use, can be passed back later to restore it.
     */
    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler m_serverHandler) {
        UamsRequestHandler previousHandler = UamsSessionFactoryRequest.m_serverHandler;
        UamsSessionFactoryRequest.m_serverHandler = m_serverHandler;
        return previousHandler;
    }
    
    public boolean isIdempotent(int index) {
        return isIdempotentMap[index];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
}
