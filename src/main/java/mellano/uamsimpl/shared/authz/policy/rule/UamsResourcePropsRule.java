package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.obj.UamsContextEntry;
import mellano.uams.obj.UamsResource;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;

/**
 * <B>UamsResourcePropsRule</B> sets the returned access context values according
 * to UAMS resource properties.
 * For each access context entry, if the resource has a property with the same
 * key, the entry value is replaced by the property value. Other entries are
 * left as they are.
 * <P>
 * Inheritable properties None.
 *
 */
public class UamsResourcePropsRule extends UamsDirectionRule {

	static final long serialVersionUID = 2467714997393431547L;

    protected String name = "time";

    protected String description = "Set returned access context values according to UAMS resource properties.";

	/**
	* Constructor.
	*/
	public UamsResourcePropsRule() {
	}
	
	/**
	* Constructor.
	* @param name - the policy rule name. 
	*/
	public UamsResourcePropsRule(String name) {
		this.name = name;
	}

	/**
	* Gets the rule name. 
	* @return String name. 
	*/
	public String getName() {
		return name;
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
	* The method gets the protected resource from the UAMS policy context
	* and sets the access context values according to the resource properties.
	* <P>
	* The module returns INDIFFERENT in any case.
	* @param actionContext - the request's authorization context 
	* @param policyContext is the policy operational context. 
	* @return UamsAuthorizationResult result of the test. 
	* @throws UamsSecurityException in case of internal UAMS error.
	* @throws UamsException in case of internal UAMS error.
	*/
	public UamsAuthorizationResult check(UamsAuthorizationContext actionContext, 
	    UamsPolicyOperationalContext policyContext) throws UamsSecurityException, UamsException{

		// Check the authorization direction
		if(!hasAuthzDirection(actionContext.getDirection()))
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
				
		// The resource whose properties supply the new entry values.
		UamsResource resource = policyContext.getStorageResource();
		
		UamsAccessContext acctx = actionContext.getAccessContext();
		
		// Without an access context, a resource, or resource properties there is nothing to copy,
		// and the rule still abstains.
		if(acctx == null || resource == null ||
			resource.getProperties() == null)
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;

		// Only keys already present in the access context are visited; resource properties with no
		// matching entry are not added.
		UamsContextEntry[] entries = acctx.getValues(acctx.getKeys());
		Object aValue = null;
		Object setValue = null;
		UamsContextEntry entry;
		String attrName;
		for(int i=0; i< entries.length; i++){
			entry = entries[i];
			attrName = entry.getKey();
			aValue = resource.getProperty(attrName);
			// A null property leaves the entry's current value untouched.
			if(aValue != null) {
				setValue = aValue;			
				// Entries are updated in place; this is the only way the rule affects the request.
				entry.setValue(setValue);
			}
		}
		// Always INDIFFERENT, because the rule only rewrites values and never decides access.
		return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
	}
}
