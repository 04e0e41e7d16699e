package mellano.uamsimpl.server.ejb.admin;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of ObjectManagerBean, bound as uams.ObjectManagerHome.
 */
public interface ObjectManagerHome extends EJBHome {

	public ObjectManager create() throws CreateException, RemoteException;
}
