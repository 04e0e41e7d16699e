/*
 * Stand-in for WebLogic's weblogic.security.spi.DeployableAuthorizationProvider (no registry serves WebLogic): an authorization provider to which the server deploys the policies of an application.
 */
package weblogic.security.spi;

public interface DeployableAuthorizationProvider extends SecurityProvider {

    AccessDecision getAccessDecision();

    /** Deploys the policy of a resource: the roles allowed to reach it. */
    void deployPolicy(Resource resource, String[] roles) throws ResourceCreationException;

    void undeployPolicy(Resource resource) throws ResourceRemovalException;
}
