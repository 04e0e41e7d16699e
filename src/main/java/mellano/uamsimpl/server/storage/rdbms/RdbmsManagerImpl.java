/*
 * Stores users and roles in a relational database over JDBC and carries out each UamsManager
 * operation through a schema-link object, one for users and one for roles. The constructor reads
 * its settings from UamsSystem properties and loads the JDBC driver and both links by reflection.
 * It then either passes startup to a configured callback or seeds an admin role and a root user.
 * Sessions are reference counted: the first openUamsSession builds the shared JDBCObjectPool in
 * m_pool and the last closeUamsSession drops it, so the data methods need a session open. Each
 * data method borrows one pooled connection, calls a link, and returns the connection in a finally
 * block.
 */
package mellano.uamsimpl.server.storage.rdbms;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsManagerCallback;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;

import java.security.Principal;
import java.sql.Connection;
import java.util.Properties;

public class RdbmsManagerImpl implements UamsManager {
    /**
     * Runs the manager end to end against the configured database. It opens a session, adds a role
     * and expects a second add to raise UamsDuplicationException, then reads, lists and deletes
     * the role, repeats that cycle for a user, and closes the session. Null goes in every session
     * argument, since openUamsSession returns null and no method here reads its session parameter.
     */
    static public void main(String[] args) {
	try {
	    RdbmsManagerImpl test = new RdbmsManagerImpl();
	    test.openUamsSession(null);

	    System.out.println("Add new role");
	    UamsRole role = new UamsRoleImpl("test");
	    test.addRole(null, role);
	    try {
		System.out.println("Add duplicated role...");
		test.addRole(null, role);
		System.out.println("Opps! Dupplicated role is added. Check DB schema.");
	    } catch (UamsDuplicationException ex) {
		System.out.println("Dupplicated role was not added...\n" + ex);
	    }
	    System.out.println("Get role...");
	    role = test.getRole(null, role);
	    System.out.println("Role: " + role);
	    System.out.println("Enumerate roles");
	    // The limit of 1024 goes unchanged to the role link's enumObjects.
	    UamsEnumeration list = test.getRoles(null, null, 1024);
	    while (list.hasMore()) {
		UamsRole listedRole = (UamsRole)list.next();
		System.out.println(listedRole);
	    }
	    System.out.println("Delete role...");
	    test.removeRole(null, role);
	    System.out.println("Deleted.");

	    UamsUser user = new UamsUserImpl("testuser");
	    user.setCredentials(new UamsPasswordCredential("qwerty"));
	    user.addRole("role");
	    user.setProperties(new UamsProperties());
	    user.setProperty("key", "value");

	    System.out.println("Add user " + user);
	    test.addUser(null, user);
	    System.out.println("Add duplicated user");
	    try {
		test.addUser(null, user);
		System.out.println("Opps! Dupplicated user is added. Check DB schema.");
	    } catch (UamsDuplicationException ex) {
		System.out.println("Dupplicated user was not added...\n" + ex);
	    }
	    user.setProperty("key2", "value2");
	    System.out.println("Update user " + user.getName());
	    test.setUser(null, user);
	    System.out.println("Get user " + user.getName());
	    test.getUser(null, user);
	    System.out.println(user);
	    System.out.println("Enumerate users");
	    list = test.getUsers(null, null, 1024);
	    while (list.hasMore()) {
		UamsUser listedUser = (UamsUser)list.next();
		System.out.println(listedUser);
	    }
	    test.removeUser(null, user);

	    test.closeUamsSession(null);
	    System.out.println("Test is OK!");
	} catch (Exception e) {
	    System.out.println("Opps!");
	    System.err.println(e);
	    e.printStackTrace();
	}
    }

    protected void TRACE(String method, Object obj) {
	
    }

