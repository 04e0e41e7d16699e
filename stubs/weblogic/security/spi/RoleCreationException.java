/*
 * Stand-in for WebLogic's weblogic.security.spi.RoleCreationException (no registry serves WebLogic): thrown when a role cannot be deployed.
 */
package weblogic.security.spi;

public class RoleCreationException extends Exception {

    public RoleCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
