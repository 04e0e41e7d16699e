package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries the result of a UamsAuditServiceRequest call back in the inherited m_obj field.
 */
public class UamsAuditServiceResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = -2670328922466870013L;

    public UamsAuditServiceResponse() {
    }

    public UamsAuditServiceResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
