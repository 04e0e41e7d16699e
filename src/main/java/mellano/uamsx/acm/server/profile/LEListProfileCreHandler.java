/*
 * Builds a profile entry that maps each logical environment named in the user's roles to that
 * environment's items. init resolves four object managers by module name. The handler from
 * createService loads the user record and derives logical-environment names from role names of the
 * form name&rest. It then walks each logical environment to its environment and collects that
 * environment's items by name. Unlike EnvItemsProfileCreHandler, it does not consult isInScope and
 * does not filter items by scope. The result is a Hashtable from environment name to item
 * Hashtable, stored under profileKey.
 */
package mellano.uamsx.acm.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule;
import mellano.uamsimpl.server.profile.ProfileCreHandler;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

public class LEListProfileCreHandler
extends AbstractProfileCreHandlerModule
{
    /**
     * Separator between the environment name and the rest of a role name. It is a non-final
     * static, so assigning it changes how every instance splits roles. Only the text before its
     * first occurrence is used: "PROD&admin" yields "PROD".
     */
    public static char ENV_TO_ROLE_DELIMITER = '&';
    
    public static final String PN_LE_MGR      = "logic.env.manager";
    public static final String PN_ENV_MGR     = "env.manager";
    public static final String PN_ENVITEM_MGR = "envitem.manager";
    public static final String PN_USER_MANAGER   = "user.manager";
    
    protected UamsObjectManager leManager   = null;
    protected UamsObjectManager envManager  = null;
    protected UamsObjectManager itemManager = null;
    protected UamsObjectManager userManager = null;
    
    /**
     * Passed as the first argument of the user lookup; nothing in this class assigns it, so it
     * stays null.
     */
    protected Object m_session = null;
    
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
    throws UamsOperationException
    {
        super.init(context, props);
        
        if (profileKey == null)
        {
            // The "LE_LIST" default applies only when profileKey is still null after super.init.
            profileKey = "LE_LIST";
        }
        
        String moduleName;
        
        moduleName = props.getString(PN_LE_MGR, null);
        if (moduleName == null) throw new UamsConfigurationException("not configured: " + PN_LE_MGR);
        leManager = (UamsObjectManager)context.lookup(moduleName);
        if (leManager == null) throw new UamsOperationException("not found: " + moduleName);        
        
        moduleName = props.getString(PN_ENV_MGR, null);
        if (moduleName == null) throw new UamsConfigurationException("not configured: " + PN_ENV_MGR);
        envManager = (UamsObjectManager)context.lookup(moduleName);
        if (envManager == null) throw new UamsOperationException("not found: " + moduleName);        
        
        moduleName = props.getString(PN_ENVITEM_MGR, null);
        if (moduleName == null) throw new UamsConfigurationException("not configured: " + PN_ENVITEM_MGR);
        itemManager = (UamsObjectManager)context.lookup(moduleName);
        if (itemManager == null) throw new UamsOperationException("not found: " + moduleName);        
        
        moduleName = props.getString(PN_USER_MANAGER, null);
        // The user manager is required as well. Unlike the other three, a failed lookup for it
        // raises UamsConfigurationException rather than UamsOperationException.
        if (moduleName == null) throw new UamsConfigurationException("not configured : " + PN_USER_MANAGER);

        userManager = (UamsObjectManager)context.lookup(moduleName);
        if (userManager == null) throw new UamsConfigurationException("not found: " + moduleName);        
    }
    
    public void terminate() throws UamsOperationException
    {
        super.terminate();

        leManager   = null;
        envManager  = null;
        itemManager = null;
        userManager = null;
    }
    
    protected UamsService createService() throws UamsOperationException
    {
        return new Service();
    }
    
    protected class Service
    implements ProfileCreHandler
    {
        public void handle(Hashtable profile, UamsSession session, String flowId)
        throws UamsException
        {
            // getName() is the identity passed to item lookups, while getUserName() selects the
            // user record.
            String user = session.getName();
            String userName = session.getUserName();
            UamsUser uamsuser = null;
            
            // If the user is not found, handle returns without writing profileKey, so the profile
            // gets no entry at all. Any other lookup error is logged and rethrown as
            // UamsOperationException carrying the nested message.
            try
            {
                uamsuser = (UamsUser)userManager.getObject(m_session, userName);
            }
            catch (UamsNotFoundException e)
            {
                return;
            }
            catch (UamsException e)
            {
                String message = UamsException.getNestedMessage("failed to get UamsUser", e);
                DebugLog.log("N/A", message);
                throw new UamsOperationException(message);
            }
            
            Enumeration roles = uamsuser.getRoles();
            
            // The TreeSet drops duplicate environment names, for example when several roles share
            // one environment, and iterates in sorted order. That order does not survive in the
            // resulting Hashtable.
            TreeSet envNames = new TreeSet();
            String role;
            int pos;
            
            while (roles.hasMoreElements())
            {
                role = (String)roles.nextElement();
                // Roles without the delimiter are skipped. A role such as "&x" yields an empty
                // environment name, which is then looked up like any other.
                pos = role.indexOf(ENV_TO_ROLE_DELIMITER);
                if (pos == -1) continue; // not env role
                envNames.add(role.substring(0, pos));
            }
            
            Hashtable envs = new Hashtable();
            
            String envName;
            ACMLogicEnvironment le;
            ACMEnvironment env;
            ACMEnvironmentItem item;
            String[] itemIds;
            int n;
            
            for (Iterator iter = envNames.iterator(); iter.hasNext(); )
            {
                envName = (String)iter.next();
                
                // Errors from fetching a logical environment or its environment are not caught, so
                // a single missing one aborts the whole handle call; only missing items are
                // tolerated.
                le = (ACMLogicEnvironment)leManager.getObject(null, envName);
                
                env = (ACMEnvironment)envManager.getObject(null, le.getEnvironment());
                
                Hashtable items = new Hashtable();
                
                itemIds = env.getEnvItems();
                n = itemIds == null ? 0 : itemIds.length;
                
                for (int i = 0; i < n; i++)
                {
                    try
                    {
                        // Items are looked up with the session name and keyed by getName(), so a
                        // later item with the same name replaces an earlier one.
                        item = (ACMEnvironmentItem)itemManager.getObject(user, itemIds[i]);
                        // no check for item's scope
                        items.put(item.getName(), item);
                    }
                    catch (UamsNotFoundException e)
                    {
                        /* ignore */
                    }
                }

                // An environment whose item list is null, or whose items are all missing, still
                // gets an entry, mapped to an empty table.
                envs.put(envName, items);                
            }
            
            profile.put(profileKey, envs);
        }
    }

}
