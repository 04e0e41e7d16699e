package mellano.uamsimpl.shared.comm.generic;

import java.io.Serializable;

import mellano.uamscore.io.UamsSerializable;

/**
 * A request sent from a client to the server: it names the service (by index, or by name when the
 * index is -1), the method id and whether that method may be retried, and hands itself to the
 * server handler registered for its class.
 */
public abstract class UamsGenericRequest implements Serializable, UamsSerializable {

    static final long serialVersionUID = 4181931467417553206L;

    public abstract boolean isIdempotent(int methodId);

    public abstract void setServiceIndex(int serviceIndex);

    public abstract int getServiceIndex();

    public abstract void setServiceName(String serviceName);

    public abstract String getServiceName();

    public abstract int getMethodId();

    /**
     * Called on the server side: passes this request to its class's handler.
     */
    public abstract UamsGenericResponse invokeServerRequestHandler();
}
