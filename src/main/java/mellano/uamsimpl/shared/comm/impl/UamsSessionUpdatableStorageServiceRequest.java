/*
 * Request message holding a parameter array and nine operation codes, reporting idempotency per
 * code from a fixed table, and passing itself on the server to a handler kept in a static field
 * shared by every instance. setServerRequestHandler must install a non-null handler before
 * invokeServerRequestHandler is called.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsSessionUpdatableStorageServiceRequest extends UamsAbstractRequest {

    static final long serialVersionUID = -7636667522741970016L;

    public static final int GETNAMES_OBJECT_STRING_LONG_METHOD = 0;

    public static final int REMOVEOBJECTS_OBJECT_STRING_METHOD = 1;

    public static final int GETOBJECT_OBJECT_STRING_METHOD = 2;

    public static final int REMOVEOBJECT_OBJECT_STRING_METHOD = 3;

    public static final int ADDOBJECT_OBJECT_UAMSOBJECT_METHOD = 4;

    public static final int GETOBJECTS_OBJECT_STRING_LONG_METHOD = 5;

    /**
     * Codes 6 and 7 are in the reverse order of UamsSessionStorageRequest, where RESETIDLETIME is
     * 6 and SETOBJECT is 7, so codes from one class must not be used with the other.
     */
    public static final int SETOBJECT_OBJECT_UAMSOBJECT_METHOD = 6;

    public static final int RESETIDLETIME_OBJECT_STRING_METHOD = 7;

    public static final int UPDATESESSIONS_LIST_METHOD = 8;

    /**
     * Index 3 and index 4 give false; codes 0 to 2 and 5 to 8 give true.
     */
    private static boolean[] isIdempotentMap = new boolean[] { true, true, true, false, false, true, true, true, true, };


    static UamsRequestHandler m_serverHandler = null;


    private static final String timeLable = "Wed Nov 10 10:29:24 IST 2010";

    public UamsSessionUpdatableStorageServiceRequest() {
    }

    public UamsSessionUpdatableStorageServiceRequest(Object[] m_params) {
        this.m_params = m_params;
    }

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler m_serverHandler) {
        UamsRequestHandler previousHandler = UamsSessionUpdatableStorageServiceRequest.m_serverHandler;
        UamsSessionUpdatableStorageServiceRequest.m_serverHandler = m_serverHandler;
        return previousHandler;
    }
    
    public boolean isIdempotent(int index) {
        return isIdempotentMap[index];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
}
