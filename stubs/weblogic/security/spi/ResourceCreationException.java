/*
 * Stand-in for WebLogic's weblogic.security.spi.ResourceCreationException (no registry serves WebLogic): thrown when a policy cannot be deployed.
 */
package weblogic.security.spi;

public class ResourceCreationException extends Exception {

    public ResourceCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
