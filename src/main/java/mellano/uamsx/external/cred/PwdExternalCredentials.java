package mellano.uamsx.external.cred;

/**
* This class is used to represent security credentials: a username and a password.
 */
public final class PwdExternalCredentials {
   String m_username = null;
	 char[] m_password = null;


	/**
	 * Initialize Credentials with username and password
	 * @param username
	 * @param password
	 */
	public PwdExternalCredentials(String username, char[] password) {
	  	super();
	  	m_username = username;
	  	// The array is stored as passed, not copied. Later changes the caller makes to it show
	  	// here, and getPassword returns this same array.
	  	m_password = password;
	}

  /**
   * Returns username
   *
   * @return username
   */
	public String getUsername() {
		return m_username;
	}

  /**
   * Returns password
   *
   * @return password
   */
	public char[] getPassword() {
		return m_password;
	}
}
