/*
 * Stand-in for WebLogic's weblogic.security.spi.ApplicationRemovalException (no registry serves WebLogic): a checked exception that the providers declare.
 */
package weblogic.security.spi;

public class ApplicationRemovalException extends Exception {

    public ApplicationRemovalException(String message) {
        super(message);
    }
}
