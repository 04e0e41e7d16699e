package mellano.uams.authz.policy;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsVerificationException;

/**
 * This is specific policy that consists of a set of wired rules (more specific than for constraints).
 * Rules are wired configuration aiming to pass only the data the rules really need.
 * 
 */
public interface UamsRulePolicy extends UamsPolicy
{
	/**
	 * Add a rule to existing policy. Rule name must be unique within this policy.
	 */
	void addRule(UamsPolicyRule rule)
		throws UamsDuplicationException, UamsVerificationException;
	
	/**
	 * THis method removes a previously associated rule. Rule must be exact instance.
	 */
	void removeRule(UamsPolicyRule rule) throws UamsNotFoundException;
	
	/**
	 * Replace existing list of rules with the new one.
	 * No null values allowed for collection or any of the elements of it.
	 */
	void setRules(UamsPolicyRule[] rules)
		throws UamsVerificationException;

	/**
	 * Collection of rules
	 */
	UamsPolicyRule[] getRules();
}
