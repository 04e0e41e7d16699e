package mellano.uamsimpl.shared.comm.impl;

import mellano.uams.UamsServiceAccessInfo;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;

/**
 * The answer to a UamsConfigurationRequest: the name and index of each service the server
 * publishes.
 */
public class UamsConfigurationResponse implements UamsGenericResponse {

    static final long serialVersionUID = 3320574409961338470L;

    protected UamsServiceAccessInfo[] m_accessInfo = null;

    public UamsConfigurationResponse() {
    }

    public UamsConfigurationResponse(UamsServiceAccessInfo[] accessInfo) {
        m_accessInfo = accessInfo;
    }

    public UamsServiceAccessInfo[] getAccessInfo() {
        return m_accessInfo;
    }
}
