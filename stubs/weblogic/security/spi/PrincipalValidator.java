/*
 * Stand-in for WebLogic's weblogic.security.spi.PrincipalValidator (no registry serves WebLogic): signs and validates the principals a provider puts into subjects.
 */
package weblogic.security.spi;

import java.security.Principal;

public interface PrincipalValidator {

    Class getPrincipalBaseClass();

    boolean sign(Principal principal);

    boolean validate(Principal principal) throws SecurityException;
}
