package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

/**
 * Carries the result of a UamsLocalPropertiesManagerRequest call back in the inherited m_obj field.
 */
public class UamsLocalPropertiesManagerResponse extends UamsAbstractAppResponse {

    static final long serialVersionUID = 1402773059890478816L;

    public UamsLocalPropertiesManagerResponse() {
    }

    public UamsLocalPropertiesManagerResponse(Object m_obj) {
        this.m_obj = m_obj;
    }
}
