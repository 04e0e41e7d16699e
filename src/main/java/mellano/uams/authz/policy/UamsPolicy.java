package mellano.uams.authz.policy;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;

/**
 * This is the representation of a policy, i.e. collection or set of UamsConstraint. Policy is
 * a persistent object.
 * 
 */
public interface UamsPolicy extends UamsObject, UamsPropertiesOwner
{
	UamsAuthorizationResult check(UamsAuthorizationContext details, UamsPolicyOperationalContext
		poc) throws UamsSecurityException, UamsException;
}
