/*
 * Stand-in for WebLogic's weblogic.security.spi.IdentityAsserter (no registry serves WebLogic): turns a token into a callback handler for the assertion login module.
 */
package weblogic.security.spi;

import javax.security.auth.callback.CallbackHandler;

public interface IdentityAsserter {

    /** Turns a token of the given type into the handler the assertion login module is run with. */
    CallbackHandler assertIdentity(String type, Object token);
}
