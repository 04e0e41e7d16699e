package mellano.uamsimpl.client.comm.generic;

/**
 * One place where a service is reached: the server connection and the service id there.
 */
public abstract class UamsGenericTargetEntry {

    public abstract Object getServerConnRef();

    public abstract int getServiceID();
}
