package mellano.uamsimpl.server.obj.storage.ldap.base;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.storage.ldap.base.LDAPConnectionPool;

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

/**
 * Base for LDAP-backed object links. Every operation takes one context from a pool, retries on
 * connection-level NamingExceptions, and maps JNDI failures to Uams exceptions. Reads use the read
 * pool and writes use the write pool.
 */
public abstract class LDAPObjectSchemaLinkBase implements LDAPObjectSchemaLink{

	/*
	 * 'getConnection' pool type flags
	 */
	protected static final int IN_CONNECTION				= 0;	
	/**
	 * Selects m_writePool in getConnection(int). IN_CONNECTION selects m_readPool. Any other value
	 * is rejected there.
	 */
	protected static final int OUT_CONNECTION				= 1;	

	/**
	 * Not final, so reassigning it changes which pool getConnection() with no arguments draws
	 * from, for every instance.
	 */
	protected static int DEFAULT_CONNECTION_TYPE	= IN_CONNECTION;
	/*
	 * PN_LDAP_READ_POOL_CLASS is the configuration property
	 * name for specifying the class name for the LDAP connection
	 * pool used for read operations
	 */
	protected static final String PN_LDAP_READ_POOL_CLASS		= "ldap.read.pool.service";
	
	/*
	 * PN_LDAP_WRITE_POOL_CLASS is the configuration property
	 * name for specifying the class name for the LDAP connection
	 * pool used for write operations
	 */
	protected static final String PN_LDAP_WRITE_POOL_CLASS	= "ldap.write.pool.service";

	/*
	 * DEFAULT_LDAP_READ_POOL   is the default class name 
	 * used for the LDAP connection pool for read operations.
	 * If null is shown, the connection pool must be specified
	 * in the configuration file under PN_LDAP_READ_POOL_CLASS.
	 */
	protected static final String DEFAULT_LDAP_READ_POOL_CLASS  
	 										= null;

	/*
	 * DEFAULT_LDAP_WRITE_POOL  is the default class name 
	 * used for the LDAP connection pool for write operations.
	 * If null is shown, the read connection pool is used.
	 */
	protected static final String DEFAULT_LDAP_WRITE_POOL_CLASS
	                                        = null;

	/**
	 * Total tries per operation, including the first. The first four connection failures each get
	 * a fresh context; the fifth becomes a UamsOperationException.
	 */
	private static final int MAX_ATTEMPTS = 5;

	
	/*
	 * The following is the connection pool object to be used
	 */
	protected LDAPConnectionPool m_readPool		= null;
	protected LDAPConnectionPool m_writePool		= null;

	/*
	 * The following method intializes module using information
	 * and configuration properties passed by the server's utility
	 * classes.
	 */
	public
	void 
	init( UamsModuleManagmentContext context,
	      UamsConfigProperties props )
		throws	UamsOperationException
	{
		// The read pool has no built-in default, so this property must resolve to a pool that the
		// context can look up.
		String readPoolClassName = props.getString( PN_LDAP_READ_POOL_CLASS,
		                                            DEFAULT_LDAP_READ_POOL_CLASS );
		String writePoolClassName = props.getString( PN_LDAP_WRITE_POOL_CLASS,
		                                            DEFAULT_LDAP_WRITE_POOL_CLASS );
		m_readPool = (LDAPConnectionPool)
		     context.lookup( readPoolClassName );
		m_writePool = (LDAPConnectionPool)
		     context.lookup( writePoolClassName );
		
		
		// The read pool is mandatory. A missing write pool is not an error.
		if( m_readPool == null ) {
			throw new UamsConfigurationException( "LDAPObjectSchemaLinkBase >>> Failed to intialialize LDAP connection pool object" );
		} else if( m_writePool == null ) {
			// With no write pool configured, writes share the read pool. After this, both fields
			// are non-null.
			m_writePool = m_readPool;		
		}
	}

