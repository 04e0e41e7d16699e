package mellano.uamsx.external.login;

import mellano.uamsx.external.io.SecuritySerializable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * Represents a login context provided as the input and as the output of the login process
 */
public final class SecurityLoginContext implements Serializable, SecuritySerializable 
{
	/**
	 * Fixed so serialized contexts stay readable across builds. Change it only when the serialized
	 * form becomes incompatible.
	 */
	static final long serialVersionUID = -188826398546863446L;

	/**
	 * Starts at 0, which is none of the status constants below, until setStatus is called.
	 */
	private int m_status = 0; // one of the login statuses below
	private String m_session = null; // the unique session identifier
	private Map m_profile = null;
	private String m_error = null;
  private Hashtable m_properties = null;
  private String[] m_rolesList = null;

	// the following are the possible statuses of login process
	public static final int COMPLETE = 1;
	public static final int CONTINUE_NEEDED = 2;
	public static final int FAILURE = 3;
	public static final int REJECTED = 4;

	public SecurityLoginContext() {
    super();
    // Created here and never reassigned, so getProperties never returns null.
    m_properties = new Hashtable();
	} 
  
/**
 * Set the result of this login context
 * 
 * @param status COMPLETE, CONTINUE_NEEDED, FAILURE, REJECTED
 */

	public void setStatus(int status) {
		// Any int is accepted; the value is not checked against the four status constants.
		m_status = status;	
	}

/**
 * Return the status of the login context
 * 
 * @return COMPLETE, CONTINUE_NEEDED, FAILURE, REJECTED
 */
	public int getStatus() {
		return m_status;
	}

/**
 * Set the session token to SecurityLoginContext
 * This token will be associated with the login session object
 * 
 * @param token
 */

	public void setNativeToken( String token) {
		m_session = token;
	}

/**
 * Returns the NativeToken of SecurityLoginContext
 * 
 * @return NativeToken
 */

	public String getNativeToken() {
		return m_session;
	}

   /**
	 * Sets the UserProfile of SecurityLoginContext
	 * 
	 * @param usrProfile
	 */
    public void setUserProfile(Map usrProfile) {
		m_profile = usrProfile;
	}


	/**
	 * Returns the UserProfile of SecurityLoginContext
	 * 
	 * @return UserProfile
	 */
    public Map getUserProfile() {
		return m_profile;
	}

/**
 * Returns error message. 
 * The method returns <code>null</code> if no error was reported by the last
 * user authentication attempt (status <code>COMPLETE</code>, <code>FAILURE</code>
 *
 * @return error if user authentication failed
 */
	public String getErrorMessage() {
		return m_error;
	}

/**
 * Returns error message. (may be translated)
 * The method returns <code>null</code> if no error was reported by the last
 * user authentication attempt (status <code>COMPLETE</code>, <code>FAILURE</code>
 *
 * @param locale
 * @return error if user authentication failed
 */
	public String getErrorMessage(Locale locale) {
		// The locale is ignored and the untranslated message is returned.
		return getErrorMessage();
	}

/**
 * Set error
 *
 * @param error
 */
	public void setErrorMessage( String error) {
		m_error = error;
	}
	
/**
 * This method return a collection of properties of the context
 *
 * @return properies
 */
	public Map getProperties() {
		// Returns the live table, so entries a caller adds or removes change this context.
		return m_properties;
	}
	
/**
 * Set the roles of this user
 *
 * @param rolesList
 */
	public void setRolesList( String[] rolesList) {
		m_rolesList = rolesList;
	}
	
	/**
	 * Return the roles of this user
	 *
	 * @return roles
	 */
	public String[] getRolesList() {
		// Null until setRolesList is called.
		return m_rolesList;
	}	
}
