package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsManagerCallback;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.security.Principal;

/**
 * UamsManager implementation that keeps users and roles in LDAP.
 */
public class LDAPManagerImpl implements UamsManager {

	protected LDAPConnectionPool read_pool = null;
	protected LDAPConnectionPool write_pool = null;
	/**
	 * Number of open sessions; read and changed only while holding this object's lock.
	 */
	protected long m_refcount = 0;

	protected LDAPConnectionProperties	read_lcp = null;
	protected LDAPConnectionProperties	write_lcp = null;

	protected LDAPObjectSchemaLink m_userLink, m_roleLink;
	protected UamsManagerCallback m_callback = null;
	
	protected static final String ADMIN_ROLE_NAME = "admin";
	protected static final String ROOT_USER = "root";
	protected static final String ROOT_PWD = "root";

	public static String READ_POOL_PROPERTIES_EXTENSION = ".read";
	public static String WRITE_POOL_PROPERTIES_EXTENSION = ".write";


	protected UamsTicketHelper m_ticketHelper = null;
	protected Object m_secret = null;

/////////////////////////////////////////////////////////
// Constructor

	/*
	 * Begin - Names of parameters to be found in the configuration
	 */
	public static final String PN_LDAP_USER_SCHEMA_LINK_CLASS = "ldap.manager.schemalink.user";
	public static final String PN_LDAP_ROLE_SCHEMA_LINK_CLASS = "ldap.manager.schemalink.role";

	// Default values.
	public static final String DEFAULT_LDAP_USER_SCHEMA_LINK_CLASS    = "mellano.uamsimpl.server.storage."
                                                                + "ldap.uamsobj.LDAPUserObjectSchemaLink";
	public static final String DEFAULT_LDAP_ROLE_SCHEMA_LINK_CLASS  = "mellano.uamsimpl.server.storage."
                                                                + "ldap.uamsobj.LDAPRoleObjectSchemaLink";
	/**
	 * Constructor.
	 * initializes LDAP object link class here and creates the administrative user and role
	 */
	public LDAPManagerImpl()
	{
		super();

	    read_lcp = new LDAPConnectionProperties(READ_POOL_PROPERTIES_EXTENSION);
	    write_lcp = new LDAPConnectionProperties(WRITE_POOL_PROPERTIES_EXTENSION);
	    // When both configurations hold the same entries, one object is shared. openUamsSession
	    // compares by reference, so this yields a single pool used for reads and writes.
	    if (read_lcp.equals(write_lcp)) {
	        write_lcp = read_lcp; // to have a single reference
	    }

        String userLinkClass = 
            UamsSystem.getProperty (PN_LDAP_USER_SCHEMA_LINK_CLASS, DEFAULT_LDAP_USER_SCHEMA_LINK_CLASS);

        String roleLinkClass = 
            UamsSystem.getProperty(PN_LDAP_ROLE_SCHEMA_LINK_CLASS, DEFAULT_LDAP_ROLE_SCHEMA_LINK_CLASS);

        try
        {
            m_userLink = (LDAPObjectSchemaLink) Class.forName(userLinkClass).newInstance();
            m_roleLink = (LDAPObjectSchemaLink) Class.forName(roleLinkClass).newInstance();
        }
        catch (Exception exc)
        {
			exc.printStackTrace ();
			throw new Error ("LDAPManagerImpl fatal error: Could not instantiate a link class.\n" + exc.getMessage ());
        }

        m_ticketHelper = UamsAuthentication.getTicketHelper(m_secret);

        String callbackClassName = UamsSystem.getProperty("manager.callback.class", null);

        if (callbackClassName != null)
        {
            try
            {
                m_callback = (UamsManagerCallback) Class.forName(callbackClassName).newInstance();
            }
            catch (Exception exc)
            {
                throw new Error ("LDAPManagerImpl fatal error: couldn't create a startup class.\n" + exc.getMessage ());
            }

            // A false result aborts construction. When a callback class is configured, the admin
            // role and root user are not created here.
            if (!m_callback.onStartup(this))
                throw new Error ("LDAPManagerImpl fatal error: Unsuccessful user defined manager initialization.");

        }
        else
        {
			// not done for the Standard user schema link
			if (!userLinkClass.endsWith("UserObjectSchemaLinkStandard"))
			{
				try
				{
	                // This takes a session reference so the pools exist for the addRole and
	                // addUser calls below; it is released by the closeUamsSession at the end.
	                openUamsSession(null);
					// make sure the administrative role exists
					try
					{
						// The role is added before the user, which names this role.
						UamsRole adminRole = new UamsRoleImpl(ADMIN_ROLE_NAME);
						addRole(null, adminRole);
					}
					catch (UamsDuplicationException dup_exc)
					{
						// nothing to be done here if exists
					}
					catch (Exception exc)
					{
						throw new Error("LDAPManagerImpl fatal error: Couldn't add administration role.");
					}
					// Just take the param listed above and create an admin user if doesn't exists.
					try
					{
						UamsUser adminUser = new UamsUserImpl(ROOT_USER);
						adminUser.setCredentials(new UamsPasswordCredential(ROOT_PWD, 0L));
						adminUser.addRole(ADMIN_ROLE_NAME);
						adminUser.setFlags(16L);
						addUser(null, adminUser);
					}
					catch (UamsDuplicationException dup_exc)
					{
						// nothing to be done here if exists
					}
					catch (Exception exc)
					{
						throw new Error ("LDAPManagerImpl fatal error: Couldn't add administrator user.");
					}

					closeUamsSession(null);
				}
				catch (UamsException exc)
				{
					throw new Error ("LDAPManagerImpl fatal initialization error.");
				}
			}
        }
	}

