/*
 * Stand-in for WebLogic's weblogic.security.spi.AuthenticationProviderV2 (no registry serves WebLogic): an authentication provider of the second security interfaces.
 */
package weblogic.security.spi;

import javax.security.auth.login.AppConfigurationEntry;

public interface AuthenticationProviderV2 extends SecurityProvider {

    AppConfigurationEntry getLoginModuleConfiguration();

    AppConfigurationEntry getAssertionModuleConfiguration();

    PrincipalValidator getPrincipalValidator();

    IdentityAsserterV2 getIdentityAsserter();
}