	/**
	 * Adds an object to the data store
	 * @param		pName			the object name under which it should be stored
	 * @param		obj			the object itself
	 * @param		attrs			an Attributes object containing all of the 
	 *								attributes to be attached
	 */
	public
	void	
	addObject( String pName, 
	           UamsObject obj, 
	           Attributes attrs ) throws UamsException
	{
		// The shape of this method is shared by every operation below. The exception is built in a
		// catch and thrown only from finally, after the context has been released.
		UamsException exc = null;
		boolean errOccurred = false;
		boolean sync = false;
		int attempt = 0;
		DirContext ctx = null;
		// The first context is taken before the loop. A retry replaces it inside the
		// NamingException catch.
		ctx = getConnection( OUT_CONNECTION );
		
		while( attempt < MAX_ATTEMPTS ) {
			attempt++;
			try {
				/*
				 * Add the object
				 */
				ctx.bind( pName, obj, attrs );
				// On success, finally still runs. It releases ctx normally and, with exc null,
				// throws nothing.
				break;
			}
			catch( NoPermissionException e ) {
				// Not authorized to add object
				exc = new UamsVerificationException( UamsException.getNestedMessage( "Insufficient access rights", e ) );
				// Permission and duplicate-name errors are NamingException subclasses. They are
				// caught ahead of the generic NamingException so they fail at once instead of
				// being retried.
				break;
			}
			catch( NameAlreadyBoundException e ) {
				// The object already exists
				exc = new UamsDuplicationException( UamsException.getNestedMessage( "Create failed", e ) );
				break;
			}
			catch( SchemaViolationException e ) {
				// The object does not satisfy the schema
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( NameNotFoundException e ) {
				// The parent entry does not exist
				exc = new UamsNotFoundException( UamsException.getNestedMessage( pName + " parent was not found.", e ) );
				break;
			}
			catch( NamingException e ) {
				// Something happened with the LDAP connection
				if( attempt < MAX_ATTEMPTS ) {
					// Refresh connection and try again
					// Print exception
					System.out.println( e.getExplanation() );
					// The context that just failed goes back through the two-argument release. It
					// must not reach the one-argument release in finally.
					m_writePool.releaseResource( ctx, true );
					// Clearing ctx before the new lookup matters. If getConnection throws, finally
					// sees ctx null and sync false, so it neither releases the discarded context
					// again nor loops.
					ctx = null;
					ctx = getConnection( OUT_CONNECTION );
					// This is set only after a replacement context is obtained. It tells finally
					// to skip release and throw and go round again.
					sync = true;
				}
				else
					exc = new UamsOperationException( -1,
						UamsException.getNestedMessage( e.getExplanation(), e ) );
			} 
			catch( Exception e ) {
				// Unknown exception
				exc = new UamsOperationException( -1,
					UamsException.getNestedMessage( e.getMessage(), e ) );
				// Non-JNDI failures are never retried. They include a NullPointerException raised
				// when getConnection returned null.
				break;
			}
			finally {
				// A continue inside finally starts the next attempt. It only happens on the retry
				// path, which never sets exc or breaks.
				if( sync ) {
					sync = false;
					continue;
				}

				if( ctx != null )
					m_writePool.releaseResource( ctx );
				// This is thrown after the release, so the pooled context is returned before the
				// caller sees the failure.
				if( exc != null )
					throw exc;
			}
		}
	}

	/**
	 * Removes an object from the data store
	 * @param		pName			the Id of the object to be removed
	 */
	public void removeObject( String pName ) throws UamsException
	{
		UamsException exc = null;
		boolean errOccurred = false;
		boolean sync = false;
		int attempt = 0;
		DirContext ctx = null;

		// This is the same retry and release pattern as addObject. Only NoPermissionException is
		// treated as final here.
		ctx = getConnection( OUT_CONNECTION );
		
		while( attempt < MAX_ATTEMPTS ) {
			attempt++;
			try {
				/*
				 * Unbind the object
				 */
				ctx.destroySubcontext( pName );
				break;
			}
			catch( NoPermissionException e ) {
				// Not permitted to remove object
				exc = new UamsVerificationException( UamsException.getNestedMessage( "Insufficient access rights ", e ) );
				break;
			}
			catch( NamingException e ) {
				// Something happened with the LDAP connection
				if( attempt < MAX_ATTEMPTS ) {
					// Refresh connection and try again
					// Print exception
					System.out.println( e.getExplanation() );
					// This hands back the failed context before a fresh one is fetched, as in
					// addObject.
					m_writePool.releaseResource( ctx, true );
					ctx = null;
					ctx = getConnection( OUT_CONNECTION );
					sync = true;
				}
				else {
					e.printStackTrace();
					exc = new UamsOperationException( -1,
						UamsException.getNestedMessage( e.getExplanation(), e ) );
					e.printStackTrace();
				}
			} 
			catch( Exception e ) {
				// Unknown exception
				exc = new UamsOperationException( -1,
					UamsException.getNestedMessage( e.getMessage(), e ) );
				e.printStackTrace();
				break;
			}
			finally {
				if( sync ) {
					sync = false;
					continue;
				}

				if( ctx != null )
					m_writePool.releaseResource( ctx );
				if( exc != null )
					throw exc;
			}
		}
	}

	/**
	 * Retrieves an object from the ldap server
	 * @param		pName			the Id of the object to be retrieved
	 * @return						the object itself
	 */
	public Object getObject( String pName ) throws UamsException
	{
		UamsException exc = null;
		boolean errOccurred = false;
		boolean sync = false;
		int attempt = 0;
		Object obj = null;
		DirContext ctx = null;

		// Reads draw from the read pool, and both retry and release go to m_readPool to match.
		ctx = getConnection( IN_CONNECTION );
		
		while( attempt < MAX_ATTEMPTS ){
			attempt++;
			try {
				/*
				 * Read the object
				 */
				obj = ctx.lookup( pName );
				break;
			}
			catch( NoPermissionException e ) {
				// Not permitted to read object
				exc = new UamsVerificationException( UamsException.getNestedMessage( "Insufficient access rights ", e ) );
				break;
			}
			catch( NameNotFoundException e ) {
				// Cannot locate the object
				exc = new UamsNotFoundException( UamsException.getNestedMessage( pName + " was not found.", e ) );
				break;
			}
			catch( NamingException e ) {
				// Something happened with the LDAP connection
				if( attempt < MAX_ATTEMPTS ) {
					// Refresh connection and try again
					// Print exception
					System.out.println( e.getExplanation() );
					// The release must go to the pool the context came from, which is the read
					// pool here.
					m_readPool.releaseResource( ctx, true );
					ctx = null;
					ctx = getConnection( IN_CONNECTION );
					sync = true;
				}
				else
				{
					e.printStackTrace();
					exc = new UamsOperationException( -1,
						UamsException.getNestedMessage( e.getExplanation(), e ) );
				}
			} 
			catch( Exception e ) {
				// Unknown exception
				exc = new UamsOperationException( -1,
					UamsException.getNestedMessage( e.getMessage(), e ) );
				break;
			}
			finally {
				if( sync ) {
						sync = false;
					
					continue;
					}

				if( ctx != null )
					m_readPool.releaseResource( ctx );
				if( exc != null )
					throw exc;
			}
		}

		/*
		 * Return the object
		 */
		return obj;
	}

	/**
	 * Updates a specified object
	 * @param		pName			the Id of the object to be updated
	 */
	public void setObject( String pName, UamsObject obj, Attributes attrs ) throws UamsException
	{
		UamsException exc = null;
		boolean errOccurred = false;
		boolean sync = false;
		int attempt = 0;
		DirContext ctx = null;

		// rebind replaces any existing binding and attributes under pName.
		ctx = getConnection( OUT_CONNECTION );
		
		while( attempt < MAX_ATTEMPTS ) {
			attempt++;
			try {
				/*
				 * Update the object
				 */
				ctx.rebind( pName, obj, attrs );
				break;
			}
			catch( NameNotFoundException e ) {
				// Cannot locate the object
				exc = new UamsNotFoundException();
				break;
			}
			catch( SchemaViolationException e ) {
				// The object does not satisfy the schema
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( NoPermissionException e ) {
				// Not permitted to update object
				exc = new UamsVerificationException( UamsException.getNestedMessage( "Insufficient access rights ", e ) );
				break;
			}
			catch( NamingException e ) {
				// Something happened with the LDAP connection
				if( attempt < MAX_ATTEMPTS ) {
					// Refresh connection and try again
					// Print exception
					System.out.println( e.getExplanation() );
					m_writePool.releaseResource( ctx, true );
					ctx = null;
					ctx = getConnection( OUT_CONNECTION );
					sync = true;
				}
				else {
					e.printStackTrace();
					exc = new UamsOperationException( -1,
						UamsException.getNestedMessage( e.getExplanation(), e ) );
				}
			} 
			catch( Exception e ) {
				// Unknown exception
				System.out.println("Update failed: "+e);
				e.printStackTrace();
				exc = new UamsOperationException( -1,
					UamsException.getNestedMessage( e.getMessage(), e ) );
				break;
			}
			finally {
				if( sync ) {
				
					sync = false;
					
					continue;
					}

				if( ctx != null )
					m_writePool.releaseResource( ctx );
				if( exc != null )
					throw exc;
			}
		}
	}

	/**
	 * Enumerates a series of objects matching a specified criteria
	 * @param		pName			the Id of the context to be searched
	 * @return					an UamsEnumeration containing the objects matching the criteria
	 */
	public UamsEnumeration enumObjects( String pName, String pFilter,
	                                    SearchControls controls ) throws UamsException
	{
		UamsException exc = null;
		boolean errOccurred = false;
		boolean sync = false;
		int attempt = 0;
		NamingEnumeration enumeration = null;
		DirContext ctx = null;

		// Searches use the read pool.
		ctx = getConnection( IN_CONNECTION );
		
		while( attempt < MAX_ATTEMPTS ) {
			attempt++;
			try {
				/*
				 * Enumerate the objects
				 */
				enumeration = ctx.search( pName, pFilter, controls );
				break;
			}
			catch( NoPermissionException e ) {
				// Not permitted to search
				exc = new UamsVerificationException( UamsException.getNestedMessage( "Insufficient access rights ", e ) );
				break;
			}
			catch( InvalidSearchFilterException e ) {
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( InvalidSearchControlsException e ) {
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( NamingException e ) {
				// Something happened with the LDAP connection
				if( attempt < MAX_ATTEMPTS ) {
					// Refresh connection and try again
					// Print exception
					System.out.println( e.getExplanation() );
					// The failed context goes back to the read pool, matching where it came from.
					m_readPool.releaseResource( ctx, true );
					ctx = null;
					ctx = getConnection( IN_CONNECTION );
					sync = true;
				}
				else {
					System.out.println( "Connection failure." );	  		
					e.printStackTrace();
					exc = new UamsOperationException( -1,
						UamsException.getNestedMessage( e.getExplanation(), e ) );
				}
			} 
			catch( Exception e ) {
				// Unknown exception
				exc = new UamsOperationException( -1,
					UamsException.getNestedMessage( e.getMessage(), e ) );
				break;
			}
			finally {
				if( sync ) {
				
					sync = false;
					
					continue;
					}

				if( ctx != null )
					m_readPool.releaseResource( ctx );
				if( exc != null )
					throw exc;
			}
		}

		/*
		 * Return the enumeration
		 */
		return new LDAPObjectEnumeration( enumeration );
	}

	/**
	 * Retrieves a set of attributes from a specified object
	 * @param		pName			the Id of the object to retrieve attributes from
	 * @param	 	attrIDs		the names of the attributes requested
	 * @return						an Attributes object containing the requested atbributes
	 */
	public Attributes getAttributes( String pName, String[] attrIDs ) throws UamsException
	{
		UamsException exc = null;
		boolean errOccurred = false;
		boolean sync = false;
		int attempt = 0;
		Attributes attrs = null;
		DirContext ctx = null;

		// Attribute reads use the read pool.
		ctx = getConnection( IN_CONNECTION );
		
		while( attempt < MAX_ATTEMPTS ) {
			attempt++;
			try {
				/*
				 * Retrieve the required attributes
				 */
				attrs = ctx.getAttributes( pName, attrIDs );
				break;
			}
			catch( NoPermissionException e ) {
				// Not permitted to read attributes
				exc = new UamsVerificationException( UamsException.getNestedMessage( "Insufficient access rights ", e ) );
				break;
			}
			catch( NameNotFoundException e ) {
				// Cannot locate the object
				exc = new UamsNotFoundException( UamsException.getNestedMessage( pName + " was not found.", e ) );
				break;
			}
			catch( NamingException e ) {
				// Something happened with the LDAP connection
				if( attempt < MAX_ATTEMPTS ) {
					// Refresh connection and try again
					// Print exception
					System.out.println( e.getExplanation() );
					m_readPool.releaseResource( ctx, true );
					ctx = null;
					ctx = getConnection( IN_CONNECTION );
					sync = true;
				}
				else {
					e.printStackTrace();
					exc = new UamsOperationException( -1,
						UamsException.getNestedMessage( e.getExplanation(), e ) );
				}
			} 
			catch( Exception e ) {
				// Unknown exception
				exc = new UamsOperationException( -1,
					UamsException.getNestedMessage( e.getMessage(), e ) );
				break;
			}
			finally {
				if( sync ) {
					sync = false;
					continue;
					}

				if( ctx != null )
					m_readPool.releaseResource( ctx );
				if( exc != null )
					throw exc;
			}
		}

		/*
		 * Return the attributes
		 */
		return attrs;
	}

	/**
	 * Modifies exsisting attributes and values stored
	 * in an object
	 * @param		pName			the Id of the object to be modified
	 */
	public void modifyAttributes( String pName, ModificationItem[] mods ) throws UamsException
	{
		// Modifications go through the write pool, which may be the read pool if none was
		// configured.
		UamsException exc = null;
		boolean errOccurred = false;
		boolean sync = false;
		int attempt = 0;
		DirContext ctx = null;

		ctx = getConnection( OUT_CONNECTION );
		
		while( attempt < MAX_ATTEMPTS ) {
			attempt++;
			try {
				/*
				 * Modify the attributes
				 */
				ctx.modifyAttributes( pName, mods );
				break;
			}
			catch( NoPermissionException e ) {
				// Not permitted to modify attributes
				exc = new UamsVerificationException( UamsException.getNestedMessage( "Insufficient access rights", e ) );
				break;
			}
			catch( NameNotFoundException e ) {
				// Cannot locate the object
				exc = new UamsNotFoundException( UamsException.getNestedMessage( pName + " was not found.", e ) );
				break;
			}
			catch( AttributeInUseException e ) {
				// Attribute already in use
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( AttributeModificationException e ) {
				// Problem with attribute modification
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( InvalidAttributeIdentifierException e ) {
				// Invalid attribute ID
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( InvalidAttributesException e ) {
				// Invalid attributes
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( InvalidAttributeValueException e ) {
				// Invalid attribute value
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( InvalidSearchControlsException e ) {
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( InvalidSearchFilterException e ) {
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}
			catch( NoSuchAttributeException e ) {
				// Attribute not found
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;
			}					
			catch( SchemaViolationException e ) {
				exc = new UamsOperationException( -1, UamsException.getNestedMessage( e.getExplanation(), e ) );
				break;	
			}
			catch( NamingException e ) {
				// Something happened with the LDAP connection
				if( attempt < MAX_ATTEMPTS ) {
					// Refresh connection and try again
					// Print exception
					System.out.println( e.getExplanation() );
					// Only NamingExceptions not matched above reach this retry.
					m_writePool.releaseResource( ctx, true );
					ctx = null;
					ctx = getConnection( OUT_CONNECTION );
					sync = true;
				}
				else {
					e.printStackTrace();
					exc = new UamsOperationException( -1,
						UamsException.getNestedMessage( e.getExplanation(), e ) );
				}
			} 
			catch( Exception e ) {
				// Unknown exception
				exc = new UamsOperationException( -1,
					UamsException.getNestedMessage( e.getMessage(), e ) );
				break;
			}
			finally {
				if( sync ) {
					sync = false;
					continue;
					}

				if( ctx != null )
					m_writePool.releaseResource( ctx );
				if( exc != null )
					throw exc;
			}
		}
	}

	/**
	 * This uses DEFAULT_CONNECTION_TYPE, which is IN_CONNECTION unless reassigned.
	 */
	protected
	DirContext
	getConnection()
	    throws UamsOperationException
	{
		return getConnection( DEFAULT_CONNECTION_TYPE );
	}
	
	protected
	DirContext
	getConnection( int connType )
		throws UamsOperationException
	{
		DirContext ctx = null;
		LDAPConnectionPool ctxPool = null;
		// An unknown type throws before any pool is touched.
		switch( connType ) {
			case IN_CONNECTION:
				ctxPool = m_readPool;
				break;
			case OUT_CONNECTION:
				ctxPool = m_writePool;
				break;
			default:
				throw new UamsOperationException( "Unknown connection pool type: " + connType );
		}
		
		try {
			/* 
			 * Obtain a connection from the pool
			 */
			ctx = (DirContext) ctxPool.getIndividualResource();
		} 
		catch( RemoteException e ) {
			// Problem with the connection pool
			throw new UamsOperationException( -1, 
				UamsException.getNestedMessage( e.getMessage(), e ) );
		} 
		catch( Exception e ) {
			// Any other exception is printed and reported to the caller.
			e.printStackTrace();
			throw new UamsOperationException( -1, 
				UamsException.getNestedMessage( e.getMessage(), e ) );
		}
		
		return ctx;
	}

}
