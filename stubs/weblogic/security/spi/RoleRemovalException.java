/*
 * Stand-in for WebLogic's weblogic.security.spi.RoleRemovalException (no registry serves WebLogic): thrown when a role cannot be undeployed.
 */
package weblogic.security.spi;

public class RoleRemovalException extends Exception {

    public RoleRemovalException(String message, Throwable cause) {
        super(message, cause);
    }
}
