package mellano.uams;

/**
 * user info interface
 */
public interface UamsUserInfo {
	// flags denoting user's state
	/** account is disabled */
  public static final long ACCOUNT_DISABLED = 1;
  /** account is locked */
  public static final long ACCOUNT_LOCKED = (1 << 1);
  /** account expired */
  public static final long ACCOUNT_EXPIRED = (1 << 2);
  /** account is about to expire */
  public static final long ACCOUNT_EXPIRING = (1 << 3);
  /** account is valid forever */
  public static final long ACCOUNT_NEVER_EXPIRED = (1 << 4);
  /** account is active */
  public static final long ACCOUNT_ACTIVE = (1 << 5);
  /** account is inactive (not valid yet) */
  public static final long ACCOUNT_INEFFECTIVE = (1 << 6);

	
	
	
  /** credential type is incorrect */
  public static final long WRONG_TYPE_CREDENTIAL = (1 << 7);
  /** user is not verified */
  public static final long USER_NOT_VERIFIED = (1 << 8);
  /** credential expired */
  public static final long CREDENTIAL_EXPIRED = (1 << 9);
  /** credential is expiring */
  public static final long CREDENTIAL_EXPIRING = (1 << 10);
  /** credential is reset */
  public static final long CREDENTIAL_RESET = (1 << 11);
  /**
   ** login is blocked because current time is outside the range between the valid log-in dates*/
  public static final long LOGIN_DATE_BLOCKED = (1 << 12);

  /** Maximal expiration date of a user.
     user's permission is expired after this date
   */
  public static final Long MAX_EXPIRATION = 32535122400000L;

 /** get last (un)successful login date */
 public long getLoginDate(boolean p_successful);

  /** get bad login counter */
  public int getBadLoginCount();
  /** set bad login counter */
  public void setBadLoginCount(int p_counter);

  /** update last (un)successful login date to current date */
  public void setLoginDate(boolean p_successful);
  /** update last (un)successful login date to specified date*/
  public void setLoginDate(boolean p_successful, long p_date);

  /** get expiration date */
  public long getExpiration();
  /** set expiration date */
  public void setExpiration(long p_expiration);

  /** sets flags in user state
   @param p_flags flags to set
  */
  public void  setFlags( long p_flags );
  /** clears flags in user state
   @param p_flags flags to clear
  */
  public void clearFlags( long p_flags );
  /**
   * Get status of specific flags of user state
   @param p_flags flags to get status
   @return <code>true</code> only if all input flags exists,
   <code>false</code> otherwise
  */

  public boolean getFlags( long p_flags );

  /** gets all flags with updating in the meantime dynamic flags
    (ie., those that could be changed in time)
    @param p_flags flags to get status
    @return <code>true</code> only if all input flags exists,
    <code>false</code> otherwise
   */

  public boolean getUpdatedFlags( long p_flags );

  /** gets the user flags as a long number
    @return all flags set for this user
   */

  public long flagsToLong();

  /** clear all statuses that set in flags
  *  @param p_flags statuses to clear
  */
  public void clearUserStatus(long p_flags);
}
