/*
 * Policy context that also exposes a session-control service and a flag for authorization tracing.
 */
package mellano.uamsimpl.shared.authz.policy;

import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

public interface UamsExtendedPolicyContext extends UamsPolicyOperationalContext {

    UamsSessionCtrlService getSessionService();

    /**
     * Read by UamsDirectionRule to decide whether rule outcomes are written to the debug log.
     */
    boolean isInAuthzTrace();

}
