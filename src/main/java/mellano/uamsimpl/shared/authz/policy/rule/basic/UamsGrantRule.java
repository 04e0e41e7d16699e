/*
 * Policy rule whose check grants requests in the directions it is enabled for and returns an
 * indifferent result for the others, so other rules decide those. Both constructors set all three
 * entries of authzDirections to true, so narrowing the directions means changing that inherited
 * array after construction.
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
 * UAMS policy rule returning <code>grant</code> result. 
 */
public class UamsGrantRule extends UamsDirectionRule {
		
	static final long serialVersionUID = 698674282119570090L;
	
	protected String name = "grant";
	protected String description = "Returns grant for appropriate direction";
	
	public UamsGrantRule() {
		// all authorization directions
		authzDirections = new boolean[] {true, true, true};			
	}
	
	/**
	 * Replaces the default name "grant". It sets the direction flags itself because it does not
	 * delegate to the no-argument constructor.
	 */
	public UamsGrantRule(String name) {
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
		// A direction outside authzDirections gets INDIFFERENT_RESULT rather than a refusal, and
		// an enabled direction gets GRANT_RESULT.
		if (!hasAuthzDirection(authzContext.getDirection()))
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
		return UamsAuthorizationResultImpl.GRANT_RESULT;
	}
}
