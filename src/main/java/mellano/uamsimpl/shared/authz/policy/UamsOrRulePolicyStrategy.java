/*
 * Combines a rule list's decisions with OR semantics: rules run in array order, and the first
 * GRANT returns at once with the context's access level. A DENY does not stop the loop; it only
 * records the first denying rule in the policy context. Without a grant, the last non-indifferent
 * decision is returned, and the fired-rule and owner-rule properties are cleared unless that
 * decision is DENY.
 */
package mellano.uamsimpl.shared.authz.policy;

import mellano.uams.UamsException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;

public class UamsOrRulePolicyStrategy implements UamsRuleAdjudicationStrategy {



    static final long serialVersionUID = 7631109550340973013L;

    public UamsAuthorizationResult check(UamsAuthorizationContext uctx, UamsPolicyOperationalContext pctx, UamsPolicyRule[] rules)
            throws UamsSecurityException, UamsException {
        UamsAuthorizationResult result = null;
        // decisions: 0 = abstain, 1 = grant, 2 = deny
        int       lastRuleDecision = UamsAuthorizationResult.INDIFFERENT;
        // An empty rule array yields DENY, which also keeps any existing fired-rule property.
        if (rules.length == 0)
            lastRuleDecision = UamsAuthorizationResult.DENY;
        for (int i = 0; i < rules.length; i++)
        {
            UamsPolicyRule rule = rules[i];
            result = rule.check(uctx, pctx);
            int ruleDecision = result.getDecision();
            if (ruleDecision != UamsAuthorizationResult.INDIFFERENT)
                lastRuleDecision = ruleDecision;
            if (ruleDecision == UamsAuthorizationResult.GRANT)
            {
                // The granting result copies expiration, the one-time flag and access level from
                // the context result as they stand after this rule ran.
                result = new UamsAuthorizationResultImpl(UamsAuthorizationResult.GRANT, 
                        uctx.getResult().getExpiration(), uctx.getResult().isOnetime(), uctx.getAccessContext());
                result.setAccessLevel(uctx.getResult().getAccessLevel());
                return result;
            }
            else if (ruleDecision == UamsAuthorizationResult.DENY)
            {
                //take the fired rule only if fired rule information does not exist,
                //meaning the first fired rule in the policy.
                String firedRule = (String)  pctx.getProperty("authz.fired.rule");
                // Only the first denying rule is recorded, as "name:className"; a later deny
                // leaves it unchanged.
                if (firedRule == null)
                {
                    pctx.setProperty("authz.fired.rule", rule.getName()+":"+ rule.getClass().getName());
                }
            }

        }
        //if the result is a deny we want the firedRule information, otherwise we remove it
        if  (lastRuleDecision != UamsAuthorizationResult.DENY)
        {
            // Example: rules [deny A, indifferent B] end as DENY and keep A's entry, while a list
            // of only indifferent rules ends INDIFFERENT with both properties removed.
            pctx.removeProperty("authz.fired.rule");
            pctx.removeProperty("authz.owner.rule");
        }
        // Unlike the grant path, this result has no access level set from the context.
        return new UamsAuthorizationResultImpl(lastRuleDecision, uctx.getResult().getExpiration(), 
                          uctx.getResult().isOnetime(), uctx.getAccessContext());
    }

}
