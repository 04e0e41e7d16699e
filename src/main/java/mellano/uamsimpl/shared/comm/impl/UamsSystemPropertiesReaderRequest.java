/*
 * Request message that wraps a parameter array and defines ten operation codes, answering
 * idempotency for each from a fixed table and, on the server, passing itself to a handler stored
 * in a static field shared across instances. invokeServerRequestHandler relies on
 * setServerRequestHandler having installed a non-null handler first.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsSystemPropertiesReaderRequest extends UamsAbstractRequest {

    static final long serialVersionUID = -1946931588578075841L;

    public static final int GETBOOLEANARRAY_OBJECT_STRING_BOOLEANar_METHOD = 0;

    public static final int GETBOOLEAN_OBJECT_STRING_BOOLEAN_METHOD = 1;

    public static final int GETOBJECTARRAY_OBJECT_STRING_OBJECTar_METHOD = 2;

    public static final int GETSTRING_OBJECT_STRING_STRING_METHOD = 3;

    public static final int GETSTRINGARRAY_OBJECT_STRING_STRINGar_METHOD = 4;

    public static final int GETINTARRAY_OBJECT_STRING_INTar_METHOD = 5;

    public static final int GETINT_OBJECT_STRING_INT_METHOD = 6;

    public static final int GETOBJECT_OBJECT_STRING_OBJECT_METHOD = 7;

    public static final int GETFLOAT_OBJECT_STRING_FLOAT_METHOD = 8;

    public static final int GETFLOATARRAY_OBJECT_STRING_FLOATar_METHOD = 9;

    /**
     * Ten entries for codes 0 to 9, all true; a new code needs an entry appended at its own index
     * or isIdempotent throws ArrayIndexOutOfBoundsException for it.
     */
    private static boolean[] isIdempotentMap = new boolean[] { true, true, true, true, true, true, true, true, true, true, };


    /**
     * Static and package-private, so one handler serves every instance and classes in this package
     * can read it directly.
     */
    static UamsRequestHandler m_serverHandler = null;


    private static final String timeLable = "Thu Aug 14 18:05:52 IDT 2003";

    public UamsSystemPropertiesReaderRequest() {
    }

    public UamsSystemPropertiesReaderRequest(Object[] m_params) {
        this.m_params = m_params;
    }

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler m_serverHandler) {
        UamsRequestHandler previousHandler = UamsSystemPropertiesReaderRequest.m_serverHandler;
        UamsSystemPropertiesReaderRequest.m_serverHandler = m_serverHandler;
        return previousHandler;
    }
    
    public boolean isIdempotent(int index) {
        return isIdempotentMap[index];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }
}
