package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries the result of a UamsSystemPropertiesReaderRequest call back in the inherited m_obj field.
 */
public class UamsSystemPropertiesReaderResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = -2672792944363965425L;

    public UamsSystemPropertiesReaderResponse() {
    }

    public UamsSystemPropertiesReaderResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
