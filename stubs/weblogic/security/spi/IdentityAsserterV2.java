/*
 * Stand-in for WebLogic's weblogic.security.spi.IdentityAsserterV2 (no registry serves WebLogic): the identity asserter of the second interfaces, which also gets the request context.
 */
package weblogic.security.spi;

import javax.security.auth.callback.CallbackHandler;

import weblogic.security.service.ContextHandler;

public interface IdentityAsserterV2 {

    CallbackHandler assertIdentity(String type, Object token, ContextHandler context);
}
