/*
 * Creates rule policies under the caller's name, rejecting a null or blank name. A hashtable spec
 * is applied by the policy updater; a default policy spec gets the AND strategy and one role rule
 * holding all its roles; a strategy spec only picks the AND or OR strategy. Any other spec,
 * including null, returns the named policy without setting a strategy or adding rules.
 */
package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.authz.policy.UamsAndRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsDefaultPolicySpec;
import mellano.uamsimpl.shared.authz.policy.UamsOrRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsRulePolicyImpl;
import mellano.uamsimpl.shared.authz.policy.UamsStrategyPolicySpec;
import mellano.uamsimpl.shared.authz.policy.rule.UamsRoleRule;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.impl.UamsDefPolicyUpdator;

/**
 *        This is UamsPolicy default implementor.
 * @see UamsPolicy
 */
public class UamsDefPolicyConstructor implements UamsObjectConstructor {
	/**
	 * Create new policy.
	 * <p>
	 * Accepts:
	 * <ul>
	 * <li>UamsObjectHashtableSpec
	 * <li>UamsDefaultPolicySpec
	 * <li>UamsStrategyPolicySpec
	 * </ul>
	 * 
	 * @param nameSpec
	 *            can be one of the accepted spec objects.
	 * @exception UamsIllegalArgumentException
	 *                Bad arguments.
	 * @exception UamsException
	 *                Other problem.
	 */
	public UamsObject newObject(String objectName, UamsObjectSpec nameSpec)
			throws UamsIllegalArgumentException, UamsException {
		if (objectName == null || objectName.trim().equals("")) {
			throw new UamsIllegalArgumentException("Illegal policy name.");
		}
		UamsRulePolicyImpl policy = new UamsRulePolicyImpl(objectName);

		if (nameSpec instanceof UamsObjectHashtableSpec) {
			UamsDefPolicyUpdator updator = new UamsDefPolicyUpdator();
			updator.update(policy, nameSpec);
			return policy;
		}

		if (nameSpec instanceof UamsDefaultPolicySpec) {
			UamsDefaultPolicySpec spec = (UamsDefaultPolicySpec) nameSpec;
			policy.setPolicyAdjudicationStrategy(new UamsAndRulePolicyStrategy());

			// A null role array adds no rule at all; an empty array adds a rule named roles that
			// holds no roles.
			String[] roles = spec.getRoles();
			if (roles != null) {
				UamsRoleRule rule = new UamsRoleRule("roles");
				for (int i = 0; i < roles.length; i++) {
					rule.addRole(roles[i]);
				}
				policy.addRule(rule);
			}
			return policy;
		}

		if (nameSpec instanceof UamsStrategyPolicySpec) {
			UamsStrategyPolicySpec spec = (UamsStrategyPolicySpec) nameSpec;
			// Strategy 0 selects AND and 1 selects OR; any other value, such as 2 or -1, falls
			// back to AND. No rules are added on this path.
			switch (spec.getStrategy()) {
			case 0:
				policy.setPolicyAdjudicationStrategy(new UamsAndRulePolicyStrategy());
				break;

			case 1:
				policy.setPolicyAdjudicationStrategy(new UamsOrRulePolicyStrategy());
				break;

			default:
				// Default strategy is "AND"
				policy.setPolicyAdjudicationStrategy(new UamsAndRulePolicyStrategy());
			}
			return policy;
		}
		return policy;
	}
}
