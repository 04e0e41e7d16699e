/*
 * Declares a log event bundle of three string attributes and nine events, each with an int ID, a
 * name constant and an entry in ATTRIBUTE_MAP or EVENT_MAP, and passes both tables plus a resource
 * name to the UamsLogEventBundle constructor. Each report method builds one event with getEvent
 * from its ID and the application ID, sets at most one string attribute on it, and hands the
 * result to the log service UamsLog returns for this bundle. Exceptions from those calls propagate
 * to the caller.
 */
package mellano.uamsimpl.shared.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLog;
import mellano.uams.log.UamsLogAttributeInfo;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventInfo;

public class LogEvents extends UamsLogEventBundle
{
    
    /**
     * Holds the class's fully qualified name, the same string main passes to getBundle.
     */
    public static String EVENT_BUNDLE_NAME =
            "mellano.uamsimpl.shared.log.LogEvents";
    
    /**
     * Attribute IDs 0 to 2 equal the positions of their entries in ATTRIBUTE_MAP, and setString
     * calls refer to attributes only by these IDs.
     */
    public static final int ATTR_INFO = 0;
    public static final String ATTR_INFO_NAME = "ATTR_INFO";
    
    public static final int ATTR_USER = 1;
    public static final String ATTR_USER_NAME = "ATTR_USER";
    
    public static final int ATTR_SESSION = 2;
    public static final String ATTR_SESSION_NAME = "ATTR_SESSION";
    
    
    public static final UamsLogAttributeInfo[] ATTRIBUTE_MAP =
    {
        new UamsLogAttributeInfo(ATTR_INFO_NAME,
                (byte) 8, ATTR_INFO_NAME),
        new UamsLogAttributeInfo(ATTR_USER_NAME,
                (byte) 8, ATTR_USER_NAME),
        new UamsLogAttributeInfo(ATTR_SESSION_NAME,
                (byte) 8,
                ATTR_SESSION_NAME),
    };
    
    
    /**
     * Event IDs 0 to 8 each equal the position of their entry in EVENT_MAP, and the report methods
     * refer to events only by these IDs, so adding or moving an event means keeping both in step.
     */
    public static final int UAMS_VERSION_ID = 0;
    public static final String UAMS_VERSION_NAME = "UAMS_VERSION";
    
    public static final int AUTHENTICATION_SUCCESS_ID = 1;
    public static final String AUTHENTICATION_SUCCESS_NAME =
            "AUTHENTICATION_SUCCESS";
    
    public static final int AUTHENTICATION_FAILURE_ID = 2;
    public static final String AUTHENTICATION_FAILURE_NAME =
            "AUTHENTICATION_FAILURE";
    
    public static final int CREDENTIAL_CHANGE_ID = 3;
    public static final String CREDENTIAL_CHANGE_NAME = "CREDENTIAL_CHANGE";
    
    public static final int NEW_USER_ID = 4;
    public static final String NEW_USER_NAME = "NEW_USER";
    
    public static final int SESSION_TIMEOUT_ID = 5;
    public static final String SESSION_TIMEOUT_NAME =
            "SESSION_TIMEOUT";
    
    public static final int BAD_SESSION_IDENTIFIER_ID = 6;
    public static final String BAD_SESSION_IDENTIFIER_NAME =
            "BAD_SESSION_IDENTIFIER";
    
    public static final int INVALID_SESSION_ID = 7;
    public static final String INVALID_SESSION_NAME =
            "INVALID_SESSION";
    
    public static final int OWNERLESS_SESSION_ID = 8;
    public static final String OWNERLESS_SESSION_NAME =
            "OWNERLESS_SESSION";
    
    /**
     * The last argument is attrMask over the attributes an event carries, or 0L for none. The
     * three events whose report method sets an attribute declare that same attribute here:
     * ATTR_USER for CREDENTIAL_CHANGE and NEW_USER, and ATTR_SESSION for OWNERLESS_SESSION.
     * UAMS_VERSION declares ATTR_INFO, though no method here reports it.
     */
    public static final UamsLogEventInfo[] EVENT_MAP =
    {
        new UamsLogEventInfo(UAMS_VERSION_NAME,
                0, 0,
                UAMS_VERSION_NAME,
                attrMask(ATTR_INFO)),
        
        
        new UamsLogEventInfo(AUTHENTICATION_SUCCESS_NAME,
                0, 0,
                AUTHENTICATION_SUCCESS_NAME,
                0L),
        
        new UamsLogEventInfo(AUTHENTICATION_FAILURE_NAME,
                0, 0,
                AUTHENTICATION_FAILURE_NAME,
                0L),
        
        new UamsLogEventInfo(CREDENTIAL_CHANGE_NAME,
                0, 0,
                CREDENTIAL_CHANGE_NAME,
                attrMask(ATTR_USER)),
        
        new UamsLogEventInfo(NEW_USER_NAME,
                0, 0,
                NEW_USER_NAME,
                attrMask(ATTR_USER)),
        
        
        new UamsLogEventInfo(SESSION_TIMEOUT_NAME,
                0, 0,
                SESSION_TIMEOUT_NAME,
                0L),

        new UamsLogEventInfo(BAD_SESSION_IDENTIFIER_NAME,
                0, 0,
                BAD_SESSION_IDENTIFIER_NAME,
                0L),
        
        new UamsLogEventInfo(INVALID_SESSION_NAME,
                0, 0,
                INVALID_SESSION_NAME,
                0L),
        
        new UamsLogEventInfo(OWNERLESS_SESSION_NAME,
                0, 0,
                OWNERLESS_SESSION_NAME,
                attrMask(ATTR_SESSION)),
        
    };
    
