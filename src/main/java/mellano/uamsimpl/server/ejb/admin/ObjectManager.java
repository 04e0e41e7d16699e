package mellano.uamsimpl.server.ejb.admin;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsVerificationException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of ObjectManagerBean: users and roles of the UAMS manager, as the caller.
 */
public interface ObjectManager extends EJBObject {

	public void addObject(UamsObject object)
		throws UamsDuplicationException, UamsVerificationException, UamsException, RemoteException;

	public void removeObject(UamsObject object) throws UamsNotFoundException, UamsException, RemoteException;

	public UamsObject getObject(UamsObject object) throws UamsNotFoundException, UamsException, RemoteException;

	public void setObject(UamsObject object)
		throws UamsNotFoundException, UamsVerificationException, UamsException, RemoteException;

	/**
	 * The users ("user") or roles ("role") matching the filter, at most limit of them.
	 */
	public UamsEnumeration getObjects(String type, String pattern, long limit) throws UamsException, RemoteException;
}
