package mellano.uamsimpl.shared.comm.generic;

/**
 * A request handled by a server request handler.
 */
public abstract class UamsSrvGenericRequest extends UamsGenericRequest {

    static final long serialVersionUID = -3375216069893151244L;

    public abstract UamsGenericResponse invokeServerRequestHandler();
}
