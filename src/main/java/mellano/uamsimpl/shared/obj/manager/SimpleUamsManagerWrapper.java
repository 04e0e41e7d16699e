/*
 * Exposes the UamsManager interface over two storage object managers, one holding users and one
 * holding roles, by forwarding each call with a session taken from the caller's context.
 * openUamsSession simply returns the principal, and closeUamsSession does nothing. A context may
 * be an Object array whose element 0 is the user session and element 1 the role session, or a
 * single object used for both. getSession makes that choice on every call.
 */
package mellano.uamsimpl.shared.obj.manager;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectManager;

import java.security.Principal;

public class SimpleUamsManagerWrapper implements UamsManager {
    
    
    /**
     * Both managers are set only by the constructor; user methods use only user_manager, and role
     * methods use only role_manager.
     */
    protected UamsObjectManager user_manager = null;
    protected UamsObjectManager  role_manager = null;
    
    public SimpleUamsManagerWrapper(UamsObjectManager user_manager, UamsObjectManager role_manager) {
        this.user_manager = user_manager;
        this.role_manager = role_manager;
    }
    
    /**
     * The principal itself becomes the context, and no per-session state is kept.
     */
    public Object openUamsSession(Principal p) throws UamsException {
        return p;
    }
    
    public void closeUamsSession(Object context) throws UamsException {
    }
    
    public void addUser(Object context, UamsUser user) throws UamsDuplicationException, UamsVerificationException, UamsException {
        user_manager.addObject(getSession(context,0), user);
    }
    
    public void removeUser(Object context, String username) throws UamsNotFoundException, UamsException {
        user_manager.removeObject(getSession(context,0), username);
    }
    
    /**
     * Principal overloads delegate by name, so a null principal throws NullPointerException here.
     */
    public void removeUser(Object context, Principal p) throws UamsNotFoundException, UamsException {
        removeUser(context,p.getName());
    }
    
    public UamsUser getUser(Object context, String username) throws UamsNotFoundException, UamsException {
        return (UamsUser) user_manager.getObject(getSession(context,0),username);
    }
    
    public UamsUser getUser(Object context, Principal p) throws UamsNotFoundException, UamsException {
        return getUser(context,p.getName());
    }
    
    public void setUser(Object context, UamsUser user) throws UamsNotFoundException, UamsVerificationException, UamsException {
        user_manager.setObject(getSession(context,0), user);        
    }
    
    public UamsEnumeration getUsers(Object context, String pattern, long limit) throws UamsException {
        Object session = getSession(context,0);
        return user_manager.getObjects(session, pattern, limit);
    }
    
    public void addRole(Object context, UamsRole role) throws UamsDuplicationException, UamsVerificationException, UamsException {
        role_manager.addObject(getSession(context,1), role);
    }
    
    public void removeRole(Object context, Principal p) throws UamsNotFoundException, UamsException {
        removeRole(context,p.getName());
    }
    
    public void removeRole(Object context, String role_name) throws UamsNotFoundException, UamsException {
        role_manager.removeObject(getSession(context,1), role_name);
    }
    
    public UamsRole getRole(Object context, Principal p) throws UamsNotFoundException, UamsException {
        return getRole(context,p.getName());
    }
    
    public UamsRole getRole(Object context, String role_name) throws UamsNotFoundException, UamsException {
        return (UamsRole) role_manager.getObject(getSession(context,1), role_name);
    }
    
    public void setRole(Object context, UamsRole role) throws UamsNotFoundException, UamsException {
        role_manager.setObject(getSession(context,1), role);
    }
    
    public UamsEnumeration getRoles(Object context, String pattern, long limit) throws UamsException {
        Object session = getSession(context,1);
        return role_manager.getObjects(session, pattern, limit);        
    }
    
    /**
     * Picks the session for index 0 (users) or 1 (roles). A non-array context fails the cast and
     * is returned unchanged, while a null context passes the cast and yields null. Only the cast
     * is guarded, so an array shorter than idx + 1 throws ArrayIndexOutOfBoundsException: a
     * one-element array works for users but not for roles.
     */
    protected Object getSession(Object context, int idx) {

        Object [] contsArray;
        try {
            contsArray = (Object [])context;
        }catch (Exception ex) {
            return context;
        }        
        return (contsArray == null) ? null : contsArray[idx];
        
    }
    
    
    
}
