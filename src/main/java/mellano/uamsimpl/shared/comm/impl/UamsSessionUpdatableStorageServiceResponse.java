/*
 * Response message whose one-argument constructor keeps the result object in the inherited m_obj
 * field; the no-argument constructor assigns nothing itself.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsSessionUpdatableStorageServiceResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 5064146513368530836L;

    private static final String timeLable = "Wed Nov 10 10:29:24 IST 2010";

    public UamsSessionUpdatableStorageServiceResponse() {
    }

    public UamsSessionUpdatableStorageServiceResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
