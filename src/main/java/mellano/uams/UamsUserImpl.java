package mellano.uams;

import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * user object containing all relative information concerning user<br>
 * All user properties are stored in UamsProperties container
 */
public final class UamsUserImpl
  extends UamsPrincipalImpl
  implements UamsUser {
  /**
   * unique serial number. must be changed when structure of this object is modified.
   */
  static final long serialVersionUID = 8258372156369807418L;

  /** last valid login date */
  private long m_lastLogin = 0;
  /** last invalid login date */
  private long m_lastUnsuccessfulLogin = 0;
  /** bad login counter */
  private int m_badLogins = 0;
  /** expiration date for user account */
  private long m_expiration = 0;
  /**
   * effective date for user account. user account will be available from this date and up to the expiration date.
   */
  private long m_effectiveDate = 0;
  /** flags */
  private long m_status = 0;
  /** user's roles */
  private Vector m_roles = null;
  /** user's credentials */
  private UamsCredential m_credentials = null;
  /** user's properties - container to store any property */
  private UamsProperties m_properties = null;

  /**
  * Creates new User object
  */
  public UamsUserImpl() {
    super();
  }

  /**
   * Creates new User object
   * @param p_name User  name
   */
  public UamsUserImpl(String p_name) {
    super(p_name);
    // The expiration goes through setExpiration so ACCOUNT_NEVER_EXPIRED matches it. A value of 0
    // from UamsSystem marks the account as never expiring. The no-argument constructor skips this
    // and leaves every flag clear.
    setExpiration(UamsSystem.getExpirationTime());
    // Both this constructor and setName refresh the domain only after the name is set, so the
    // domain follows the current name.
    setDomainName();
  }

  /**
   * Sets new name for user  principal
   * @param p_name user name
   */
  public void setName(String p_name) {
    m_name = trimName(p_name);
    setDomainName();
  }

  /**
   * Adds <code>p_role</code> to User role list.
   * Checks there is no already such element in a roles list.
   * @param p_role new role
   * @return if successful <code>true</code> otherwise <code>false</code>
   */
  public boolean addRole(Principal p_role) {
    return addRole(p_role.getName());
  }

  /**
   * Adds <code>p_roleName</code> to User role list.
   * Checks there is no already such element in a roles list.
   * @param p_roleName new role name
   * @return if successful <code>true</code> otherwise <code>false</code>
   */
  public boolean addRole(String p_roleName) {
    if (m_roles == null) {
      m_roles = new Vector(1, 1);
    }
    else {
      // A duplicate name is rejected with false and the vector keeps one copy of each role.
      if (m_roles.contains(p_roleName)) {
        return false;
      }
    }
    m_roles.addElement(p_roleName);
    return true;
  }

  /**
   * Removes role with name <code>p_role.getName()</code> from
   * User role list.
   * @param p_role role to remove
   * @return if successfully removed <code>true</code> otherwise
   * <code>false</code> ( if there is no such role )
   */
  public boolean removeRole(Principal p_role) {
    return removeRole(p_role.getName());
  }

  /**
   * Removes role with name <code>p_roleName</code> from
   * User role list. If p_roleName is null then function does nothing.
   * @param p_roleName role name to remove
   * @return if successfully removed <code>true</code> otherwise
   * <code>false</code> ( if there is no such role )
   */
  public boolean removeRole(String p_roleName) {
    if (p_roleName == null || m_roles == null) {
      return false;
    }

    boolean result = m_roles.removeElement(p_roleName);
    // Removing the last role drops the vector, so later role checks return false at once. getRoles
    // builds an empty vector again.
    if (m_roles.isEmpty()) {
      m_roles = null;
    }
    return result;
  }

  /**
   * Checks that user has role with name <code>p_role</code>
   * @param p_role role name to test
   * @return <code>true</code> if user has such role, otherwise -
   * <code>false</code>
   */
  public boolean isInRole(Principal p_role) {
    return isInRole(p_role.getName());
  }

  /**
   * Checks that user has role with name <code>p_roleName</code>
   * @param p_roleName role name to test
   * @return <code>true</code> if user has such role, otherwise -
   * <code>false</code>
   */
  public boolean isInRole(String p_roleName) {
    if (m_roles == null) {
      return false;
    }

    String roleDomain = null;

    // A "domain/role" name splits at the last slash. For example, "a/b/admin" gives domain "a/b"
    // and role "admin". A name without a slash is matched in any domain. A null name throws here.
    int idx = p_roleName.lastIndexOf('/');
    if (idx != -1) {
      roleDomain = p_roleName.substring(0, idx);
      p_roleName = p_roleName.substring(idx + 1);
    }

    // A qualified name must carry exactly the user's domain. Users without a domain never match a
    // qualified name.
    if (roleDomain != null && (m_domain == null || !roleDomain.equals(m_domain))) {
      return false;
    }

    if (m_roles.contains(p_roleName)) {
      return true;
    }

    // A direct miss falls back to searching inherited roles in a separate session. The finally
    // block closes that session even when the search throws.
    UamsManager manager = UamsSystem.getUamsManager();
    try {
      Object con = manager.openUamsSession(null);
      try {
        // The depth of 256 bounds recursion, so a cycle in role inheritance ends as "not found"
        // instead of overflowing the stack.
        return isInIndirectRole(p_roleName, roleDomain, manager, con, 256); // call indirect role inheritance search
      } finally {
        manager.closeUamsSession(con);
      }
    } catch (UamsException ue) {
      // UamsException reports false without logging. Any other exception is logged first and also
      // yields false.
      return false; //all the Exceptions that are thrown are expected
    } catch (Exception e) {
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
      return false;
    }
  }

  /**
   * Checks that user has indirect role with name <code>p_role</code>
   * @param p_roleName role name to test
   * @param p_roleDomain role domain to test
   * @param p_manager uamsmanager instance
   * @param p_con uams session
   * @param p_depth limit the depth to search for indirect roles (infinite inheritance protection)
   * @return <code>true</code> if role is indirectly inherited through user's roles, otherwise -
   * <code>false</code>
   * @throws Exception
   */
  private boolean isInIndirectRole(
    String p_roleName,
    String p_roleDomain,
    UamsManager p_manager,
    Object p_con,
    int p_depth)
    throws Exception {
    if (p_depth == 0) { // reach search limit depth - return -not found-
      return false;
    }

    // The ternary evaluates only one branch, so nextElement runs exactly once per pass. When a
    // domain was requested, each direct role is looked up under that domain.
    Enumeration userRolesEnum = m_roles.elements();
    while (userRolesEnum.hasMoreElements()) { // for all roles
      try {
        UamsRoleImpl userRole =
          (UamsRoleImpl) p_manager.getRole(
            p_con,
            (p_roleDomain != null
              ? p_roleDomain + "/" + (String) userRolesEnum.nextElement()
              : (String) userRolesEnum.nextElement()));
        // The lookup reads the direct children of each role first and descends a level only when
        // they miss, with one less depth each time.
        if (userRole.m_roles != null && userRole.m_roles.contains(p_roleName)) { // if the role is found
          return true;
        }

        // try to find the role in next level in the roles hierarchy (recursive)
        if (userRole.isInIndirectRole(p_roleName, p_manager, p_con, p_depth - 1)) { // call inner check function - propagate 'depth' parameter
          return true;
        }

      } catch (UamsNotFoundException e) {
        //ignore in order to continue for loop search
      }
    }
    return false;
  }
  /**
   * Returns all user's roles.
   * @return Enumeration of all User roles
   */
  public Enumeration getRoles() {
    // This never returns null. After removeRole has dropped the vector, it is recreated empty
    // here.
    if (m_roles == null) {
      m_roles = new Vector(1, 1);
    }
    return m_roles.elements();
  }

  /**
   * Sets    Credentials    for user
   * @param p_credentials UamsCredential for user
   */
  public void setCredentials(UamsCredential p_credentials) {
    m_credentials = p_credentials;
  }

  /**
   * Gets User  Credentials
   * @return Credentials    of the User
   */
  public UamsCredential getCredentials() {
    return m_credentials;
  }

  /** Checks that credentials <code>p_credentials</code> is equal to
   * this user credentials.
   * @param p_credentials credentials to check
   * @return <code>true</code> if credentials are valid,
   * otherwise - <code>false</code>
   */
  public boolean checkCredentials(UamsCredential p_credentials) {
    if (m_credentials == null) {
      return false;
    }
    // Result 1 means the credential matched but has expired. It sets the flag and falls through to
    // case 0 on purpose, so the check still returns true. Any other result rejects.
    switch (m_credentials.check(p_credentials)) {
      case 1 :
        // set the custom flag representing EXPIRED credential
        setFlags(CREDENTIAL_EXPIRED);
      case 0 :
        //no case is needed for credential expiring as it's calculated on the fly
        break;
      default :
        return false;
    }
    return true;
  }

  /**Gets the properties container for this user - persistent storage for any property
   * @return user properties
   */
  public UamsProperties getProperties() {
    return m_properties;
  }

  /** sets the properties container for this user
   * @param p_properties user properties
   */
  public void setProperties(UamsProperties p_properties) {
    m_properties = p_properties;
  }

  /** gets the specified property by name
   * @param p_propertyName property name
   * @return user property
   */
  public Object getProperty(String p_propertyName) {
    // A property stored as null reads the same as a missing one, so the two-argument form returns
    // the default for both.
    return (m_properties != null ? m_properties.get(p_propertyName) : null);
  }

  /** gets the specified property by name
   * @param p_propertyName  property name
   * @param p_defaultValue default value to return in case property is not found
   * @return user property if exists, otherwise <code>p_defaultValue</code> returned
   */
  public Object getProperty(String p_propertyName, Object p_defaultValue) {
    Object result = getProperty(p_propertyName);
    return (result != null ? result : p_defaultValue);
  }

  /** sets the specified property by name ( adds new or replaces existing )
   * @param p_propertyName property key name
   * @param p_propertyValue property value to set
   * @return always <code>true</code>
   */
  public boolean setProperty(String p_propertyName, Object p_propertyValue) {

    if (m_properties == null) {
      m_properties = new UamsProperties();
    }
    m_properties.put(p_propertyName, p_propertyValue);
    return true;
  }

  /** removes the specified property by name
   * @param p_propertyName property name
   * @return property object associated with the specified key or null
   * if such property not exists.
   */
  public Object removeProperty(String p_propertyName) {
    if (m_properties == null) {
      return null;
    }
    return m_properties.remove(p_propertyName);
  }

  /** Verifies that all critical values of this user are entered
   * @throws UamsVerificationException in case of any of:<br>
   * <li>User name not specified
   * <li>no credential set
   * <li>Some of user properties are invalid
   */
  public void verify()
    throws UamsVerificationException {
    // An empty or null name, or no credential, fails with code 800001 and the name as its
    // parameter. The error is logged before it is thrown.
    if (m_name == null || m_name.equals("") || m_credentials == null) {
      UamsVerificationException exception=new UamsVerificationException(800001, new String[] { m_name });
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, exception);
      throw (exception);
    }
    // Properties are verified only when present, so a user without any passes this step.
    if (m_properties != null) {
      m_properties.verify();
    }
  }

  /**
   * User info -  representation as a string
   * @return User info
   */
  public String toString() {
    Date fLogin = new Date(m_lastLogin);
    Date fUnsuccessfulLogin = new Date(m_lastUnsuccessfulLogin);
    Date fExpiration = new Date(m_expiration);
    Date fEffectiveDate = new Date(m_effectiveDate);
    // Refreshing here means printing a user rewrites the time-based flags in m_status. Unset times
    // print as the epoch.
    updateDynamicFlags();

    return super.toString()
      + "Flags:\n"
      + (getFlags(ACCOUNT_ACTIVE) ? " ACCOUNT_ACTIVE\n" : "")
      + (getFlags(ACCOUNT_DISABLED) ? " ACCOUNT_DISABLED\n" : "")
      + (getFlags(ACCOUNT_LOCKED) ? " ACCOUNT_LOCKED\n" : "")
      + (getFlags(ACCOUNT_EXPIRED) ? " ACCOUNT_EXPIRED\n" : "")
      + (getFlags(ACCOUNT_EXPIRING) ? " ACCOUNT_EXPIRING\n" : "")
      + (getFlags(ACCOUNT_NEVER_EXPIRED) ? " ACCOUNT_NEVER_EXPIRED\n" : "")
      + (getFlags(CREDENTIAL_EXPIRING) ? " CREDENTIAL_EXPIRING\n" : "")
      + (getFlags(CREDENTIAL_EXPIRED) ? " CREDENTIAL_EXPIRED\n" : "")
      + (getFlags(ACCOUNT_INEFFECTIVE) ? " ACCOUNT_INEFFECTIVE\n" : "")
      + (getFlags(LOGIN_DATE_BLOCKED) ? " LOGIN_DATE_BLOCKED\n" : "")
      + "Last login: "
      + fLogin.toString()
      + "\n"
      + "Last bad login: "
      + fUnsuccessfulLogin.toString()
      + "\n"
      + "Account Expiration: "
      + (!getFlags(ACCOUNT_NEVER_EXPIRED) ? (fExpiration.toString() + "\n") : "NEVER_EXPIRED\n")
      + "Account Effective date: "
      + fEffectiveDate.toString()
      + "\n"
      + "Bad login counter: "
      + Integer.toString(m_badLogins)
      + "\n"
      + "credentials = "
      + (m_credentials != null ? "obj" : "null")
      + "\n"
      + "roles = "
      + (m_roles != null ? m_roles.toString() : "null")
      + "\n"
      + "properties = "
      + (m_properties != null ? m_properties.toString() : "null")
      + "\n";
  }

  /** flags as a simple string format */
  public static String userFlagsToString(long p_status) {
    // Names are listed in a fixed order, each with a trailing comma except the last. For
    // example, ACCOUNT_ACTIVE|ACCOUNT_LOCKED gives "ACCOUNT_ACTIVE,ACCOUNT_LOCKED,".
    // WRONG_TYPE_CREDENTIAL, USER_NOT_VERIFIED and CREDENTIAL_RESET are never listed.
    StringBuffer sb = new StringBuffer();

    if ((p_status & ACCOUNT_ACTIVE) != 0) {
      sb.append("ACCOUNT_ACTIVE,");
    }

    if ((p_status & ACCOUNT_DISABLED) != 0) {
      sb.append("ACCOUNT_DISABLED,");
    }

    if ((p_status & ACCOUNT_LOCKED) != 0) {
      sb.append("ACCOUNT_LOCKED,");
    }

    if ((p_status & ACCOUNT_EXPIRED) != 0) {
      sb.append("ACCOUNT_EXPIRED,");
    }

    if ((p_status & CREDENTIAL_EXPIRED) != 0) {
      sb.append("CREDENTIAL_EXPIRED,");
    }

    if ((p_status & ACCOUNT_INEFFECTIVE) != 0) {
      sb.append("ACCOUNT_INEFFECTIVE,");
    }

    if ((p_status & ACCOUNT_EXPIRING) != 0) {
      sb.append("ACCOUNT_EXPIRING,");
    }

    if ((p_status & CREDENTIAL_EXPIRING) != 0) {
      sb.append("CREDENTIAL_EXPIRING,");
    }

    if ((p_status & ACCOUNT_NEVER_EXPIRED) != 0) {
      sb.append("ACCOUNT_NEVER_EXPIRED,");
    }

    if ((p_status & LOGIN_DATE_BLOCKED) != 0) {
      sb.append("LOGIN_DATE_BLOCKED");
    }

    return sb.toString();
  }
  //User info -  flags management

  /** sets flags in user state
   @param p_flags flags to set
  */
  public void  setFlags( long p_flags ){
    m_status |= p_flags;
  }

  /** clears flags in user state
   @param p_flags flags to clear
  */
  public void clearFlags( long p_flags ){
    m_status &= ~p_flags;
  }

  /*
   * @see mellano.uams.UamsUserInfo#clearUserStatus(long)
   */
  public void clearUserStatus(long p_flags){
  	  clearFlags(p_flags); // clear the requested flags
	  // The test holds when p_flags has no bit except ACCOUNT_LOCKED. A mask of 0 therefore also
	  // resets the counter, and ACCOUNT_LOCKED combined with other flags keeps it.
	  if ( (p_flags &  ~(ACCOUNT_LOCKED)) == 0 ) //contains only locked flag - reset the bad login counter
	      m_badLogins = 0;
	  // The same test applies to LOGIN_DATE_BLOCKED, so a mask of 0 also clears ACCOUNT_ACTIVE.
	  if ( (p_flags &  ~(LOGIN_DATE_BLOCKED)) == 0 ) //contains only date-login-block flag - also clear the active flag
	      clearFlags(ACCOUNT_ACTIVE);
  }
  /**
   * Gets status of flag/s in user state
   @param p_flags flags to get status
   @return <code>true</code> only if all input flags are set,
   <code>false</code> otherwise
  */

  public boolean getFlags( long p_flags ){
    // The result is true only if every requested bit is set. With status 0b101, 0b001 gives true
    // and 0b011 gives false. A mask of 0 is always true.
    return ((p_flags & ~(m_status)) == 0) ? true : false;
   }

   /** gets all flags with updating in the meantime dynamic flags
    (ie., those that could be changed in time)
    @param p_flags flags to get status
    @return <code>true</code> only if all input flags set,
    <code>false</code> otherwise
   */

  public boolean getUpdatedFlags(long p_flags) {
    updateDynamicFlags();
    return getFlags(p_flags);
  }

  /** gets the user flags as a long number
    @return all flags set for this user
   */

  public long flagsToLong() {
    updateDynamicFlags();
    return m_status;
  }

  /** updates the dynamic flags of the user i.e., these that are changed with time */
  private void updateDynamicFlags() {

    // One timestamp serves the expiry and effectiveness checks so they agree with each other. The
    // lockout test reads the clock again.
    long currentLong = System.currentTimeMillis();

    // get the credential for update

    if (m_credentials != null) {

      // check the credential flags

      if (m_credentials.isExpired()) {
        setFlags(CREDENTIAL_EXPIRED);
      } else {
        clearFlags(CREDENTIAL_EXPIRED);
      }

      if (m_credentials.isExpiring()) {
        setFlags(CREDENTIAL_EXPIRING);
      } else {
        clearFlags(CREDENTIAL_EXPIRING);
      }

    }

    // check the account flags

    if (isExpired(currentLong)) {
      setFlags(ACCOUNT_EXPIRED);
    } else {
      clearFlags(ACCOUNT_EXPIRED);
    }

    if (isExpiring(currentLong)) {
      setFlags(ACCOUNT_EXPIRING);
    } else {
      clearFlags(ACCOUNT_EXPIRING);
    }

    // check if account is inactive

    if (isIneffective(currentLong)) {
      setFlags(ACCOUNT_INEFFECTIVE);
    } else {
      clearFlags(ACCOUNT_INEFFECTIVE);
    }

    //if necessary check if account should be locked

	long maxBadLoin = UamsSystem.getMaxBadLogin();
	
	// A maximum of 0 or less turns lock handling off, and ACCOUNT_LOCKED keeps whatever value it
	// had. Otherwise this block decides the flag and overrides a lock set by hand.
	if (maxBadLoin > 0) {
        //default lockout unsuccessful login time
        long loginTimeOut = UamsSystem.getLockoutTime();
        //in case hit maximum then count the lockout time from last unsuccessful log-in
        boolean reachedMaximum = (m_badLogins >= (maxBadLoin));

        // in case account is locked forever
        if (loginTimeOut == 0 && reachedMaximum) {
          // A lockout time of 0 locks the account for good once the counter reaches the maximum,
          // until clearUserStatus resets the counter.
          setFlags(ACCOUNT_LOCKED); // set the permanent block
        }
        // else still within the lockout time
        else if ((reachedMaximum &&
                  (System.currentTimeMillis() - m_lastUnsuccessfulLogin) < loginTimeOut)) {
          // The account is locked only while less than the lockout time has passed since the last
          // bad login. For example, with max 3 and lockout 60000 ms, 3 failures 30 s ago lock it
          // and 61 s ago unlock it. The counter is not reset.
          setFlags(ACCOUNT_LOCKED); // block the account
        } else {
          clearFlags(ACCOUNT_LOCKED);
        }

      }
  }

  /**
   * Gets User last (un)successful login date
   * @param p_successful successful if true unsuccessful if false
   * @return last (un)successful login date
   */
  public long getLoginDate(boolean p_successful) {
    return ((p_successful) ? m_lastLogin : m_lastUnsuccessfulLogin);
  }

  /**
   * Sets last (un)successful login date to current date
   * @param p_successful - if true successful if false unsuccessful
   */
  public void setLoginDate(boolean p_successful) {
    if (p_successful) {
      m_lastLogin = System.currentTimeMillis();
    } else {
      m_lastUnsuccessfulLogin = System.currentTimeMillis();
    }
  }

  /**
   * Sets last (un)successful login date  to date <code>p_lastLogin</code>
   * @param p_successful - if true successful if false unsuccessful
   * @param p_lastLogin last (un)successful login date
   */
  public void setLoginDate(boolean p_successful, long p_lastLogin) {
    if (p_successful) {
      m_lastLogin = p_lastLogin;
    } else {
      m_lastUnsuccessfulLogin = p_lastLogin;
    }
  }

  /**
   * Gets Bad logins counter
   * @return bad logins counter
   */
  public int getBadLoginCount() {
    return m_badLogins;
  }

  /**
   * Sets Bad logins counter
   * @param p_countBadLogins Bad logins counter
   */
  public void setBadLoginCount(int p_countBadLogins) {
    m_badLogins = p_countBadLogins;
  }

  /**
   * Gets User's expiration date
   * @return User's expiration date
   */
  public long getExpiration() {
    return m_expiration;
  }

  /**
   * Sets User's expiration date
   * @param p_expiration User's expiration date
   */
  public void setExpiration(long p_expiration) {
    // 0 means never expires. This setter is the only place the flag is kept in step with the
    // value.
    m_expiration = p_expiration;
    if (m_expiration == 0) {
      setFlags(ACCOUNT_NEVER_EXPIRED);
    } else {
      clearFlags(ACCOUNT_NEVER_EXPIRED);
    }
  }

  /**Checks that user's account has expired
   @param p_now current time
   @return <code>true</code> if account has expired, otherwise <code>false</code>
   */
  private boolean isExpired(long p_now) {
    // The account counts as expired only when the expiration is strictly before now. An expiration
    // equal to now falls into the expiring window instead.
    return (!getFlags(ACCOUNT_NEVER_EXPIRED)) && (m_expiration < p_now);
  }

  /**Checks that user's account is going to expire before expiration interval
   * predefined in UamsSystem
   * @param p_now current time
   * @return <code>true</code> if account is expiring, otherwise <code>false</code>
   */
  private boolean isExpiring(long p_now) {
    // The window is [now, now + expiring time). For example, with a 7-day window, an expiration 3
    // days away is expiring and one 8 days away is not.
    return (
      (!getFlags(ACCOUNT_NEVER_EXPIRED))
        && (m_expiration >= p_now)
        && (m_expiration < p_now + UamsSystem.getExpiringTime()));
  }

  /**Checks that user's account is not effective yet
    @param p_now current time
    @return <code>true</code> if account is inactive, otherwise <code>false</code>
    */
  private boolean isIneffective(long p_now) {
    // An effective date of 0 never makes the account ineffective for any current time.
    return m_effectiveDate > p_now;
  }

  /**
   * Gets a clone of User info object.
   * @return a clone of entire object
   */
  public synchronized Object clone() throws CloneNotSupportedException {
    // Roles, credentials and properties are cloned so that changes to the copy's containers do not
    // reach this user. The role strings themselves are shared.
    UamsUserImpl result = (UamsUserImpl) super.clone();
    if (m_roles != null) {
      result.m_roles = (Vector) m_roles.clone();
    }
    if (m_credentials != null) {
      result.m_credentials = (UamsCredential) m_credentials.clone();
    }
    if (m_properties != null) {
      result.m_properties = (UamsProperties) m_properties.clone();
    }
    return result;
  }

  /**
   * Gets User's effective date
   * @return User's effective date
   */
  public long getEffectiveDate(){
    return m_effectiveDate;
  }

   /**
    * Sets User's effective date
    * @param p_effectiveDate User's effective date
    */
  public void setEffectiveDate(long p_effectiveDate){
    m_effectiveDate = p_effectiveDate;
 }
}
