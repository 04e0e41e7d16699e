/*
 * Stand-in for WebLogic's weblogic.security.spi.DeployableRoleProvider (no registry serves WebLogic): a role provider to which the server deploys the roles of an application.
 */
package weblogic.security.spi;

public interface DeployableRoleProvider extends SecurityProvider {

    void deployRole(Resource resource, String role, String[] principals) throws RoleCreationException;

    void undeployRole(Resource resource, String role) throws RoleRemovalException;

    RoleMapper getRoleMapper();
}
