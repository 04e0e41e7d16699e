/*
 * Session bean whose `start` and `stop` methods bring the UAMS system up and down using one fixed
 * password credential. Each security or operation failure becomes a `RemoteException` that keeps
 * the original as its cause. The EJB lifecycle callbacks are empty, and the bean holds no state
 * besides the shared credential constant.
 */
package mellano.uamsimpl.shared.startup.was;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class UamsWsServerStartupBean implements SessionBean
{
	/**
	 * The same credential is passed to both `UamsSystem.start` and `UamsSystem.stop`.
	 */
	static final String startCred = "none";

	public void setSessionContext(SessionContext context) throws
	    EJBException, RemoteException
	{
	}
	public void ejbRemove() throws EJBException, RemoteException
	{
	}
	public void ejbActivate() throws EJBException, RemoteException
	{
	}
	public void ejbPassivate() throws EJBException, RemoteException
	{
	}
	public void ejbCreate() throws CreateException
	{
	}

	public boolean start() throws java.rmi.RemoteException
	{
		try
		{
			// System properties are JVM-wide, so this value is set before `UamsSystem.start` runs
			// and stays in effect for the whole JVM afterwards.
			System.setProperty("mellano.uams.staticstart","false");
			UamsSystem.start(new UamsPasswordCredential(startCred));
		}
		catch (UamsSecurityException e)
		{
			throw new RemoteException("ASM startup Bean failed - UamsSecurityException ",e);
		}
		catch (UamsOperationException e)
		{
			throw new RemoteException("ASM startup Bean failed UamsOperationException ",e);
		}
		// Returns true only when `start` threw nothing; a failure reaches the caller as a
		// `RemoteException`, never as false.
		return true;
	}

	public void stop() throws java.rmi.RemoteException
	{
		try
		{
			UamsSystem.stop(new UamsPasswordCredential(startCred));
		}
		catch (UamsSecurityException e)
		{
			throw new RemoteException("ASM startup Bean failed - UamsSecurityException ",e);
		}
		catch (UamsOperationException e)
		{
			throw new RemoteException("ASM startup Bean failed UamsOperationException ",e);
		}
	}
}
