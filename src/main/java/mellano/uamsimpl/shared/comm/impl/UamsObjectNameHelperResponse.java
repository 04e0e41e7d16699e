package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries the result of a UamsObjectNameHelperRequest call back in the inherited m_obj field.
 */
public class UamsObjectNameHelperResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 1189758601816518497L;

    public UamsObjectNameHelperResponse() {
    }

    public UamsObjectNameHelperResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