    /**
     * Each property name is looked up through UamsSystem in the constructor, and the matching
     * DEFAULT_ constant is used when the property is absent.
     */
    protected static final String PN_JDBC_URL              = "rdbms.manager.url";
    protected static final String PN_JDBC_USER             = "rdbms.manager.user";
    protected static final String PN_JDBC_PASSWORD         = "rdbms.manager.password";
    protected static final String PN_JDBC_DRIVER           = "rdbms.manager.driver";
    protected static final String PN_USER_SCHEMA_LINK_CLASS= "rdbms.manager.schemalink.user";
    protected static final String PN_ROLE_SCHEMA_LINK_CLASS= "rdbms.manager.schemalink.role";
    protected static final String PN_REFRESH_TABLE         = "rdbms.manager.refresh.table";
    protected static final String PN_REFRESH_INTERVAL      = "rdbms.manager.refresh.interval";
    protected static final String PN_TRANSLATION_TABLE     = "rdbms.manager.namemap";
    protected static final int    MAX_USER_ENUM = 512;
    protected static final int    MAX_ROLE_ENUM = 512;
    protected static final String ROOT_USER = "root";
    protected static final String ROOT_PWD = "root";
    protected static final String ADMIN_ROLE_NAME = "admin";
    /**
     * The constructor picks one of these two driver classes by JVM vendor; the PN_JDBC_DRIVER
     * property overrides either.
     */
    protected static final String DEFAULT_SUN_JDBC_DRIVER_CLASS = "sun.jdbc.odbc.JdbcOdbcDriver";
    protected static final String DEFAULT_MS_JDBC_DRIVER_CLASS = "com.ms.jdbc.odbc.JdbcOdbcDriver";
    protected static final String DEFAULT_JDBC_URL = "jdbc:odbc:uamsOracle";
    protected static final String DEFAULT_JDBC_USER = "uamsadmin";
    protected static final String DEFAULT_JDBC_PWD = "uamsadmin";
    protected static final String DEFAULT_USER_SCHEMA_LINK_CLASS = "mellano.uamsimpl.server.storage.rdbms.UserObjectSchemaLink";
    protected static final String DEFAULT_ROLE_SCHEMA_LINK_CLASS = "mellano.uamsimpl.server.storage.rdbms.RoleObjectSchemaLink";
    /**
     * With this null default, HashSymbolTable gets no translation table name unless
     * PN_TRANSLATION_TABLE is set.
     */
    protected static final String DEFAULT_TRANSLATION_TABLE = null;
    /**
     * The refresh table and interval reach the pool as its "table" and "refreshMinutes"
     * properties.
     */
    protected static final String DEFAULT_REFRESH_TABLE = "DUAL";
    protected static final int    DEFAULT_REFRESH_INTERVAL = 1;

    /**
     * Non-null only while m_refcount is above zero; the data methods use it without a null check.
     */
    protected JDBCObjectPool m_pool = null;
    /**
     * Number of currently open sessions, read and changed only while synchronized on this.
     */
    protected long           m_refcount = 0L;

    protected String m_dbUrl = DEFAULT_JDBC_URL;
    protected String m_dbUser = DEFAULT_JDBC_USER;
    protected String m_dbPwd = DEFAULT_JDBC_PWD;
    protected String m_dbJdbcDrv = null;
    protected String m_dbRefreshTable = DEFAULT_REFRESH_TABLE;
    protected int    m_dbRefreshInterval = DEFAULT_REFRESH_INTERVAL;
    /**
     * Created by reflection from configured class names; the user and role methods pass all their
     * storage work to these.
     */
    protected ObjectSchemaLink  m_userLink;
    protected ObjectSchemaLink  m_roleLink;

    protected UamsManagerCallback m_callback = null;
    protected UamsTicketHelper    m_ticketHelper = null;
    /**
     * This class leaves the value at null, and that value is what the ticket helper is built with
     * and what getUser passes to isTicket and getPrincipalName.
     */
    protected Object              m_secret = null;

    /**
     * Used by getUsers and getRoles, through SQLFilterParser, to turn a filter string into SQL.
     */
    protected SymbolTable         m_symTable = null;