	/**
	 * Destructor.
	 * releases a session reference, closing the connection pools when it is the last one
	 */
	protected void finalize() throws Throwable
	{
		// Releases one session reference; the pools close only if this was the last one.
		closeUamsSession (null);
		super.finalize ();
	}

/////////////////////////////////////////////////////////
// Implementation of UamsManager interface

	/**
	 * Initilize the UAMS session (Called by a "Manager" constructor)
	 */
	public Object openUamsSession(Principal manager) throws UamsException
	{	
	    synchronized (this) {
	        // Only the first open builds the pools. Later opens reuse them until closeUamsSession
	        // brings the count back to zero.
	        if (m_refcount == 0) {
	            read_pool = initObjectPool(read_lcp);
	            if (read_lcp != write_lcp) {
	                try {
	                    write_pool = initObjectPool(write_lcp);
	                } catch (UamsOperationException e) {
	                    read_pool.closeAll();
	                    read_pool = null;
	                    throw e;
	                }
	            }
	            else
	                write_pool = read_pool;
	        }
	        m_refcount++;
		}
		/**
		 * Initilize User and Role objects links
		 */			
		m_userLink.init(read_pool, write_pool);
		m_roleLink.init(read_pool, write_pool);
		return null;
	}

	/**
	 * Close the UAMS session (Called by a "Manager" destructor)
	 */
	public void closeUamsSession(Object session) throws UamsException
	{	
	    synchronized (this) {
	        // The count only drops while above zero, so extra closes do nothing. The pools are
	        // closed only on the close matching the first open: open, open, close leaves them up,
	        // and a second close shuts them.
	        if (m_refcount > 0 && --m_refcount == 0) {
	            read_pool.closeAll();
	            if (read_pool != write_pool) {
	                write_pool.closeAll();
	            }
	            read_pool = null;
	            write_pool = null;

			    try
			    {
			        // wait must run while holding this object's monitor, which the enclosing
			        // synchronized block provides; outside it, wait throws
			        // IllegalMonitorStateException.
			        wait (1); // sleep for one milisec... just in case
			    }
			    catch (Exception e)
			    {
			        // No action in case of an exception.
			    }

			    System.gc();
	        }
	    }
	}

	
	/**
	 * Add new user to LDAP
	 */
	public void addUser(Object session, UamsUser user) throws UamsException
	{
		// verify runs first; if it throws, nothing is written to LDAP.
		user.verify();
		m_userLink.addObject(user);
	}


	/**
	 * Remove the given user from LDAP by user principal
	 */
	public void removeUser(Object session, Principal principal) throws UamsException
	{
		removeUser(session, principal.getName());
	}


	/**
	 * Remove the given user from LDAP
	 */
	public void removeUser(Object session, String name) throws UamsException
	{
		m_userLink.removeObject(name);
	}

	/**
	 * Get the user object (according to given user principal)
	 */
	public UamsUser getUser(Object session, Principal principal) throws UamsNotFoundException, UamsException
	{
		return getUser (session, principal.getName());
	}

