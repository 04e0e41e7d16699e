package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries only the payload. Equality is inherited and compares payloads alone.
 */
public class UamsClientTokenCredentialServiceResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 9087554593260271408L;
    
    private static final String timeLable = "Sun Jun 19 15:53:03 IDT 2005";
    
    /**
     * Constructor.
     */
    public UamsClientTokenCredentialServiceResponse() {
        super();
    }

    /**
     * Constructs this response with the given response object.
     * 
     * @param obj
     *            response object for this service
     */
    public UamsClientTokenCredentialServiceResponse(Object obj) {
        super();
        // The payload is stored by reference.
        m_obj = obj;
    }
}
