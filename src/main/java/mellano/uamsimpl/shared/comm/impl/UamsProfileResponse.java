package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries the result of a UamsProfileRequest call back in the inherited m_obj field.
 */
public class UamsProfileResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 57611471918215012L;

    public UamsProfileResponse() {
    }

    public UamsProfileResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