    /**
     * The steps run in a fixed order. Seeding calls addRole and addUser, which need both links,
     * the loaded driver and a pool from an open session, so configuration, links, driver and
     * ticket helper must all come first.
     */
    public RdbmsManagerImpl() {
	// Read configuration properties
	if (System.getProperty("java.vendor").equals("Microsoft Corp.")) {
	    m_dbJdbcDrv = DEFAULT_MS_JDBC_DRIVER_CLASS;
	} else { 
	    m_dbJdbcDrv = DEFAULT_SUN_JDBC_DRIVER_CLASS;
	}
	m_dbUrl = UamsSystem.getProperty(PN_JDBC_URL, DEFAULT_JDBC_URL);
	m_dbUser = UamsSystem.getProperty(PN_JDBC_USER, DEFAULT_JDBC_USER);
	m_dbPwd = UamsSystem.getProperty(PN_JDBC_PASSWORD, DEFAULT_JDBC_PWD);
	// Read after the vendor check so that the vendor-based class serves as the fallback.
	m_dbJdbcDrv  = UamsSystem.getProperty(PN_JDBC_DRIVER, m_dbJdbcDrv);
	m_dbRefreshTable = UamsSystem.getProperty(PN_REFRESH_TABLE, DEFAULT_REFRESH_TABLE);
	m_dbRefreshInterval = UamsSystem.getPropertyInt(PN_REFRESH_INTERVAL, DEFAULT_REFRESH_INTERVAL);
	
	// Instantiate schema links
	String userLinkClass = UamsSystem.getProperty(PN_USER_SCHEMA_LINK_CLASS, DEFAULT_USER_SCHEMA_LINK_CLASS);
	String roleLinkClass = UamsSystem.getProperty(PN_ROLE_SCHEMA_LINK_CLASS, DEFAULT_ROLE_SCHEMA_LINK_CLASS);
	try {
	    // Any failure here, including a class that is not an ObjectSchemaLink, becomes an Error,
	    // so the constructor never finishes with a null link.
	    m_userLink = (ObjectSchemaLink)Class.forName(userLinkClass).newInstance();
	    m_roleLink = (ObjectSchemaLink)Class.forName(roleLinkClass).newInstance();
	} catch (Exception e) {
	    throw new Error("RdbmsManagerImpl fatal error: Could not instantiate a link class.\n" +
			    e.getMessage());
	}
	// Instantiate symbol table
	m_symTable = new HashSymbolTable(UamsSystem.getProperty(PN_TRANSLATION_TABLE, DEFAULT_TRANSLATION_TABLE));

	// Locate RDBMS JDBC driver
	try {
	    // Loading the class runs its static initializer, which for a JDBC driver registers it with
	    // DriverManager before the pool opens connections.
	    Class.forName(m_dbJdbcDrv);
	} catch (ClassNotFoundException e) {
	    throw new Error("RdbmsManagerImpl fatal error: Jdbc driver not found.");
	}

	// Initialize services
	m_ticketHelper = UamsAuthentication.getTicketHelper(m_secret);

	// Launch user definable startup class
	final String sup = "manager.callback.class";
	// A configured callback class replaces the default seeding completely; nothing is seeded in
	// that case.
	String startCls = UamsSystem.getProperty(sup, null);
	if (startCls != null) {
	    try {
		m_callback = (UamsManagerCallback)Class.forName(startCls).newInstance();
	    } catch(Exception e) {
		throw new Error("RdbmsManagerImpl fatal error: couldn't create a startup class.\n" +
				e.getMessage());
	    }
	    // The callback receives this while the constructor is still running; a false return aborts
	    // construction with an Error.
	    if (!m_callback.onStartup(this)) {
		throw new Error("RdbmsManagerImpl fatal error: Unsuccessful user defined manager initialization.");
	    }
	} else {
	    // Create the default administration role and user
	    try {
		// Initialize session
		openUamsSession(null);
		// Add 'admin' role
		try {
		    // The duplication exception is ignored, so starting against a database that already
		    // holds the admin role keeps the existing row.
		    addRole(null, new UamsRoleImpl(ADMIN_ROLE_NAME));
		} catch (UamsDuplicationException e) {
		    // Ignore duplication exception
		} catch (Exception e) {
		    throw new Error("RdbmsManagerImpl fatal error. Couldn't add administration role:" + e);
		}
		// Add 'root' user
		try {
		    UamsUser user = new UamsUserImpl(ROOT_USER);
		    user.setCredentials(new UamsPasswordCredential(ROOT_PWD, 0L));
		    user.addRole(ADMIN_ROLE_NAME);
		    user.setFlags(16L);
		    // As with the role, an existing root user is left in place and any other failure
		    // becomes an Error.
		    addUser(null, user);
		} catch (UamsDuplicationException e) {
		    // Ignore duplication exception
		} catch (Exception e) {
		    throw new Error("RdbmsManagerImpl fatal error: Couldn't add administrator user: " + e);
		}
		closeUamsSession(null);
	    } catch (UamsException e) {
		// Only a UamsException from opening or closing the session reaches this handler; the inner
		// blocks have already turned their own failures into Errors.
		throw new Error("RdbmsManagerImpl fatal initialization error.");
	    }
	}
    }

