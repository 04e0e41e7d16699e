/*
 * Stand-in for WebLogic's weblogic.security.spi.ApplicationVersionRemovalException (no registry serves WebLogic): a checked exception that the providers declare.
 */
package weblogic.security.spi;

public class ApplicationVersionRemovalException extends Exception {

    public ApplicationVersionRemovalException(String message) {
        super(message);
    }
}
