package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;

/**
 * Base abstract class for all parameter rules.
 */
public abstract class UamsParamRule extends UamsDirectionRule {

	static final long serialVersionUID = -5755286875047428041L;
	
	// The external key can be retrieved either from access context, or by 
	// policy context key.
	protected String accessCtxExternalKey = null;
	
	/**
	 * Read before accessCtxExternalKey in getExternalValue. At least one of the two keys must be
	 * set, or check() throws.
	 */
	protected String policyCtxExternalKey = null;
	
	// The internal key used for retrieving internal value from policy context,
	// is not needed if the internal value set explicitly
	protected String policyCtxInternalKey = null;

	// The internal value used for comparison
	protected Object internalValue = null;

	/**
	* Constructor.
	*/
	public UamsParamRule() {
	}

	/**
	* Gets the external key used to extract external value from access context.
	* @return - String. 
	*/
	public String getAccessCtxExternalKey() {
		return accessCtxExternalKey;
	}

	/**
	* Sets the external key used to extract external value from access context.
	* @param accessCtxExternalKey - String. 
	*/
	public void setAccessCtxExternalKey(String accessCtxExternalKey) {
		this.accessCtxExternalKey = accessCtxExternalKey;
	}

	/**
	* Gets the external key used to extract external value from policy context.
	* @return - String. 
	*/
	public String getPolicyCtxExternalKey() {
		return policyCtxExternalKey;
	}

	/**
	* Sets the external key used to extract external value from policy context.
	* @param policyCtxExternalKey - String. 
	*/
	public void setPolicyCtxExternalKey(String policyCtxExternalKey) {
		this.policyCtxExternalKey = policyCtxExternalKey;
	}
		
	/**
	* Gets the internal key used to extract internal value.
	* @return - String. 
	*/
	public String getPolicyCtxInternalKey() {
		return policyCtxInternalKey;
	}

	/**
	* Sets the internal key used to extract internal value.
	* @param policyCtxInternalKey - String. 
	*/
	public void setPolicyCtxInternalKey(String policyCtxInternalKey) {
		this.policyCtxInternalKey = policyCtxInternalKey;
	}
	
	/**
	* Gets the internal value explicitly defined.
	* @return - Object. 
	*/
	public Object getInternalValue() {
		return internalValue;
	}

	/**
	* Sets the internal value explicitly.
	* @param internalValue - Object. 
	*/
	public void setInternalValue(Object internalValue) {
		this.internalValue = internalValue;
	}
	
	/**
	* Gets the external value, first from policy context, then from access context.
	* @param action is the authorization action context. 
	* @param conv is the policy operational context. 
	*/
	protected Object getExternalValue(UamsAuthorizationContext action, UamsPolicyOperationalContext conv)
		{
		Object value = null;
		// The policy context key wins. The access context is consulted only when that key is unset
		// or yields null.
		if (policyCtxExternalKey !=  null)
			value = conv.getProperty(policyCtxExternalKey);
		if(value == null)
			value = action.getAccessContext().getValue(accessCtxExternalKey);
		return value;
	}

	/**
	* Gets the internal value, either the explicit one or from policy context.
	* @param action is the authorization action context. 
	* @param conv is the policy operational context. 
	*/
	protected Object getInternalValue(UamsAuthorizationContext action, UamsPolicyOperationalContext conv)
		{
		// An explicit internalValue takes precedence, and policyCtxInternalKey is read only when
		// none was set.
		Object value = internalValue;
		if (internalValue == null)
			value = conv.getProperty(policyCtxInternalKey);
		return value;
	}

	/**
	* Compares the given value pair according to the binary relation of the rule.
	* @param external value is the first value according to position.
	* @param internal value is the second value according to position. 
	* @return true is the relation is satisfied.
	*/
	protected abstract boolean checkValues(Object external, Object internal);
	
	/**
	* Gets the binary operator used for comparison.
	*/
	protected abstract String getBinaryOperatorDescription();
	
	/**
	* The method retrieves the external and internal values and compares them
	* according to the binary relation implemented by checkValues.
	* The result of the test determines the access decision. DENY is returned
	* in case one of the values is not defined.
	* @param actionContext - the request's authorization context 
	* @param policyContext is the policy operational context. 
	* @return UamsAuthorizationResult result of the test. 
	* @throws UamsSecurityException in case of internal UAMS error.
	* @throws UamsException in case of internal UAMS error.
	*/
	public UamsAuthorizationResult check(UamsAuthorizationContext actionContext, 
	    UamsPolicyOperationalContext policyContext) throws UamsSecurityException, UamsException{
	    
		// Check on authorization direction
		if(!hasAuthzDirection(actionContext.getDirection()))
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;

		// Either key is enough. With neither, there is nothing to read, so the rule throws instead
		// of denying.
		if(accessCtxExternalKey == null && policyCtxExternalKey == null)
			throw new UamsOperationException("External key is not defined");
		
		// Set the cached flag
		actionContext.getResult().setOneTime();

		Object externalValue = null;
		// This local hides the field of the same name; the field is read only through
		// getInternalValue.
		Object internalValue = null;

		externalValue = getExternalValue(actionContext, policyContext);
		internalValue = getInternalValue(actionContext, policyContext);

		// A missing value on either side denies before checkValues runs, so subclasses never
		// receive null arguments.
		if((externalValue == null) || (internalValue == null))
			{
			traceAuthorizationDeny(policyContext,
				"Parameter value access DENY - parameter value or input value is null");
			return UamsAuthorizationResultImpl.DENY_RESULT;
		}

		// The external value is passed first and the internal value second, which matters for
		// asymmetric relations.
		if(checkValues(externalValue, internalValue))
			return UamsAuthorizationResultImpl.GRANT_RESULT;
		else{
			// The message always names accessCtxExternalKey, whichever key actually supplied the
			// value.
			traceAuthorizationDeny(policyContext,
				"Parameter rule access DENY - parameter '" 
				+ accessCtxExternalKey +	"' should be " 
				+ getBinaryOperatorDescription() + internalValue + ", but input is: " + externalValue);
			return UamsAuthorizationResultImpl.DENY_RESULT;
		}
	}
}