    public LogEvents()
    {
        // The resource bundle name differs from EVENT_BUNDLE_NAME by its Res suffix.
        super(ATTRIBUTE_MAP, EVENT_MAP,
                "mellano.uamsimpl.shared.log.LogEventsRes");
    }
    public final void
    reportAuthenticationSuccessLogEvent(String appId)
            throws UamsIllegalArgumentException,
            UamsOperationException
    {
        // The two nulls after appId are passed unchanged to getEvent by every report method in
        // this class.
        UamsLog.getLogService(this).reportEvent(getEvent(AUTHENTICATION_SUCCESS_ID, appId, null, null));
    }
    
    public final void
    reportAuthenticationFailureLogEvent(String appId)
            throws UamsIllegalArgumentException,
            UamsOperationException
    {
        UamsLog.getLogService(this).reportEvent(getEvent(AUTHENTICATION_FAILURE_ID, appId, null, null));
    }
    
    public final void
    reportCredentialChangeLogEvent(String appId,
            String userLogin)
            throws UamsIllegalArgumentException,
            UamsOperationException
    {
        // setString is chained on the new event, and its result is what reportEvent receives, so
        // the login travels in ATTR_USER.
        UamsLog.getLogService(this).reportEvent(getEvent(CREDENTIAL_CHANGE_ID, appId, null, null)
                .setString(ATTR_USER, userLogin));
    }
    
    
    
    public final void
    reportNewUserLogEvent(String appId,
            String userLogin)
            throws UamsIllegalArgumentException,
            UamsOperationException
    {
        UamsLog.getLogService(this).reportEvent(getEvent(NEW_USER_ID, appId, null, null)
                .setString(ATTR_USER, userLogin));
    }
    
    
    public final void
    reportSessionTimeoutLogEvent(String appId)
            throws UamsIllegalArgumentException,
            UamsOperationException
    {
        UamsLog.getLogService(this).reportEvent(getEvent(SESSION_TIMEOUT_ID, appId, null, null));
    }

    public final void
    reportBadSessionIdentifierLogEvent(String appId)
            throws UamsIllegalArgumentException,
            UamsOperationException
    {
        UamsLog.getLogService(this).reportEvent(getEvent(BAD_SESSION_IDENTIFIER_ID, appId, null, null));
    }
    
    public final void
    reportInvalidSessionLogEvent(String appId)
            throws UamsIllegalArgumentException,
            UamsOperationException
    {
        UamsLog.getLogService(this).reportEvent(getEvent(INVALID_SESSION_ID, appId, null, null));
    }
    
    public final void
    reportOwnerlessSessionLogEvent(String appId, String fullSessId)
            throws UamsIllegalArgumentException,
            UamsOperationException
    {
        // fullSessId goes into ATTR_SESSION. For example, main reports "USER@CAFEBABE01".
        UamsLog.getLogService(this).reportEvent(getEvent(OWNERLESS_SESSION_ID, appId, null, null)
                .setString(ATTR_SESSION, fullSessId));
    }
    
    
    
    
    /**
     * Works as a manual driver. It pauses for input, then reports each event except UAMS_VERSION
     * once, using fixed sample values.
     */
    public static void main(String[] argv)
    {
        try
        {
            System.out.print("Press any key...");
            System.in.read();
            String appId = "UID";
            String userId = "USER";
            String fullSessId = userId + "@CAFEBABE01";
            // The cast throws ClassCastException unless the bundle found under this name is a
            // LogEvents.
            LogEvents aLogEvents =
                    (LogEvents) getBundle("mellano.uamsimpl.shared.log.LogEvents");
            
            aLogEvents.reportAuthenticationSuccessLogEvent(appId);
            aLogEvents.reportAuthenticationFailureLogEvent(appId);
            aLogEvents.reportCredentialChangeLogEvent(appId, userId);
            aLogEvents.reportNewUserLogEvent(appId, userId);
            aLogEvents.reportSessionTimeoutLogEvent(appId);
            aLogEvents.reportBadSessionIdentifierLogEvent(appId);
            aLogEvents.reportInvalidSessionLogEvent(appId);
            aLogEvents.reportOwnerlessSessionLogEvent(appId,fullSessId);
            
        } catch(Exception e)
        {
            // The first exception stops the run, so the reports after the one that failed are
            // never sent.
            e.printStackTrace();
        }
    }
    
}
