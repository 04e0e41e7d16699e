package mellano.uamsimpl.client.comm.generic;

/**
 * Chooses the entry of a remote target that the next request goes to.
 */
public interface LoadBalancing {

    void setServerNames(Object[] serverRefs);

    UamsGenericTargetEntry getNextServer(UamsRemoteTarget target) throws Exception;
}
