/*
 * Stand-in for WebLogic's weblogic.security.spi.DeployableAuthorizationProviderV2 (no registry serves WebLogic): the authorization provider of the second interfaces, deployed one application at a time.
 */
package weblogic.security.spi;

public interface DeployableAuthorizationProviderV2 extends SecurityProvider {

    AccessDecision getAccessDecision();

    DeployPolicyHandle startDeployPolicies(ApplicationInfo application) throws DeployHandleCreationException;

    void deployPolicy(DeployPolicyHandle handle, Resource resource, String[] roles) throws ResourceCreationException;

    void deployUncheckedPolicy(DeployPolicyHandle handle, Resource resource) throws ResourceCreationException;

    void deployExcludedPolicy(DeployPolicyHandle handle, Resource resource) throws ResourceCreationException;

    void endDeployPolicies(DeployPolicyHandle handle) throws ResourceCreationException;

    void undeployAllPolicies(DeployPolicyHandle handle) throws ResourceRemovalException;

    void deleteApplicationPolicies(ApplicationInfo application) throws ResourceRemovalException;
}
