/*
 * Provides a role hierarchy service whose membership checks always succeed and whose role listings
 * always return the fixed list from configuration. init must run first: it reads role.list and
 * fails if that property is missing. Both getRoles overloads wrap that array and ignore the secret
 * and the player or name they are given.
 */
package mellano.uamsimpl.shared.dummy;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;

public class RoleHierarchyDummyModule extends UamsAbstractModule {

    public static final String PN_ROLE_LIST = "role.list";
    private String[] roleListFromProperties = null;

    public void init(UamsModuleManagmentContext context,
                     UamsConfigProperties props) throws UamsOperationException {
        super.init(context, props);

        // A null default makes a missing role.list detectable; the check below turns it into a
        // configuration error, so getRoles never sees a null array after a successful init.
        roleListFromProperties = props.getStringArray(PN_ROLE_LIST, null);
        if (roleListFromProperties == null) {
            throw new UamsConfigurationException("Role list not configured.");
        }
    }

    protected UamsService createService() throws UamsOperationException {
        return new RoleHierarchyDummyImpl();
    }

    protected class RoleHierarchyDummyImpl implements UamsRoleHierarchyService {

        /**
         * Every isInRole overload answers true whatever secret, player, name, role or relation
         * type is passed, so any role name is granted, even one that is not in role.list.
         */
        protected boolean isInRole(Object secret, UamsRolePlayer inp_source,
                                   String roleName,
                                   int relType) throws UamsException {

            return true;
        }

        public UamsEnumeration getRoles(Object secret,
                                        UamsRolePlayer player) throws UamsException {

        	return new UamsArrayEnumeration(roleListFromProperties);
        }

        public boolean isInRole(Object secret, String name,
                                String role_name) throws UamsException {
            return true;
        }

        public boolean isInRole(Object secret, UamsRolePlayer player,
                                String role_name) throws UamsException {
            return true;
        }

        public UamsEnumeration getRoles(Object secret,
                                        String name) throws UamsException {

        	return new UamsArrayEnumeration(roleListFromProperties);
        }

    }
}
