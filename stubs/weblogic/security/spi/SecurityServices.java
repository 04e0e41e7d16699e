/*
 * Stand-in for WebLogic's weblogic.security.spi.SecurityServices (no registry serves WebLogic): the services the server hands each provider at initialize; the UAMS providers use none of them.
 */
package weblogic.security.spi;

public interface SecurityServices {
}
