/*
 * Stand-in for WebLogic's weblogic.security.spi.DeployHandleCreationException (no registry serves WebLogic): a checked exception that the providers declare.
 */
package weblogic.security.spi;

public class DeployHandleCreationException extends Exception {

    public DeployHandleCreationException(String message) {
        super(message);
    }
}
