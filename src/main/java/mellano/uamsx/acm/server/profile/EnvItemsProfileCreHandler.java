/*
 * Builds a profile entry holding the environment items that belong to the session's logical
 * environment and match the current flow. init resolves three object managers by module name from
 * the configuration. The inner handler created by createService uses them as a chain: the
 * session's "Env" property names a logical environment, that names an environment, and the
 * environment lists item names. Each item is fetched and kept only when its scope equals the flow
 * id, and the result is stored under profileKey as a Hashtable keyed by item name. init must run
 * before handle, since the managers are null until then and are cleared again by terminate.
 */
package mellano.uamsx.acm.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule;
import mellano.uamsimpl.server.profile.ProfileCreHandler;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.Hashtable;

public class EnvItemsProfileCreHandler
extends AbstractProfileCreHandlerModule
{
    /**
     * Configuration property names whose values are the module names looked up in init;
     * LEListProfileCreHandler reads the same three keys.
     */
    public static final String PN_LE_MGR      = "logic.env.manager";
    public static final String PN_ENV_MGR     = "env.manager";
    public static final String PN_ENVITEM_MGR = "envitem.manager";
    
    /**
     * Set by init and reset to null by terminate; handle calls them without null checks, so it
     * relies on init having completed.
     */
    protected UamsObjectManager leManager   = null;
    protected UamsObjectManager envManager  = null;
    protected UamsObjectManager itemManager = null;
    
    protected Object m_secret = null;

    /* (non-Javadoc)
     * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#createService()
     */
    protected UamsService createService() throws UamsOperationException
    {
        // Each call returns a new inner-class instance, which reads the enclosing module's
        // managers and profileKey directly rather than holding its own copies.
        return new EIProfileCreHandler();
    }
    
    /* (non-Javadoc)
     * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
    throws UamsOperationException
    {
        super.init(context, props);
        
        // profileKey is checked only after super.init has run, and the "ENV_ITEMS" default applies
        // only if it is still null at that point.
        if (profileKey == null)
        {
            profileKey = "ENV_ITEMS";
        }
        
        String moduleName;
        
        // Each manager is resolved in the same two steps: a missing property raises
        // UamsConfigurationException, and a name the context lookup does not resolve raises
        // UamsOperationException. The first failure ends init, leaving the later managers unset.
        moduleName = props.getString(PN_LE_MGR, null);
        if (moduleName == null) throw new UamsConfigurationException("not configured: " + PN_LE_MGR);
        leManager = (UamsObjectManager)context.lookup(moduleName);
        if (leManager == null) throw new UamsOperationException("LEManager not found: " + moduleName);        
        
        moduleName = props.getString(PN_ENV_MGR, null);
        if (moduleName == null) throw new UamsConfigurationException("not configured: " + PN_ENV_MGR);
        envManager = (UamsObjectManager)context.lookup(moduleName);
        if (envManager == null) throw new UamsOperationException("EnvManager is not found: " + moduleName);
        
        moduleName = props.getString(PN_ENVITEM_MGR, null);
        if (moduleName == null) throw new UamsConfigurationException("not configured: " + PN_ENVITEM_MGR);
        itemManager = (UamsObjectManager)context.lookup(moduleName);
        if (itemManager == null) throw new UamsOperationException("itemsManager not found: " + moduleName);        
    }
    
    /* (non-Javadoc)
     * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#terminate()
     */
    public void terminate() throws UamsOperationException
    {
        // The manager references are dropped after the base terminate; an in-scope handle call
        // made afterwards would reach a null manager.
        super.terminate();

        leManager   = null;
        envManager  = null;
        itemManager = null;
    }

    
    protected class EIProfileCreHandler
    implements ProfileCreHandler
    {
        /* (non-Javadoc)
         * @see mellano.uamsimpl.server.profile.ProfileCreHandler#handle(java.util.Hashtable, mellano.uams.sessionctrl.UamsSession, java.lang.String)
         */
        public void handle(Hashtable profile, UamsSession session, String flowId)
        throws UamsException
        {
            // The logical-environment name comes from the session property "Env". When it is
            // absent, or the flow is out of scope, an empty table is still stored, so profileKey
            // is present in the profile either way.
            String leName = (String)session.getProperty("Env");
            
            if (!isInScope(flowId) || leName == null)
            {
                profile.put(profileKey, new Hashtable());
                return;
            }
            
            String user = session.getName();
            
            // The logical environment and the environment are fetched with a null first argument,
            // whereas items below use the session name. An exception from these two lookups is not
            // caught and propagates out of handle.
            ACMLogicEnvironment le = (ACMLogicEnvironment)
                    leManager.getObject(null, leName);
            String envName = le.getEnvironment();
            
            ACMEnvironment env = (ACMEnvironment)
                envManager.getObject(null, envName);
            
            Hashtable items = new Hashtable();
            String[] itemsNames = env.getEnvItems();
            // A null item list is treated as an empty one, and an empty table is then stored.
            int n = itemsNames == null ? 0 : itemsNames.length;
            String iName;
            ACMEnvironmentItem item;
            
            for (int i = 0; i < n; i++)
            {
                iName = itemsNames[i];
                try
                {
                    // An item missing from the manager is skipped, so one stale name does not
                    // abort the whole profile.
                    item = (ACMEnvironmentItem)itemManager.getObject(user, iName);
                    // Only an exact scope match is kept: with flowId "A", an item scoped "A" is
                    // added and one scoped "B" is dropped. Two items with the same getName() leave
                    // only the later one in the table.
                    if (item.getScope().equals(flowId))
                    {
                        items.put(item.getName(), item);
                    }
                }
                catch (UamsNotFoundException e)
                {
                    // ignore it
                }
            }
            
            profile.put(profileKey, items);
        }
    }

}
