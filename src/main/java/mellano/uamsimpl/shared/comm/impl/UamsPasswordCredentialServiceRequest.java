package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * This class implements the connectivity between the external party and the
 * UAMS core in a Remote environment. Each method on the
 * UamsPasswordCredentialService has a unique identifier. The arguments to the
 * method are transfered as-is over the wire by the transmitter side and
 * reconstructed using the same identifier on the receiving side. The arguments
 * to the method are used as descibed for the generic.UamsAbstractRequest
 * 
 */
public class UamsPasswordCredentialServiceRequest extends UamsAbstractRequest {
    static final long serialVersionUID = -3863704969220661595L;

    /**
     * Wire ids 0 to 4. They also index isIdempotentMap, so keep the numbers stable and add map
     * entries alongside new ids.
     */
    public static final int CHANGEPASSWORD_OBJECT_STRING_STRING_STRING_METHOD = 0;
    public static final int CREATEPASSWORDCREDENTIAL_OBJECT_STRING_METHOD = 1;
    public static final int CREATEPASSWORDCREDENTIAL_OBJECT_STRING_LONG_METHOD = 2;
    public static final int CHANGECREDENTIALS_OBJECT_STRING_UAMSCREDENTIAL_UAMSCREDENTIAL_METHOD = 3;
    public static final int VALIDATEPASSWORD_OBJECT_STRING_STRING_STRING_METHOD = 4;

    public UamsPasswordCredentialServiceRequest() {
    }

    /**
     * Constructor taking the method arguments.
     * 
     * @param params
     */
    public UamsPasswordCredentialServiceRequest(Object[] params) {
        m_params = params;
    }

    /**
     * Only VALIDATEPASSWORD is marked idempotent; CHANGEPASSWORD, both
     * CREATEPASSWORDCREDENTIAL variants and CHANGECREDENTIALS change state.
     */
    private static boolean[] isIdempotentMap = new boolean[] { false, false,
            false, false, true };

    /**
     * Shared by all instances. invokeServerRequestHandler dereferences it without a null check.
     */
    static UamsRequestHandler m_serverHandler = null;

    public static UamsRequestHandler setServerRequestHandler(
            UamsRequestHandler serverHandler) {
        // The old handler is handed back so it can be restored.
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
        return m_serverHandler.handle(this);
    }

    private static final String timeLable = "Sun May 07 10:48:01 IDT 2006";
}
