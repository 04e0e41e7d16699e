/*
 * Response message; its one-argument constructor keeps the result object in the inherited m_obj
 * field, and the no-argument constructor assigns nothing.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsSessionControlServiceResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 6133093957413096674L;

    private static final String timeLable = "Wed Apr 05 16:02:03 IDT 2006";

    public UamsSessionControlServiceResponse() {
    }

    public UamsSessionControlServiceResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
