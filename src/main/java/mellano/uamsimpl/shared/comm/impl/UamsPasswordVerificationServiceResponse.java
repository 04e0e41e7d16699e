/*
 * Response message whose one-argument constructor puts the result object into the inherited m_obj
 * field; the no-argument constructor leaves that field untouched.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsPasswordVerificationServiceResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 7953572590818324388L;

    private static final String timeLable = "Thu Feb 09 11:44:21 IST 2006";

    public UamsPasswordVerificationServiceResponse() {
    }

    public UamsPasswordVerificationServiceResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
