package mellano.uamsx.login.ejb.basic;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for UAMS basic login EJB
 *
 * @ejb.home extends="javax.ejb.EJBHome"
 */
public interface UamsEjbBasicLoginHome extends EJBHome
{
    /**
     * A string constant that holds the JNDI name for this EJB
     */
    static final String JNDI_NAME = "UamsEjbBasicLogin";

    /**
     * A string constant that holds the JNDI lookup name for this EJB
     */
    static final String COMP_NAME = "java:comp/env/ejb/" + JNDI_NAME;

    /**
     * @ejb.create-method view-type = "remote"
     */
    public UamsEjbBasicLogin create()
            throws CreateException, RemoteException;
}
