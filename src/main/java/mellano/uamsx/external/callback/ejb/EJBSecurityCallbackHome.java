package mellano.uamsx.external.callback.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;

/**
 * Common Home Interface for EJBSecurityCallback
 */
public interface EJBSecurityCallbackHome extends EJBHome {
    /**
     * Creates the bean
     * @throws CreateException If creation is not possible
     * @throws EJBException If related failure occurres
     * @throws RemoteException If remote call related error occurres
     * @return The bean's remote interface
     */
    public EJBSecurityCallback create() 
        throws CreateException, EJBException, java.rmi.RemoteException;
}
