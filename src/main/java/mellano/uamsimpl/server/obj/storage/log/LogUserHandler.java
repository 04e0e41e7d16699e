/*
 * Turns user-account add, remove and update outcomes into audit events sent to a log service. Each
 * public log method does nothing when logService is null. Otherwise it reads the session name and
 * user name from a context that may be a UamsSession or a plain session-name String, looks up the
 * client host for that session, and passes the values to the matching logEvents report call. For
 * updates, bringHistory compares the old and new user field by field and packs the differences
 * into a bit mask, and getModifiedRoles spells out which roles were added or removed.
 */
package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.UamsSessionHelper;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/**
 * LogUserHandler: log handler for User objects.
 */
public class LogUserHandler extends LogObjectHandlerImpl
{
    /**
     * Change bits that bringHistory ORs together. Each is a distinct power of two, so one long can
     * record any combination; for example a credentials change plus a roles change gives 1 | 8 =
     * 9.
     */
    public static final long CREDENTIALS_UPDATED         = 1L;
    public static final long STATUS_UPDATED              = 2L;
    public static final long EXPIRATION_UPDATED          = 4L;
    public static final long ROLES_UPDATED               = 8L;
    public static final long WORKING_HOURS_UPDATED       = 16L;
    public static final long EFFECTIVE_DATE_UPDATED      = 32L;
    public static final long SESSIONS_LIMIT_UPDATED      = 64L;
    public static final long INACTIVE_TIME_UPDATED       = 128L;
    public static final long ENABLED_DISABLED_STATUS_UPDATED = 256L;
    public static final long BAD_LOGIN_COUNT_UPDATED         = 512L;

    /**
     * Object-type code that setObjectType stores in objectType; it is passed with every reported
     * event.
     */
    public static final String USER_OBJECT_TYPE = "US";

    /**
     * Prefixes and separator that getModifiedRoles uses to build entries such as ADDED:x; and
     * REMOVED:y;.
     */
    public static final String ADDED    = "ADDED:";
    public static final String REMOVED  = "REMOVED:";
    public static final String SEMICOLON = ";";


    public LogUserHandler()
    {
        super();
    }

    /**
     * Returns the mask of tracked fields that differ between the old and new user; 0 means no
     * tracked field changed.
     */
    protected long bringHistory(UamsObject oldObject, UamsObject newObject)
    {
        // With either side missing nothing is compared, so the add and remove methods below, which
        // pass null here, always get a history of 0.
        if (newObject == null || oldObject == null)
            return 0L;
        long res = 0L;
        UamsUser oldUser = (UamsUser)oldObject;
        UamsUser newUser = (UamsUser)newObject;
        // Credentials count as changed when exactly one side is null, or when both are present and
        // not equal; two null credentials leave the bit clear.
        if (oldUser.getCredentials() != null || newUser.getCredentials() != null)
        {
            if (oldUser.getCredentials() != null &&
                newUser.getCredentials() != null)
            {
                if (!(oldUser.getCredentials().equals(newUser.getCredentials())))
                    res = res | CREDENTIALS_UPDATED;
            }
            else
                res = res | CREDENTIALS_UPDATED;
        }
        if (oldUser.flagsToLong() != newUser.flagsToLong())
            res = res | STATUS_UPDATED;
        if (oldUser.getExpiration() != newUser.getExpiration())
            res = res | EXPIRATION_UPDATED;
        if (rolesUpdated(oldUser, newUser))
            res = res | ROLES_UPDATED;
        // Properties are read with an empty-string default, so an absent property and an empty one
        // compare as equal; the same holds for MaxSessions and InactiveTime below.
        if (!(oldUser.getProperty("WorkingHours", "").toString().equals
                (newUser.getProperty("WorkingHours", "").toString())))
        {
            res = res | WORKING_HOURS_UPDATED;
        }
        if (oldUser.getEffectiveDate() != newUser.getEffectiveDate())
            res = res | EFFECTIVE_DATE_UPDATED;
        if (!(oldUser.getProperty("MaxSessions", "").toString().equals
                (newUser.getProperty("MaxSessions", "").toString())))
        {
            res = res | SESSIONS_LIMIT_UPDATED;
        }
        if (!(oldUser.getProperty("InactiveTime", "").toString().equals
                (newUser.getProperty("InactiveTime", "").toString())))
        {
            res = res | INACTIVE_TIME_UPDATED;
        }
        // Only the ACCOUNT_DISABLED flag is compared here, while STATUS_UPDATED above compares the whole
        // flagsToLong value.
        if (oldUser.getFlags(UamsUser.ACCOUNT_DISABLED) != newUser.getFlags(UamsUser.ACCOUNT_DISABLED))
            res = res | ENABLED_DISABLED_STATUS_UPDATED;
        // The bad-login bit is set only when the old count is zero and the new one differs: 0 to 3
        // sets 512, while 2 to 0 or 2 to 3 leaves it clear.
        if(oldUser.getBadLoginCount() ==0)
        {
            if(oldUser.getBadLoginCount()  != newUser.getBadLoginCount())
                res = res | BAD_LOGIN_COUNT_UPDATED;
        }
        return res;
    }

