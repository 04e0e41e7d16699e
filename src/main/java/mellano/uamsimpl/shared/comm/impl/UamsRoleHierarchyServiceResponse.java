/*
 * Response message; the one-argument constructor stores the result object in the inherited m_obj
 * field, the no-argument one leaves it unset here.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsRoleHierarchyServiceResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 6796646436761140606L;

    private static final String timeLable = "Sun Dec 07 16:46:42 IST 2003";

    public UamsRoleHierarchyServiceResponse() {
    }

    public UamsRoleHierarchyServiceResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
