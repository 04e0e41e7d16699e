/*
 * Stand-in for WebLogic's weblogic.security.spi.DeployPolicyHandle (no registry serves WebLogic): the handle of one policy deployment.
 */
package weblogic.security.spi;

public interface DeployPolicyHandle {
}
