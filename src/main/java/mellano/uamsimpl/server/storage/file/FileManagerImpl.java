package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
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
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The <code>FileManagerImpl</code> class implements the <code>UamsManager</code> interface,
 * using local file system as a persistent storage. The <code>uams.roles</code> and
 * <code>uams.users</code> files are used as role and user storage files respectively.
 */

public class FileManagerImpl implements UamsManager {

    protected static final String USERS_STORAGE_FILE = "uams.users";
    protected static final String ROLES_STORAGE_FILE = "uams.roles";
    protected static final String ADMIN_ROLE_NAME = "admin";
    protected static final String PN_TRANSLATION_TABLE = "file.manager.namemap";
    protected static final String DEFAULT_TRANSLATION_TABLE = null;

    /**
     * Users storage.
     */
    protected static UserStorage m_users = null;

    /**
     * Roles storage.
     */
    protected static RoleStorage m_roles = null;

    /**
     * Open connections counter.
     */
    protected static long m_refcount = 0;

    /**
     * Ticket helper utility.
     */
    protected static UamsTicketHelper m_ticketHelper = null;

    /**
     * Server secret.
     */
    protected Object m_secret = null;

    /**
     * Filter symbol table.
     */
    protected SymbolTable m_symTable = null;

    /**
     * Filter parser
     */
    protected FileFilterParser parser = null;

    /**
     * Sessions opened through this instance and not yet closed.
     */
    private long m_openedHere = 0;

    protected static final String ROOT_USER = "root";
    protected static final String ROOT_PWD = "root";

    /**
     * The constructor.
     */
    public FileManagerImpl() {
        m_ticketHelper = UamsAuthentication.getTicketHelper(m_secret);
        m_symTable = new HashSymbolTable(UamsSystem.getProperty(PN_TRANSLATION_TABLE,
                DEFAULT_TRANSLATION_TABLE));
        parser = new FileFilterParser(m_symTable);
    }

    /**
     * The finalizer.
     */
    protected void finalize() throws Throwable {
        if(m_openedHere > 0) {
            closeUamsSession(null);
        }
        super.finalize();
    }

    /**
     * Opens UAMS sessions. The first opened session loads the storages and creates if
     * necessary an "admin" role and a "root" account that allows to login to UAMS the first
     * time after its installation. Always returns <code>null</code>.
     */
    public Object openUamsSession(Principal principal) throws UamsException {
        synchronized (FileManagerImpl.class) {
            m_openedHere++;
            if(m_refcount++ == 0) {
                // Lazy initialization
                initStorages();
                // Creates an "admin" role.
                UamsRole role = m_roles.getRole(ADMIN_ROLE_NAME);
                if(role == null) {
                    role = new UamsRoleImpl(ADMIN_ROLE_NAME);
                    m_roles.putRole(role);
                }
                // Creates a "root" user with "root" password.
                if(!m_users.containsUser(ROOT_USER)) {
                    UamsUser root = new UamsUserImpl(ROOT_USER);
                    root.setCredentials(new UamsPasswordCredential(ROOT_PWD));
                    root.addRole(role);
                    m_users.putUser(root);
                }
            }
        }
        return null;
    }

    protected void initStorages() {
        if(m_roles == null) {
            m_roles = new RoleStorage(ROLES_STORAGE_FILE);
        }
        if(m_users == null) {
            m_users = new UserStorage(USERS_STORAGE_FILE);
        }
    }

    /**
     * Closes UAMS sessions.
     */
    public void closeUamsSession(Object session) throws UamsException {
        synchronized (FileManagerImpl.class) {
            if(m_openedHere > 0) {
                m_openedHere--;
            }
            if(m_refcount > 0 && --m_refcount == 0) {
                // Last session closed: drop the cached users.
                m_users.clear();
                m_users = null;
                System.gc();
            }
        }
    }

    /**
     * Adds a user to the managed storage.
     */
    public void addUser(Object session, UamsUser user)
            throws UamsDuplicationException, UamsVerificationException, UamsOperationException
    {
        TRACE("addUser", user);
        user.verify();
        synchronized (m_users) {
            if(m_users.containsUser(user.getName())) {
                throw new UamsDuplicationException("user " + user.getName() + " alredy exists.");
            }
            m_users.putUser(user);
        }
    }

    /**
     * Removes a user from the managed storage.
     */
    public void removeUser(Object session, Principal principal)
            throws UamsNotFoundException, UamsOperationException
    {
        removeUser(session, principal.getName());
    }

    /**
     * Removes a user from the managed storage.
     */
    public void removeUser(Object session, String userName)
            throws UamsNotFoundException, UamsOperationException
    {
        TRACE("removeUser", userName);
        synchronized (m_users) {
            if(!m_users.containsUser(userName)) {
                throw new UamsNotFoundException("user " + userName + " is not found.");
            }
            m_users.removeUser(userName);
        }
    }