    /**
     * Tags this handler's events as user events; each report call below reads the value from
     * objectType.
     */
    protected void setObjectType()
    {
        super.objectType = USER_OBJECT_TYPE;
    }

    public void logAddObjectSuccess(Object context, UamsObject object)
        throws UamsOperationException
    {
        // All logging is skipped when no log service is set; the other log methods follow the same
        // rule.
        if (logService != null)
        {
            String userName = "N/A";
            String sessionName = null;
            // Always 0 here, since bringHistory returns 0 when one side is null.
            long histoty = this.bringHistory(object, null);
            // A UamsSession supplies both the session name and the user name. A String is taken
            // only as the session name, leaving the user as N/A, and any other type keeps both
            // defaults.
            if (context != null)
            {
                if (context instanceof UamsSession)
                {
                    UamsSession session = (UamsSession)context;
                    sessionName = session.getName();
                    userName = session.getUserName();
                }
                else if (context instanceof String)
                    sessionName = (String)context;
            }

            String objectName = "N/A";
            long flags = 0L;
            // The name and flags come from the added user; a non-user or null object is reported
            // as N/A with flags 0.
            if (object != null && object instanceof UamsUser)
            {
                UamsUser newUser = (UamsUser)object;
                objectName = newUser.getName();
                flags = newUser.flagsToLong();
            }
            // report
            try
            {
                String host = "N/A";
                // The client host is looked up only for a known session name; without one, both
                // host and session are reported as N/A. The lookup is inside the try, so a failing
                // lookup also ends up as UamsOperationException.
                if (sessionName != null)
                    host = UamsSessionHelper.getClientHost(sessionName);
                else
                    sessionName = "N/A";
                // The arguments go in the order user, session, source tag UAMS, history mask,
                // object type, object name, flags, host, service. The other report calls use the
                // same order, and the set-success call adds the role delta before host.
                logEvents.reportUSER_ADD_SUCCESSEvent(userName, sessionName,
                    "UAMS", histoty, objectType, objectName, flags, host, logService);
            }
            catch (Exception ex)
            {
                // Any exception from the host lookup or the report is wrapped in a
                // UamsOperationException built from its nested message.
                throw  new UamsOperationException(UamsException.getNestedMessage(ex));
            }
        }
    }


