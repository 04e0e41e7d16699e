package mellano.uams.login.direct;

import mellano.uams.login.UamsLoginContext;

/**
 * Result of a direct login.
 */
public interface UamsDirectLoginContext extends UamsLoginContext {

	public String getErrorMessage();
}
