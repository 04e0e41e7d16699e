/*
 * Runs user and role administration as a session bean on top of the UamsManager held in a static
 * field. The constructor fetches that manager and fails if there is none. ejbCreate and ejbRemove
 * open and close a session with a null identity. Each business method opens its own session under
 * the caller identity from the stored SessionContext, picks the user or role call by the object's
 * runtime type, and closes the session in a finally block. setSessionContext must therefore run
 * before any business method.
 */
package mellano.uamsimpl.server.ejb.admin;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import java.security.Identity;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class ObjectManagerBean implements SessionBean {

	static final long serialVersionUID = -9173764487013621805L;
	/**
	 * When true, each lifecycle callback prints its name to standard output.
	 */
	static final boolean verbose = true;

	/**
	 * Static, so every bean instance shares one manager; each constructor call reassigns it and
	 * finalize sets it back to null.
	 */
	static UamsManager uamsManager = null;

	static final int PASSWORD_LENGTH = 6;

	private SessionContext ctx;

	/**
	 * Throws UamsOperationException with code -1 when UamsSystem returns no manager, so no
	 * instance exists without a manager.
	 */
	public ObjectManagerBean() throws UamsException {
		super();
		uamsManager = UamsSystem.getUamsManager();
		if (uamsManager == null) {
			throw new UamsOperationException(-1,
											 "Couldn't find uams manager.");
		}
	}

	protected void finalize() throws Throwable {
		uamsManager = null;
		super.finalize();
	}

	public void ejbActivate() {
		if (verbose) {
			System.out.println("ejbActivate called");
		}
	}

	public void ejbRemove() {
		if (verbose) {
			System.out.println("ejbRemove called");
		}

		try {
			// Closes with a null session, matching the openUamsSession(null) in ejbCreate; a
			// failure is only printed, so removal of the bean still completes.
			uamsManager.closeUamsSession(null);
		} catch (UamsException e) {
			e.printStackTrace();
		}
	}

	public void ejbPassivate() {
		if (verbose) {
			System.out.println("ejbPassivate called");
		}
	}

	public void setSessionContext(SessionContext ctx) {
		if (verbose) {
			System.out.println("setSessionContext called");
		}
		this.ctx = ctx;
	}

	public void ejbCreate() {
		if (verbose) {
			System.out.println("ejbCreate called");
		}

		try {
			// A failure here is printed and swallowed, so the bean is created even when this
			// session cannot be opened.
			uamsManager.openUamsSession(null);
		} catch (UamsException e) {
			e.printStackTrace();
		}
	}

	public void addObject(UamsObject object)
								  throws UamsDuplicationException,
										 UamsVerificationException,
										 UamsException {
		// The caller identity comes from the context stored by setSessionContext and scopes the
		// session to that caller.
		Identity callerIdentity = ctx.getCallerIdentity();
		Object session = null;
		try {
			session = uamsManager.openUamsSession(callerIdentity);
			// A UamsUser goes to addUser and a UamsRole to addRole; any other class is rejected
			// with its class name. A null object fails both tests and reaches the else branch,
			// where getClass() throws NullPointerException.
			if (object instanceof UamsUser) {
				UamsUser user = (UamsUser) object;
				uamsManager.addUser(session,user);
			} else if (object instanceof UamsRole) {
				uamsManager.addRole(session,(UamsRole)object);
			} else {
				throw new UamsException("Not supported for class "+
										 object.getClass().getName());
			}
		} finally {
			// If openUamsSession throws, session is still null and no close is attempted.
			if (session != null) {
				uamsManager.closeUamsSession(session);
			}
		}
	}

	public void removeObject(UamsObject object)
					   throws UamsNotFoundException,
							  UamsException {
		Identity callerIdentity = ctx.getCallerIdentity();
		Object session = null;
		try {
			session = uamsManager.openUamsSession(callerIdentity);
			if (object instanceof UamsUser) {
				// The object is passed uncast here, whereas addObject and setObject cast it to the
				// concrete type first.
				uamsManager.removeUser(session,object);
			} else if (object instanceof UamsRole) {
				uamsManager.removeRole(session,object);
			} else {
				throw new UamsException("Not supported for class "+
										 object.getClass().getName());
			}
		} finally {
			uamsManager.closeUamsSession(session);
		}
	}

	public UamsObject getObject(UamsObject object)
						  throws UamsNotFoundException,
								 UamsException {
		Identity callerIdentity = ctx.getCallerIdentity();
		Object session = null;
		try {
			session = uamsManager.openUamsSession(callerIdentity);
			if (object instanceof UamsUser) {
				// The finally block still closes the session after the manager's result has been
				// computed and before the caller receives it.
				return uamsManager.getUser(session,object);
			} else if (object instanceof UamsRole) {
				return uamsManager.getRole(session,object);
			} else {
				throw new UamsException("Not supported for class " +
										 object.getClass().getName());
			}
		} finally {
			uamsManager.closeUamsSession(session);
		}
	}

	public void setObject(UamsObject object)
					throws UamsNotFoundException,
						   UamsVerificationException,
						   UamsException {
		Identity callerIdentity = ctx.getCallerIdentity();
		Object session = null;
		try {
			session = uamsManager.openUamsSession(callerIdentity);
			if (object instanceof UamsUser) {
				uamsManager.setUser(session,(UamsUser)object);
			} else if (object instanceof UamsRole) {
				uamsManager.setRole(session,(UamsRole)object);
			} else {
				throw new UamsException("Not supported for class "+
										 object.getClass().getName());
			}
		} finally {
			uamsManager.closeUamsSession(session);
		}
	}

	/**
	 * The type is matched case-insensitively, so "User" and "ROLE" also work; any other string
	 * gives UamsIllegalArgumentException. Pattern and limit go to the manager unchanged.
	 */
	public UamsEnumeration getObjects(java.lang.String type,
										 java.lang.String pattern,
										 long limit)
							  throws UamsException {
		Identity callerIdentity = ctx.getCallerIdentity();
		Object session = null;
		try {
			session = uamsManager.openUamsSession(callerIdentity);
			if (type.equalsIgnoreCase("user")) {
				return uamsManager.getUsers(session, 
											pattern,
											limit);
			} else if (type.equalsIgnoreCase("role")) {
				return uamsManager.getRoles(session, 
											pattern,
											limit);
			} else {
				throw new UamsIllegalArgumentException(
								"Unexpected object type");
			}
		} finally {
			uamsManager.closeUamsSession(session);
		}
	}
}
