/*
 * Wraps JNDI directory operations (bind, destroy, lookup, rebind, search, attribute read and
 * modify) and turns JNDI exceptions into Uams exceptions. Reads borrow a DirContext from read_pool
 * and writes from write_pool; one of the init methods must set these pools before any operation.
 * Every operation runs the same retry loop. Listed NamingException subclasses, such as permission
 * or not-found errors, end the loop at once. Any other NamingException discards the context and
 * fetches a fresh one, for up to MAX_ATTEMPTS tries. The error is kept in a local and thrown only
 * after the finally block has handed back any context still held.
 */
package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;

import java.rmi.RemoteException;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;

public abstract class LDAPObjectSchemaLinkBase
	implements LDAPObjectSchemaLink {
	protected static final String	ROLE_OBJ				= "ROLE";
	protected static final String	USER_OBJ 				= "USER";
	/**
	 * Only this value and OUT_CONNECTION are accepted by getConnection(int); any other value
	 * throws before a pool is touched.
	 */
	protected static final int		IN_CONNECTION			= 0;	// read pool
	protected static final int		OUT_CONNECTION			= 1;	// write pool
	/**
	 * Static and not final, so if any subclass changes it, getConnection() with no argument
	 * switches pools for every instance.
	 */
	protected static int			DEFAULT_CONNECTION_TYPE	= IN_CONNECTION;
	/**
	 * With 5, a call makes at most five attempts: the first four generic NamingExceptions each
	 * trigger a reconnect, and a fifth is reported as an operation exception.
	 */
	private static final int		MAX_ATTEMPTS			= 5;
	protected LDAPConnectionPool	read_pool						= null;
	protected LDAPConnectionPool	write_pool					= null;
	
	@Override
	public void init(LDAPConnectionPool	pool)	{
		// One pool then serves both reads and writes, replacing any pools set earlier.
		write_pool = pool;
		read_pool = pool;
		
	}
	
	@Override
	public void init(LDAPConnectionPool	read_pool, LDAPConnectionPool write_pool)	{
		this.read_pool = read_pool;
		this.write_pool = write_pool;
	}

	/**
	 * Creates a new binding, so an existing name becomes a UamsDuplicationException rather than
	 * being overwritten.
	 */
	public void addObject(String name, UamsObject obj, Attributes attrib) throws UamsException {
		UamsException ex = null;
		boolean reconnect = false;
		DirContext dctx = null;
		DirContext dctx_with_write_permissions;
		// Taken before the loop, so a failure to get the first connection reaches the caller
		// directly with no retry.
		dctx_with_write_permissions = getConnection(OUT_CONNECTION);
		dctx = dctx_with_write_permissions;
		for(int i = 0; i < MAX_ATTEMPTS; i++) {
			try {
				dctx.bind(name, obj, attrib);
				break;
			}
			catch(NoPermissionException e) {
				ex = new UamsVerificationException("Insufficient access rights" );
				break;
			}
			catch(NameAlreadyBoundException e) {
				ex = new UamsDuplicationException("Create failed");
				break;
			}
			catch(SchemaViolationException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(NameNotFoundException e) {
				ex = new UamsNotFoundException(UamsException.getNestedMessage(name + " parent was not found.", e));
				break;
			}
			catch(NamingException e) {
				// Retries only while i is below 4: a failure at i = 3 leads to one more attempt at
				// i = 4, and a failure there lands in the else branch.
				if(i < MAX_ATTEMPTS - 1) {
					System.out.println(e.getExplanation());
					// The failed context goes back through the two-argument release with true
					// rather than the plain one. dctx is then nulled, so if getting a new context
					// fails, the finally block does not release the old one a second time.
					write_pool.releaseResource(dctx, true);
					dctx = null;
					try {
						dctx = getConnection(OUT_CONNECTION);
					}
					catch(UamsOperationException ue) {
						ex = ue;
						break;
					}
					// A break or continue in finally overrides the one in try or catch, so without
					// this flag the finally block would break and end the loop after the first
					// failure.
					reconnect = true;
					continue;
				} 
				else {
					ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
					break;
				}
			}
			catch(Exception e)	{
				// Not retried; the finally block releases the context.
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
				break;
			}
			finally {
				// Runs after every pass. On success or a final error it returns the live context
				// through the plain release and breaks; only a reconnect pass clears the flag and
				// moves on to the next attempt.
				if(reconnect == true) {
					reconnect = false;
					continue;
				} 
				else {
					if(dctx != null)
						write_pool.releaseResource(dctx);
					break;
				}
			}
		}
		// Thrown only here, after the loop has finished with the connection.
		if(ex != null)
			throw ex;
		else
			return;
	}

	/**
	 * Deletes the entry name via destroySubcontext, with the same write-pool retry as addObject.
	 * Only NoPermissionException is mapped separately, so any other NamingException, including a
	 * not-found one, goes down the retry path.
	 */
	@Override
	public void removeObject(String name)
		throws UamsException	{
		UamsException ex = null;
		boolean reconnect = false;
		DirContext dctx = null;
		DirContext dctx_with_write_permissions;
		dctx_with_write_permissions = getConnection(OUT_CONNECTION);
		dctx = dctx_with_write_permissions;
		for(int i = 0; i < MAX_ATTEMPTS; i++) {
			try {
				dctx.destroySubcontext(name);
				break;
			}
			catch(NoPermissionException e) {
				ex = new UamsVerificationException("Insufficient access rights ");
				break;
			}
			catch(NamingException e) {
				if(i < MAX_ATTEMPTS - 1) {
					System.out.println(e.getExplanation());
					write_pool.releaseResource(dctx, true);
					dctx = null;
					try {
						dctx = getConnection(OUT_CONNECTION);
					}
					catch(UamsOperationException ue) {
						ex = ue;
						break;
					}
					reconnect = true;
					continue;
				} else {
					e.printStackTrace();
					ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
					e.printStackTrace();
					break;
				}
			}
			catch(Exception e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
				e.printStackTrace();
				break;
			}
			finally {
				if(reconnect == true) {
					reconnect = false;
					continue;
				}
				else {
					if(dctx != null)
						write_pool.releaseResource(dctx);
					break;
				}
			}
		}
		if(ex != null) 
			throw ex;
		else
			return;
	}

	@Override
	public Object getObject(String name) throws UamsException {
		UamsException ex = null;
		Object obj_result = null;
		boolean reconnect = false;
		DirContext dctx = null;
		DirContext dctx_nocontrol = null;
		dctx_nocontrol = getConnection(IN_CONNECTION);
		dctx = dctx_nocontrol;
		// The loop has no braces; its body is the single try statement, as in the methods below.
		for(int i = 0; i < MAX_ATTEMPTS; i++)
			try {
				obj_result = dctx.lookup(name);
				break;
			}
			catch(NoPermissionException e) {
				ex = new UamsVerificationException("Insufficient access rights");
				break;
			}
			catch(NameNotFoundException e) {
				// Maps to UamsNotFoundException so callers can tell a missing entry from a
				// connection failure.
				ex = new UamsNotFoundException(name + " was not found.");
				break;
			}
			catch(NamingException e) {
				if(i < MAX_ATTEMPTS - 1) {
					System.out.println(e.getExplanation());
					// The failed context goes back to read_pool, the same pool it was borrowed
					// from, and its replacement is taken from that pool too.
					read_pool.releaseResource(dctx, true);
					dctx = null;
					try {
						dctx = getConnection(IN_CONNECTION);
					}
					catch(UamsOperationException ue) {
						ex = ue;
						break;
					}
					reconnect = true;
					continue;
				} 
				else {
					e.printStackTrace();
					ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
					break;
				}
			}
			catch(Exception e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
				break;
			}
			finally {
				if(reconnect == true) {
					reconnect = false;
					continue;
				} 
				else {
					if(dctx != null) 
						read_pool.releaseResource(dctx);
					break;
				}
			}
		if(ex != null)
			throw ex;
		else
			return obj_result;
	}

	/**
	 * Replaces or creates the binding at name via rebind, with the same write-pool retry as
	 * addObject. A NameNotFoundException becomes a UamsNotFoundException with no message.
	 */
	public void setObject(String name, UamsObject obj, Attributes attrib)
		throws UamsException {
		UamsException ex = null;
		boolean reconnect = false;
		DirContext dctx = null;
		DirContext dctx_with_write_permissions;
		dctx_with_write_permissions = getConnection(OUT_CONNECTION);
		dctx = dctx_with_write_permissions;
		for(int i = 0; i < MAX_ATTEMPTS; i++)
			try {
				dctx.rebind(name, obj, attrib);
				break;
			}
			catch(NameNotFoundException e) {
				ex = new UamsNotFoundException();
				break;
			}
			catch(NoPermissionException e) {
				ex = new UamsVerificationException("Insufficient access rights ");
				break;
			}
			catch(NamingException e) {
				if(i < MAX_ATTEMPTS - 1) {
					System.out.println(e.getExplanation());
					write_pool.releaseResource(dctx, true);
					dctx = null;
					try {
						dctx = getConnection(OUT_CONNECTION);
					}
					catch(UamsOperationException ue) {
						ex = ue;
						break;
					}
					reconnect = true;
					continue;
				} 
				else {
					e.printStackTrace();
					ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
					break;
				}
			}
			catch(Exception e) {
				System.out.println("Update failed: " + e);
				e.printStackTrace();
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
				break;
			}
			finally {
				if(reconnect == true) {
					reconnect = false;
					continue;
				} 
				else {
					if(dctx != null) 
						write_pool.releaseResource(dctx);
					break;
				}
			}
		if(ex != null)
			throw ex;
		else
			return;
	}

	/**
	 * Searches under name with filter and cons using a read-pool context. A bad filter or bad
	 * controls end the loop at once as operation exceptions, while other naming errors are
	 * retried.
	 */
	public UamsEnumeration enumObjects(String name, String filter,
		SearchControls cons)
		throws UamsException	{
		UamsException ex = null;
		NamingEnumeration nEnum = null;
		boolean reconnect = false;
		DirContext dctx = null;
		DirContext dctx_nocontrol = null;
		dctx_nocontrol = getConnection(IN_CONNECTION);
		dctx = dctx_nocontrol;
		for(int i = 0; i < MAX_ATTEMPTS; i++)
			try {
				nEnum = dctx.search(name, filter, cons);
				break;
			}
			catch(NoPermissionException e) {
				ex = new UamsVerificationException("Insufficient access rights");
				break;
			}
			catch(InvalidSearchFilterException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(InvalidSearchControlsException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(NamingException e) {
				if(i < MAX_ATTEMPTS - 1) {
					System.out.println(e.getExplanation());
					read_pool.releaseResource(dctx, true);
					dctx = null;
					try {
						dctx = getConnection(IN_CONNECTION);
					}
					catch(UamsOperationException ue) {
						ex = ue;
						break;
					}
					reconnect = true;
					continue;
				} 
				else {
				System.out.println("Connection failure.");
				e.printStackTrace();
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
				}
			}
			catch(Exception e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
				break;
			}
			finally {
				if(reconnect == true) {
					reconnect = false;
					continue;
				} 
				else {
					if(dctx != null) read_pool.releaseResource(dctx);
					break;
				}
			}
		if(ex != null) throw ex;
		// Reached with ex null only after search returned, so nEnum holds the search result that
		// is wrapped for the caller.
		return new LDAPObjectEnumeration(nEnum);
	}

	/**
	 * Reads the attributes named in info for the entry name; under JNDI, a null info asks for all
	 * attributes. Permission and not-found errors map as in getObject.
	 */
	public Attributes getAttributes(String name, String info[]) throws UamsException
	{
		UamsException ex = null;
		Attributes attrs = null;
		boolean reconnect = false;
		DirContext dctx = null;
		DirContext dctx_nocontrol = null;
		dctx_nocontrol = getConnection(IN_CONNECTION);
		dctx = dctx_nocontrol;
		for(int i = 0; i < MAX_ATTEMPTS; i++)
			try {
				attrs = dctx.getAttributes(name, info);
				break;
			}
			catch (NoPermissionException e) {
				ex = new UamsVerificationException("Insufficient access rights");
				break;
			}
			catch (NameNotFoundException e){
				ex = new UamsNotFoundException(name + " was not found.");
				break;
			}
			catch(NamingException e) {
				if(i < MAX_ATTEMPTS - 1) {
					System.out.println(e.getExplanation());
					read_pool.releaseResource(dctx, true);
					dctx = null;
					try {
						dctx = getConnection(IN_CONNECTION);
					}
					catch(UamsOperationException ue) {
						ex = ue;
						break;
					}
					reconnect = true;
					continue;
				}
				else {
					e.printStackTrace();
					ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
					break;
				}
			}
			catch(Exception e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
				break;
			}
			finally	{
				if(reconnect == true) {
					reconnect = false;
					continue;
				}
				else {
					if(dctx != null)
						read_pool.releaseResource(dctx);
					break;
				}
			}

		if(ex != null) {
			throw ex;
		}
		else {
			return attrs;
		}
	}

	/**
	 * Applies the ModificationItem array to name through a write-pool context. Each attribute,
	 * schema, search-control and filter error caught below becomes an operation exception at once,
	 * and only other naming errors are retried.
	 */
	public void modifyAttributes(String name, ModificationItem info[]) throws UamsException
	{
		UamsException ex = null;
		boolean reconnect = false;
		DirContext dctx = null;
		DirContext dctx_with_write_permissions;
		dctx_with_write_permissions = getConnection(OUT_CONNECTION);
		dctx = dctx_with_write_permissions;
		for(int i = 0; i < MAX_ATTEMPTS; i++)
			try {
				dctx.modifyAttributes(name, info);
				break;
			}
			catch(NoPermissionException e) {
				ex = new UamsVerificationException("Insufficient access rights");
				break;
			}
			catch (NameNotFoundException e) {
				ex = new UamsNotFoundException(name + " was not found.");
				break;
			}
			catch (AttributeInUseException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(AttributeModificationException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(InvalidAttributeIdentifierException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(InvalidAttributesException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(InvalidAttributeValueException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(InvalidSearchControlsException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(InvalidSearchFilterException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(NoSuchAttributeException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(SchemaViolationException e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
				break;
			}
			catch(NamingException e) {
				if(i < MAX_ATTEMPTS - 1) {
					System.out.println(e.getExplanation());
					write_pool.releaseResource(dctx, true);
					dctx = null;
					try {
						dctx = getConnection(OUT_CONNECTION);
					}
					catch(UamsOperationException ue) {
						ex = ue;
						break;
					}
					reconnect = true;
					continue;
				}
				else {
					e.printStackTrace();
					ex = new UamsOperationException(-1, UamsException.getNestedMessage(e.getExplanation(), e));
					break;
				}
			}
			catch(Exception e) {
				ex = new UamsOperationException(-1, UamsException.getNestedMessage( e.getMessage(), e) );
				break;
			}
			finally	{
				if(reconnect == true) {
					reconnect = false;
					continue;
				}
				else {
					if(dctx != null)
						write_pool.releaseResource(dctx);
					break;
				}
			}

		if(ex != null)
			throw ex;
		else
			return;
	}

	/**
	 * The pool comes from DEFAULT_CONNECTION_TYPE, which starts as IN_CONNECTION, so this reads
	 * from read_pool unless that static field is changed.
	 */
	protected DirContext getConnection()
	throws UamsOperationException {
		return getConnection(DEFAULT_CONNECTION_TYPE);
	}

	/**
	 * Maps conn_type to a pool and borrows one resource, cast to DirContext. For example,
	 * getConnection(OUT_CONNECTION) takes from write_pool, while getConnection(2) throws from the
	 * default branch.
	 */
	protected DirContext getConnection(int conn_type) throws UamsOperationException {
		LDAPConnectionPool pool = null;
		Object resource = null;
		switch(conn_type) {
			case IN_CONNECTION: 
				pool = read_pool;
				break;
			case OUT_CONNECTION:
				pool = write_pool;
				break;
			default:
				throw new UamsOperationException("Unknown connection pool type: " + conn_type);
		}
		DirContext dctx = null;
		try {
			resource = pool.getIndividualResource();
			dctx = (DirContext)resource;
		}
		catch(RemoteException e1) {
			throw new UamsOperationException(-1, UamsException.getNestedMessage(e1.getMessage(), e1));
		}
		catch(Exception e2) {
			// Any other failure, such as a pool never set by init or a resource that is not a
			// DirContext, is printed and reported to the caller.
			e2.printStackTrace();
			throw new UamsOperationException(-1, UamsException.getNestedMessage(e2.getMessage(), e2));
		}
		return dctx;
	}
}
