package mellano.uamsx.acm.client.admin;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * Reads and writes the ACM configuration parameters: their groups, defaults and stored values.
 */
public interface ACMConfigAdmin extends UamsService {

	/** The configuration groups and parameters, with the stored values over the defaults. */
	public ACMConfigContext getConfigContext(Object securityToken)
		throws UamsSecurityException, UamsOperationException;

	/** Stores the parameter values of the context that are set or differ from their defaults. */
	public void setConfigContext(Object securityToken, ACMConfigContext configCtx)
		throws UamsSecurityException, UamsOperationException;
}
