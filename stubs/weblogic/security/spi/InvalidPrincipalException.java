/*
 * Stand-in for WebLogic's weblogic.security.spi.InvalidPrincipalException (no registry serves WebLogic): a checked exception that the providers declare.
 */
package weblogic.security.spi;

public class InvalidPrincipalException extends Exception {

    public InvalidPrincipalException(String message) {
        super(message);
    }
}
