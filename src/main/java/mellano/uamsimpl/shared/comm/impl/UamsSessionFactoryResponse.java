/*
 * Response message whose one-argument constructor stores the result object in the inherited m_obj
 * field; the no-argument form assigns nothing.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsSessionFactoryResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 1133972988041982461L;

    private static final String timeLable = "Mon Jul 17 08:20:01 IDT 2006";

    public UamsSessionFactoryResponse() {
    }

    public UamsSessionFactoryResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
