package mellano.uamsimpl.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Hashtable;

/**
 * List of user roles profile handler.
 */

public class RoleProfileCreHandler extends AbstractProfileCreHandlerModule {
    /** Secret used for internal actions. */
    protected Object m_secret = null;

    /** Role Hierarchy service. */
    public static final String PN_ROLE_HIERARCHY = "role.hierarchy.service";

    /** Role Hierarchy service. */
    protected UamsRoleHierarchyService roleHierarchy;

    /** Roles List. */
    static private final String PK_ROLE_LIST = "roleList";

    /**
     * @see mellano.uams.module.UamsAbstractModule#createService()
     * @throws UamsOperationException
     *             some error has occured
     * @return new profile creation handler service
     */
    protected UamsService createService() throws UamsOperationException {
        // Each service instance shares this module's roleHierarchy, which is resolved in init.
        return new RoleLstProfileCreHandler();
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#init(UamsModuleManagmentContext,
     *      UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
            throws UamsOperationException {
        // Scope configuration is validated by the base init before the role hierarchy service is
        // looked up.
        super.init(context, properties);
        String roleHieraServiceName = properties.getString(PN_ROLE_HIERARCHY, null);
        if (roleHieraServiceName == null) {
            throw new UamsConfigurationException("Role Hierararchy service not configured.");
        }
        // The role hierarchy service is mandatory. Both a missing name and an unresolvable name
        // fail init.
        roleHierarchy = (UamsRoleHierarchyService) context.lookup(roleHieraServiceName);
        if (roleHierarchy == null) {
            throw new UamsConfigurationException("Role Hieararchy service "
                    + roleHieraServiceName + " not found.");
        }
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
    }

    /**
     * Profile creation handler that adds the session's role list to the profile.
     */
    protected class RoleLstProfileCreHandler implements ProfileCreHandler {
        /**
         * The role list is added for every call, whatever the application id.
         */
        public void handle(Hashtable profile, UamsSession session, String app)
                throws UamsException {
            // This replaces any "roleList" value already in the profile.
            profile.put(PK_ROLE_LIST, roleHierarchy.getRoles(session, session));
        }
    }
}
