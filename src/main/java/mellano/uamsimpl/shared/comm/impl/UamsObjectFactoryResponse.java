package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * This class is the response of a UamsObjectFactoryRequest.
 */
public class UamsObjectFactoryResponse extends UamsAbstractAppResponse {
    static final long serialVersionUID = 1698014482937115052L;
    
    /**
     * Constructor.
     */
    public UamsObjectFactoryResponse() {
    }

    /**
     * Constructor
     * @param obj
     */
    public UamsObjectFactoryResponse(Object obj) {
        // Keeps obj in the inherited m_obj exactly as passed, so a null result is stored as null.
        m_obj = obj;
    }
    private static final String timeLable = "Mon Dec 08 16:09:24 IST 2003";
}
