package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;

/**
 * The owner checking rule <B>UamsOwnerRule</B> uses access context parameter 
 * 'resource.owner' passed by authorization method.
 * <P>
 * The rule takes the obligatory access context value and compares it with
 * the subject's user name.
 * <P>
 * In case the 'resource.owner' is <I>null</I> or not defined the rule
 * denies access. 
 * 
 */
public class UamsOwnerRule extends UamsDirectionRule {

	static final long serialVersionUID = -2423447501462925249L;

	private static String denyReason = "The owner value passed to access authorization checking cannot be null."
		+"Please recheck parameters when calling the checkAccess authorization method. "
		+"In case of the decryption check that the encrypted message has owner in the "
		+"trailer (see encryption resources flags).";

    protected String name = "expiration.time";

    protected String description = "Check expiration time.";

	/**
	* Constructor.
	*/
	public UamsOwnerRule() {
	}
	
	/**
	* Constructor.
	* @param name - the policy rule name. 
	*/
	public UamsOwnerRule(String name) {
		this.name = name;
	}
	
	/**
	* Constructor.
	* @param name - the policy rule name. 
	* @param description - the policy rule description. 
	*/
	public UamsOwnerRule(String name, String description) {
		this.name = name;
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
	* The method compares the 'resource.owner' access context value with the
	* user name of the subject.
	* <P>
	* Returns INDIFFERENT for the "encrypt" action, GRANT if the subject is the
	* owner and DENY otherwise.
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
		if("encrypt".equals(actionContext.getAction()))
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;

		UamsAccessContext acctx = actionContext.getAccessContext();
		String userId = null;
		String owner = null;
		Object subj = actionContext.getSubject();
		// A String subject is resolved to a principal name through the ticket helper, and a
		// UamsSession gives its user name directly. Any other subject type raises error 400005
		// naming the actual class.
		if(subj instanceof String)
			userId = policyContext.getUamsTicketHelper().getPrincipalName(null,(String)subj);
		else
			if(subj instanceof UamsSession)
				userId = ((UamsSession)subj).getUserName();
			else
				throw new UamsOperationException(400005,new String[] {(subj == null ? null : subj.getClass().getName())," UamsSession or String "});
		// The value must be a String for this cast. A null owner is denied with the fixed
		// denyReason text.
		owner = (acctx == null) ? null : (String)acctx.getValue("resource.owner");
		if(owner == null){
			traceAuthorizationDeny(policyContext,denyReason);
			return UamsAuthorizationResultImpl.DENY_RESULT;
		}
		
		// The match is exact and case-sensitive; only equal names grant access.
		if(userId.equals(owner))
			return UamsAuthorizationResultImpl.GRANT_RESULT;
		else{
			// Both names go into the trace so the mismatch can be seen.
			traceAuthorizationDeny(policyContext,"Owner rule access DENY - user id '" + userId 
				+"' is not equal to owner '" + owner + "'");
			return UamsAuthorizationResultImpl.DENY_RESULT;
		}
	}
}