    /**
     * Gives up one session reference when the object is collected; closeUamsSession does nothing
     * if the count is already zero.
     */
    protected void finalize() throws Throwable {
	closeUamsSession(null);
	super.finalize();
    }

    public Object openUamsSession(Principal who) throws UamsException {
	synchronized (this) {
	    // Post-increment means the pool is built only when the count goes from zero to one. For
	    // example, three opens give counts 1, 2 and 3 and build a single pool.
	    if (m_refcount++ == 0) {
		Properties props = new Properties();
		props.put("user", m_dbUser);
		props.put("url", m_dbUrl);
		props.put("password", m_dbPwd);
		props.put("table", m_dbRefreshTable);
		// The int interval is stored as text; the default of 1 becomes "1".
		props.put("refreshMinutes", Integer.toString(m_dbRefreshInterval));
		m_pool = new JDBCObjectPool(props);
	    }
	}

	// No session handle exists, so null is returned.
	return null;
    }

    public void closeUamsSession(Object session) throws UamsException {
	synchronized (this) {
	    // The m_refcount > 0 test keeps the count from going negative on extra closes. A count of
	    // 1 drops to 0 and releases the pool; a count of 0 is left as it is.
	    if (m_refcount > 0 && --m_refcount == 0) {
		m_pool = null;
		// Clearing m_pool removes this object's reference to the pool, and System.gc() asks the
		// JVM to collect it.
		System.gc();
	    }
	}

	return;
    }

    public void addUser(Object session, UamsUser user) throws UamsException {
	TRACE("addUser", user);

	Connection conn = null;
	boolean    brokenConn = false;

	// Verification runs before a connection is borrowed, so an invalid user fails without touching
	// the pool.
	user.verify();
	try {
	    conn = (Connection)m_pool.getIndividualResource();
	    // The pool's m_keyDuplicationCode is passed to the link with the user; addRole passes the
	    // same value for roles.
	    m_userLink.addObject(conn, user, m_pool.m_keyDuplicationCode);
	} catch (UamsOperationException e) {
	    if (e.getErrorType() == UamsOperationException.RAC_ERROR) {
		brokenConn = true;
	    }
	    throw e;
	} catch (UamsException e) {
	    // Other UamsExceptions, such as duplication, pass through unchanged. Any non-Uams
	    // exception is wrapped in a UamsOperationException with code -1.
	    throw e;
	} catch (Exception e) {
	    throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
	} finally {
	    // conn stays null when getIndividualResource threw, and then there is nothing to release.
	    if (conn != null) {
		m_pool.releaseResource(conn, brokenConn);
	    }
	}
    }

