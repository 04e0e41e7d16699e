package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries only the payload. Equality is inherited and compares payloads alone.
 */
public class UamsAuthenticationServiceResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 792564929292374483L;

    private static final String timeLable = "Tue Jan 25 19:46:07 IST 2005";

    /**
     * Constructor.
     */
    public UamsAuthenticationServiceResponse() {
        super();
    }

    /**
     * Constructs this response with the given response object.
     *
     * @param obj response object for this service
     */
    public UamsAuthenticationServiceResponse(Object obj) {
        super();
        // The payload is stored by reference.
        m_obj = obj;
    }
}
