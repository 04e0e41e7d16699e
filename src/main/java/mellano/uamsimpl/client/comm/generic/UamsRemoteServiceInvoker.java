package mellano.uamsimpl.client.comm.generic;

import mellano.uams.UamsConfigurationException;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;

/**
 * Sends the requests of the client proxies to the servers that offer their service.
 */
public interface UamsRemoteServiceInvoker {

    /**
     * The servers that offer a service, for invoke.
     */
    UamsRemoteTarget getRemoteTarget(String serviceName) throws UamsConfigurationException;

    /**
     * Sends a request to one of the target's servers; a failure comes back as a UamsErrorResponse.
     */
    UamsGenericResponse invoke(UamsGenericRequest request, UamsRemoteTarget target);
}
