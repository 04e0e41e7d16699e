package mellano.uamsimpl.client.manager.wl;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.server.ejb.admin.ObjectManager;
import mellano.uamsimpl.server.ejb.admin.ObjectManagerHome;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Implements remote client for UAMS backend server via EJB network. The EJB URL is read from
 * the system property "weblogic.server.url" or the default setting
 * "t3://127.0.0.1:7001".
 */

public class WLObjectManager implements UamsManager
{
	protected String url = "t3://127.0.0.1:7001";
	private ObjectManager om;
	private InitialContext ctx;

	/**
	 * Opens Uams session.
	 *
	 * @param p Principal to be processed as relevant UAMS session info
	 *
	 * @return Object always null; the session is kept by this manager
	 *
	 */
	public Object openUamsSession (Principal p) throws UamsException
	{
		if (p == null)
			throw new UamsOperationException("Can not open session for null ticket");

		closeContext();
		try
		{
			ctx = getInitialContext (p.getName());
			ObjectManagerHome h = (ObjectManagerHome)ctx.lookup("uams.ObjectManagerHome");
			om = h.create();
			return null;
		}
		catch (Exception e)
		{
			closeContext();
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}
	}

	// The context stays open while the session lasts: the ticket given as its principal is the
	// caller of the object manager's calls until the context is closed.
	private void closeContext()
	{
		if (ctx != null)
		{
			try { ctx.close(); }
			catch (Exception ce) { }
			ctx = null;
		}
	}

	private InitialContext getInitialContext (String org) throws Exception
	{
		Properties env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.TengahInitialContextFactory");

		url = System.getProperty("weblogic.server.url", url);

		env.put(Context.PROVIDER_URL, url);

		env.put(Context.SECURITY_PRINCIPAL, org);

		env.put(Context.SECURITY_CREDENTIALS, "");

		InitialContext ctx = new InitialContext(env);
		return ctx;
	}

	/**
	 * Closes Uams session by dropping the reference to the remote object manager and closing its
	 * naming context.
	 */
	public void closeUamsSession (Object session) throws UamsException
	{
		om=null;
		closeContext();
	}

	/**
	 * Creates user's object into the repository.
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param user Uams user's object to add to the repository.
	 *
	 */
	public void addUser(Object session, UamsUser user) throws UamsDuplicationException, UamsVerificationException, UamsException
	{
		try { om.addObject(user); }
		catch (RemoteException e)
		{
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}
	}

	/**
	 * Deletes user's object from the repository.
	 *
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param userName the name of user's object to be deleted.
	 *
	 */
	public void removeUser(Object session, String userName) throws UamsNotFoundException, UamsException
	{
		try { om.removeObject(new UamsUserImpl(userName)); }
		catch (RemoteException e)
		{
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}

	}

	/**
	 * Deletes user's object from the repository.
	 *
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param principal The Principal Object of user's object to be deleted.
	 *
	 */
	public void removeUser(Object session, Principal principal) throws UamsNotFoundException, UamsException
	{
		String name=principal.getName();
		removeUser (session, name);
	}

	/**
	 * Returns user's object from the repository.
	 *
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param userName the name of user's object to be returned.
	 *
	 */
	public UamsUser getUser(Object session, String userName) throws UamsNotFoundException, UamsException
	{
		UamsUser user=null;
		try { user=(UamsUser) om.getObject(new UamsUserImpl(userName)); }
		catch (RemoteException e)
		{
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}

		return user;
	}

	public UamsUser getUser(Object session, Principal principal) throws UamsNotFoundException, UamsException
	{
		String name=principal.getName();
		return getUser(session,  name);
	}

	public void setUser(Object session, UamsUser user) throws UamsNotFoundException, UamsVerificationException, UamsException
	{
		try { om.setObject(user); }
		catch (RemoteException e)
		{
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}
	}

	/**
	 * Returns list of user's objects from the repository.
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param filter the filter to select user's objects
	 * @param max max objects elements that should be returned
	 * @return Uams enumeration of UamsUser objects.
	 * @throws UamsException
	 */
	public UamsEnumeration getUsers(Object session, String filter, long max) throws UamsException
	{
		UamsEnumeration ret=null;
		try { ret=om.getObjects("user", filter, max); }
		catch (RemoteException e)
		{
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}
		return ret;
	}

	/**
	 * Creates role's object into the repository.
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param role Uams role's object to add to the repository.
	 *
	 */
	public void addRole(Object session, UamsRole role) throws UamsDuplicationException, UamsVerificationException, UamsException
	{
		try { om.addObject(role); }
		catch (RemoteException e)
		{
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}
	}

	/**
	 * Removes role's object from the repository.
	 *
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param roleName the name of role's object to be deleted.
	 *
	 */
	public void removeRole (Object session, String roleName) throws UamsNotFoundException, UamsException
	{
		try { om.removeObject(new UamsRoleImpl(roleName)); }
		catch (RemoteException e)
		{
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}
	}

	/**
	 * Deletes role's object from the repository.
	 *
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param principal The Principal Object of role's object to be deleted.
	 *
	 */
	public void removeRole (Object session, Principal principal) throws UamsNotFoundException, UamsException
	{
		String name=principal.getName();
		removeRole (session, name);
	}

	/**
	 * Returns role's object from the repository.
	 *
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param roleName the name of role's object to be returned.
	 *
	 */
	public UamsRole getRole(Object session, String roleName) throws UamsNotFoundException, UamsException
	{
		UamsRole role=null;
		try { role=(UamsRole) om.getObject(new UamsRoleImpl(roleName)); }
		catch (RemoteException e)
		{
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}

		return role;
	}

	/**
	 * Returns role's object from the repository.
	 *
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param principal The Principal Object of role's object to be returned.
	 *
	 */
	public UamsRole getRole(Object session, Principal principal) throws UamsNotFoundException, UamsException
	{
		String name=principal.getName();
		return getRole (session, name);
	}

	public void setRole(Object session, UamsRole role) throws UamsNotFoundException, UamsException
	{
		try { om.setObject(role); }
		catch (RemoteException e)
		{
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}
	}

	/**
	 * Returns list of role's objects from the repository.
	 * @param session Uams session identificator allocated by openUamsSession request
	 * @param filter the filter to select role's objects
	 * @param max max objects elements that should be returned
	 * @return Uams enumeration of UamsRole objects.
	 * @throws UamsException
	 */
	public UamsEnumeration getRoles(Object session, String filter, long max) throws UamsException
	{
		UamsEnumeration ret=null;
		try { ret=om.getObjects("role", filter, max); }
		catch (RemoteException e)
		{
			String emsg = UamsException.getNestedMessage(null, e);
			throw new UamsOperationException(emsg);
		}
		return ret;
	}


}
