/*
 * Keeps a pool of JNDI LDAP directory contexts by supplying the ResourcePool hooks: init stores
 * the connection properties, createResource opens an InitialDirContext from them, validateResource
 * probes a context with a lookup, and expireResource closes it. init must run before
 * createResource, because each new context is built from the stored properties.
 */
package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uamsimpl.shared.utils.ResourcePool;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
* The LDAP connection pool.
*/
public class LDAPConnectionPool extends ResourcePool {
	
	private Properties connectProps = null;

	@Override
	protected void init(Properties connProps) {
		connectProps = connProps;
		super.init(connProps);
		if (connectProps == null) {
		   System.out.println("Failed to set properties for LDAP connection");
		}
	}
	
	/**
	 * resource - A pointer to a given LDAP connection (DirContext)
	 */
	protected boolean validateResource(Object resource) {
		// Stays false unless the probe lookup fails with NameNotFoundException, so any other
		// exception, or a failed cast, marks the connection invalid.
		boolean currentConnectionIsValid = false;
		try {
			DirContext context = (DirContext) resource;
			try {
				// a live connection answers the lookup of a missing entry with NameNotFoundException
				context.lookup("ValidityCheck");
				
			} catch (NameNotFoundException e) {
				currentConnectionIsValid = true;
			} catch (Exception e) {
				System.out.println(e.getMessage());
				System.out.println(e);
			}
		} catch (Throwable t) {
			System.out.println("Unexpected exception while validating LDAP connection. Resource invalidated.");
		}
		return currentConnectionIsValid;
	}

	/*
	 * (non-Javadoc)
	 * @see mellano.uamsimpl.shared.utils.ResourcePool#createResource()
	 */
	protected Object createResource() throws RemoteException {
		InitialDirContext ctx = null;
		try {
			ctx = new InitialDirContext (connectProps);
		} catch (Throwable t) {
		    String msg = "Failed to create a LDAP connection." ;
			System.out.println(msg);
			t.printStackTrace();
			// Any failure, including errors from the context factory, reaches the caller as a
			// RemoteException with only this fixed message; the cause is printed, not attached.
			throw new RemoteException(msg);
		}
		return ctx;
	}
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uamsimpl.shared.utils.ResourcePool#expireResource(java.lang.Object)
	 */
	protected void expireResource(Object resource) {
		// Close failures are logged and swallowed, so expiring a connection never throws.
		try {
			DirContext context = (DirContext) resource;
			context.close();
			context = null;
		} catch (Throwable t) {
			System.out.println("Failed to close a LDAP connection. Ignoring...");
			t.printStackTrace();
		}
	}
	
	protected void finalize() throws Throwable {
	    super.finalize();
	}
}
