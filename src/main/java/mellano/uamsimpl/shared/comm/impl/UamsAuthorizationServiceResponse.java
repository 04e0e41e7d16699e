package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries only the payload. Equality is inherited and compares payloads alone.
 */
public class UamsAuthorizationServiceResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = -2907696171393352663L;

    private static final String timeLable = "Wed Apr 14 14:45:40 IDT 2004";

    /**
     * Constructor.
     */
    public UamsAuthorizationServiceResponse() {
        super();
    }

    /**
     * Constructs this response with the given response object.
     *
     * @param obj response object for this service
     */
    public UamsAuthorizationServiceResponse(Object obj) {
        super();
        // The payload is stored by reference.
        m_obj = obj;
    }
}