    /**
     * Gets a user from the managed storage.
     */
    public UamsUser getUser(Object session, Principal principal)
            throws UamsNotFoundException, UamsException
    {
        return getUser(session, principal.getName());
    }

    /**
     * Gets a user from the managed storage. The name may also be a ticket.
     */
    public UamsUser getUser(Object session, String userName)
            throws UamsNotFoundException, UamsException
    {
        UamsUser uu;
        TRACE("getUser", userName);
        synchronized (m_users) {
            String principalName = (m_ticketHelper.isTicket(m_secret, userName))
                ? m_ticketHelper.getPrincipalName(m_secret, userName)
                : userName;
            if((uu = m_users.getUser(principalName)) == null) {
                throw new UamsNotFoundException("user " + userName + " was not found.");
            }
        }
        return uu;
    }

    /**
     * Sets a user in the managed storage.
     */
    public void setUser(Object session, UamsUser user)
            throws UamsNotFoundException, UamsVerificationException, UamsOperationException
    {
        TRACE("setUser", user);
        user.verify();
        synchronized (m_users) {
            String name = user.getName();
            if(!m_users.contains(name)) {
                throw new UamsNotFoundException("user " + name + " is not found.");
            }
            m_users.putUser(user);
        }
    }

    /**
     * Gets a list of users from the managed storage.
     */
    public UamsEnumeration getUsers(Object session, String filter, long timeLimit)
            throws UamsException
    {
        TRACE("getUsers", "");
        Enumeration e = m_users.propertyNames();
        Vector v = new Vector();
        String uidName = new String(".uid");
        int i = 0;
        while(i < timeLimit && e.hasMoreElements()) {
            String name = (String)e.nextElement();
            if(!name.endsWith(uidName)) {
                continue;
            }
            name = name.substring(0, name.length() - uidName.length());
            UamsUser next = m_users.getUser(name);
            if((parser.convert(filter, next))) {
                v.addElement(next);
                i++;
            }
        }
        return new UamsSerializableEnumeration(v.elements());
    }

    /**
     * Adds a role to the managed storage.
     */
    public void addRole(Object session, UamsRole role)
            throws UamsDuplicationException, UamsVerificationException, UamsOperationException
    {
        TRACE("addRole", role);
        role.verify();
        synchronized (m_roles) {
            if(m_roles.containsRole(role.getName())) {
                throw new UamsDuplicationException("role " + role.getName() + " already exists.");
            }
            m_roles.putRole(role);
        }
    }

    /**
     * Removes a role from the managed storage.
     */
    public void removeRole(Object session, Principal principal)
            throws UamsNotFoundException, UamsOperationException
    {
        removeRole(session, principal.getName());
    }

    /**
     * Removes a role from the managed storage.
     */
    public void removeRole(Object session, String roleName)
            throws UamsNotFoundException, UamsOperationException
    {
        TRACE("removeRole", roleName);
        if(!m_roles.containsRole(roleName)) {
            throw new UamsNotFoundException("role " + roleName + " is not found.");
        }
        m_roles.removeRole(roleName);
    }

    /**
     * Gets a role from the managed storage.
     */
    public UamsRole getRole(Object session, Principal principal)
            throws UamsNotFoundException, UamsOperationException
    {
        return getRole(session, principal.getName());
    }

    /**
     * Gets a role from the managed storage.
     */
    public UamsRole getRole(Object session, String roleName)
            throws UamsNotFoundException, UamsOperationException
    {
        UamsRole role;
        TRACE("getRole", roleName);
        if((role = m_roles.getRole(roleName)) == null) {
            throw new UamsNotFoundException("role " + roleName + " is not found.");
        }
        return role;
    }

    /**
     * Sets a role in the managed storage.
     */
    public void setRole(Object session, UamsRole role)
            throws UamsNotFoundException, UamsVerificationException, UamsOperationException
    {
        TRACE("setRole", role);
        role.verify();
        synchronized (m_roles) {
            String name = role.getName();
            if(!m_roles.contains(name)) {
                throw new UamsNotFoundException("role " + name + " is not found.");
            }
            m_roles.putRole(role);
        }
    }

    /**
     * Gets a list of roles from the managed storage.
     */
    public UamsEnumeration getRoles(Object session, String filter, long timeLimit)
            throws UamsException
    {
        TRACE("getRoles", "");
        Enumeration e = m_roles.propertyNames();
        Vector v = new Vector();
        String ridName = new String(".rid");
        int i = 0;
        while(i < timeLimit && e.hasMoreElements()) {
            String name = (String)e.nextElement();
            if(!name.endsWith(ridName)) {
                continue;
            }
            name = name.substring(0, name.length() - ridName.length());
            UamsRole next = m_roles.getRole(name);
            if((parser.convert(filter, next))) {
                v.addElement(next);
                i++;
            }
        }
        return new UamsSerializableEnumeration(v.elements());
    }

    /**
     * Tracing hook; does nothing here.
     */
    protected void TRACE(String methodName, Object object) {
    }
}
