/*
 * Policy rule whose check denies requests in the directions it is enabled for and returns an
 * indifferent result for the others. Both constructors set all three entries of authzDirections to
 * true.
 */
package mellano.uamsimpl.shared.authz.policy.rule.basic;

import mellano.uams.UamsException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;
import mellano.uamsimpl.shared.authz.policy.rule.UamsDirectionRule;

public class UamsDenyRule extends UamsDirectionRule {
	
	static final long serialVersionUID = -2507035094562227872L;

	protected String name = "deny";
	protected String description = "Returns deny for appropriate direction";
	
	/**
	 * Each of the three flags enables one authorization direction. This form keeps the default
	 * name "deny".
	 */
	public UamsDenyRule() {
		// all authorization directions
		authzDirections = new boolean[] {true, true, true};			
	}
	
	public UamsDenyRule(String name) {
		this.name = name;
		// all authorization directions
		authzDirections = new boolean[] {true, true, true};			
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
		
	public UamsAuthorizationResult check(
			UamsAuthorizationContext authzContext,
			UamsPolicyOperationalContext operationalContext)
		throws UamsSecurityException, UamsException 
	{
		// A direction the rule is not enabled for gets INDIFFERENT_RESULT, which leaves the
		// decision open. An enabled direction gets DENY_RESULT.
		if (!hasAuthzDirection(authzContext.getDirection()))
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
		return UamsAuthorizationResultImpl.DENY_RESULT;
	}
}
