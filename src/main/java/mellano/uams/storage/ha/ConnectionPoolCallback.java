/*
 * Supplies one resource on request; cluster and failover logic receive it.
 */
package mellano.uams.storage.ha;

import java.rmi.RemoteException;

public interface ConnectionPoolCallback<RESOURCE> {

	public RESOURCE getIndividualResource() throws RemoteException;
	
}
