/*
 * Defines a fixed catalogue of 37 log events and 8 event attributes, and gives each event two
 * report methods that build and send one event record. Each report method first calls
 * UamsLog.isLoggable with two numbers, the event ID and this bundle, and does nothing more when
 * that check fails. When the check passes, the method gets an event from getEvent, fills its
 * string attributes through chained setString calls, and passes the result to a UamsLogService's
 * reportEvent. Overloads without a service argument find that service by name through UamsSystem
 * and cache its index in a static field. The constructor hands both static maps to the base class.
 */
package mellano.uamsimpl.shared.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLog;
import mellano.uams.log.UamsLogAttributeInfo;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventInfo;
import mellano.uams.log.UamsLogService;

/**
 * Every report method is an instance method: it calls the inherited getEvent on this object and
 * passes this object to isLoggable. Callers therefore need an Events instance, even though all
 * IDs, names and maps are static constants.
 */
public class Events extends UamsLogEventBundle
{
    /**
     * Holds the cached index of the log service and stays -1 until the first passing report call
     * without a service argument resolves it. The field is static, so one successful lookup serves
     * every Events instance. The overloads that take a UamsLogService never read or write this
     * field. If the lookup throws, the assignment never happens, the field keeps -1, and the next
     * call tries again.
     */
    public static int logSrvID = -1;
    /**
     * This name goes to UamsSystem.getServiceIndex, together with a null first argument, on each
     * lookup. Changing it changes which service every later report without a service argument
     * reaches.
     */
    public static final String logSrvName = "UamsLog";

    /* Attributes definitions */
    public static final int ATTR_LOG_SID_ID=0;
    /**
     * Each ATTR_*_ID equals the position of its entry in ATTRIBUTE_MAP: LOG_SID is 0 and comes
     * first, DEBUG_MSG is 7 and comes last, and the IDs in between follow the same order. Keep the
     * constants and the array in step when you add an attribute. No EVENT_MAP mask contains
     * LOG_SID. The session ID reaches every event as the second argument of getEvent instead.
     */
    public static final String ATTR_LOG_SID_NAME="LOG_SID";
    /**
     * Only LOGIN_FAILURE and LOGIN_SUCCESS fill this attribute, and those are the only EVENT_MAP
     * entries whose masks include attrMask(1).
     */
    public static final int ATTR_CLIENT_HOST_ID=1;
    public static final String ATTR_CLIENT_HOST_NAME="CLIENT_HOST";
    /**
     * Only the two login events fill ACCESS_HOST. Both call setString for ACCESS_HOST (2) before
     * CLIENT_HOST (1).
     */
    public static final int ATTR_ACCESS_HOST_ID=2;
    public static final String ATTR_ACCESS_HOST_NAME="ACCESS_HOST";
    /**
     * This is the attribute used most often. Sixteen of the 37 events take a RESOURCE_ID argument
     * and write it under index 3, and each of those has attrMask(ATTR_RESOURCE_ID_ID) in its
     * EVENT_MAP mask.
     */
    public static final int ATTR_RESOURCE_ID_ID=3;
    public static final String ATTR_RESOURCE_ID_NAME="RESOURCE_ID";
    /**
     * Only OWNERLESS_SESSION fills this attribute, copying its ATTR_SESSION argument into index 4.
     */
    public static final int ATTR_ATTR_SESSION_ID=4;
    public static final String ATTR_ATTR_SESSION_NAME="ATTR_SESSION";
    /**
     * CREDENTIAL_CHANGE and NEW_USER fill this attribute. They are the two events whose masks
     * carry attrMask(5).
     */
    public static final int ATTR_ATTR_USER_ID=5;
    public static final String ATTR_ATTR_USER_NAME="ATTR_USER";
    public static final int ATTR_ATTR_INFO_ID=6;
    public static final String ATTR_ATTR_INFO_NAME="ATTR_INFO";
    /**
     * Only DEBUG_MESSAGE fills this attribute, from its ATTR_DEBUG_MSG argument.
     */
    public static final int ATTR_DEBUG_MSG_ID=7;
    /**
     * The ATTRIBUTE_MAP below holds one UamsLogAttributeInfo per attribute, in ID order. Each
     * entry has its name constant, a byte value and a description text. The last four descriptions
     * are the four-character string "null", not a null reference.
     */
    public static final String ATTR_DEBUG_MSG_NAME="DEBUG_MSG";

    /* Attributes map */
    public static final UamsLogAttributeInfo []ATTRIBUTE_MAP={
        new UamsLogAttributeInfo(
                ATTR_LOG_SID_NAME,
                (byte) 5,
                "Logical Session Identifier"),
        new UamsLogAttributeInfo(
                ATTR_CLIENT_HOST_NAME,
                (byte) 8,
                "Client Host"),
        new UamsLogAttributeInfo(
                ATTR_ACCESS_HOST_NAME,
                (byte) 8,
                "Access Host"),
        new UamsLogAttributeInfo(
                ATTR_RESOURCE_ID_NAME,
                (byte) 8,
                "Resource Identificator"),
        new UamsLogAttributeInfo(
                ATTR_ATTR_SESSION_NAME,
                (byte) 8,
                "null"),
        new UamsLogAttributeInfo(
                ATTR_ATTR_USER_NAME,
                (byte) 8,
                "null"),
        new UamsLogAttributeInfo(
                ATTR_ATTR_INFO_NAME,
                (byte) 8,
                "null"),
        new UamsLogAttributeInfo(
                ATTR_DEBUG_MSG_NAME,
                (byte) 8,
                "null"),
    };

    /* Events definitions */
    /* Event: SET_OBJECT_FAILURE */
    public static final int EVENT_SET_OBJECT_FAILURE_ID = 0;
    /**
     * Each EVENT_*_ID equals the position of that event's entry in EVENT_MAP, and that entry
     * receives the _NAME constant twice, as its first and fourth arguments. SET_OBJECT_FAILURE is
     * ID 0 and the first entry, so adding an event anywhere but the end shifts every later
     * position.
     */
    public static final String EVENT_SET_OBJECT_FAILURE_NAME = "SET_OBJECT_FAILURE";


