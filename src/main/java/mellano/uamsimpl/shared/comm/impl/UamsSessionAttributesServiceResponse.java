/*
 * Response message whose one-argument constructor places the result object in the inherited m_obj
 * field; the no-argument constructor sets nothing itself.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsSessionAttributesServiceResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = -5590446686339502146L;

    private static final String timeLable = "Mon Feb 05 17:19:39 IST 2007";

    public UamsSessionAttributesServiceResponse() {
    }

    public UamsSessionAttributesServiceResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
