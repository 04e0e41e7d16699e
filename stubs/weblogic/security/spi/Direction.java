/*
 * Stand-in for WebLogic's weblogic.security.spi.Direction (no registry serves WebLogic): whether a decision is asked before or after the call; the UAMS providers read nothing from it.
 */
package weblogic.security.spi;

public interface Direction {
}