    /**
     * Reports SET_OBJECT_FAILURE for session LOG_SID and resource RESOURCE_ID through the shared
     * log service. If isLoggable rejects the event, nothing is looked up, built or sent, so a
     * filtered call costs only that check. The four declared exceptions propagate unchanged to the
     * caller.
     */
    public void reportSET_OBJECT_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 1024 is the same pair the EVENT_MAP entry for this event holds as its
        // second and third arguments. The overload below repeats it, so a change to one of the
        // three places must be copied to the other two. The call made here is isLoggable(16, 1024,
        // 0, this).
        if(UamsLog.isLoggable(16,1024,EVENT_SET_OBJECT_FAILURE_ID, this)) {
            // Once any report call has stored a non-negative index, this test fails and both the
            // lock and the lookup are skipped.
            if(logSrvID < 0) {
                // The lock is on this instance, so only callers of the same Events object wait for
                // each other here, while the field being set is static.
                synchronized(this) {
                    // This second check runs under the lock. A thread that waited while another
                    // thread finished the lookup finds the index already stored and does not look
                    // it up again.
                    if(logSrvID < 0) {
                        // The lookup uses a null first argument and the fixed service name. A
                        // negative result leaves the cache unresolved, so the next call repeats
                        // the lookup. The index is then used right away with
                        // UamsSystem.getService, and the result is cast to UamsLogService.
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_SET_OBJECT_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Sends the same event to the caller's srv instead of the shared service, and never touches
     * logSrvID or UamsSystem. If the event is filtered, srv is never used. If it passes and srv is
     * null, getEvent still runs before the call on srv throws NullPointerException.
     */
    public void reportSET_OBJECT_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // This uses the same 16, 1024 filter as the overload above, so both paths keep and drop
        // exactly the same calls.
        if(UamsLog.isLoggable(16,1024,EVENT_SET_OBJECT_FAILURE_ID, this)) {
            // getEvent receives ID 0, LOG_SID and two nulls. The chained setString then writes
            // RESOURCE_ID under index 3, and the value that chain returns is what srv receives.
            srv.reportEvent(
            getEvent(EVENT_SET_OBJECT_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: REMOVE_OBJECT_FAILURE */
    public static final int EVENT_REMOVE_OBJECT_FAILURE_ID = 1;
    /**
     * ID 1, the second entry in EVENT_MAP.
     */
    public static final String EVENT_REMOVE_OBJECT_FAILURE_NAME = "REMOVE_OBJECT_FAILURE";


    /**
     * Reports REMOVE_OBJECT_FAILURE with the same shape as SET_OBJECT_FAILURE: the session ID goes
     * into getEvent and RESOURCE_ID goes under index 3.
     */
    public void reportREMOVE_OBJECT_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The filter pair is 16, 1024, matching this event's EVENT_MAP entry. Only the ID
        // argument, 1, differs from the SET_OBJECT_FAILURE check.
        if(UamsLog.isLoggable(16,1024,EVENT_REMOVE_OBJECT_FAILURE_ID, this)) {
            // Repeats the lazy lookup from the first report method. The static index set by any
            // event's method also serves this one.
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_REMOVE_OBJECT_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * This variant uses the service the caller supplies. The filter check still runs before srv is
     * used.
     */
    public void reportREMOVE_OBJECT_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,1024,EVENT_REMOVE_OBJECT_FAILURE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_REMOVE_OBJECT_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: GET_OBJECT_SUCCESS */
    public static final int EVENT_GET_OBJECT_SUCCESS_ID = 2;
    /**
     * ID 2, the third EVENT_MAP entry.
     */
    public static final String EVENT_GET_OBJECT_SUCCESS_NAME = "GET_OBJECT_SUCCESS";


    /**
     * Reports GET_OBJECT_SUCCESS for a session and a resource, filling the RESOURCE_ID attribute
     * only.
     */
    public void reportGET_OBJECT_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // Here the first number is 8, not the 16 used by the object failure events beside it. The
        // EVENT_MAP entry carries the same 8, 1024, so the call is isLoggable(8, 1024, 2, this).
        if(UamsLog.isLoggable(8,1024,EVENT_GET_OBJECT_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_GET_OBJECT_SUCCESS_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Same report with a caller-supplied service. The shared index cache plays no part.
     */
    public void reportGET_OBJECT_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,1024,EVENT_GET_OBJECT_SUCCESS_ID, this)) {
            // The event built here matches the overload above: ID 2, LOG_SID, two nulls, and
            // RESOURCE_ID at index 3.
            srv.reportEvent(
            getEvent(EVENT_GET_OBJECT_SUCCESS_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: ADD_OBJECT_FAILURE */
    public static final int EVENT_ADD_OBJECT_FAILURE_ID = 3;
    /**
     * ID 3, matching the fourth EVENT_MAP entry.
     */
    public static final String EVENT_ADD_OBJECT_FAILURE_NAME = "ADD_OBJECT_FAILURE";


    /**
     * Reports ADD_OBJECT_FAILURE for a session and a resource.
     */
    public void reportADD_OBJECT_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 1024 matches the EVENT_MAP entry for ID 3.
        if(UamsLog.isLoggable(16,1024,EVENT_ADD_OBJECT_FAILURE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_ADD_OBJECT_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * This overload skips the service lookup and uses srv directly once the filter passes.
     */
    public void reportADD_OBJECT_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,1024,EVENT_ADD_OBJECT_FAILURE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_ADD_OBJECT_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: ADD_OBJECT_SUCCESS */
    public static final int EVENT_ADD_OBJECT_SUCCESS_ID = 4;
    /**
     * ID 4, the fifth EVENT_MAP entry.
     */
    public static final String EVENT_ADD_OBJECT_SUCCESS_NAME = "ADD_OBJECT_SUCCESS";


    /**
     * Reports ADD_OBJECT_SUCCESS, with RESOURCE_ID written under index 3.
     */
    public void reportADD_OBJECT_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 1024 matches its EVENT_MAP entry. Keep the overload below in step with it.
        if(UamsLog.isLoggable(8,1024,EVENT_ADD_OBJECT_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_ADD_OBJECT_SUCCESS_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant of ADD_OBJECT_SUCCESS.
     */
    public void reportADD_OBJECT_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,1024,EVENT_ADD_OBJECT_SUCCESS_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_ADD_OBJECT_SUCCESS_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: ENUM_OBJECT_SUCCESS */
    public static final int EVENT_ENUM_OBJECT_SUCCESS_ID = 5;
    /**
     * ID 5. The EVENT_MAP entry for this event has mask 0L, because the event carries no attribute
     * beyond the session ID.
     */
    public static final String EVENT_ENUM_OBJECT_SUCCESS_NAME = "ENUM_OBJECT_SUCCESS";


    /**
     * Reports ENUM_OBJECT_SUCCESS with only the session ID. There is no setString step, so the
     * event from getEvent goes to reportEvent unchanged.
     */
    public void reportENUM_OBJECT_SUCCESSEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 1024 matches EVENT_MAP index 5.
        if(UamsLog.isLoggable(8,1024,EVENT_ENUM_OBJECT_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_ENUM_OBJECT_SUCCESS_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant. It takes just LOG_SID and srv, because the event has no
     * other attributes.
     */
    public void reportENUM_OBJECT_SUCCESSEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,1024,EVENT_ENUM_OBJECT_SUCCESS_ID, this)) {
            // No attribute is set, matching the 0L mask for this event.
            srv.reportEvent(
            getEvent(EVENT_ENUM_OBJECT_SUCCESS_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: ENUM_NAMES_SUCCESS */
    public static final int EVENT_ENUM_NAMES_SUCCESS_ID = 6;
    /**
     * ID 6, an attribute-free entry with mask 0L.
     */
    public static final String EVENT_ENUM_NAMES_SUCCESS_NAME = "ENUM_NAMES_SUCCESS";


    /**
     * Reports ENUM_NAMES_SUCCESS with only the session ID.
     */
    public void reportENUM_NAMES_SUCCESSEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 1024 here is the same pair this event's EVENT_MAP entry holds. Edit both
        // together.
        if(UamsLog.isLoggable(16,1024,EVENT_ENUM_NAMES_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_ENUM_NAMES_SUCCESS_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant. The filter arguments are identical to the overload above.
     */
    public void reportENUM_NAMES_SUCCESSEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,1024,EVENT_ENUM_NAMES_SUCCESS_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_ENUM_NAMES_SUCCESS_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: ENUM_NAMES_FAILURE */
    public static final int EVENT_ENUM_NAMES_FAILURE_ID = 7;
    /**
     * ID 7, the eighth EVENT_MAP entry, with mask 0L.
     */
    public static final String EVENT_ENUM_NAMES_FAILURE_NAME = "ENUM_NAMES_FAILURE";


    /**
     * Reports ENUM_NAMES_FAILURE with only the session ID.
     */
    public void reportENUM_NAMES_FAILUREEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 1024 matches EVENT_MAP index 7.
        if(UamsLog.isLoggable(16,1024,EVENT_ENUM_NAMES_FAILURE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_ENUM_NAMES_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Sends the same attribute-free event to the given srv.
     */
    public void reportENUM_NAMES_FAILUREEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,1024,EVENT_ENUM_NAMES_FAILURE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_ENUM_NAMES_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: LOGIN_FAILURE */
    public static final int EVENT_LOGIN_FAILURE_ID = 8;
    /**
     * ID 8. Its EVENT_MAP mask is attrMask(ATTR_ACCESS_HOST_ID) | attrMask(ATTR_CLIENT_HOST_ID),
     * which with the IDs filled in is attrMask(2) | attrMask(1).
     */
    public static final String EVENT_LOGIN_FAILURE_NAME = "LOGIN_FAILURE";


    /**
     * Reports LOGIN_FAILURE for a session, with both host names. There is no RESOURCE_ID
     * parameter, unlike LOGIN_SUCCESS.
     */
    public void reportLOGIN_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String ACCESS_HOST, java.lang.String CLIENT_HOST) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The second number, 64, differs from the object events' 1024. The pair 16, 64 is exactly
        // what the EVENT_MAP entry for ID 8 holds.
        if(UamsLog.isLoggable(16,64,EVENT_LOGIN_FAILURE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_LOGIN_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_ACCESS_HOST_ID,ACCESS_HOST)
            .setString(ATTR_CLIENT_HOST_ID,CLIENT_HOST)
            );
        }
    }

    /**
     * Caller-supplied service variant. srv comes after the two host arguments.
     */
    public void reportLOGIN_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String ACCESS_HOST, java.lang.String CLIENT_HOST, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,64,EVENT_LOGIN_FAILURE_ID, this)) {
            // This builds the same two-attribute event as the overload above, so both paths send
            // identical records for identical input.
            srv.reportEvent(
            getEvent(EVENT_LOGIN_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_ACCESS_HOST_ID,ACCESS_HOST)
            .setString(ATTR_CLIENT_HOST_ID,CLIENT_HOST)
            );
        }
    }

    /* Event: CREDENTIAL_RESET_SUCCESS */
    public static final int EVENT_CREDENTIAL_RESET_SUCCESS_ID = 9;
    /**
     * ID 9, with a mask of RESOURCE_ID only.
     */
    public static final String EVENT_CREDENTIAL_RESET_SUCCESS_NAME = "CREDENTIAL_RESET_SUCCESS";


    /**
     * Reports CREDENTIAL_RESET_SUCCESS for a session and the resource whose credential was reset.
     */
    public void reportCREDENTIAL_RESET_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // Filter pair 8, 512. The 512 appears only on this event and CREDENTIAL_RESET_FAILURE,
        // both here and in EVENT_MAP.
        if(UamsLog.isLoggable(8,512,EVENT_CREDENTIAL_RESET_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_CREDENTIAL_RESET_SUCCESS_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant, filtered with the same 8, 512.
     */
    public void reportCREDENTIAL_RESET_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,512,EVENT_CREDENTIAL_RESET_SUCCESS_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_CREDENTIAL_RESET_SUCCESS_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: INVALID_SESSION_ID */
    public static final int EVENT_INVALID_SESSION_ID_ID = 10;
    /**
     * EVENT_INVALID_SESSION_ID_ID is 10 and belongs to INVALID_SESSION_ID.
     * EVENT_INVALID_SESSION_ID is 33 and belongs to INVALID_SESSION. The names differ by only a
     * suffix, so check which one you pass.
     */
    public static final String EVENT_INVALID_SESSION_ID_NAME = "INVALID_SESSION_ID";


    /**
     * Reports INVALID_SESSION_ID for a session and resource, with RESOURCE_ID under index 3.
     */
    public void reportINVALID_SESSION_IDEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 4 matches the EVENT_MAP entry at position 10.
        if(UamsLog.isLoggable(16,4,EVENT_INVALID_SESSION_ID_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_INVALID_SESSION_ID_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant. It uses ID 10, not 33.
     */
    public void reportINVALID_SESSION_IDEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,4,EVENT_INVALID_SESSION_ID_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_INVALID_SESSION_ID_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: SYSTEM_STARTUP_SUCCESS */
    public static final int EVENT_SYSTEM_STARTUP_SUCCESS_ID = 11;
    /**
     * ID 11, with mask 0L.
     */
    public static final String EVENT_SYSTEM_STARTUP_SUCCESS_NAME = "SYSTEM_STARTUP_SUCCESS";


    /**
     * Reports SYSTEM_STARTUP_SUCCESS with only a session ID. Like every method without a service
     * argument, it reaches the log service through UamsSystem, so that lookup has to succeed at
     * the time of the call.
     */
    public void reportSYSTEM_STARTUP_SUCCESSEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 1 matches EVENT_MAP index 11. The four system startup and shutdown events
        // all use 1 as the second number.
        if(UamsLog.isLoggable(8,1,EVENT_SYSTEM_STARTUP_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_SYSTEM_STARTUP_SUCCESS_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant, for callers that already hold a UamsLogService.
     */
    public void reportSYSTEM_STARTUP_SUCCESSEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,1,EVENT_SYSTEM_STARTUP_SUCCESS_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_SYSTEM_STARTUP_SUCCESS_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: SYSTEM_STARTUP_FAILURE */
    public static final int EVENT_SYSTEM_STARTUP_FAILURE_ID = 12;
    /**
     * ID 12, with mask 0L.
     */
    public static final String EVENT_SYSTEM_STARTUP_FAILURE_NAME = "SYSTEM_STARTUP_FAILURE";


    /**
     * Reports SYSTEM_STARTUP_FAILURE with only a session ID.
     */
    public void reportSYSTEM_STARTUP_FAILUREEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // Same second number as the startup success event, but the first is 16 instead of 8,
        // matching EVENT_MAP index 12.
        if(UamsLog.isLoggable(16,1,EVENT_SYSTEM_STARTUP_FAILURE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_SYSTEM_STARTUP_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant of the startup failure report.
     */
    public void reportSYSTEM_STARTUP_FAILUREEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,1,EVENT_SYSTEM_STARTUP_FAILURE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_SYSTEM_STARTUP_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: SYSTEM_SHUTDOWN_SUCCESS */
    public static final int EVENT_SYSTEM_SHUTDOWN_SUCCESS_ID = 13;
    /**
     * ID 13, the fourteenth entry in EVENT_MAP.
     */
    public static final String EVENT_SYSTEM_SHUTDOWN_SUCCESS_NAME = "SYSTEM_SHUTDOWN_SUCCESS";


    /**
     * Reports SYSTEM_SHUTDOWN_SUCCESS with only a session ID.
     */
    public void reportSYSTEM_SHUTDOWN_SUCCESSEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 1 matches EVENT_MAP index 13.
        if(UamsLog.isLoggable(8,1,EVENT_SYSTEM_SHUTDOWN_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_SYSTEM_SHUTDOWN_SUCCESS_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant. No cached index is read.
     */
    public void reportSYSTEM_SHUTDOWN_SUCCESSEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,1,EVENT_SYSTEM_SHUTDOWN_SUCCESS_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_SYSTEM_SHUTDOWN_SUCCESS_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: SYSTEM_SHUTDOWN_FAILURE */
    public static final int EVENT_SYSTEM_SHUTDOWN_FAILURE_ID = 14;
    /**
     * ID 14, with mask 0L.
     */
    public static final String EVENT_SYSTEM_SHUTDOWN_FAILURE_NAME = "SYSTEM_SHUTDOWN_FAILURE";


    /**
     * Reports SYSTEM_SHUTDOWN_FAILURE with only a session ID.
     */
    public void reportSYSTEM_SHUTDOWN_FAILUREEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 1 matches EVENT_MAP index 14.
        if(UamsLog.isLoggable(16,1,EVENT_SYSTEM_SHUTDOWN_FAILURE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_SYSTEM_SHUTDOWN_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant of the shutdown failure report.
     */
    public void reportSYSTEM_SHUTDOWN_FAILUREEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,1,EVENT_SYSTEM_SHUTDOWN_FAILURE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_SYSTEM_SHUTDOWN_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: CREDENTIAL_RESET_FAILURE */
    public static final int EVENT_CREDENTIAL_RESET_FAILURE_ID = 15;
    /**
     * ID 15. It is the failure counterpart of ID 9 and shares its 512 and its RESOURCE_ID mask.
     */
    public static final String EVENT_CREDENTIAL_RESET_FAILURE_NAME = "CREDENTIAL_RESET_FAILURE";


    /**
     * Reports CREDENTIAL_RESET_FAILURE for a session and resource.
     */
    public void reportCREDENTIAL_RESET_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 512 matches EVENT_MAP index 15.
        if(UamsLog.isLoggable(16,512,EVENT_CREDENTIAL_RESET_FAILURE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_CREDENTIAL_RESET_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant, with RESOURCE_ID again written under index 3.
     */
    public void reportCREDENTIAL_RESET_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,512,EVENT_CREDENTIAL_RESET_FAILURE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_CREDENTIAL_RESET_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: ENUM_OBJECT_FAILURE */
    public static final int EVENT_ENUM_OBJECT_FAILURE_ID = 16;
    /**
     * ID 16, with mask 0L.
     */
    public static final String EVENT_ENUM_OBJECT_FAILURE_NAME = "ENUM_OBJECT_FAILURE";


    /**
     * Reports ENUM_OBJECT_FAILURE with only the session ID. It is the failure counterpart of ID 5,
     * which also has no attributes.
     */
    public void reportENUM_OBJECT_FAILUREEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 1024 matches EVENT_MAP index 16.
        if(UamsLog.isLoggable(16,1024,EVENT_ENUM_OBJECT_FAILURE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_ENUM_OBJECT_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant of the enumeration failure report.
     */
    public void reportENUM_OBJECT_FAILUREEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,1024,EVENT_ENUM_OBJECT_FAILURE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_ENUM_OBJECT_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: GET_OBJECT_FAILURE */
    public static final int EVENT_GET_OBJECT_FAILURE_ID = 17;
    /**
     * ID 17. Its mask holds RESOURCE_ID, like GET_OBJECT_SUCCESS.
     */
    public static final String EVENT_GET_OBJECT_FAILURE_NAME = "GET_OBJECT_FAILURE";


    /**
     * Reports GET_OBJECT_FAILURE for a session and resource.
     */
    public void reportGET_OBJECT_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 1024 matches EVENT_MAP index 17.
        if(UamsLog.isLoggable(16,1024,EVENT_GET_OBJECT_FAILURE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_GET_OBJECT_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant of the get failure report.
     */
    public void reportGET_OBJECT_FAILUREEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,1024,EVENT_GET_OBJECT_FAILURE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_GET_OBJECT_FAILURE_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: LOGIN_SUCCESS */
    public static final int EVENT_LOGIN_SUCCESS_ID = 18;
    /**
     * ID 18. Its mask has three attributes, attrMask(3) | attrMask(2) | attrMask(1), the most of
     * any event.
     */
    public static final String EVENT_LOGIN_SUCCESS_NAME = "LOGIN_SUCCESS";


    /**
     * Reports LOGIN_SUCCESS with a session ID, a resource and both host names.
     */
    public void reportLOGIN_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, java.lang.String ACCESS_HOST, java.lang.String CLIENT_HOST) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 64 matches EVENT_MAP index 18. LOGIN_FAILURE, USER_ACCOUNT_LOCK and LOGOUT
        // also use 64 as the second number.
        if(UamsLog.isLoggable(8,64,EVENT_LOGIN_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_LOGIN_SUCCESS_ID,LOG_SID,RESOURCE_ID,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            .setString(ATTR_ACCESS_HOST_ID,ACCESS_HOST)
            .setString(ATTR_CLIENT_HOST_ID,CLIENT_HOST)
            );
        }
    }

    /**
     * Caller-supplied service variant. srv is the fifth and last parameter.
     */
    public void reportLOGIN_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, java.lang.String ACCESS_HOST, java.lang.String CLIENT_HOST, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,64,EVENT_LOGIN_SUCCESS_ID, this)) {
            // This repeats the same getEvent call with RESOURCE_ID as the third argument and the
            // same three setString calls, so both overloads produce the same event.
            srv.reportEvent(
            getEvent(EVENT_LOGIN_SUCCESS_ID,LOG_SID,RESOURCE_ID,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            .setString(ATTR_ACCESS_HOST_ID,ACCESS_HOST)
            .setString(ATTR_CLIENT_HOST_ID,CLIENT_HOST)
            );
        }
    }

    /* Event: REMOVE_OBJECT_SUCCESS */
    public static final int EVENT_REMOVE_OBJECT_SUCCESS_ID = 19;
    /**
     * ID 19, with a RESOURCE_ID mask.
     */
    public static final String EVENT_REMOVE_OBJECT_SUCCESS_NAME = "REMOVE_OBJECT_SUCCESS";


    /**
     * Reports REMOVE_OBJECT_SUCCESS for a session and resource.
     */
    public void reportREMOVE_OBJECT_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 1024 matches EVENT_MAP index 19.
        if(UamsLog.isLoggable(8,1024,EVENT_REMOVE_OBJECT_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_REMOVE_OBJECT_SUCCESS_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant of the remove success report.
     */
    public void reportREMOVE_OBJECT_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,1024,EVENT_REMOVE_OBJECT_SUCCESS_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_REMOVE_OBJECT_SUCCESS_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: SET_OBJECT_SUCCESS */
    public static final int EVENT_SET_OBJECT_SUCCESS_ID = 20;
    /**
     * ID 20, the 21st EVENT_MAP entry.
     */
    public static final String EVENT_SET_OBJECT_SUCCESS_NAME = "SET_OBJECT_SUCCESS";


    /**
     * Reports SET_OBJECT_SUCCESS, the success counterpart of ID 0, with the same RESOURCE_ID
     * attribute.
     */
    public void reportSET_OBJECT_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 1024 matches EVENT_MAP index 20.
        if(UamsLog.isLoggable(8,1024,EVENT_SET_OBJECT_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_SET_OBJECT_SUCCESS_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant of the set success report.
     */
    public void reportSET_OBJECT_SUCCESSEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,1024,EVENT_SET_OBJECT_SUCCESS_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_SET_OBJECT_SUCCESS_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: USER_ACCOUNT_LOCK */
    public static final int EVENT_USER_ACCOUNT_LOCK_ID = 21;
    /**
     * ID 21, with a RESOURCE_ID mask.
     */
    public static final String EVENT_USER_ACCOUNT_LOCK_NAME = "USER_ACCOUNT_LOCK";


    /**
     * Reports USER_ACCOUNT_LOCK for a session and the resource named by RESOURCE_ID.
     */
    public void reportUSER_ACCOUNT_LOCKEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 64 matches EVENT_MAP index 21.
        if(UamsLog.isLoggable(8,64,EVENT_USER_ACCOUNT_LOCK_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_USER_ACCOUNT_LOCK_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant of the account lock report.
     */
    public void reportUSER_ACCOUNT_LOCKEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,64,EVENT_USER_ACCOUNT_LOCK_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_USER_ACCOUNT_LOCK_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: REMOTE_DISCONNECT */
    public static final int EVENT_REMOTE_DISCONNECT_ID = 22;
    /**
     * ID 22, with mask 0L.
     */
    public static final String EVENT_REMOTE_DISCONNECT_NAME = "REMOTE_DISCONNECT";


    /**
     * Reports REMOTE_DISCONNECT with only a session ID.
     */
    public void reportREMOTE_DISCONNECTEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The first number is 4 here and for REMOTE_CONNECT, and appears as 4 in their EVENT_MAP
        // entries as well.
        if(UamsLog.isLoggable(4,1,EVENT_REMOTE_DISCONNECT_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_REMOTE_DISCONNECT_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant of the disconnect report.
     */
    public void reportREMOTE_DISCONNECTEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(4,1,EVENT_REMOTE_DISCONNECT_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_REMOTE_DISCONNECT_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: REMOTE_CONNECT */
    public static final int EVENT_REMOTE_CONNECT_ID = 23;
    /**
     * ID 23, with mask 0L.
     */
    public static final String EVENT_REMOTE_CONNECT_NAME = "REMOTE_CONNECT";


    /**
     * Reports REMOTE_CONNECT with only a session ID.
     */
    public void reportREMOTE_CONNECTEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 4, 1 matches EVENT_MAP index 23.
        if(UamsLog.isLoggable(4,1,EVENT_REMOTE_CONNECT_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_REMOTE_CONNECT_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant of the connect report.
     */
    public void reportREMOTE_CONNECTEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(4,1,EVENT_REMOTE_CONNECT_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_REMOTE_CONNECT_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: LOGOUT */
    public static final int EVENT_LOGOUT_ID = 24;
    /**
     * ID 24, with a RESOURCE_ID mask.
     */
    public static final String EVENT_LOGOUT_NAME = "LOGOUT";


    /**
     * Reports LOGOUT for a session and resource. Unlike LOGIN_SUCCESS, it passes null as the third
     * getEvent argument and sets no host attributes.
     */
    public void reportLOGOUTEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 64 matches EVENT_MAP index 24.
        if(UamsLog.isLoggable(8,64,EVENT_LOGOUT_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_LOGOUT_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant of the logout report.
     */
    public void reportLOGOUTEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,64,EVENT_LOGOUT_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_LOGOUT_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: EXPIRED_SESSION_USED */
    public static final int EVENT_EXPIRED_SESSION_USED_ID = 25;
    /**
     * ID 25, with a RESOURCE_ID mask.
     */
    public static final String EVENT_EXPIRED_SESSION_USED_NAME = "EXPIRED_SESSION_USED";


    /**
     * Reports EXPIRED_SESSION_USED for a session and resource.
     */
    public void reportEXPIRED_SESSION_USEDEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 4 matches EVENT_MAP index 25. INVALID_SESSION_ID and the authentication
        // failure events use the same pair.
        if(UamsLog.isLoggable(16,4,EVENT_EXPIRED_SESSION_USED_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_EXPIRED_SESSION_USED_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant of this report.
     */
    public void reportEXPIRED_SESSION_USEDEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,4,EVENT_EXPIRED_SESSION_USED_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_EXPIRED_SESSION_USED_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: SESSION_TERMINATION */
    public static final int EVENT_SESSION_TERMINATION_ID = 26;
    /**
     * ID 26, with a RESOURCE_ID mask.
     */
    public static final String EVENT_SESSION_TERMINATION_NAME = "SESSION_TERMINATION";


    /**
     * Reports SESSION_TERMINATION for a session and resource.
     */
    public void reportSESSION_TERMINATIONEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 4 matches EVENT_MAP index 26.
        if(UamsLog.isLoggable(8,4,EVENT_SESSION_TERMINATION_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_SESSION_TERMINATION_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /**
     * Caller-supplied service variant of the termination report.
     */
    public void reportSESSION_TERMINATIONEvent(
    java.lang.String LOG_SID, java.lang.String RESOURCE_ID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,4,EVENT_SESSION_TERMINATION_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_SESSION_TERMINATION_ID,LOG_SID,null,null)
            .setString(ATTR_RESOURCE_ID_ID,RESOURCE_ID)
            );
        }
    }

    /* Event: CREDENTIAL_AUTHENTICATION_FAILURE */
    public static final int EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_ID = 27;
    /**
     * ID 27, with mask 0L.
     */
    public static final String EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_NAME = "CREDENTIAL_AUTHENTICATION_FAILURE";


    /**
     * Reports CREDENTIAL_AUTHENTICATION_FAILURE with only a session ID.
     */
    public void reportCREDENTIAL_AUTHENTICATION_FAILUREEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 4 matches EVENT_MAP index 27.
        if(UamsLog.isLoggable(16,4,EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant of this failure report.
     */
    public void reportCREDENTIAL_AUTHENTICATION_FAILUREEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,4,EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: AUTHENTICATION_SUCCESS */
    public static final int EVENT_AUTHENTICATION_SUCCESS_ID = 28;
    /**
     * ID 28, with mask 0L.
     */
    public static final String EVENT_AUTHENTICATION_SUCCESS_NAME = "AUTHENTICATION_SUCCESS";


    /**
     * Reports AUTHENTICATION_SUCCESS with only a session ID.
     */
    public void reportAUTHENTICATION_SUCCESSEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 4 matches EVENT_MAP index 28.
        if(UamsLog.isLoggable(8,4,EVENT_AUTHENTICATION_SUCCESS_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_AUTHENTICATION_SUCCESS_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant of the authentication success report.
     */
    public void reportAUTHENTICATION_SUCCESSEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,4,EVENT_AUTHENTICATION_SUCCESS_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_AUTHENTICATION_SUCCESS_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: AUTHENTICATION_FAILURE */
    public static final int EVENT_AUTHENTICATION_FAILURE_ID = 29;
    /**
     * ID 29, with mask 0L.
     */
    public static final String EVENT_AUTHENTICATION_FAILURE_NAME = "AUTHENTICATION_FAILURE";


    /**
     * Reports AUTHENTICATION_FAILURE with only a session ID.
     */
    public void reportAUTHENTICATION_FAILUREEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 4 matches EVENT_MAP index 29.
        if(UamsLog.isLoggable(16,4,EVENT_AUTHENTICATION_FAILURE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_AUTHENTICATION_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant of the authentication failure report.
     */
    public void reportAUTHENTICATION_FAILUREEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,4,EVENT_AUTHENTICATION_FAILURE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_AUTHENTICATION_FAILURE_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: CREDENTIAL_CHANGE */
    public static final int EVENT_CREDENTIAL_CHANGE_ID = 30;
    /**
     * ID 30. Its mask is attrMask(ATTR_ATTR_USER_ID), that is attrMask(5).
     */
    public static final String EVENT_CREDENTIAL_CHANGE_NAME = "CREDENTIAL_CHANGE";


    /**
     * Reports CREDENTIAL_CHANGE for a session, with the ATTR_USER argument written under index 5
     * rather than RESOURCE_ID.
     */
    public void reportCREDENTIAL_CHANGEEvent(
    java.lang.String LOG_SID, java.lang.String ATTR_USER) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 1024 matches EVENT_MAP index 30.
        if(UamsLog.isLoggable(8,1024,EVENT_CREDENTIAL_CHANGE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_CREDENTIAL_CHANGE_ID,LOG_SID,null,null)
            .setString(ATTR_ATTR_USER_ID,ATTR_USER)
            );
        }
    }

    /**
     * Caller-supplied service variant. srv follows ATTR_USER.
     */
    public void reportCREDENTIAL_CHANGEEvent(
    java.lang.String LOG_SID, java.lang.String ATTR_USER, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,1024,EVENT_CREDENTIAL_CHANGE_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_CREDENTIAL_CHANGE_ID,LOG_SID,null,null)
            .setString(ATTR_ATTR_USER_ID,ATTR_USER)
            );
        }
    }

    /* Event: NEW_USER */
    public static final int EVENT_NEW_USER_ID = 31;
    /**
     * ID 31, with the same ATTR_USER mask as CREDENTIAL_CHANGE.
     */
    public static final String EVENT_NEW_USER_NAME = "NEW_USER";


    /**
     * Reports NEW_USER for a session, storing ATTR_USER under index 5.
     */
    public void reportNEW_USEREvent(
    java.lang.String LOG_SID, java.lang.String ATTR_USER) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 1024 matches EVENT_MAP index 31.
        if(UamsLog.isLoggable(8,1024,EVENT_NEW_USER_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_NEW_USER_ID,LOG_SID,null,null)
            .setString(ATTR_ATTR_USER_ID,ATTR_USER)
            );
        }
    }

    /**
     * Caller-supplied service variant of the new user report.
     */
    public void reportNEW_USEREvent(
    java.lang.String LOG_SID, java.lang.String ATTR_USER, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,1024,EVENT_NEW_USER_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_NEW_USER_ID,LOG_SID,null,null)
            .setString(ATTR_ATTR_USER_ID,ATTR_USER)
            );
        }
    }

    /* Event: SESSION_TIMEOUT */
    public static final int EVENT_SESSION_TIMEOUT_ID = 32;
    /**
     * ID 32, with mask 0L.
     */
    public static final String EVENT_SESSION_TIMEOUT_NAME = "SESSION_TIMEOUT";


    /**
     * Reports SESSION_TIMEOUT with only a session ID.
     */
    public void reportSESSION_TIMEOUTEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 8, 32 matches EVENT_MAP index 32. The second number 32 is shared only with
        // INVALID_SESSION, OWNERLESS_SESSION and BAD_SESSION_IDENTIFIER.
        if(UamsLog.isLoggable(8,32,EVENT_SESSION_TIMEOUT_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_SESSION_TIMEOUT_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant of the timeout report.
     */
    public void reportSESSION_TIMEOUTEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(8,32,EVENT_SESSION_TIMEOUT_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_SESSION_TIMEOUT_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: INVALID_SESSION */
    public static final int EVENT_INVALID_SESSION_ID = 33;
    /**
     * EVENT_INVALID_SESSION_ID is 33, this event's ID and the 34th EVENT_MAP entry. It is not
     * EVENT_INVALID_SESSION_ID_ID (10).
     */
    public static final String EVENT_INVALID_SESSION_NAME = "INVALID_SESSION";


    /**
     * Reports INVALID_SESSION with only a session ID.
     */
    public void reportINVALID_SESSIONEvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 32 matches EVENT_MAP index 33. The ID argument here is 33.
        if(UamsLog.isLoggable(16,32,EVENT_INVALID_SESSION_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_INVALID_SESSION_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant, also passing 33.
     */
    public void reportINVALID_SESSIONEvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,32,EVENT_INVALID_SESSION_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_INVALID_SESSION_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: OWNERLESS_SESSION */
    public static final int EVENT_OWNERLESS_SESSION_ID = 34;
    /**
     * ID 34. Its mask is attrMask(ATTR_ATTR_SESSION_ID), that is attrMask(4), and no other event
     * uses that attribute.
     */
    public static final String EVENT_OWNERLESS_SESSION_NAME = "OWNERLESS_SESSION";


    /**
     * Reports OWNERLESS_SESSION. It carries two session values: LOG_SID through getEvent, and
     * ATTR_SESSION under index 4.
     */
    public void reportOWNERLESS_SESSIONEvent(
    java.lang.String LOG_SID, java.lang.String ATTR_SESSION) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 32 matches EVENT_MAP index 34.
        if(UamsLog.isLoggable(16,32,EVENT_OWNERLESS_SESSION_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_OWNERLESS_SESSION_ID,LOG_SID,null,null)
            .setString(ATTR_ATTR_SESSION_ID,ATTR_SESSION)
            );
        }
    }

    /**
     * Caller-supplied service variant. srv follows ATTR_SESSION.
     */
    public void reportOWNERLESS_SESSIONEvent(
    java.lang.String LOG_SID, java.lang.String ATTR_SESSION, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,32,EVENT_OWNERLESS_SESSION_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_OWNERLESS_SESSION_ID,LOG_SID,null,null)
            .setString(ATTR_ATTR_SESSION_ID,ATTR_SESSION)
            );
        }
    }

    /* Event: BAD_SESSION_IDENTIFIER */
    public static final int EVENT_BAD_SESSION_IDENTIFIER_ID = 35;
    /**
     * ID 35, with mask 0L.
     */
    public static final String EVENT_BAD_SESSION_IDENTIFIER_NAME = "BAD_SESSION_IDENTIFIER";


    /**
     * Reports BAD_SESSION_IDENTIFIER with only a session ID.
     */
    public void reportBAD_SESSION_IDENTIFIEREvent(
    java.lang.String LOG_SID) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The pair 16, 32 matches EVENT_MAP index 35.
        if(UamsLog.isLoggable(16,32,EVENT_BAD_SESSION_IDENTIFIER_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_BAD_SESSION_IDENTIFIER_ID,LOG_SID,null,null)
            );
        }
    }

    /**
     * Caller-supplied service variant of this report.
     */
    public void reportBAD_SESSION_IDENTIFIEREvent(
    java.lang.String LOG_SID, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(16,32,EVENT_BAD_SESSION_IDENTIFIER_ID, this)) {
            srv.reportEvent(
            getEvent(EVENT_BAD_SESSION_IDENTIFIER_ID,LOG_SID,null,null)
            );
        }
    }

    /* Event: DEBUG_MESSAGE */
    public static final int EVENT_DEBUG_MESSAGE_ID = 36;
    /**
     * ID 36, the last event and the last EVENT_MAP entry. A new event would take ID 37 and must be
     * appended after it in the map.
     */
    public static final String EVENT_DEBUG_MESSAGE_NAME = "DEBUG_MESSAGE";


    /**
     * Reports DEBUG_MESSAGE for a session, with the free text ATTR_DEBUG_MSG stored under index 7.
     */
    public void reportDEBUG_MESSAGEEvent(
    java.lang.String LOG_SID, java.lang.String ATTR_DEBUG_MSG) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        // The first number here, 4096, is used by no other event. The EVENT_MAP entry for ID 36
        // carries the same 4096, 1.
        if(UamsLog.isLoggable(4096,1,EVENT_DEBUG_MESSAGE_ID, this)) {
            if(logSrvID < 0) {
                synchronized(this) {
                    if(logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null,logSrvName);
                    }
                }
            }
            ((UamsLogService)UamsSystem.getService(null,logSrvID)).reportEvent(
            getEvent(EVENT_DEBUG_MESSAGE_ID,LOG_SID,null,null)
            .setString(ATTR_DEBUG_MSG_ID,ATTR_DEBUG_MSG)
            );
        }
    }

    /**
     * Caller-supplied service variant of the debug report.
     */
    public void reportDEBUG_MESSAGEEvent(
    java.lang.String LOG_SID, java.lang.String ATTR_DEBUG_MSG, UamsLogService srv) throws UamsIllegalArgumentException, UamsOperationException, UamsNotFoundException, UamsSecurityException
    {
        if(UamsLog.isLoggable(4096,1,EVENT_DEBUG_MESSAGE_ID, this)) {
            // This builds the same event as the overload above: ID 36, LOG_SID, two nulls, and
            // ATTR_DEBUG_MSG at index 7.
            srv.reportEvent(
            getEvent(EVENT_DEBUG_MESSAGE_ID,LOG_SID,null,null)
            .setString(ATTR_DEBUG_MSG_ID,ATTR_DEBUG_MSG)
            );
        }
    }

    /* Events map, event bundle definition */
    public static final UamsLogEventInfo[]EVENT_MAP={
        new UamsLogEventInfo(
                EVENT_SET_OBJECT_FAILURE_NAME,
                16,
                1024,
                EVENT_SET_OBJECT_FAILURE_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_REMOVE_OBJECT_FAILURE_NAME,
                16,
                1024,
                EVENT_REMOVE_OBJECT_FAILURE_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_GET_OBJECT_SUCCESS_NAME,
                8,
                1024,
                EVENT_GET_OBJECT_SUCCESS_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_ADD_OBJECT_FAILURE_NAME,
                16,
                1024,
                EVENT_ADD_OBJECT_FAILURE_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_ADD_OBJECT_SUCCESS_NAME,
                8,
                1024,
                EVENT_ADD_OBJECT_SUCCESS_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_ENUM_OBJECT_SUCCESS_NAME,
                8,
                1024,
                EVENT_ENUM_OBJECT_SUCCESS_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_ENUM_NAMES_SUCCESS_NAME,
                16,
                1024,
                EVENT_ENUM_NAMES_SUCCESS_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_ENUM_NAMES_FAILURE_NAME,
                16,
                1024,
                EVENT_ENUM_NAMES_FAILURE_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_LOGIN_FAILURE_NAME,
                16,
                64,
                EVENT_LOGIN_FAILURE_NAME,
                (attrMask(ATTR_ACCESS_HOST_ID)|attrMask(ATTR_CLIENT_HOST_ID))
                ),
        new UamsLogEventInfo(
                EVENT_CREDENTIAL_RESET_SUCCESS_NAME,
                8,
                512,
                EVENT_CREDENTIAL_RESET_SUCCESS_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_INVALID_SESSION_ID_NAME,
                16,
                4,
                EVENT_INVALID_SESSION_ID_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_SYSTEM_STARTUP_SUCCESS_NAME,
                8,
                1,
                EVENT_SYSTEM_STARTUP_SUCCESS_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_SYSTEM_STARTUP_FAILURE_NAME,
                16,
                1,
                EVENT_SYSTEM_STARTUP_FAILURE_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_SYSTEM_SHUTDOWN_SUCCESS_NAME,
                8,
                1,
                EVENT_SYSTEM_SHUTDOWN_SUCCESS_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_SYSTEM_SHUTDOWN_FAILURE_NAME,
                16,
                1,
                EVENT_SYSTEM_SHUTDOWN_FAILURE_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_CREDENTIAL_RESET_FAILURE_NAME,
                16,
                512,
                EVENT_CREDENTIAL_RESET_FAILURE_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_ENUM_OBJECT_FAILURE_NAME,
                16,
                1024,
                EVENT_ENUM_OBJECT_FAILURE_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_GET_OBJECT_FAILURE_NAME,
                16,
                1024,
                EVENT_GET_OBJECT_FAILURE_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_LOGIN_SUCCESS_NAME,
                8,
                64,
                EVENT_LOGIN_SUCCESS_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID)|attrMask(ATTR_ACCESS_HOST_ID)|attrMask(ATTR_CLIENT_HOST_ID))
                ),
        new UamsLogEventInfo(
                EVENT_REMOVE_OBJECT_SUCCESS_NAME,
                8,
                1024,
                EVENT_REMOVE_OBJECT_SUCCESS_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_SET_OBJECT_SUCCESS_NAME,
                8,
                1024,
                EVENT_SET_OBJECT_SUCCESS_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_USER_ACCOUNT_LOCK_NAME,
                8,
                64,
                EVENT_USER_ACCOUNT_LOCK_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_REMOTE_DISCONNECT_NAME,
                4,
                1,
                EVENT_REMOTE_DISCONNECT_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_REMOTE_CONNECT_NAME,
                4,
                1,
                EVENT_REMOTE_CONNECT_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_LOGOUT_NAME,
                8,
                64,
                EVENT_LOGOUT_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_EXPIRED_SESSION_USED_NAME,
                16,
                4,
                EVENT_EXPIRED_SESSION_USED_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_SESSION_TERMINATION_NAME,
                8,
                4,
                EVENT_SESSION_TERMINATION_NAME,
                (attrMask(ATTR_RESOURCE_ID_ID))
                ),
        new UamsLogEventInfo(
                EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_NAME,
                16,
                4,
                EVENT_CREDENTIAL_AUTHENTICATION_FAILURE_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_AUTHENTICATION_SUCCESS_NAME,
                8,
                4,
                EVENT_AUTHENTICATION_SUCCESS_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_AUTHENTICATION_FAILURE_NAME,
                16,
                4,
                EVENT_AUTHENTICATION_FAILURE_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_CREDENTIAL_CHANGE_NAME,
                8,
                1024,
                EVENT_CREDENTIAL_CHANGE_NAME,
                (attrMask(ATTR_ATTR_USER_ID))
                ),
        new UamsLogEventInfo(
                EVENT_NEW_USER_NAME,
                8,
                1024,
                EVENT_NEW_USER_NAME,
                (attrMask(ATTR_ATTR_USER_ID))
                ),
        new UamsLogEventInfo(
                EVENT_SESSION_TIMEOUT_NAME,
                8,
                32,
                EVENT_SESSION_TIMEOUT_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_INVALID_SESSION_NAME,
                16,
                32,
                EVENT_INVALID_SESSION_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_OWNERLESS_SESSION_NAME,
                16,
                32,
                EVENT_OWNERLESS_SESSION_NAME,
                (attrMask(ATTR_ATTR_SESSION_ID))
                ),
        new UamsLogEventInfo(
                EVENT_BAD_SESSION_IDENTIFIER_NAME,
                16,
                32,
                EVENT_BAD_SESSION_IDENTIFIER_NAME,
                0L),
        new UamsLogEventInfo(
                EVENT_DEBUG_MESSAGE_NAME,
                4096,
                1,
                EVENT_DEBUG_MESSAGE_NAME,
                (attrMask(ATTR_DEBUG_MSG_ID))
                ),
    };

    /**
     * The EVENT_MAP above holds one UamsLogEventInfo per event in ID order: the name, the same two
     * numbers passed to isLoggable, the name again, and a mask that ORs attrMask of each attribute
     * the report methods set, or 0L when none. Both maps are static fields, so they are filled
     * when the class initialises, before any constructor runs.
     */
    public Events(){
        // Passes ATTRIBUTE_MAP, EVENT_MAP and the string "Events_res" to the base bundle
        // unchanged.
        super(ATTRIBUTE_MAP, EVENT_MAP, "Events_res");
    }
}
