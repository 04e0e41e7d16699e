/*
 * Holds one session in memory: its name, owner, creation and expiration times, idle timeout with
 * last touch time, flag bits, role names and properties. The idle deadline is the last touch time
 * plus the idle timeout. verify checks expiration first and then idleness, and it allows one extra
 * refresh time frame beyond the idle timeout. Equality and hash code use only the session name.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.sessionctrl.UamsExtendedSession;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionExpiredException;
import mellano.uams.sessionctrl.UamsSessionIdleTimeoutException;

import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Vector;

class UamsSessFactorySession implements UamsExtendedSession{
	static final long serialVersionUID = 3721529014974120249l;

	public long getLastTouchTime() {
		return lastTouchTime;
	}

	public void setLastTouchTime(long lastRefresh) {
		lastTouchTime = lastRefresh;
	}

	protected static String UNSUPPORTED_MSG = "Unsupported method";

	protected long creationTime = -1;
	protected long expirationTime = -1;
	protected long idleTimeout = -1, lastTouchTime = -1;
	protected long flags = 0;
	protected String userName = null;
	protected String sessionName = null;
	protected UamsProperties props = null;
	protected Vector roles = new Vector();

	/**
	 * Expiration and idle timeout stay at -1 here. Since the current time is always greater than
	 * -1, verify on such a session throws the expired exception.
	 */
	public UamsSessFactorySession(String sessName, String name) {
        sessionName = sessName;
		userName = name;
		creationTime = System.currentTimeMillis();
		lastTouchTime = creationTime;
	}

	public UamsSessFactorySession(String sessName, String name, Long lifeTime, Long idleTime) {
        this(sessName, name, Long.valueOf(System.currentTimeMillis()), lifeTime, idleTime);
	}

	/**
	 * The expiration is derived as the start time plus the lifetime, for example start 1000 and
	 * lifetime 60000 give 61000. Unboxing a null Long argument throws a NullPointerException.
	 */
	public UamsSessFactorySession(String sessName, String name, Long startTime, Long lifeTime, Long idleTime) {
    sessionName = sessName;
		userName = name;
		creationTime = startTime.longValue();
    lastTouchTime = creationTime;
		expirationTime = creationTime+lifeTime.longValue();
		idleTimeout = idleTime.longValue();
	}

	public  long getIdleTime() {
		long now = System.currentTimeMillis();
		return now - lastTouchTime;
	}

	public long getAbsoluteIdleTime()
	{
	    // For example, a last touch at 5000 with a 30000 timeout gives an idle deadline of 35000.
	    return (lastTouchTime + idleTimeout);
	}

	public long getIdleTimeout()
	{
	    return idleTimeout;
	}


	public  void resetIdleTime() {
		lastTouchTime = System.currentTimeMillis();
	}

	public long getStartTime() {return creationTime;}
	public  String getUserName() {return userName;}
	public long getExpiration() {return expirationTime;}
	public void setExpiration(long value) {}
	public void setCreationTime(long value) {creationTime = value;}
	/**
	 * Each set call adds bits with OR, so bits that were set before stay set.
	 */
	public void setFlags(long value) {flags |= value;}
	public void clearFlags(long value) {flags &= ~value;}
	/**
	 * Returns true only when every bit in value is also set in flags. With flags 0b111, asking for
	 * 0b101 gives true, while flags 0b100 gives false. A value of 0 always gives true.
	 */
	public boolean getFlags(long value) {return (value & ~flags)==0;}
	public boolean getUpdatedFlags(long value) {return getFlags(value);}
	public long flagsToLong() {return flags;}
	public UamsProperties getProperties() {return props;}
	public Object getProperty(String key) {
		return props!=null?props.get(key):null;
	}
	public Object getProperty(String key,Object def) {
		Object v = getProperty(key);
		return v!=null?v:def;
	}
	public void setProperties(UamsProperties prop) {props = prop;}
	public boolean setProperty(String key, Object val) {
		// This requires that setProperties was called first, because a null props makes this throw
		// a NullPointerException.
		props.put(key,val);
		return true;
	}
	public Object removeProperty( String key ) {
		return props.remove( key );
	}
	/**
	 * Only Principal and String arguments are stored. Any other object is ignored but still
	 * returns true.
	 */
	public boolean addRole(Object o){
		boolean result = true;
		if(o instanceof Principal){
			result = addRole((Principal)o);
		}
		else if(o instanceof String){
			result = addRole((String)o);
		}
		return result;
	}
	public boolean addRole(Principal p) {
		return addRole(p.getName());
	}
	/**
	 * Roles are kept by name only, so adding a duplicate leaves the Vector unchanged and returns
	 * false.
	 */
	public boolean addRole(String name) {
		if(roles.contains(name))
			return false;
		roles.add(name);
		return true;
	}
	public boolean removeRole(Principal p) {
		return removeRole(p.getName());
	}
	public boolean removeRole(String role) {
		if(role == null)
			return false;
		return roles.remove(role);
	}
	public boolean isInRole(Principal p) {return isInRole(p.getName());}
	public boolean isInRole(String name)
	{
		if(roles == null)
			return false;
		if(roles.contains(name))
			return true;
		return false;
	}
	public Enumeration getRoles() {return roles.elements();}
	public void verify() throws UamsVerificationException {
		long now = System.currentTimeMillis();
		if (now>expirationTime) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			throw new UamsSessionExpiredException(String.format("Now=%s Expiration=%s",
							sdf.format(now),
							sdf.format(getExpiration())));
		}

		// The grace period is the idle timeout plus the refresh time frame size. A session past
		// both its expiration and its idle limit reports the expiration, because that check runs
		// first.
		long timeout = idleTimeout + SessionIdleRefreshModule.SESS_IDLE_REFRESH_TIMEFRAME_SIZE;

		if ((now-lastTouchTime) > timeout)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			throw new UamsSessionIdleTimeoutException(String.format("Now=%s Idle=%s",
					sdf.format(now),
					sdf.format(getAbsoluteIdleTime())));
		}
	}

	public synchronized Object clone() throws CloneNotSupportedException
	{
		// Object.clone makes a shallow copy, so the original and the copy share the same roles
		// Vector and properties object.
		UamsSessFactorySession newSession = (UamsSessFactorySession)super.clone();
		newSession.userName = userName;
        newSession.sessionName = sessionName;

		return newSession;
	}

	/**
	 * Any UamsSession with the same name is equal, whatever its class or owner. This matches
	 * hashCode, which also uses only the name.
	 */
	public boolean equals(Object o) {
		if ( !(o instanceof UamsSession))
			return false;
		return sessionName.equals(((UamsSession)o).getName());
	}

	public String getName() {
		return sessionName;
	}

    public void setIdleTimeout(long i)
    {
        idleTimeout = i;
    }


    public int hashCode()
    {
        return sessionName.hashCode();
    }

    public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Session name: ").append(sessionName).append('\n');
        sb.append("Owner name : ").append(userName).append('\n');
		sb.append("Expired at: ").append(expirationTime).append('\n');
        sb.append("Last touched: ").append(lastTouchTime).append('\n');
		sb.append("Flags : ").append(Long.toHexString(flags)).append('\n');
		sb.append("Roles: ");
		if (roles == null) {
				sb.append("none\n");
		} else {
				sb.append(roles.size()).append('\n');
				for (int i=0; i<roles.size(); i++) {
						sb.append('\t').append(roles.elementAt(i)).append('\n');
				}
		}

		sb.append("Properties: ");
		if (props==null)
				sb.append("none\n");
		else {
				sb.append('\n');
				sb.append(props);
		}
		sb.append('\n');
		return sb.toString();
	}

    public void setName(String name) {
        sessionName = name;
    }

}
