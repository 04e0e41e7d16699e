/*
 * Gathers security item properties from the session's roles and their sub-roles into one profile
 * entry. init resolves a required role manager and an optional role-name mangler. The handler from
 * createService passes each session role to collectSecItems, which recurses into sub-roles. It
 * skips roles already seen, roles scoped to another flow, and type-2 roles. Each type-1 role
 * contributes its "SECURITY_ITEMS" table, and values for the same resource name from different
 * roles accumulate into an Object array. The whole table is stored under profileKey.
 */
package mellano.uamsx.acm.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule;
import mellano.uamsimpl.server.profile.ProfileCreHandler;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMRoleNameMangler;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SecItemsProfileCreHandler
extends AbstractProfileCreHandlerModule
{
    public static final String PN_ROLE_MGR   = "role.manager";
    public static final String PN_ROLENAME_MANGLER = "rolename.mangler";

    protected UamsObjectManager roleManager = null;
    /**
     * When set, a role's type and scope are taken from its name rather than from the stored role
     * object, and the object is loaded only when items or sub-roles are needed.
     */
    protected ACMRoleNameMangler roleNameMangler = null;

    protected UamsService createService() throws UamsOperationException
    {
        return new SIProfileHandler();
    }
    
    /* (non-Javadoc)
     * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
    throws UamsOperationException
    {
        super.init(context, props);
        
        if (profileKey == null)
        {
            profileKey = "SECURITY_ITEMS";
        }
        
        String moduleName;

        moduleName = props.getString(PN_ROLE_MGR, null);
        if (moduleName == null) throw new UamsConfigurationException("not configured: " + PN_ROLE_MGR);
        roleManager = (UamsObjectManager)context.lookup(moduleName);
        if (roleManager == null) throw new UamsOperationException("RoleManager not found: " + moduleName);        

        // The mangler is optional: without the property none is used, but a property naming a
        // module that the lookup cannot resolve fails init.
        moduleName = props.getString(PN_ROLENAME_MANGLER, null);
        if (moduleName != null) 
        {
            roleNameMangler = (ACMRoleNameMangler)context.lookup(moduleName);
            if (roleNameMangler == null) throw new UamsOperationException("mangler not found: " + moduleName);
        }
    }
    
    /* (non-Javadoc)
     * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#terminate()
     */
    public void terminate() throws UamsOperationException
    {
        super.terminate();

        roleManager = null;
        roleNameMangler = null;
    }

    
    protected class SIProfileHandler
    implements ProfileCreHandler
    {
        /* (non-Javadoc)
         * @see mellano.uamsimpl.server.profile.ProfileCreHandler#handle(java.util.Hashtable, mellano.uams.sessionctrl.UamsSession, java.lang.String)
         */
        public void handle(Hashtable profile, UamsSession session, String flowId)
        throws UamsException
        {
            // Out of scope, an empty table is stored, so profileKey is present either way.
            if (!isInScope(flowId))
            {
                profile.put(profileKey, new Hashtable());
                return;
            }
            
            // visitedRoles is shared across all top-level roles, so a role reachable from two
            // session roles is processed once and cycles among roles end.
            HashSet visitedRoles = new HashSet();
            
            Hashtable secItemProps = new Hashtable();
            
            String user = session.getName();
            Enumeration roles = session.getRoles();
            
            while (roles.hasMoreElements())
            {
                collectSecItems(
                        user, (String)roles.nextElement(), 
                        flowId, 
                        visitedRoles, 
                        secItemProps);
            }
            
            profile.put(profileKey, secItemProps);
        }
        
        
        /**
         * Processes one role and recurses into its sub-roles, adding to secItemProps in place;
         * sessionId is the session name passed through to role lookups. Any early return skips
         * both this role's items and its whole sub-role branch.
         */
        protected void collectSecItems(
                String sessionId, String roleName, String requiredScope,
                Set visitedRoles, Hashtable secItemProps) 
        throws UamsException
        {
            if (visitedRoles.contains(roleName))
            {
                return;
            }
            
            // The role is marked visited before any check, so a role rejected for scope, or not
            // found, is not tried again through another path.
            visitedRoles.add(roleName);
            
            UamsRole role = null;
            
            // Each path that reaches the switch overwrites this initial value, either from the
            // mangler or from the loaded ACMRole.
            int type = 255;
            String roleScope = null;
            
            if (roleNameMangler != null)
            {
                // type and scope are taken from the role name
                type = roleNameMangler.getType(roleName);
                roleScope = roleNameMangler.getScope(roleName);
            }
            else
            {
                try
                {
                    // Without a mangler, a role missing from the manager is skipped silently, and
                    // a stored role that is not an ACMRole is skipped after a console warning.
                    role = (UamsRole)
                            roleManager.getObject(sessionId, roleName);
                }
                catch (UamsNotFoundException e)
                {
                    return; // ignore it
                }
                
                if (!(role instanceof ACMRole))
                {
                    System.out.println("<< UAMS >> Warning : NON-ACM role class :" + role.getClass().getName());
                    return;
                }
                
                ACMRole acmRole = (ACMRole)role;
                roleScope = acmRole.getScope();
                type = acmRole.getType();
            }
            
            // A null or empty scope lets the role apply to every flow. Otherwise it must equal
            // requiredScope exactly: scope "billing" passes only when flowId is "billing".
            if (roleScope != null && !"".equals(roleScope))
            {
                if (!roleScope.equals(requiredScope))
                {
                    // scope is defined but it not the requested one
                    return;
                }
            }

            // Type 0 collects nothing but continues to sub-roles; type 1 collects items and
            // continues; type 2 stops with neither. Any other value throws and aborts the whole
            // handle call.
            switch (type)
            {
            case 0:
                break;  // =========================================== >
            case 1:
                {
                    // When the mangler supplied type and scope, the role object has not been
                    // loaded yet, so it is fetched here; if it is missing, the role contributes
                    // nothing.
                    if (role == null)
                    {
                        try
                        {
                            role = (UamsRole)
                                    roleManager.getObject(sessionId, roleName);
                        }
                        catch (UamsNotFoundException e)
                        {
                            return; // ignore it
                        }
                    }
                            
                    // A role without a "SECURITY_ITEMS" property contributes no items, but its
                    // sub-roles are still scanned.
                    Hashtable foundSecItems = (Hashtable)role.getProperty("SECURITY_ITEMS");
    
                    if (foundSecItems != null)
                    {
                        for (Iterator iter = foundSecItems.entrySet().iterator(); iter.hasNext(); )
                        {
                            Map.Entry entry = (Map.Entry)iter.next();
                            Object resName = entry.getKey();
                            Object resProps = entry.getValue();
                            // add resProps
                            
                            Object[] resList = (Object[])secItemProps.get(resName);
                            // Each resource name maps to an array that grows by one per
                            // contributing role. If role A gives {r: p1} and then role B gives {r:
                            // p2}, secItemProps holds r -> [p1, p2], in traversal order.
                            int n = resList == null ? 0 : resList.length;
                            Object[] resList2 = new Object[n + 1];
                            if (resList != null)
                            {
                                System.arraycopy(resList, 0, resList2, 0, n);
                            }
                            resList2[n] = resProps;
                            
                            secItemProps.put(resName, resList2);
                        }
                    }
                    
                    break; // ========================================= >
                }
            case 2:
                return; // ============================================= >
            default:
                throw new UamsOperationException("Unknown role type value: " + type);
            }
            
            // scan for sub-roles
            
            if (role == null)
            {
                // A type-0 role reached through the mangler still has no loaded object, so it is
                // fetched before its sub-roles are listed; if it is missing, this branch ends.
                try
                {
                    role = (UamsRole)
                            roleManager.getObject(sessionId, roleName);
                }
                catch (UamsNotFoundException e)
                {
                    return; // ignore it
                }
            }

            // Sub-roles are visited depth-first with the same required scope and the same visited
            // set.
            for (Enumeration e = role.getRoles(); e.hasMoreElements(); )
            {
                String subRoleName = (String)e.nextElement();
                collectSecItems(
                        sessionId, subRoleName, requiredScope,
                        visitedRoles, secItemProps);
            }
        }
        
    }

}
