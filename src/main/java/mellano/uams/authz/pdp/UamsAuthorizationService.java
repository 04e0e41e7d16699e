package mellano.uams.authz.pdp;

import mellano.uams.UamsException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectSpec;

/**
 * Interface to UAMS authorization service.
 * 
 */
public interface UamsAuthorizationService extends UamsService
{
	
	/**
	 * Make authorization decision. <b>Remember, that input context might not only be immutable,
	 * but may not also be modified.</b>. Its contents must be opaque.
	 */
	UamsAuthorizationResult checkAccess(UamsAuthorizationContext context) throws UamsSecurityException
			, UamsException;

	/**
	 * Return true if specified resource is protected designated probably by its type or caller.
	 */
	boolean isProtectedResource(Object caller, UamsResource resource) 
			throws UamsSecurityException, UamsException;
	/**
	 * Create a new resource instance from the given object specification.
	 */
	UamsResource newResourceInstance(Object caller, UamsObjectSpec spec)
		throws UamsSecurityException, UamsException;
}
