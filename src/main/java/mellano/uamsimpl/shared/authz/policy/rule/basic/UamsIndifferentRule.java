/*
 * Policy rule that reverses the pattern of the grant and deny rules: enabled directions get an
 * indifferent result, while directions it is not enabled for are denied. Only a named constructor
 * exists, and it enables all three directions.
 */
package mellano.uamsimpl.shared.authz.policy.rule.basic;

import mellano.uams.UamsException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;
import mellano.uamsimpl.shared.authz.policy.rule.UamsDirectionRule;

/**
 * UAMS policy rule returning <code>indifferent</code> result. 
 */
public class UamsIndifferentRule extends UamsDirectionRule {
	
	static final long serialVersionUID = 4908105519487550873L;
	
	protected String name = "indifferent";
	protected String description = 
		"Returns indifferent for appropriate direction, otherwise deny";

	/**
	 * With all three flags true, check takes the indifferent branch whenever hasAuthzDirection
	 * accepts the direction. Clearing a flag turns that direction into a deny.
	 */
	public UamsIndifferentRule(String name) {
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
		// Unlike the grant and deny rules, a disabled direction yields DENY_RESULT here, not
		// INDIFFERENT_RESULT.
		if (!hasAuthzDirection(authzContext.getDirection()))
			return UamsAuthorizationResultImpl.DENY_RESULT;
		return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
	}
}
