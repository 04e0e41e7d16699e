/*
 * Response message whose one-argument constructor stores the result object in the inherited m_obj
 * field; the other constructor assigns nothing.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsSessionStorageResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = -1194107068198580909L;

    public UamsSessionStorageResponse() {
    }

    public UamsSessionStorageResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
