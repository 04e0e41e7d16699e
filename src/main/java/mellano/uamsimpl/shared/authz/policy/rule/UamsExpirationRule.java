/*
 * Rule that denies once the time stored under "resource.expiration" in the access context has been
 * reached, and grants otherwise. It abstains when its direction is switched off, for the "encrypt"
 * action, and when the value is missing. It throws when the value is not a valid long.
 */
package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;

import java.util.Date;

public class UamsExpirationRule extends UamsDirectionRule {



	static final long serialVersionUID = -6496762562586290889L;
	
	/** Indifferent reason for case of missing required context parameters */
    private static String indifferentReason = "The expiration value passed to access authorization " +
    		"checking cannot be null." +
    		"Please recheck parameters when calling the checkAccess authorization method. " +
    		"In case of the decryption check that the encrypted message has expiration in the trailer (see encryption resources flags).";

	
	//this rule has no user-supplied parameters
	protected String name = "expiration.time";
	/**
	 * The name field above defaults to "expiration.time" unless a constructor replaces it.
	 */
	protected String description = "Check expiration time.";


    public UamsExpirationRule() {

    }
    
    public UamsExpirationRule(String name) {
        this.name = name;
    }

    public UamsExpirationRule(String name, String description) {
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

    public UamsAuthorizationResult check(UamsAuthorizationContext uctx, UamsPolicyOperationalContext pctx)
            throws UamsSecurityException, UamsException {
        
        //check whether checking is required for current passed direction.
        if (!hasAuthzDirection(uctx.getDirection()))
            return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
        
        // Encrypt actions are skipped, but only after the direction check has passed.
        if ("encrypt".equals(uctx.getAction()))
        	return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
        
        // A missing access context and a missing key are treated alike: the rule is indifferent
        // and the reason is traced.
        String expirationStr = (uctx.getAccessContext() == null) ? null : (String) uctx.getAccessContext().getValue("resource.expiration");
        if(expirationStr  == null) {
        	traceAuthorizationIndifferent(pctx, indifferentReason);
            return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
        }
        
    
		long expirationTime = 0;
		try {
			expirationTime = Long.parseLong(expirationStr);
		}
		catch (NumberFormatException ex) {
            // Non-numeric text fails the check with an operation exception instead of a decision.
            throw new UamsOperationException(400005,
            		new String[] {"UamsRuleConstants.KEY_EXPIRATION", "long" });
		}

		// Zero means no expiry and falls through to GRANT.
		if (expirationTime != 0) {
			long sysdate = System.currentTimeMillis();
			// The comparison is inclusive, in epoch milliseconds. Example: an expiration of 1000
			// with a current time of 1000 gives DENY.
			if (sysdate >= expirationTime) {
				traceAuthorizationDeny(pctx, "Key expiration DENY - key expiration date: " + new Date(expirationTime) + " has passed");
				return UamsAuthorizationResultImpl.DENY_RESULT;
			}
		}
        
        return UamsAuthorizationResultImpl.GRANT_RESULT;
    }

}