    public void removeUser(Object session, Principal user) throws UamsException {
	// The Principal overload removes by the principal's name.
	removeUser(session, user.getName());
    }

    public void removeUser(Object session, String name) throws UamsException {
	TRACE("removeUser", name);

	Connection conn = null;
	boolean    brokenConn = false;

	try {
	    conn = (Connection)m_pool.getIndividualResource();
	    m_userLink.deleteObject(conn, name);
	} catch (UamsOperationException e) {
	    if (e.getErrorType() == UamsOperationException.RAC_ERROR) {
		brokenConn = true;
	    }
	    throw e;
	} catch (UamsException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
	} finally {
	    if (conn != null) {
		m_pool.releaseResource(conn, brokenConn);
	    }
	}
    }

    public UamsUser getUser(Object session, Principal who) throws UamsNotFoundException, UamsException {
	return getUser(session, who.getName());
    }

    /**
     * Shares the borrow, catch and release pattern of addUser.
     */
    public UamsUser getUser(Object session, String name) throws UamsNotFoundException, UamsException {
	TRACE("getUser", name);

	Connection   conn = null;
	boolean      brokenConn = false;

	try {
	    conn = (Connection)m_pool.getIndividualResource();
	    // If the ticket helper recognizes name as a ticket under m_secret, the principal name
	    // taken from the ticket is looked up; otherwise name is used as given. getRole does no
	    // such translation.
	    return (UamsUser)m_userLink.getObject(conn, m_ticketHelper.isTicket(m_secret, name) ?
					m_ticketHelper.getPrincipalName(m_secret, name) : name); 
	} catch (UamsOperationException e) {
	    if (e.getErrorType() == UamsOperationException.RAC_ERROR) {
		brokenConn = true;
	    }
	    throw e;
	} catch (UamsException e) {
	    throw e;
	} catch (Exception e) {
	    // Only getUser and getRole print the stack trace before wrapping an unexpected exception.
	    e.printStackTrace();
	    throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
	} finally {
	    if (conn != null) {
		m_pool.releaseResource(conn, brokenConn);
	    }
	}
    }

    public void setUser(Object session, UamsUser user) throws UamsException {
	TRACE("setUser", user);

	Connection conn = null;
	boolean    brokenConn = false;

	// As in addUser, verification comes before any pool access.
	user.verify();

	try {
	    conn = (Connection)m_pool.getIndividualResource();
	    m_userLink.setObject(conn, user);
	} catch (UamsOperationException e) {
	    if (e.getErrorType() == UamsOperationException.RAC_ERROR) {
		brokenConn = true;
	    }
	    throw e;
	} catch (UamsException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
	} finally {
	    if (conn != null) {
		m_pool.releaseResource(conn, brokenConn);
	    }
	}
    }

    /**
     * The connection is released in the finally block as soon as enumObjects returns, before the
     * caller walks the enumeration.
     */
    public UamsEnumeration getUsers(Object session, String filter, long limit) throws UamsException {
	TRACE("getUsers", "");

	Connection conn = null;
	boolean    brokenConn = false;

	try {
	    conn = (Connection)m_pool.getIndividualResource();
	    SQLFilterParser filterParser = new SQLFilterParser(m_symTable);
	    // The filter is converted to SQL with the configured symbol table before the user link
	    // applies it with the limit.
	    String sqlfilter = filterParser.convert(filter);
	    return m_userLink.enumObjects(conn, sqlfilter, limit); 
	} catch (UamsOperationException e) {
	    if (e.getErrorType() == UamsOperationException.RAC_ERROR) {
		brokenConn = true;
	    }
	    throw e;
	} catch (UamsException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
	} finally {
	    if (conn != null) {
		m_pool.releaseResource(conn, brokenConn);
	    }
	}
    }

