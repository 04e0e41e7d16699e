/*
 * Stand-in for WebLogic's weblogic.management.security.ProviderMBean (no registry serves WebLogic): the configuration MBean the server hands each provider at initialize; the UAMS providers read nothing from it.
 */
package weblogic.management.security;

public interface ProviderMBean {
}