    public void logAddObjectFailure(Object context, UamsObject object, Object exception)
        throws UamsOperationException
    {
        if (logService != null)
        {
            String userName = "N/A";
            String sessionName = null;
            long histoty = this.bringHistory(object, null);
            // This first block reads only a session context. The block further down repeats it and
            // also accepts a String session name, so the final values match those of the other
            // methods.
            if (context != null && context instanceof UamsSession)
            {
                UamsSession session = (UamsSession)context;
                sessionName = session.getName();
                userName = session.getUserName();
            }

            String objectName = "N/A";
            long flags = 0L;
            if (object != null && object instanceof UamsUser)
            {
                UamsUser newUser = (UamsUser)object;
                objectName = newUser.getName();
                flags = newUser.flagsToLong();
            }
            if (context != null)
            {
                if (context instanceof UamsSession)
                {
                    UamsSession session = (UamsSession)context;
                    sessionName = session.getName();
                    userName = session.getUserName();
                }
                else if (context instanceof String)
                    sessionName = (String)context;
            }
            try
            {
                String host = "N/A";
                if (sessionName != null)
                    host = UamsSessionHelper.getClientHost(sessionName);
                else
                    sessionName = "N/A";

                logEvents.reportUSER_ADD_FAILUREEvent(userName, sessionName,
                    "UAMS", histoty, objectType, objectName, flags, host, logService);
            }
            catch (Exception ex)
            {
                throw  new UamsOperationException(UamsException.getNestedMessage(ex));
            }
        }
    }

    public void logRemoveObjectSuccess(Object context, String objectName)
        throws UamsOperationException
    {
        if (logService != null)
        {
            String userName = "N/A";
            String sessionName = null;
            // A removal has no user objects to compare, so the history is 0 and flags are sent as
            // 0L.
            long histoty = this.bringHistory(null, null);
            if (context != null)
            {
                if (context instanceof UamsSession)
                {
                    UamsSession session = (UamsSession) context;
                    sessionName = session.getName();
                    userName = session.getUserName();
                }
                else if (context instanceof String)
                    sessionName = (String)context;
            }

            try
            {
                String host = "N/A";
                if (sessionName != null)
                    host = UamsSessionHelper.getClientHost(sessionName);
                else
                    sessionName = "N/A";

                logEvents.reportUSER_REMOVE_SUCCESSEvent(userName, sessionName,
                    "UAMS", histoty, objectType, objectName, 0L, host, logService);
            }
            catch (Exception ex)
            {
                throw  new UamsOperationException(UamsException.getNestedMessage(ex));
            }
        }
    }

    public void logRemoveObjectFailure(Object context, String objectName, Object exception)
        throws UamsOperationException
    {
        if (logService != null)
        {
            String userName = "N/A";
            String sessionName = null;
            long histoty = this.bringHistory(null, null);
            if (context != null)
            {
                if (context instanceof UamsSession)
                {
                    UamsSession session = (UamsSession) context;
                    sessionName = session.getName();
                    userName = session.getUserName();
                }
                else if (context instanceof String)
                    sessionName = (String)context;
            }
            try
            {
                String host = "N/A";
                if (sessionName != null)
                    host = UamsSessionHelper.getClientHost(sessionName);
                else
                    sessionName = "N/A";

                logEvents.reportUSER_REMOVE_FAILUREEvent(userName, sessionName,
                    "UAMS", histoty, objectType, objectName, 0L, host, logService);
            }
            catch (Exception ex)
            {
                throw  new UamsOperationException(UamsException.getNestedMessage(ex));
            }
        }
    }

    public void logSetObjectSuccess(Object context, UamsObject newObject, UamsObject oldObject)
        throws UamsOperationException
    {
        if (logService != null)
        {
            String userName = "N/A";
            String sessionName = null;
            long histoty = this.bringHistory(oldObject, newObject);
            // No event is reported when no tracked field differs. This also covers a null old or
            // new user, since bringHistory then returns 0.
            if (histoty == 0)
               return;
            if (context != null)
            {
                if (context instanceof UamsSession)
                {
                    UamsSession session = (UamsSession)context;
                    sessionName = session.getName();
                    userName = session.getUserName();
                }
                else if (context instanceof String)
                    sessionName = (String)context;
            }

            String objectName = "N/A";
            String modifiedRoles = null;
            long flags = 0L;
            // The name and flags are taken from the old user, so the event carries the user's
            // state before the update.
            if (oldObject != null && oldObject instanceof UamsUser)
            {
                UamsUser oldUser = (UamsUser)oldObject;
                objectName = oldUser.getName();
                flags = oldUser.flagsToLong();
                // Gives the role delta text, for example ADDED:c;REMOVED:a;, or an empty string
                // when the role sets are equal.
                modifiedRoles = getModifiedRoles(oldUser, (UamsUser)newObject);
            }
            // log
            try
            {
                String host = "N/A";
                if (sessionName != null)
                    host = UamsSessionHelper.getClientHost(sessionName);
                else
                    sessionName = "N/A";

                logEvents.reportUSER_SET_SUCCESSEvent(userName, sessionName,
                    "UAMS", histoty, objectType, objectName, flags, modifiedRoles, host, logService);
            }
            catch (Exception ex)
            {
                throw  new UamsOperationException(UamsException.getNestedMessage(ex));
            }
        }
    }


