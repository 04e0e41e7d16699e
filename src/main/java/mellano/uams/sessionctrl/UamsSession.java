package mellano.uams.sessionctrl;

import mellano.uams.UamsExpirable;
import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsRolePlayer;

/**
 * The interface describes session - security context of the particular user.
 *
 */
public interface UamsSession extends UamsExpirable
		, UamsPropertiesOwner
		, UamsRolePlayer
		, UamsObject
{
	/**
	 * Status bits, each a distinct power of two, so several can be held at once, e.g.
	 * SESSION_EXPIRED | SESSION_LOCKED = 0x0003.
	 */
	public final static int SESSION_EXPIRED = 0x0001;
	public final static int SESSION_LOCKED = 0x0002;
	public final static int SESSION_DISABLED = 0x0004;
	public final static int SESSION_REPLICATED = 0x0008;
	public final static int SESSION_NOTIFICATION_DISABLED = 0x0010;
	

	/**
	 * Session ticket Property name.
	 */
	public final static String TICKET_PROPERTY_NAME = "ticket";
	/**
	 * User domain property name.
	 */
	public final static String USERDOMAIN_PROPERTY_NAME = "userDomain";
	/**
	 * host name of user client machine.
	 */
	public final static String CLIENT_HOST_PROPERTY_NAME = "clientHost";
	
	/**
	 * host name of user access point machine.
	 */
	public final static String ACCESS_HOST_PROPERTY_NAME = "accessHost";
	
	/**
	 * Session status Property name def. 
	 */
	public final static String STATUS_PROPERTY_NAME = "status";

	/**
	 * Session remote current time property name def
	 */
	public final static String REMOTE_CURRENT_TIME = "remoteCurrentTime";
	
	/** 
	 * Returns not. of milisec. from the last session "touch" (resetIdleTime())
	 */
	public long getIdleTime(); 
	
	/**
	 * Returns maximum period of idle time in milisec.
	 */
	public long getIdleTimeout();
	
	/**
	 * Resets count of session idle time.<br>
	 * <b>Premission :</b> In case UAMS is enabled, 
	 *                     caller should be of the session owner  
	 *                     or member of group Administrators 
	 *                     or member of group SuperUsers. <br>
	 */
	public void resetIdleTime();
	
	
	/**
	 * Returns the session start time.<br>
	 */
	public long getStartTime();

/**
 * Returns the session user name.<br>
 */
	
	public String getUserName();
	

	/**
	 * Expiration value meaning the session does not expire.
	 */
	public static final long NEVER_EXPIRED = 0;

	
	/**
	 * These take a bit mask such as the SESSION_ constants; flagsToLong returns the whole mask as
	 * one value.
	 */
	public void setFlags(long val);
	public void clearFlags(long val);
	public boolean getFlags(long val);
	public boolean getUpdatedFlags(long val);
	public long flagsToLong();


	
}
