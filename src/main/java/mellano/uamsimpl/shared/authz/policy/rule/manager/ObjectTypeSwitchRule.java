/*
 * Switch rule that selects a branch by the numeric object type of the request. It takes Parameter3
 * if that is an Integer and otherwise Parameter4. The chosen type is also saved as "object.type"
 * in the operational context, where NamespaceSwitchRule, SeparateNamespaceSwitchRule and
 * SharedObjectSwitchRule require it.
 */
package mellano.uamsimpl.shared.authz.policy.rule.manager;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uamsimpl.shared.authz.policy.rule.UamsSwitchRule;

/**
 * UAMS policy switch. 
 * Switch rule calculating switch value as object type. 
 */
public class ObjectTypeSwitchRule extends UamsSwitchRule {
	
	static final long serialVersionUID = -6672827107259164491L;
	
	protected String name = "object_type_switch";
	protected String description = "Switch according to object type.";
	
	public ObjectTypeSwitchRule() {
	}
	
	public ObjectTypeSwitchRule(String name) {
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
		
	protected int getSwitch(
		UamsAuthorizationContext authzContext,
		UamsPolicyOperationalContext operationalContext)
	throws UamsSecurityException, UamsException 
	{        	    
		// switch value calculated as object type
		
		// objectType/childObjectType 
		UamsAccessContext aCont = authzContext.getAccessContext();
		// Parameter3 carries the type in the per-item contexts built by EnumObjectFilterRule,
		// while Parameter4 holds it in the enumeration request itself.
		Object objType = aCont.getValue("Parameter3"); 
		if (objType instanceof Integer) {
			Integer oType = (Integer)objType;
			operationalContext.setProperty("object.type", oType);
			return oType.intValue();
		}
		
		objType = aCont.getValue("Parameter4");
		if (objType instanceof Integer) {
			Integer oType = (Integer)objType;
			operationalContext.setProperty("object.type", oType);
			return oType.intValue();
		}		
		
		// If neither slot holds an Integer, including when both are null, the input is treated as
		// malformed.
		throw new UamsOperationException("Invalid input for " + 
			this.getClass().getName() + " rule");
	}
}