    /**
     * The same sequence as addUser (verify, borrow, add with m_keyDuplicationCode, release),
     * applied to the role link.
     */
    public void addRole(Object session, UamsRole role) throws UamsDuplicationException, UamsVerificationException, UamsException {
	TRACE("addRole", role);

	Connection conn = null;
	boolean    brokenConn = false;

	role.verify();
	try {
	    conn = (Connection)m_pool.getIndividualResource();
	    m_roleLink.addObject(conn, role, m_pool.m_keyDuplicationCode);
	} catch (UamsOperationException e) {
	    if (e.getErrorType() == UamsOperationException.RAC_ERROR) {
		brokenConn = true;
	    }
	    throw e;
	} catch (UamsException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
	} finally {
	    if (conn != null) {
		m_pool.releaseResource(conn, brokenConn);
	    }
	}
    }

    public UamsRole getRole(Object session, Principal who) throws UamsException {
	return getRole(session, who.getName());
    }

    /**
     * The name is passed to the role link as given.
     */
    public UamsRole getRole(Object session, String name) throws UamsException {
	TRACE("getRole", name);

	Connection   conn = null;
	boolean      brokenConn = false;

	try {
	    conn = (Connection)m_pool.getIndividualResource();
	    return (UamsRole)m_roleLink.getObject(conn, name); 
	} catch (UamsOperationException e) {
	    if (e.getErrorType() == UamsOperationException.RAC_ERROR) {
		brokenConn = true;
	    }
	    throw e;
	} catch (UamsException e) {
	    throw e;
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
	} finally {
	    if (conn != null) {
		m_pool.releaseResource(conn, brokenConn);
	    }
	}
    }

    /**
     * Verifies the role, then writes it through the role link, with the same connection handling
     * as setUser.
     */
    public void setRole(Object session, UamsRole role) throws UamsException {
	TRACE("setRole", role);

	Connection conn = null;
	boolean    brokenConn = false;

	role.verify();
	try {
	    conn = (Connection)m_pool.getIndividualResource();
	    m_roleLink.setObject(conn, role); 
	} catch (UamsOperationException e) {
	    if (e.getErrorType() == UamsOperationException.RAC_ERROR) {
		brokenConn = true;
	    }
	    throw e;
	} catch (UamsException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
	} finally {
	    if (conn != null) {
		m_pool.releaseResource(conn, brokenConn);
	    }
	}
    }

    public void removeRole(Object session, Principal who) throws UamsException {
	removeRole(session, who.getName());
    }

    /**
     * Deletes by name through the role link, with the same broken-connection handling as
     * removeUser.
     */
    public void removeRole(Object session, String name) throws UamsException {
	TRACE("removeRole", name);

	Connection conn = null;
	boolean    brokenConn = false;

	try {
	    conn = (Connection)m_pool.getIndividualResource();
	    m_roleLink.deleteObject(conn, name);
	} catch (UamsOperationException e) {
	    if (e.getErrorType() == UamsOperationException.RAC_ERROR) {
		brokenConn = true;
	    }
	    throw e;
	} catch (UamsException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
	} finally {
	    if (conn != null) {
		m_pool.releaseResource(conn, brokenConn);
	    }
	}
    }

    /**
     * Works like getUsers but on the role link; max goes to enumObjects unchanged.
     */
    public UamsEnumeration getRoles(Object session, String filter, long max) throws UamsException {
	TRACE("getRoles", "");

	Connection conn = null;
	boolean    brokenConn = false;

	try {
	    conn = (Connection)m_pool.getIndividualResource();
	    SQLFilterParser filterParser = new SQLFilterParser(m_symTable);
	    String sqlfilter = filterParser.convert(filter);
	    return m_roleLink.enumObjects(conn, sqlfilter, max); 
	} catch (UamsOperationException e) {
	    if (e.getErrorType() == UamsOperationException.RAC_ERROR) {
		brokenConn = true;
	    }
	    throw e;
	} catch (UamsException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
	} finally {
	    if (conn != null) {
		m_pool.releaseResource(conn, brokenConn);
	    }
	}
    }
}
