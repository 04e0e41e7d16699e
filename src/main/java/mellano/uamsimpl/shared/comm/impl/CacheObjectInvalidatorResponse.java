package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries only the payload. Equality is inherited and compares payloads alone.
 */
public class CacheObjectInvalidatorResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 5272226302205301875L;

    private static final String timeLable = "Thu Mar 04 15:42:20 IST 2004";

    /**
     * Constructor.
     */
    public CacheObjectInvalidatorResponse() {
        super();
    }

    /**
     * Constructs this response with the given response object.
     *
     * @param obj response object for this service
     */
    public CacheObjectInvalidatorResponse(Object obj) {
        super();
        // The payload is stored by reference.
        m_obj = obj;
    }
}
