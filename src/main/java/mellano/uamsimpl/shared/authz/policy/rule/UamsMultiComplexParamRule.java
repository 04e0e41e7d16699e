package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.authz.policy.UamsPolicyRule;

/**
 * <B>UamsMultiComplexParamRule</B> class includes complex param rules structure
 * defined by <I>UamsMultiRule</I>. 
 * <P>
 * None inheritable properties of UamsMultiComplexParamRule:
 * <UL>
 * <LI> Flow is a flow of complex Param rules
 * </UL>  
 */
public class UamsMultiComplexParamRule extends UamsMultiRule {

	/**
	 * Subclass field initializers run after super() returns, so rule_description and rule_name
	 * already hold their values when the constructor body assigns them.
	 */
	static final long serialVersionUID = -6896185018249662158L;

	protected String rule_name="multi complex param";

	protected String rule_description="Includes complex param rules structure.";

	/**
	* Constructor.
	*/
	public UamsMultiComplexParamRule() {
	    super();
		description=rule_description;
		name=rule_name;
	}
	
	/**
	* Constructor.
	* @param name - the policy rule name. 
	*/
	public UamsMultiComplexParamRule(String name) {
	    super(name);
		// Only the description falls back to this class's default; the name comes from the
		// argument.
		description=rule_description;
	}
	
	/**
	* Constructor.
	* @param name - the policy rule name. 
	* @param description - the policy rule description. 
	*/
	public UamsMultiComplexParamRule(String name,String description) {
	    super(name,description);
	}

	/**
	* Constructor.
	* @param name - the policy rule name. 
	* @param description - the policy rule description. 
	* @param rules the rule flow of inner complex param rules. 
	*/	
	public UamsMultiComplexParamRule(String name, String description, UamsPolicyRule[] rules) {
	    // The flow is stored as given, without the duplicate-name check that setFlow performs.
	    super(name,description,rules);
	}
}
