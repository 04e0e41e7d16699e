/*
 * Forwards every UamsManager operation to a wrapped manager held in m_manager, so a subclass can
 * override selected operations and call super to reach the wrapped one. The constructor leaves
 * m_manager null, so a subclass must call setManager before any operation; until then each
 * forwarded call throws NullPointerException. The Principal overloads reduce to the name-based
 * overload of this same class through getName, so a subclass overriding only the String version
 * also intercepts calls made with a Principal. Session objects, filters and limits pass through
 * unchanged.
 */
package mellano.uamsimpl.server.storage.policy;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsUser;

import java.security.Principal;

/**
 * Abstract base class for sub-classing manager implementations.
 */
public abstract class DelegationManagerImpl implements UamsManager {

    /**
     * Target of all forwarded calls; protected so subclasses can also reach the wrapped manager
     * directly.
     */
    protected UamsManager m_manager;

    protected DelegationManagerImpl() {
        m_manager = null;
    }

    /**
     * May be called again to switch the target; the value is stored as given, without a null
     * check.
     */
    protected void setManager(UamsManager manager) {
        m_manager = manager;
    }

    public Object openUamsSession(Principal authenticatedPrincipal)
            throws UamsException {
        // The returned session object comes from the wrapped manager and is what the other methods
        // here pass back to it.
        return m_manager.openUamsSession(authenticatedPrincipal);
    }

    public void closeUamsSession(Object uamsSession) throws UamsException {
        m_manager.closeUamsSession(uamsSession);
    }

    /* user operations */

    public void addUser(Object uamsSession, UamsUser user)
            throws UamsException {
        m_manager.addUser(uamsSession, user);
    }

    public void removeUser(Object uamsSession, Principal userPrincipal)
            throws UamsException {
        // Dispatches to this object's own removeUser(Object, String), not straight to m_manager,
        // so an override of that overload also covers removals by Principal; a null principal
        // throws NullPointerException here.
        removeUser(uamsSession, userPrincipal.getName());
    }

    public void removeUser(Object uamsSession, String uamsUser)
            throws UamsException {
        m_manager.removeUser(uamsSession, uamsUser);
    }

    public UamsUser getUser(Object uamsSession, Principal userPrincipal)
            throws UamsException {
        return getUser(uamsSession, userPrincipal.getName());
    }

    public UamsUser getUser(Object uamsSession, String uamsUser)
            throws UamsException {
        return m_manager.getUser(uamsSession, uamsUser);
    }

    public void setUser(Object uamsSession, UamsUser user)
            throws UamsException {
        m_manager.setUser(uamsSession, user);
    }

    /**
     * The filter syntax and the meaning of maxResults are left entirely to the wrapped manager.
     */
    public UamsEnumeration getUsers(Object uamsSession, String filter, long maxResults)
            throws UamsException {
        return m_manager.getUsers(uamsSession, filter, maxResults);
    }

    /* role operations */

    public void addRole(Object uamsSession, UamsRole role)
            throws UamsException {
        m_manager.addRole(uamsSession, role);
    }

    public void removeRole(Object uamsSession, Principal rolePrincipal)
            throws UamsException {
        removeRole(uamsSession, rolePrincipal.getName());
    }

    public void removeRole(Object uamsSession, String uamsRole)
            throws UamsException {
        m_manager.removeRole(uamsSession, uamsRole);
    }

    public UamsRole getRole(Object uamsSession, Principal rolePrincipal)
            throws UamsException {
        return getRole(uamsSession, rolePrincipal.getName());
    }

    public UamsRole getRole(Object uamsSession, String uamsRole)
            throws UamsException {
        return m_manager.getRole(uamsSession, uamsRole);
    }

    public void setRole(Object uamsSession, UamsRole uamsRole)
            throws UamsNotFoundException, UamsException {
        m_manager.setRole(uamsSession, uamsRole);
    }

    public UamsEnumeration getRoles(Object uamsSession, String filter, long maxResults)
            throws UamsException {
        return m_manager.getRoles(uamsSession, filter, maxResults);
    }

}
