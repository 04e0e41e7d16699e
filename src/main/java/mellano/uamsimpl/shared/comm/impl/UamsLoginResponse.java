package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries the result of a UamsLoginRequest call back in the inherited m_obj field.
 */
public class UamsLoginResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 753892208499048844L;

    public UamsLoginResponse() {
    }

    public UamsLoginResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
