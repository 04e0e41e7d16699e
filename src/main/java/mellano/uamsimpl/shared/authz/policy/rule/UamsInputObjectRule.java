/*
 * Rule that fetches an external object from the access context under one key and copies it into
 * the policy context under another. It abstains when the value is present and denies when it is
 * missing. getExternalValue is the hook that subclasses override to extract a field or method
 * result from that object.
 */
package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;

public class UamsInputObjectRule extends UamsDirectionRule{



	static final long serialVersionUID = -7047441297337816422L;

	protected String name = "InputObject";
    protected String description= "Defines the Object that holds the external value to be checked.";
	
    /**
     * Both keys must be set before check runs past the direction test, or it throws an operation
     * exception.
     */
    protected String accessCtxExternalKey = null;
    protected String policyCtxExternalKey = null;
		
	public UamsInputObjectRule() {
	}
	
	public UamsInputObjectRule(String name) {
		this.name = name;
	}

	public UamsInputObjectRule(String name, String description) {
		this.name = name;
		this.description = description;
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
	
	public String getAccessCtxExternalKey() {
		return accessCtxExternalKey;
	}
	
	public void setAccessCtxExternalKey(String accessCtxExternalKey) {
		this.accessCtxExternalKey = accessCtxExternalKey;
	}

	public String getPolicyCtxExternalKey() {
		return policyCtxExternalKey;
	}
	
	public void setPolicyCtxExternalKey(String policyCtxExternalKey) {
		this.policyCtxExternalKey = policyCtxExternalKey;
	}
	
	protected Object getExternalValue(UamsAuthorizationContext uctx) throws UamsSecurityException, UamsOperationException {
    	UamsAccessContext ctx = uctx.getAccessContext();

    	// A missing access context yields null, which check then turns into DENY.
    	if (ctx == null)
            return null;

        return ctx.getValue(accessCtxExternalKey);
	}

    public UamsAuthorizationResult check(UamsAuthorizationContext uctx, UamsPolicyOperationalContext pctx) throws UamsSecurityException, UamsException {
        //check whether checking is required for current passed direction.
        if (!hasAuthzDirection(uctx.getDirection()))
            return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
        
    	if(accessCtxExternalKey == null) {
    		throw new UamsOperationException("Accesss context external key is not defined");
    	}
    	if(policyCtxExternalKey == null) {
    		throw new UamsOperationException("Policy context external key is not defined");
    	}
    	
    	// Marks the context result one-time before the lookup, so this happens whether the rule
    	// later abstains or denies.
    	uctx.getResult().setOneTime();
    	
    	Object extVal = getExternalValue(uctx);

    	if (extVal != null) { // if the searched key does not exist, the check fails
    		// Stored under the policy key for anything that later reads pctx. Returning
    		// INDIFFERENT means this rule never grants on its own.
    		pctx.setProperty(policyCtxExternalKey, extVal);
    		return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
    	} else {
            traceAuthorizationDeny(pctx, "Input object rule DENY - external value of key: "+accessCtxExternalKey+" is null");
    		return UamsAuthorizationResultImpl.DENY_RESULT;
    	}
    }
}
