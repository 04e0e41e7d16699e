package mellano.uams.authz.policy;

import mellano.uams.UamsException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * Policy rule is a collection of constraints. Rules can come either from parsing or simply developer
 * written code.
 * 
 */
public interface UamsPolicyRule extends UamsSerializable, Serializable
{
	/**
	 * N different rules are intend to be used in such structure where all of them
	 * must be GRANT for this to GRANT. Understand this it as Policy is hard-coded
	 * bitwise and between rules. So, for N policies, Pn, we have AND(Pn). 
	 * Rules are bound to OR, constraints inside rules are must be AND.
	 */
	UamsAuthorizationResult check(UamsAuthorizationContext details, UamsPolicyOperationalContext oper)
			throws UamsSecurityException, UamsException;

	/**
	 * Unique name of the rule within the policy
	 */
	String getName();
	/**
	 * Description of the rule to clarify for human
	 */
	String getDescription();
}