	/**
	 * Get the user object (according to given user name or ticket)
	 */
	public UamsUser getUser(Object session, String name) throws UamsNotFoundException, UamsException
	{
	    // The name may be a ticket; it is turned into the principal name before the lookup.
	    if (m_ticketHelper.isTicket (m_secret, name))
	        name = m_ticketHelper.getPrincipalName (m_secret, name);
		return (UamsUser) m_userLink.getObject (name);
	}

	/**
	 * Update the changes in the user object to LDAP 
	 */
	public void setUser(Object session, UamsUser user) throws UamsException
	{
		user.verify();
		m_userLink.setObject(user);
	}

	protected static final int MAX_USER_ENUM = 512;

	/**
	 * Return enumeration of users
	 */
	public UamsEnumeration getUsers(Object session) throws UamsException
	{
		return getUsers(session, null, MAX_USER_ENUM);
	}

	/**
	 * Return enumeration of users
	 */
	public UamsEnumeration getUsers(Object session, long maxNum) throws UamsException
	{
		return getUsers(session, null, maxNum);
	}

	/**
	 * Return enumeration of users filtering them by filter
	 */
	public UamsEnumeration getUsers(Object session, String filter, long maxNum) throws UamsException
	{
		long nMax = maxNum;
		// Any maxNum outside 1..512 becomes 512, so 0 or a negative means "as many as allowed": 20
		// stays 20, 0 and 1000 both give 512.
		if (nMax < 1 || nMax > MAX_USER_ENUM) {
			nMax = MAX_USER_ENUM;
		}
		return new UamsSerializableEnumeration(m_userLink.enumObjects(filter, nMax));
	}

	/**
	 * Add new role to LDAP
	 */
	public void addRole(Object session, UamsRole role) throws UamsDuplicationException, UamsVerificationException, UamsException
	{
		role.verify();
		m_roleLink.addObject(role);
	}

	/**
	 * Remove the given role from LDAP by role principal
	 */
	public void removeRole(Object session, Principal principal) throws UamsException
	{
		removeRole(session, principal.getName());
	}

	/**
	 * Remove the given role from LDAP
	 */
	public void removeRole(Object session, String name) throws UamsException
	{
		m_roleLink.removeObject(name);
	}

	/**
	 * Get the role object (according to given role principal)
	 */
	public UamsRole getRole(Object session, Principal principal) throws UamsException
	{
		return getRole (session, principal.getName());
	}

	/**
	 * Get the role object (according to given role name)
	 */
	public UamsRole getRole(Object session, String name) throws UamsException
	{
		return (UamsRole) m_roleLink.getObject (name);
	}

	/**
	 * Update the changes in the role object to LDAP 
	 */
	public void setRole(Object session, UamsRole role) throws UamsException
	{
		role.verify();
		m_roleLink.setObject(role);
	}
	protected static final int MAX_ROLE_ENUM = 512;

	/**
	 * Retrurn enumeration of roles
	 */
	public UamsEnumeration getRoles(Object session) throws UamsException {
	    return getRoles(session, MAX_ROLE_ENUM);
	}

	/**
	 * Return enumeration of roles
	 */

	public UamsEnumeration getRoles(Object session, long maxNum) throws UamsException
	{
		return getRoles(session, null, maxNum);
	}

	/**
	 * Retrurn enumeration of roles filtering them by filter
	 */
	public UamsEnumeration getRoles(Object session, String filter, long maxNum) throws UamsException
	{
	    // Same clamping as for users: outside 1..512 becomes 512.
	    long nMax = (maxNum > MAX_ROLE_ENUM || maxNum < 1) ? MAX_ROLE_ENUM : maxNum;
		return new UamsSerializableEnumeration(m_roleLink.enumObjects(filter, nMax));
	}

/////////////////////////////////////////////////////////
// Private methods

	/**
	 * initialize the connection pool with properties
           * and creates its connections
	 */
	private LDAPConnectionPool initObjectPool(LDAPConnectionProperties poolProperties)
		throws UamsOperationException {

		Object ctx = null;
		LDAPConnectionPool pool;
		pool = new LDAPConnectionPool();
		pool.init(poolProperties.getLdapConnectionProperties());
        pool.createConnections();
		return pool;
	}

}