    /**
     * First lists roles present only in the new user as ADDED entries, then roles present only in
     * the old user as REMOVED entries. For old {a, b} and new {b, c} the result is
     * ADDED:c;REMOVED:a;.
     */
    protected String getModifiedRoles(UamsObject oldObj, UamsUser newObj)
    {
        // Returns null, not an empty string, when either user is missing.
        if (oldObj == null || newObj == null)
            return null;
        StringBuffer strBuff = new StringBuffer(30);
        if (oldObj != null && oldObj instanceof UamsUser)
        {
            UamsUser oldUser = (UamsUser)oldObj;
            Enumeration oldRolesEnum = oldUser.getRoles();
            Enumeration newRolesEnum = newObj.getRoles();
            // The sets collapse duplicate roles and give quick membership tests. Each enumerated
            // element is cast to String, so the role enumerations must hold strings.
            HashSet oldRoles = new HashSet();
            HashSet newRoles = new HashSet();
            while (oldRolesEnum.hasMoreElements())
                oldRoles.add((String)oldRolesEnum.nextElement());
            while (newRolesEnum.hasMoreElements())
                newRoles.add((String)newRolesEnum.nextElement());
            // Within each group the entries follow HashSet iteration order, so their order is not
            // guaranteed.
            Iterator newRolesIter = newRoles.iterator();
            while (newRolesIter.hasNext())
            {
               String role = (String)newRolesIter.next();
               if (!oldRoles.contains(role))
                {
                    strBuff.append(ADDED);
                    strBuff.append(role.toString());
                    strBuff.append(SEMICOLON);
                }
            }
            Iterator oldRolesIter = oldRoles.iterator();
            while (oldRolesIter.hasNext())
            {
                String role = (String)oldRolesIter.next();
                if (!newRoles.contains(role))
                {
                    strBuff.append(REMOVED);
                    strBuff.append(role.toString());
                    strBuff.append(SEMICOLON);
                }
            }
        }
        return strBuff.toString();
    }

    public void logSetObjectFailure(Object context,
                                    UamsObject newObject, UamsObject oldObject, Object exception)
        throws UamsOperationException
    {
        if (logService != null)
        {
            String userName = "N/A";
            String sessionName = null;
            // Unlike the success case, a zero history does not suppress the event, so a failed
            // update is reported even when no tracked field differs, and no role delta is sent.
            long histoty = this.bringHistory(oldObject, newObject);
            if (context != null)
            {
                if (context instanceof UamsSession)
                {
                    UamsSession session = (UamsSession)context;
                    sessionName = session.getName();
                    userName = session.getUserName();
                }
                else if (context instanceof String)
                    sessionName = (String)context;
            }
            String objectName = "N/A";
            long flags = 0L;
            if (oldObject != null && oldObject instanceof UamsUser)
            {
                UamsUser oldUser = (UamsUser)oldObject;
                objectName = oldUser.getName();
                flags = oldUser.flagsToLong();
            }
            // log
            try
            {
                String host = "N/A";
                if (sessionName != null)
                    host = UamsSessionHelper.getClientHost(sessionName);
                else
                    sessionName = "N/A";

                logEvents.reportUSER_SET_FAILUREEvent(userName, sessionName,
                    "UAMS", histoty, objectType, objectName, flags, host, logService);
            }
            catch (Exception ex)
            {
                throw  new UamsOperationException(UamsException.getNestedMessage(ex));
            }
        }
    }
}
