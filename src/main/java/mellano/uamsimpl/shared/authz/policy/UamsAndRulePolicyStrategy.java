/*
 * Combines a rule list's decisions with AND semantics: rules run in array order, the first DENY
 * ends the check, and otherwise the last non-indifferent decision wins. While rules grant, it
 * tracks the highest access level seen on the context result and keeps that level on both the
 * context and the returned result.
 */
package mellano.uamsimpl.shared.authz.policy;

import mellano.uams.UamsException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;

public class UamsAndRulePolicyStrategy implements UamsRuleAdjudicationStrategy {



    static final long serialVersionUID = 6764026861030855142L;

    public UamsAuthorizationResult check(UamsAuthorizationContext uctx, UamsPolicyOperationalContext pctx,
            UamsPolicyRule[] rules) throws UamsSecurityException, UamsException {
        UamsAuthorizationResult result = null;
        // Baseline level read before any rule runs; the running maximum only rises from here, so a
        // non-deny result never carries a lower level.
        int savedAccessLevel = uctx.getResult().getAccessLevel();
        int highestAccessLevel = savedAccessLevel;
        int tempAccessLevel = 0;
        // decisions: 0 = abstain, 1 = grant, 2 = deny
        int lastRuleDecision = UamsAuthorizationResult.INDIFFERENT;
        // An empty rule array yields DENY; the loop is skipped and the result carries the saved
        // level.
        if (rules.length == 0)
            lastRuleDecision = UamsAuthorizationResult.DENY;
        for (int i = 0; i < rules.length; i++) {
            UamsPolicyRule rule = rules[i];
            result = rule.check(uctx, pctx);
            int ruleDecision = result.getDecision();
            if (!(ruleDecision == UamsAuthorizationResult.INDIFFERENT))
                lastRuleDecision = ruleDecision;
            // The first DENY short-circuits, so later rules are not evaluated. The fired-rule
            // property is written only when absent, so an earlier entry is kept.
            if (ruleDecision == UamsAuthorizationResult.DENY) {
                String firedRule = (String) pctx.getProperty("authz.fired.rule");
                if (firedRule == null) {
                    pctx.setProperty("authz.fired.rule", rule.getName()+":"+ rule.getClass().getName());
                }

                return new UamsAuthorizationResultImpl(UamsAuthorizationResult.DENY, uctx.getResult().getExpiration(), uctx.getResult()
                        .isOnetime(), uctx.getAccessContext());

            }
            //There has to be only one access level for the check and it has to be the highest
            //one out of all rules.
            if (lastRuleDecision == UamsAuthorizationResult.GRANT) {
                // The test uses the running decision, not this rule's, so after one grant even
                // indifferent rules pass through it. Example: saved level 1, rule A leaves level
                // 3, so the maximum becomes 3; rule B leaves 2, so the context is set back to 3.
                tempAccessLevel = uctx.getResult().getAccessLevel();
                if (tempAccessLevel > highestAccessLevel)
                    highestAccessLevel = tempAccessLevel;
                //if current access level is not higher than the saved one, reset it to the saved one
                else
                    uctx.getResult().setAccessLevel(highestAccessLevel);
            }
            
        }
        result = new UamsAuthorizationResultImpl(lastRuleDecision, uctx.getResult().getExpiration(), uctx.getResult()
                .isOnetime(), uctx.getAccessContext());
        // The maximum replaces whatever level the new result took from the context.
        result.setAccessLevel(highestAccessLevel);

        return result;
    }

}
