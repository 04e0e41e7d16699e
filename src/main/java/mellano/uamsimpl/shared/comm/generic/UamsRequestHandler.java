package mellano.uamsimpl.shared.comm.generic;

/**
 * Server side of a request class: calls the service that the request names and wraps the result.
 */
public interface UamsRequestHandler {

    UamsGenericResponse handle(UamsGenericRequest request);
}
