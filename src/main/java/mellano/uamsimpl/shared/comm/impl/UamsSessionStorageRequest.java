/*
 * Request message holding a parameter array and eight operation codes, reporting idempotency per
 * code from a fixed table in which two codes are not idempotent, and handing itself to a static,
 * class-wide handler on the server. The handler must be installed through setServerRequestHandler
 * before invokeServerRequestHandler is called.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsSessionStorageRequest extends UamsAbstractRequest {

    static final long serialVersionUID = -8072909608774813561L;

    public static final int GETNAMES_OBJECT_STRING_LONG_METHOD = 0;

    public static final int REMOVEOBJECTS_OBJECT_STRING_METHOD = 1;

    public static final int GETOBJECT_OBJECT_STRING_METHOD = 2;

    public static final int REMOVEOBJECT_OBJECT_STRING_METHOD = 3;

    public static final int ADDOBJECT_OBJECT_UAMSOBJECT_METHOD = 4;

    public static final int GETOBJECTS_OBJECT_STRING_LONG_METHOD = 5;

    public static final int RESETIDLETIME_OBJECT_STRING_METHOD = 6;

    public static final int SETOBJECT_OBJECT_UAMSOBJECT_METHOD = 7;

    /**
     * Entry position equals the code: isIdempotent(REMOVEOBJECT_OBJECT_STRING_METHOD) reads index
     * 3 and returns false, as does index 4 for ADDOBJECT_OBJECT_UAMSOBJECT_METHOD; the other six
     * return true.
     */
    private static boolean[] isIdempotentMap = new boolean[] { true, true, true, false, false, true, true, true, };


    static UamsRequestHandler m_serverHandler = null;


    public UamsSessionStorageRequest() {
    }

    public UamsSessionStorageRequest(Object[] m_params) {
        this.m_params = m_params;
    }

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler m_serverHandler) {
        UamsRequestHandler previousHandler = UamsSessionStorageRequest.m_serverHandler;
        UamsSessionStorageRequest.m_serverHandler = m_serverHandler;
        return previousHandler;
    }
    
    public boolean isIdempotent(int index) {
        return isIdempotentMap[index];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
}
