/*
 * Contract for turning an ordered rule array into one authorization result for a given
 * authorization context and policy context.
 */
package mellano.uamsimpl.shared.authz.policy;

import mellano.uams.UamsException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
* Strategy to apply rule adjudication in order to determine authorization decision
*/
public interface UamsRuleAdjudicationStrategy extends UamsSerializable, Serializable
{
    
    /**
     * Implementations receive the policy's own rule array and may read and write pctx properties.
     * The AND and OR implementations here both return DENY for an empty array.
     */
    UamsAuthorizationResult check(UamsAuthorizationContext uctx, UamsPolicyOperationalContext pctx, UamsPolicyRule[] rules)
            throws UamsSecurityException, UamsException;

}
