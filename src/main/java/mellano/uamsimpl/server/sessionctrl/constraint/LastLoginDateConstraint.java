/*
 * Session constraint that refuses a session when the user's last login is more whole days ago than
 * an inactivity limit, and records the result in a user flag. init must run first: it looks up the
 * user object manager named by the user.manager property and reads the day limit. apply then loads
 * the user, compares the day count with the limit, and stores the user back only when flag 4096
 * has to change.
 */
package mellano.uamsimpl.server.sessionctrl.constraint;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint;

public class LastLoginDateConstraint implements UamsInitializableSessionConstraint {
    public static final String PN_USER_MANAGER = "user.manager";
    protected UamsObjectManager usersManager = null;
    protected Object m_secret = null;

    public static final String PN_INACTIVE_TIMEOUT = "inactive.timeout";
    protected int DEFAULT_INACTIVE_TIMEOUT = 30;
    /**
     * Stays -1 until init sets it to the configured value or 30; it is the day limit used when the
     * session has no InactiveTime property.
     */
    protected int inactiveTimeOut = -1;

    /**
     * init the constraint with the managment context, and constraint's properties
     */
    public void init(UamsModuleManagmentContext c, UamsConfigProperties props) throws UamsOperationException {
        String name = props.getString(PN_USER_MANAGER, null);
        if (name == null) {
            throw new UamsConfigurationException("not configured: " + PN_USER_MANAGER);
        }
        usersManager = (UamsObjectManager) c.lookup(name);
        if (usersManager == null) {
            throw new UamsOperationException("UserManager not found" + name);
        }
        inactiveTimeOut = props.getInt(PN_INACTIVE_TIMEOUT, DEFAULT_INACTIVE_TIMEOUT);
    }

    /**
     * by default, control is owned by the this constraint*/
    public boolean isApplicableOn(UamsSession props, UamsPropertiesReader policy) throws UamsException {
        return true;
    }

    /**
     * imposing session time out
     */
    public void apply(UamsSession s, UamsPropertiesReader policy) throws SessionConstraintViolationException,
            UamsException {
        Integer inactiveProp = (Integer) s.getProperty("InactiveTime");
        // An InactiveTime Integer on the session overrides the configured limit; a value of 0 or
        // below turns the check off.
        int inactiveTimeOutLocal = inactiveProp == null ? inactiveTimeOut : inactiveProp.intValue();
        String userName = s.getUserName();
        UamsUser user = (UamsUser) usersManager.getObject(m_secret, userName);
        long lastLoginDate = user.getLoginDate(true);
        long currentTime = System.currentTimeMillis();
        // Only users whose flag bits include mask 32 are checked for inactivity.
        boolean enforceUserInactivity = (user.flagsToLong() & 32) != 0;

        // Elapsed milliseconds are divided by 86,400,000 with integer division, so partial days
        // are dropped: with a limit of 30, a login 30 days and 23 hours ago gives 30 and passes,
        // while 31 days gives 31 and is refused. A last login date of 0 or less also skips the
        // check.
        if (lastLoginDate > 0 && enforceUserInactivity && inactiveTimeOutLocal > 0 && 
                (currentTime - lastLoginDate) / (1000 * 60 * 60 * 24) > inactiveTimeOutLocal) {
            // The user is written back only when bit 4096 is not already set, so repeated refusals
            // do not store the user again.
            if (!user.getFlags(4096)) {
                user.setFlags(4096);				
                usersManager.setObject(m_secret, user);
            }

            // The flag is stored before this throw, so it stays set even though the session is
            // refused.
            throw new SessionConstraintViolationException(this.getClass().getName(),
                new Object[] {"Last login date timeout"});
        }
        // Any apply that passes clears a previously set 4096 flag and stores the user, so the flag
        // reflects only the latest check.
        if (user.getFlags(4096)) {
            user.clearFlags(4096);			
            usersManager.setObject(m_secret, user);
        }
    }
}
