/*
 * Named policy that owns an ordered array of rules with unique names and a pluggable strategy that
 * judges them. Add and remove replace the array with a resized copy, while setRules installs the
 * given array directly. check passes the current array to the strategy, so rule order is the order
 * of evaluation.
 */
package mellano.uamsimpl.shared.authz.policy;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsVerificationException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.authz.policy.UamsRulePolicy;
import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;

import java.util.HashSet;

public class UamsRulePolicyImpl extends AbstractPropertiesOwnerImpl implements UamsRulePolicy {


    static final long serialVersionUID = 8873030966494083791L;
    /**
     * Starts empty, never null, so check works before any rule is added.
     */
    protected UamsPolicyRule[]             m_rules    = {};
    /**
     * The AND strategy is the default until setPolicyAdjudicationStrategy replaces it.
     */
    protected UamsRuleAdjudicationStrategy m_strategy = new UamsAndRulePolicyStrategy();

    public UamsRulePolicyImpl(String name) {
        super(name);
    }

    /**
     * Uniqueness is by name; a rule whose getName returns null throws NullPointerException at the
     * equals call.
     */
    public void addRule(UamsPolicyRule rule) throws UamsDuplicationException {
        String name = rule.getName();
        for (int i = 0; i < m_rules.length; i++) {
            if (name.equals(m_rules[i].getName())) { throw new UamsDuplicationException("Rule " + name + " already exists"); }
        }
        // The copy-then-swap approach appends the new rule last, so it is evaluated after all
        // existing rules.
        UamsPolicyRule[] newrules = new UamsPolicyRule[m_rules.length + 1];
        System.arraycopy(m_rules, 0, newrules, 0, m_rules.length);
        newrules[m_rules.length] = rule;
        m_rules = newrules;
    };

    /**
     * Matches by name, not identity, so any rule object with the same name removes the stored one.
     */
    public void removeRule(UamsPolicyRule rule) throws UamsNotFoundException {
        String name = rule.getName();
        int ind = -1;
        for (int i = 0; i < m_rules.length; i++) {
            if (name.equals(m_rules[i].getName())) {
                ind = i;
                break;
            }
        }
        if (ind < 0) { throw new UamsNotFoundException("Rule " + name + " not found"); }
        UamsPolicyRule[] newrules = new UamsPolicyRule[m_rules.length - 1];
        System.arraycopy(m_rules, 0, newrules, 0, ind);
        // Example: removing index 1 of [A, B, C] copies A to index 0, then C to index 1, giving
        // [A, C].
        System.arraycopy(m_rules, ind + 1, newrules, ind, newrules.length - ind);
        m_rules = newrules;
    };

    /**
     * Rejects duplicate names with a verification exception and leaves the current rules
     * unchanged. On success it stores the caller's array itself, not a copy.
     */
    public void setRules(UamsPolicyRule[] rules) throws UamsVerificationException {
        HashSet checkset = new HashSet(rules.length);
        String name = null;
        for (int i = 0; i < rules.length; i++) {
            name = rules[i].getName();
            if (checkset.contains(name)) { throw new UamsVerificationException("Duplicate rule: " + name); }
            checkset.add(name);
        }
        m_rules = rules;
    }

    public UamsPolicyRule[] getRules() {
        // Returns the internal array, so writes into it change what check evaluates.
        return m_rules;
    }

    public void setPolicyAdjudicationStrategy(UamsRuleAdjudicationStrategy strategy) throws UamsIllegalArgumentException {
        // A null strategy is refused, so m_strategy is never null.
        if (strategy != null)
            m_strategy = strategy;
        else throw new UamsIllegalArgumentException("Cannot set null strategy");
    };

    public UamsRuleAdjudicationStrategy getPolicyAdjudicationStrategy() {
        return m_strategy;
    }


    public UamsAuthorizationResult check(UamsAuthorizationContext context, UamsPolicyOperationalContext pctx)
            throws UamsSecurityException, UamsException {
        return m_strategy.check(context, pctx, m_rules);
    }

}
