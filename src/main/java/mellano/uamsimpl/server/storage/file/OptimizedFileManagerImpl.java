/*
 * Keeps in-memory copies of the users and roles that the file-backed parent stores, and answers
 * lookups and listings from those copies. The copies are per-instance Hashtables keyed by name,
 * filled by init() when an open brings the shared session counter to 1, so only that instance gets
 * a filled cache. Each change first checks the cache, then lets the parent verify the object and
 * write it to the storage files, and only then updates the cache.
 */
package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.security.Principal;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class extending <code>FileManagerImpl</code> class provides an
 * in-memory optimized version of <code>UamsManager</code> interface.<br>
 * The first <code>openUamsSession()</code> call reads all roles and
 * users from the file managed storage and caches the security
 * data in memory. Any subsequent <code>UamsManager</code> interface
 * methods are then dealing with that data cache.
 */

public class OptimizedFileManagerImpl extends FileManagerImpl
{
    /**
     * Property names for the maximum number of users and roles read into the cache.
     */
    public static final String PN_MAX_USERS = "file.manager.max.user";
    public static final String PN_MAX_ROLES = "file.manager.max.role";

    public static final int DEFAULT_MAX_USERS = 100;
    public static final int DEFAULT_MAX_ROLES = 10000;
    
    /**
     * Static and shared by all instances, but assigned each time init() runs from the configured
     * properties or the defaults.
     */
    protected static int MAX_USERS;
    protected static int MAX_ROLES;

    /**
     * Name-to-object caches. The parent's storages are static and shared, but these tables belong
     * to one instance.
     */
    protected Hashtable users = new Hashtable();
    protected Hashtable roles = new Hashtable();

    /**
     * The constructor.
     */
    public OptimizedFileManagerImpl() throws UamsException
    {
    }

    protected void init() throws UamsException
    {
        // The parent's open has already created the storages; this call only creates whichever of
        // the two is still null.
        initStorages();
        
        MAX_USERS = UamsSystem.getPropertyInt(PN_MAX_USERS,
                DEFAULT_MAX_USERS);
        MAX_ROLES = UamsSystem.getPropertyInt(PN_MAX_ROLES,
                DEFAULT_MAX_ROLES);
        
        // Reuses the parent's key scan with no filter; the parent counts only added entries
        // against the limit, so at most MAX_USERS users and MAX_ROLES roles are cached.
        UamsEnumeration u = super.getUsers(null, null, MAX_USERS);
        UamsEnumeration r = super.getRoles(null, null, MAX_ROLES);

        while(u.hasMore())
        {
            UamsUser ousr = (UamsUser)u.next();
            users.put(ousr.getName(), ousr);
        }
        while(r.hasMore())
        {
            UamsRole orol = (UamsRole)r.next();
            roles.put(orol.getName(), orol);
        }
    }

    public Object openUamsSession(Principal principal) throws UamsException
    {
        Object session = super.openUamsSession(principal);
        // The parent increments the shared counter before this check, so a value of 1 means this
        // open followed a count of zero and the cache must be loaded.
        if(m_refcount == 1)
        {
            init();
        }
        return session;
    }

    public void addUser(Object session, UamsUser user)
        throws UamsDuplicationException, UamsVerificationException, UamsOperationException
    {
        // Rejects a name already in the cache before the parent's own check against the file
        // storage.
        if(users.containsKey(user.getName()))
        {
            throw new UamsDuplicationException();
        }
        // The parent runs first so that a verification, duplicate or write failure throws before
        // the cache is changed.
        super.addUser(session, user);
        users.put(user.getName(), user);
    }

    public void removeUser(Object session, String userName)
        throws UamsNotFoundException, UamsOperationException 
    {
        if(!users.containsKey(userName))
        {
            throw new UamsNotFoundException();
        }
        super.removeUser(session, userName);
        users.remove(userName);
    }

    public void removeUser(Object session, Principal principal)
        throws UamsNotFoundException, UamsOperationException 
    {
        removeUser(session, principal.getName());
    }

