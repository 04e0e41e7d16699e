/*
 * Stand-in for WebLogic's weblogic.security.spi.ResourceRemovalException (no registry serves WebLogic): a checked exception that the providers declare.
 */
package weblogic.security.spi;

public class ResourceRemovalException extends Exception {

    public ResourceRemovalException(String message) {
        super(message);
    }
}
