/*
 * Stand-in for WebLogic's weblogic.security.spi.ApplicationVersionCreationException (no registry serves WebLogic): a checked exception that the providers declare.
 */
package weblogic.security.spi;

public class ApplicationVersionCreationException extends Exception {

    public ApplicationVersionCreationException(String message) {
        super(message);
    }
}
