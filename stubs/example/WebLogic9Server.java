/*
 * Example host: stands in for a WebLogic 9 server's security framework (no WebLogic can be had
 * here), as WebLogicServer does for WebLogic 7, through the second provider interfaces: the
 * authentication provider's identity asserter gets the request context, and the policies of an
 * application are deployed between startDeployPolicies and endDeployPolicies.
 */
package example;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import weblogic.security.spi.ApplicationInfo;
import weblogic.security.spi.AuthenticationProviderV2;
import weblogic.security.spi.DeployPolicyHandle;
import weblogic.security.spi.DeployableAuthorizationProviderV2;
import weblogic.security.spi.Resource;
import weblogic.security.spi.Result;

public class WebLogic9Server extends WebLogicServer {

    /** The application being deployed. */
    public static final ApplicationInfo APPLICATION = new ApplicationInfo() {
    };

    /** The handle of the last deployment. */
    protected DeployPolicyHandle handle;

    /** Starts the WebLogic 9 providers. */
    public WebLogic9Server() throws Exception {
        super("mellano.uamsimpl.server.ejb.wl9.providers.");
    }

    public Subject login(String user, String password) throws LoginException {
        Subject subject = new Subject();
        runLogin(subject, ((AuthenticationProviderV2) authentication).getLoginModuleConfiguration(), handler(user, password));
        return subject;
    }

    public Subject assertIdentity(String type, Object token) throws Exception {
        AuthenticationProviderV2 provider = (AuthenticationProviderV2) authentication;
        return asserted(provider.getIdentityAsserter().assertIdentity(type, token, NO_CONTEXT),
            provider.getAssertionModuleConfiguration());
    }

    public Result decide(Subject subject, Resource resource) throws Exception {
        return ((DeployableAuthorizationProviderV2) authorization).getAccessDecision()
            .isAccessAllowed(subject, getRoles(subject, resource), resource, NO_CONTEXT, null);
    }

    /** Deploys the application with the policy of one resource. */
    public void deployPolicy(Resource resource, String... roleNames) throws Exception {
        DeployableAuthorizationProviderV2 provider = (DeployableAuthorizationProviderV2) authorization;
        handle = provider.startDeployPolicies(APPLICATION);
        provider.deployPolicy(handle, resource, roleNames);
        provider.endDeployPolicies(handle);
    }

    /** Undeploys all the policies of the last deployment. */
    public void undeployPolicy(Resource resource) throws Exception {
        ((DeployableAuthorizationProviderV2) authorization).undeployAllPolicies(handle);
    }

    /** Deletes the policies of the application. */
    public void deleteApplication() throws Exception {
        ((DeployableAuthorizationProviderV2) authorization).deleteApplicationPolicies(APPLICATION);
    }

    /** WebLogic9Server user password module ejb method role...: as WebLogicServer. */
    public static void main(String[] args) throws Exception {
        run(new WebLogic9Server(), args);
    }
}
