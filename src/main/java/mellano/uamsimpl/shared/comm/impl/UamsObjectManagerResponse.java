package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries the result of a UamsObjectManagerRequest call back in the inherited m_obj field.
 */
public class UamsObjectManagerResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = -3366995755143498818L;

    public UamsObjectManagerResponse() {
    }

    public UamsObjectManagerResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
