package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsVerificationException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;
import mellano.uamsimpl.shared.authz.policy.UamsAndRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsRuleAdjudicationStrategy;

import java.util.HashSet;

/**
 * <B>UamsMultiRule</B> class invokes number of rules according to defined 
 * strategy. The rules are given as non-inheritable <I>flow</I> parameter.
 * <P>
 * None inheritable properties of UamsMultiRule:
 * <UL>
 * <LI> <I>Adjudication strategy (parameter value is inheritable)</I>
 * <LI> Flow of policy rules
 * </UL>  
 * The default adjudication strategy is: all rules in the flow should approve 
 * the authorization check.
 */
public class UamsMultiRule extends UamsDirectionRule {

	static final long serialVersionUID = -2137669016158225437L;

    protected String name = "multi";

    protected String description = "Invokes number of rules according to defined adjudication strategy.";

	protected UamsPolicyRule[] m_rules = null;
	
	/**
	 * The default strategy requires every rule in the flow to approve.
	 * setPolicyAdjudicationStrategy refuses null, so that method never leaves the strategy null.
	 */
	protected UamsRuleAdjudicationStrategy m_strategy = new UamsAndRulePolicyStrategy();

	/**
	* Constructor.
	*/
	public UamsMultiRule() {
	}
	
	/**
	* Constructor.
	* @param name - the policy rule name. 
	*/
	public UamsMultiRule(String name) {
		this.name = name;
	}
	
	/**
	* Constructor.
	* @param name - the policy rule name. 
	* @param description - the policy rule description. 
	*/
	public UamsMultiRule(String name,String description) {
		this.name = name;
		this.description = description;
	}

	/**
	* Constructor.
	* @param name - the policy rule name. 
	* @param description - the policy rule description, ignored if null. 
	* @param rules the rule flow of inner rules. Can be null.
	*/	
	public UamsMultiRule(String name, String description, UamsPolicyRule[] rules) {
		this.name = name;
		// A null description keeps the default text instead of clearing it.
		if(description!=null)
			this.description = description;
		
		// The array is stored as given, with no copy and no duplicate-name check; null is allowed
		// and check() treats it as an empty flow.
		m_rules = rules;
	}

	/**
	* Gets the rule description.
	* @return String description. 
	*/
	public String getDescription() {
		return description;
	}

	/**
	* Sets the rule description.
	* @param description - the policy rule description. 
	*/
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	* Gets the rule name. 
	* @return String name. 
	*/
	public String getName() {
		return name;
	}
	
	/**
	* Set the adjudication strategy of the rule.
	* @param strategy - the checking adjudication strategy. 
	* @throws UamsIllegalArgumentException if null value is passed.
	*/
	public void setPolicyAdjudicationStrategy(UamsRuleAdjudicationStrategy strategy) throws UamsIllegalArgumentException {
		if (strategy != null) {
			m_strategy = strategy;
		}
		else
			throw new UamsIllegalArgumentException("Cannot set null strategy");
	}

	/**
	* Gets the adjudication strategy of the rule.
	* @return UamsRuleAdjudicationStrategy. 
	*/
	public UamsRuleAdjudicationStrategy getPolicyAdjudicationStrategy() {
		return m_strategy;
	}

	/**
	* The method invokes inner rules according to its adjudication strategy,
	* and returns the authorization result received from the strategy.
	* <P>
	* If the flow is empty, the result of getEmptyFlowAuthzResult() is returned.
	* @param actionContext - the request's authorization context 
	* @param policyContext is the policy operational context. 
	* @return UamsAuthorizationResult result of the test. 
	* @throws UamsSecurityException in case of internal UAMS error.
	* @throws UamsException in case of internal UAMS error.
	*/
	public UamsAuthorizationResult check(UamsAuthorizationContext actionContext, UamsPolicyOperationalContext policyContext)
		throws UamsSecurityException, UamsException{

		// Check the authorization direction
		if(!hasAuthzDirection(actionContext.getDirection()))
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;

		// A null or zero-length flow never reaches the strategy. Subclasses choose the result for
		// this case by overriding getEmptyFlowAuthzResult.
		if(m_rules==null ||(m_rules.length == 0))
			return getEmptyFlowAuthzResult();

		UamsAuthorizationResult result = m_strategy.check(actionContext, policyContext, m_rules);

		return result;
	}

	 /**
	 * Gets the authorization result in case of empty flow defined for rule.
	 * The default implementation returns INDIFFERENT_RESULT.
	 * @return UamsAuthorizationResult - the result according to empty flow. 
	 */
	protected UamsAuthorizationResult getEmptyFlowAuthzResult(){
		// An empty flow abstains rather than granting or denying.
		return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
	}

	/**
	* Defines the <I>non-inheritable</I> flow of inner rules.
	* @param rules the rule flow of inner rules.
	* @throws UamsVerificationException if names of rules are not unique.
	*/
	public void setFlow(UamsPolicyRule[] rules) throws UamsIllegalArgumentException, UamsVerificationException{
		// Temp set to detect duplicate rule names
		HashSet rule_names = new HashSet(rules.length);
		String rule_name = null;

		// A repeated name throws before m_rules is assigned, so the previous flow stays in place.
		// Two null names also count as a duplicate.
		for (int i=0; i< rules.length; i++) {
			rule_name = rules[i].getName();
	 		if(rule_names.contains(rule_name))
				throw new UamsVerificationException("Duplicate rule: " + rule_name);
			else {
				rule_names.add(rule_name);
			}
		}
		// Assigned only after every name has been checked.
		m_rules = rules;
	}

	/**
	* Gets the <I>non-inheritable</I> flow of inner rules.
	* @return UamsPolicyRule[] flow - the inner rule flow. 
	*/
	public UamsPolicyRule[] getFlow() throws UamsIllegalArgumentException{
		// Returns the held array itself, so changing its elements changes this rule's flow.
		return m_rules;
	}
}
