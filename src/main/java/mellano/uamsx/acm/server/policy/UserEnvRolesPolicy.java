package mellano.uamsx.acm.server.policy;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Rejects users holding more than one role related to the same environment.
 */
public class UserEnvRolesPolicy extends AbstractObjectPolicy implements InitializableObjectPolicy 
{
    /**
     * Endicating whether or not multiple roles per  environment are on.
     */
    
    static public final String PN_MULTIPLE_ROLES_ENABLED = "multiple.roles.enabled";
     
    static public final boolean DEFAULT_MULTIPLE_ROLES_ENABLED = false;
        
    protected boolean m_multipleRolesEnabled;
    
    /**
     * Initialize the policy object.
     * @param cbContext A context for a module
     * @param configData Provides access to the configuration .
     */
    
    @Override
    public void init(UamsModuleManagmentContext cbContext, UamsConfigProperties configData) throws UamsOperationException
    {
        // This defaults to false, so the one-role-per-environment check is on unless it is
        // explicitly enabled.
        m_multipleRolesEnabled = configData.getBoolean(PN_MULTIPLE_ROLES_ENABLED,DEFAULT_MULTIPLE_ROLES_ENABLED);
    }
    
    /**
     * After an <code>UamsObject</code> was created, the
     * manager calls this method. The method can throw an exception
     * to indicate that the new <code>UamsObject</code> is invalid.
     * In case of an exception, the new <code>UamsObject</code> will not be stored.<p>
     * Throwing any other kind of exception in this method might make the
     * repository consistency unreliable.
     * @param id unique identifier of the object.
     * @param object the object to be added.
     * @return a sparse object copy or null
     * @exception UamsVerificationException the add action is not allowed.
     * @exception UamsOperationException an error has occurred.
     */
    @Override
    protected UamsObject onAddObject(Object id, UamsObject object) throws UamsVerificationException,UamsOperationException
    {
        if (m_multipleRolesEnabled)
            // multiple roles per environment are enabled, no need to check
            return null;
        
        UamsUser user = (UamsUser) object;
        Enumeration roles = user.getRoles();
        // The set collapses duplicate entries, so the same role listed twice is not reported as a
        // conflict.
        HashSet rls = new HashSet();
        String st;
        
        while (roles.hasMoreElements())
        {
            st  = (String) roles.nextElement();
            rls.add(st);
        }
        
        String nsName = isSameEnvRole(rls);
        
        if (nsName != null)
            throw new UamsVerificationException("User has more than one role related to the same environment " + nsName);
            
        return null;
    }
    
    /**
     * After an <code>UamsObject</code> was changed, the
     * manager calls this method. The method can throw an exception
     * to indicate that the new state of the <code>UamsObject</code> is invalid.
     * In case of an exception, the changes will be canceled.<p>
     * Throwing any other kind of exception in this method might
     * make the repository consistency unreliable.
     * @param id unique identifier of the object.
     * @param object the object to be get.
     * @param oldObject a copy of <code>UamsObject</code> held in the reporitory
     * @return a sparse object copy or null
     * @exception UamsVerificationException the get action is not allowed.
     * @exception UamsOperationException an error has occurred.
     */
    @Override
    protected UamsObject onSetObject(Object id, UamsObject object, UamsObject oldObject) throws UamsVerificationException, UamsOperationException
    {
        if (m_multipleRolesEnabled)
            // multiple roles per environment are enabled, no need to check
            return null;
        
        UamsUser user = (UamsUser) object; 
        UamsUser oldUser = (UamsUser) oldObject;
        Enumeration roles;
        String st;
        
        HashSet rls1 = new HashSet();
        HashSet rls2 = new HashSet();
        
        roles = user.getRoles();
        while (roles.hasMoreElements())
        {
            st  = (String) roles.nextElement();
            rls1.add(st);
        }
        
        roles = oldUser.getRoles();        
        while (roles.hasMoreElements())
        {
            st  = (String) roles.nextElement();
            rls2.add(st);
        }
        
        // An unchanged role set passes even if it already breaks the rule. Only a role change
        // triggers the check, and only the new set is checked.
        if (rls2.equals(rls1))
            // no change in roles
            return null;
        
        
        String nsName = isSameEnvRole(rls1);
        
        if (nsName != null)
            throw new UamsVerificationException("User has more than one role related to the same environment " + nsName);
        
        return null;
    }
    /**
     * return the events that should be addressed by the policy.
     * @return the events that should be addressed by the policy.
     */
    @Override
    public int getPolicyEvents()
    {
        return 6;
    }
    
    /**
     * return the environment prefix (text before '&') shared by two roles, or null if none.
     */
    private String isSameEnvRole(HashSet rls)
    {
        // An empty role set cannot hold a conflict.
        if (rls.size() == 0)
            return null;
        
        // seq tracks the index just after the current element in rls2. The loop update increments
        // it even when an element is skipped with continue.
        int seq = 1;
        String st;
        int n;
        int size = rls.size();
        // The array is filled from the same unmodified set, so its order matches the iterator
        // below. That lets each pair be compared once, against later elements only.
        String rls2[] = (String[])rls.toArray(new String[size]);
        
        for (Iterator it = rls.iterator(); it.hasNext(); seq++)
        {
            st = (String)it.next();
            // The environment is the text before the first '&'. A role without '&' belongs to no
            // environment and cannot match.
            n = st.indexOf('&');
            
            if (n == -1)
                continue;
            
            st = st.substring(0,n);
            
            // Appending '&' keeps "ENV1" from matching "ENV10&x". For example, "ENV1&admin" and
            // "ENV1&viewer" return "ENV1".
            for (int i = seq; i < size; i++)
                if (rls2[i].startsWith(st + '&'))
                    return st;                
        }
        
        return null;
    }
}
