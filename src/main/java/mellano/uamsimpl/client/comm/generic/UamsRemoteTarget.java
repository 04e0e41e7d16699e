package mellano.uamsimpl.client.comm.generic;

/**
 * The entries (server connection and service id) through which one service is reached.
 */
public abstract class UamsRemoteTarget {

    public abstract int getSize();

    public abstract UamsGenericTargetEntry getTargetEntry(int index) throws IndexOutOfBoundsException;

    /**
     * The entry of a server connection, or null.
     */
    public abstract UamsGenericTargetEntry getTargetEntry(Object serverConnRef);
}
