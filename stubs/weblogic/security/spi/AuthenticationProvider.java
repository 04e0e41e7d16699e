/*
 * Stand-in for WebLogic's weblogic.security.spi.AuthenticationProvider (no registry serves WebLogic): an authentication provider of the first security interfaces.
 */
package weblogic.security.spi;

import javax.security.auth.login.AppConfigurationEntry;

public interface AuthenticationProvider extends SecurityProvider {

    /** The JAAS entry the server logs users in with (user and password). */
    AppConfigurationEntry getLoginModuleConfiguration();

    /** The JAAS entry the server runs after an identity assertion. */
    AppConfigurationEntry getAssertionModuleConfiguration();

    PrincipalValidator getPrincipalValidator();

    IdentityAsserter getIdentityAsserter();
}
