/*
 * Policy rule that tags the listed object with an "Updateable" property holding the configured
 * updateableMark and then returns an indifferent result. It changes the object in place without
 * affecting the decision. The object must be a UamsPropertiesOwner passed as Parameter2, and
 * anything else raises UamsOperationException.
 */
package mellano.uamsimpl.shared.authz.policy.rule.manager;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;
import mellano.uamsimpl.shared.authz.policy.rule.UamsDirectionRule;

/**
 * This rule marked checked object whether updateably for object administrator. 
 */
public class MarkUpdateableObjectRule extends UamsDirectionRule {

	static final long serialVersionUID = -2382001417646904946L;

	private String name = "UpdateableObj";
	public String description = 
		"Mark object whether updateable for administrator.";
	/**
	 * Value written as the "Updateable" property. It stays false unless setUpdateableMark is
	 * called before check runs.
	 */
	protected boolean updateableMark = false;
	
	/**
	 * Neither constructor sets authzDirections, so the directions this rule handles come from
	 * inherited state.
	 */
	public MarkUpdateableObjectRule() {
	}
	
	public MarkUpdateableObjectRule(String name) {
		this.name = name;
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
	
	public boolean getUpdateableMark() {
		return updateableMark;
	}
	
	public void setUpdateableMark(boolean mark) {
		updateableMark = mark;
	}
		
	public UamsAuthorizationResult check(
			UamsAuthorizationContext authzContext,
			UamsPolicyOperationalContext operationalContext)
		throws UamsSecurityException, UamsException 
	{
		// Outside its directions the rule neither marks the object nor affects the result.
		if (!hasAuthzDirection(authzContext.getDirection()))
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
		
		// param[2] - listed object
		Object param = authzContext.getAccessContext().getValue("Parameter2");
		// Parameter2 is the slot EnumObjectFilterRule fills with each enumerated item. A plain
		// String name there is rejected because it cannot carry properties.
		if (param instanceof UamsPropertiesOwner) {
			UamsPropertiesOwner obj = (UamsPropertiesOwner)param;
			obj.setProperty("Updateable", new Boolean(updateableMark));
		}
		else
			throw new UamsOperationException("Illegal input object " + 
				param.getClass().getName() +
				" for MarkUpdateableObjectRule");
				
		// Always indifferent after marking, so surrounding rules still make the grant or deny
		// decision.
		return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;		
	}					
}
