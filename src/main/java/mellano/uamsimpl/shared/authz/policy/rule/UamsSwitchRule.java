package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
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
 * The UamsSwitchRule provides the ability choose between multiple authorization flows.
 * Each flow also known as a path: it is combination of UamsRule instances
 * evaluated through UamsRuleAdjudicationStrategy instance.
 * The authorization engine dynamically selects one flow right before
 * checking the rule.
 * The method getSwitchLength returns the number of possible paths
 * (e.g. for the Time-Of-Day switch - there are two paths: for working and non-working hours.
 * For each path a UamsPolicy are evaluated through a uas.UamsRuleAdjudicationStrategy.
 * Only one strategy can be specified for UamsSwitchRule instance.
 * 
 * @see UamsRuleAdjudicationStrategy
 */

abstract public class UamsSwitchRule extends UamsDirectionRule {

	static final long serialVersionUID = 281470191942218598L;

	protected String description = "Switch between different authorization flows.";
	
	/**
	 * The paths of authorization. 
	 */
	protected UamsPolicyRule[][] ruleFlow = null;
		
	/**
	 * The strategy that is used in choosen authorization path.
	 */
	protected UamsRuleAdjudicationStrategy m_strategy = new UamsAndRulePolicyStrategy();	

	/**
	 * Vendor must implement this method to select proper authorization path.
	 * @param authzCtx context under which the rule would be applied.
	 * @param opCtx UamsPolicyOperationalContext object using by the rule.
	 * @return the switch. Must be lower than getSwitchLength result.
	 * @throws UamsSecurityException may be thrown to terminate authz check operation by the rule.
	 * @throws UamsException must be thrown if something goes wrong and it's impossible to get switch.
	 */
	protected abstract int getSwitch(UamsAuthorizationContext authzCtx, 
	                               UamsPolicyOperationalContext opCtx)
	    throws UamsSecurityException, UamsException;
	
	/**
	 * Return the authorization result when no policy rules exist in authorization path.
	 * The default result code - is INDIFFERENT.
	 *
	 * @return the INDIFFERENT result. 
	 */
	protected UamsAuthorizationResult getEmptyFlowAuthzResult() {
		return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
	}
	
	/**
	 * Gets the number of possible flows (e.g. vendor specific tuning).
	 *
	 * @return the number of authz flow, or -1 if no flows are set. 
	 */
	public int getSwitchLength() {
		// -1 means no length was ever set, while 0 means a length of zero was set.
		if(ruleFlow == null)
			return -1;
		return ruleFlow.length;
	}

	/**
	 * Sets the number of possible flows (e.g. vendor specific tuning).
	 * For vendor users only.
	 *
	 * @param newSwitchLength - the size of rule switch. 
	 * @throws UamsIllegalArgumentException thrown if invalid argument is specified.
	 */
	public void setSwitchLength(int newSwitchLength) 
	    throws UamsIllegalArgumentException {
		if(newSwitchLength < 0) {
			throw new UamsIllegalArgumentException("Invalid switch length" + 
			                                       newSwitchLength + 
			                                       " for UamsSwitchRule");
		}
				
		// Resizing keeps existing flows by index. Growing from 2 to 3 keeps flows 0 and 1 and
		// leaves flow 2 null. Shrinking from 3 to 1 drops flows 1 and 2.
		UamsPolicyRule[][] oldFlows = ruleFlow;
		ruleFlow = new UamsPolicyRule[newSwitchLength][];

		if(oldFlows != null) {
			for(int i = 0; i < newSwitchLength && i < oldFlows.length; i++) {
				ruleFlow[i] = oldFlows[i];
			}
		}
	}

	/**
	 * Sets the number of possible flows (e.g. vendor specific tuning).
	 * Same as setSwitchLength(int newSwitchLength).
	 *
	 * @param newSwitchLength - the size of rule switch. 
	 * @throws UamsIllegalArgumentException thrown if invalid argument is specified.
	 */
	public void setAllowedSwithLength(int newSwitchLength) 
	    throws UamsIllegalArgumentException {
		// Behaves exactly like setSwitchLength, so the two must be changed together.
		if(newSwitchLength < 0) {
			throw new UamsIllegalArgumentException("Invalid switch length" + 
			                                       newSwitchLength + 
			                                       " for UamsSwitchRule");
		}

		UamsPolicyRule[][] oldFlows = ruleFlow;
		ruleFlow = new UamsPolicyRule[newSwitchLength][];

		if(oldFlows != null) {
			for(int i = 0; i < newSwitchLength && i < oldFlows.length; i++) {
				ruleFlow[i] = oldFlows[i];
			}
		}
	}


	/**
	 * Sets the flow (path) of authorization.
	 *
	 * @param flowSwitch - the flow number. 
	 * @param rules 	- the flow. It's assumed that ALL rules has
	 *					UamsRuleAdjudicationStrategy permissions.  
	 * 
	 * @throws UamsIllegalArgumentException thrown if invalid switch is specified.
	 * @throws UamsVerificationException thrown when duplicate rule specified.
	 */
	public void setFlow(int flowSwitch, UamsPolicyRule[] rules)  
	    throws UamsIllegalArgumentException, UamsVerificationException {
		
		
		// setSwitchLength must be called first, because while ruleFlow is still null this length
		// read fails.
		if(flowSwitch < 0 || flowSwitch >= ruleFlow.length) {
			throw new UamsIllegalArgumentException("Invalid flow switch " + flowSwitch + 
			                                       " for UamsSwitchRule");
		}
		
		// check for duplication rules 
				
		HashSet<String> ruleSet = new HashSet<String>(rules.length);
		
        // Rules are told apart by getName(), so two different rule objects with the same name are
        // rejected. The check runs before the assignment, so a rejected array leaves the previous
        // flow in place.
        for(int i = 0; i < rules.length; i++) {
        	String ruleName = rules[i].getName();
        	if(ruleSet.contains(ruleName)) {
        		throw new UamsVerificationException("Duplicate rule: " + ruleName);
        	}
        	ruleSet.add(ruleName);
        }

		// The caller's array is stored as is, so later changes to it alter this flow.
		ruleFlow[flowSwitch] = rules;
	}

	/**
	 * Gets the flow (path) of authorization.
	 *
	 * @param flowSwitch - the flow number.
	 * @throws UamsIllegalArgumentException thrown if invalid switch is specified.
	 */
	public UamsPolicyRule[] getFlow(int flowSwitch) 
	    throws UamsIllegalArgumentException {
		
		if(flowSwitch < 0 || flowSwitch >= ruleFlow.length) {
			throw new UamsIllegalArgumentException("Invalid flow switch " + flowSwitch + 
					" for UamsSwitchRule");
		}
		
		// Returns the stored array itself, or null for a flow that was never set.
		return ruleFlow[flowSwitch];
	}

	/**
	 * Sets the rule adjudication strategy to policy.
	 *
	 * @param ruleStrategy the strategy used to evaluate the chosen flow.
	 * @throws UamsIllegalArgumentException may be thrown for null argument.
	 */
	public void setRuleAdjudicationStrategy(UamsRuleAdjudicationStrategy ruleStrategy) 
	    throws UamsIllegalArgumentException {
		// check calls the strategy without a null test, so null is refused here. Until this is
		// called, the AND strategy is used.
		if(ruleStrategy != null) {
			m_strategy = ruleStrategy;
		} else {
			throw new UamsIllegalArgumentException("Cannot set null strategy");
		}
	}		

	/**
	 * Gets the rule adjudication strategy applied to policy.
	 *
	 * @return the rule adjudication strategy. 
	 */
	public  UamsRuleAdjudicationStrategy getRuleAdjudicationStrategy() {
		return m_strategy;
	}

	@Override	
	public UamsAuthorizationResult check(UamsAuthorizationContext authzCtx,
	                          UamsPolicyOperationalContext opCtx)
	    throws UamsSecurityException, UamsException {
		
		if(hasAuthzDirection(authzCtx.getDirection()) == false) {
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
		}
		
		// The path is chosen on every check, so two requests can take different flows.
		int flowSwitch = getSwitch(authzCtx, opCtx);
		
		// An out-of-range switch from getSwitch is an operation error rather than a deny.
		if(flowSwitch < 0 || flowSwitch >= ruleFlow.length) {
			throw new UamsOperationException("Invalid flow switch " + flowSwitch + 
			                                 " for UamsSwitchRule");
		}
		
		// An unset or empty flow never reaches the strategy. It returns INDIFFERENT unless a
		// subclass overrides getEmptyFlowAuthzResult.
		if(ruleFlow[flowSwitch] == null || ruleFlow[flowSwitch].length == 0)	{
			return getEmptyFlowAuthzResult();
		}

		UamsAuthorizationResult result = 
		    m_strategy.check(authzCtx, opCtx, ruleFlow[flowSwitch]);
	
		// decision code 2: record the first rule that denied access
		if(result.getDecision() == UamsAuthorizationResult.DENY) {
			// Only the first rule that denies is recorded, and later denials in the same
			// operational context do not overwrite it. For a rule named "hours" on switch 1 the
			// value is "hours:1:" followed by the class name.
			if(opCtx.getProperty("authz.owner.rule") == null) {
				opCtx.setProperty("authz.owner.rule", 
				                  getName() + ":" + flowSwitch + ":" + this.getClass().getName());
			}
		}
		
		return result;	
	}

}
