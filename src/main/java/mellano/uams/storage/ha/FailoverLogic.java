package mellano.uams.storage.ha;

import java.rmi.RemoteException;

/**
 * This interface is to provide Composite pattern for logic of high availability interface iI is resources dispatcher.
 * 
 * <KEY> type of Key
 * 
 */
public interface FailoverLogic<KEY, RESOURCE> extends
        ClusterLogicElementVisitor<KEY, RESOURCE> {

    /**
     * this method is used to maintain dispatching between redundant connections in cluster regarding provided criteria.
     *
     * @throws RemoteException
     * @param cf
     * @return RESOURCE
     */
    RESOURCE getIndividualResource(ConnectionPoolCallback<RESOURCE> cf) throws RemoteException;

}
