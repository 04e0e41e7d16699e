/*
 * Copies the name of the environment behind the session's logical environment into the profile.
 * init reads the output key from property env.key, defaulting to "Env", and resolves the
 * logical-environment manager. The handler from createService reads the session's "Env" property
 * and loads that logical environment using the session name. It then stores the logical
 * environment's getEnvironment() value under the configured key.
 */
package mellano.uamsx.acm.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule;
import mellano.uamsimpl.server.profile.ProfileCreHandler;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.Hashtable;

public class LEProfileCreHandler
extends AbstractProfileCreHandlerModule
{
    public static final String PN_LE_MGR  = "logic.env.manager";
    public static final String PN_ENV_KEY = "env.key";
    
    protected UamsObjectManager leManager = null;

    /**
     * Profile key the environment name is written under; this handler writes there instead of
     * under profileKey.
     */
    protected String envKey;

    /* (non-Javadoc)
     * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#createService()
     */
    protected UamsService createService() throws UamsOperationException
    {
        return new LEProfHndl();
    }
    
    /* (non-Javadoc)
     * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
    throws UamsOperationException
    {
        super.init(context, props);
        
        envKey = props.getString(PN_ENV_KEY, "Env");
        
        String moduleName;
        
        moduleName = props.getString(PN_LE_MGR, null);
        if (moduleName == null) throw new UamsConfigurationException("not configured: " + PN_LE_MGR);
        leManager = (UamsObjectManager)context.lookup(moduleName);
        if (leManager == null) throw new UamsOperationException("LEManager not found: " + moduleName);        
    }
    
    /* (non-Javadoc)
     * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#terminate()
     */
    public void terminate() throws UamsOperationException
    {
        super.terminate();

        leManager   = null;
    }

    
    protected class LEProfHndl
    implements ProfileCreHandler
    {
        /* (non-Javadoc)
         * @see mellano.uamsimpl.server.profile.ProfileCreHandler#handle(java.util.Hashtable, mellano.uams.sessionctrl.UamsSession, java.lang.String)
         */
        public void handle(Hashtable profile, UamsSession session, String flowId)
        throws UamsException
        {
            String leName = (String)session.getProperty("Env");
            
            // When the flow is out of scope or the session lacks "Env", nothing is written, so the
            // key is absent from the profile rather than mapped to an empty value.
            if (!isInScope(flowId) || leName == null)
            {
                return;
            }
            
            String user = session.getName();
            
            // The lookup uses the session name, and any exception it raises, including not-found,
            // propagates to the caller.
            ACMLogicEnvironment le = (ACMLogicEnvironment)
                    leManager.getObject(user, leName);
            String envName = le.getEnvironment();
            
            // With the default key, the session's "Env" holds a logical-environment name, while
            // the profile's "Env" receives the underlying environment name.
            profile.put(envKey, envName);
        }
    }

}
