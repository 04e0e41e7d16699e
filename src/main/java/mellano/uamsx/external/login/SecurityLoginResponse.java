package mellano.uamsx.external.login;

import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.io.SecuritySerializable;

import java.io.Serializable;

/**
 * Represents response from LoginCallBack login method.
 */

public final class SecurityLoginResponse implements Serializable, SecuritySerializable {

  private SecurityLoginContext m_loginContext = null;
	/**
	 * At most one of error and additional data is set; each constructor leaves the other null.
	 */
	private Exception m_error = null;
	private AdditionalLoginData m_addData = null;

/**
 * Create empty instance of SecurityLoginResponse
 */ 
	public SecurityLoginResponse(SecurityLoginContext loginCtx) {
    super();
  	m_loginContext = loginCtx;
	}

  /**
   * Create empty instance of SecurityLoginResponse with reported failure
   */ 
	public SecurityLoginResponse(SecurityLoginContext loginCtx, SecurityViolationException error) {
    // The two error constructors limit the stored error to SecurityViolationException or
    // OperationException. getError returns it as Exception, so callers must test the type.
    super();
  	m_loginContext = loginCtx;
  	m_error = error;
	}

  /**
   * Create empty instance of SecurityLoginResponse with reported failure
   */ 
  public SecurityLoginResponse(SecurityLoginContext loginCtx, OperationException error) {
    super();
  	m_loginContext = loginCtx;
  	m_error = error;
	}
	
  
/** 
 * Creates instance of SecurityLoginResponse with additional data to be 
 * used subsequently by the LoginProcessor
 * @param loginCtx
 * @param addData
 */ 
	public SecurityLoginResponse(SecurityLoginContext loginCtx, AdditionalLoginData addData) {
    super();
  	m_loginContext = loginCtx;
  	// This path leaves the error null. A response built here carries data for the next login step,
  	// not a failure.
  	m_addData = addData;
	}

/**
 * Returns login securityLoginContext (Output)
 * 
 * @return LoginContext 
 */
	public SecurityLoginContext getLoginContext() {
		return m_loginContext;
	}

/**
 * Returns the error in the case of failure
 *
 * @return error
 */
	public Exception getError() {
		return m_error;
	}
	
/**
 * Returns the additional data that is requested from the login processor
 *
 * @return AdditionalLoginData 
 */
	public AdditionalLoginData getAdditionalData() {
		return m_addData;
	}
}