    public UamsUser getUser(Object session, String userName)
        throws UamsNotFoundException, UamsException 
    {
        UamsUser uu;
        // Resolves a ticket to its principal name the same way the parent does, but reads from the
        // cache without locking the user storage.
        String principalName = (m_ticketHelper.isTicket(m_secret, userName))
            ? m_ticketHelper.getPrincipalName(m_secret, userName)
            : userName;
        if((uu = (UamsUser)users.get(principalName)) == null)
        {
            throw new UamsNotFoundException("User " + userName + " was not found.");
        }
        return uu;
    }

    public UamsUser getUser(Object session, Principal principal)
        throws UamsNotFoundException, UamsException 
    {
        return getUser(session, principal.getName());
    }

    public void setUser(Object session, UamsUser user)
        throws UamsNotFoundException, UamsVerificationException, UamsOperationException
    {
        if(!users.containsKey(user.getName()))
        {
            throw new UamsNotFoundException();
        }
        super.setUser(session, user);
        users.put(user.getName(), user);
    }

    public UamsEnumeration getUsers(Object session, String filter, long timeLimit)
        throws UamsException
    {
        // Treats timeLimit as a maximum result count. With no filter, 150 cached users and a limit
        // of 100 return the first 100 in Hashtable order.
        Object [] values = users.values().toArray();
        Object [] result = values;
        if(values.length > timeLimit && filter == null)
        {
            result = new Object [(int)timeLimit];
            System.arraycopy(values, 0, result, 0, (int)timeLimit);
        }
        if(filter == null)
        {
            return new UamsArrayEnumeration(result);
        }
        Vector v = new Vector();
        // With a filter the whole array is scanned, and the loop stops once timeLimit matches have
        // been collected.
        for(int i = 0, j = 0; i < result.length && j < timeLimit; i++)
        {
            UamsUser next = (UamsUser)result[i];
            if((parser.convert(filter, next)))
            {
                v.addElement(next);
                j++;
            }
        }
        return new UamsSerializableEnumeration(v.elements());
    }

    public void addRole(Object session, UamsRole role)
        throws UamsDuplicationException, UamsVerificationException, UamsOperationException
    {
        if(roles.containsKey(role.getName()))
        {
            throw new UamsDuplicationException();
        }
        super.addRole(session, role);
        roles.put(role.getName(), role);
    }

    public void removeRole(Object session, String roleName)
        throws UamsNotFoundException, UamsOperationException
    {
        if(!roles.containsKey(roleName))
        {
            throw new UamsNotFoundException();
        }
        super.removeRole(session, roleName);
        roles.remove(roleName);
    }

    public void removeRole(Object session, Principal principal)
        throws UamsNotFoundException, UamsOperationException
    {
        removeRole(session, principal.getName());
    }

    /**
     * Roles are looked up by plain name only; no ticket resolution happens here, and a miss throws
     * without a message.
     */
    public UamsRole getRole(Object session, String roleName)
        throws UamsNotFoundException, UamsOperationException
    {
        UamsRole role;
        if((role = (UamsRole)roles.get(roleName)) == null)
        {
            throw new UamsNotFoundException();
        }
        return role;
    }

    public UamsRole getRole(Object session, Principal principal)
        throws UamsNotFoundException, UamsOperationException
    {
        return getRole(session, principal.getName());
    }

    public void setRole(Object session, UamsRole role)
        throws UamsNotFoundException, UamsVerificationException, UamsOperationException
    {
        if(!roles.containsKey(role.getName()))
        {
            throw new UamsNotFoundException();
        }
        super.setRole(session, role);
        roles.put(role.getName(), role);
    }

    public UamsEnumeration getRoles(Object session, String filter, long timeLimit)
        throws UamsException
    {
        Object [] values = roles.values().toArray();
        Object [] result = values;
        // Same truncation rule as getUsers: the copy is cut to timeLimit entries only when no
        // filter is given.
        if(values.length > timeLimit && filter == null)
        {
            result = new Object [(int)timeLimit];
            System.arraycopy(values, 0, result, 0, (int)timeLimit);
        }
        if(filter == null)
        {
            return new UamsArrayEnumeration(result);
        }
        Vector v = new Vector();
        for(int i = 0, j = 0; i < result.length && j < timeLimit; i++)
        {
            UamsRole next = (UamsRole)result[i];
            if((parser.convert(filter, next)))
            {
                v.addElement(next);
                j++;
            }
        }
        return new UamsSerializableEnumeration(v.elements());
    }
}
