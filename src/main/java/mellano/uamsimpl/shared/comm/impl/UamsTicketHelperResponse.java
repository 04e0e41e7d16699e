/*
 * Response message whose one-argument constructor puts the result object in the inherited m_obj
 * field; the no-argument one assigns nothing.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsTicketHelperResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 2477786260485584866L;

    private static final String timeLable = "Mon Jun 19 15:15:00 IDT 2006";

    public UamsTicketHelperResponse() {
    }

    public UamsTicketHelperResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
