/*
 * Stand-in for WebLogic's weblogic.security.spi.SecurityProvider (no registry serves WebLogic): the life cycle every security provider has.
 */
package weblogic.security.spi;

import weblogic.management.security.ProviderMBean;

public interface SecurityProvider {

    void initialize(ProviderMBean mbean, SecurityServices services);

    String getDescription();

    void shutdown();
}
