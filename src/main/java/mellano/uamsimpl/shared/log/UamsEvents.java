/*
 * Defines a fixed catalog of log attributes and log events, plus two report methods per event that
 * turn a call's arguments into one populated event and pass it to a UamsLogService. Each attribute
 * ID and event ID equals its position in ATTRIBUTE_MAP or EVENT_MAP. The constructor hands both
 * tables to the UamsLogEventBundle base. Each convenience overload finds the service by itself:
 * the static logSrvID starts at -1 and is filled from UamsSystem by a locked, double-checked
 * lookup, and the service is then fetched by that index on every call. It then delegates to the
 * overload that takes an explicit service, which calls getEvent, sets the event's attributes by ID
 * and calls reportEvent. A UamsException at any stage is written to DebugLog and never reaches the
 * caller.
 */
package mellano.uamsimpl.shared.log;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogAttributeInfo;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventInfo;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * Log event bundle holding the attributes definition table and the
 * event definition table, with a report method for each event.
 */
public class UamsEvents extends UamsLogEventBundle
{
    /** Index of the log service, looked up on first use.
     */
    public static int logSrvID = -1;
    
    /**
     * Name that every convenience overload passes to UamsSystem.getServiceIndex while logSrvID is
     * still negative. Only the resulting index is cached, in the static logSrvID shared by all
     * instances. The service object itself is fetched again by that index on each report, so the
     * name is consulted only until a lookup has succeeded.
     */
    public static final String logSrvName = "UamsLog";
    /**
     * USER_ID Attribute ID
     */
    public static final int ATTR_USER_ID_ID = 0;
    
    /**
     * USER_ID Attribute Name
     */
    public static final String ATTR_USER_ID_NAME = "USER_ID";
    
    /**
     * CLIENT_HOST Attribute ID
     */
    public static final int ATTR_CLIENT_HOST_ID = 1;
    
    /**
     * CLIENT_HOST Attribute Name
     */
    public static final String ATTR_CLIENT_HOST_NAME = "CLIENT_HOST";
    
    /**
     * ACCESS_HOST Attribute ID
     */
    public static final int ATTR_ACCESS_HOST_ID = 2;
    
    /**
     * ACCESS_HOST Attribute Name
     */
    public static final String ATTR_ACCESS_HOST_NAME = "ACCESS_HOST";
    
    /**
     * RESOURCE_ID Attribute ID
     */
    public static final int ATTR_RESOURCE_ID_ID = 3;
    
    /**
     * RESOURCE_ID Attribute Name
     */
    public static final String ATTR_RESOURCE_ID_NAME = "RESOURCE_ID";
    
    /**
     * SCOPE_ID Attribute ID
     */
    public static final int ATTR_SCOPE_ID_ID = 4;
    
    /**
     * SCOPE_ID Attribute Name
     */
    public static final String ATTR_SCOPE_ID_NAME = "SCOPE_ID";
    
    /**
     * USER_STATUS Attribute ID
     */
    public static final int ATTR_USER_STATUS_ID = 5;
    
    /**
     * USER_STATUS Attribute Name
     */
    public static final String ATTR_USER_STATUS_NAME = "USER_STATUS";
    
    /**
     * OBJ_TYPE Attribute ID
     */
    public static final int ATTR_OBJ_TYPE_ID = 6;
    
    /**
     * OBJ_TYPE Attribute Name
     */
    public static final String ATTR_OBJ_TYPE_NAME = "OBJ_TYPE";
    
    /**
     * OBJ_HISTORY Attribute ID
     */
    public static final int ATTR_OBJ_HISTORY_ID = 7;
    
    /**
     * OBJ_HISTORY Attribute Name
     */
    public static final String ATTR_OBJ_HISTORY_NAME = "OBJ_HISTORY";
    
    /**
     * AUTHZ_DIRECTION Attribute ID
     */
    public static final int ATTR_AUTHZ_DIRECTION_ID = 8;
    
    /**
     * AUTHZ_DIRECTION Attribute Name
     */
    public static final String ATTR_AUTHZ_DIRECTION_NAME = "AUTHZ_DIRECTION";
    
    /**
     * AUTHZ_ACTION Attribute ID
     */
    public static final int ATTR_AUTHZ_ACTION_ID = 9;
    
    /**
     * AUTHZ_ACTION Attribute Name
     */
    public static final String ATTR_AUTHZ_ACTION_NAME = "AUTHZ_ACTION";
    
    /**
     * AUTHZ_FIRED_RULE Attribute ID
     */
    public static final int ATTR_AUTHZ_FIRED_RULE_ID = 10;
    
    /**
     * AUTHZ_FIRED_RULE Attribute Name
     */
    public static final String ATTR_AUTHZ_FIRED_RULE_NAME = "AUTHZ_FIRED_RULE";
    
    /**
     * AUTHZ_OWNER_RULE Attribute ID
     */
    public static final int ATTR_AUTHZ_OWNER_RULE_ID = 11;
    
    /**
     * AUTHZ_OWNER_RULE Attribute Name
     */
    public static final String ATTR_AUTHZ_OWNER_RULE_NAME = "AUTHZ_OWNER_RULE";
    
    /**
     * AUTHZ_POLICY Attribute ID
     */
    public static final int ATTR_AUTHZ_POLICY_ID = 12;
    
    /**
     * AUTHZ_POLICY Attribute Name
     */
    public static final String ATTR_AUTHZ_POLICY_NAME = "AUTHZ_POLICY";
    
    /**
     * DEBUG_MSG Attribute ID
     */
    public static final int ATTR_DEBUG_MSG_ID = 13;
    
    /**
     * DEBUG_MSG Attribute Name
     */
    public static final String ATTR_DEBUG_MSG_NAME = "DEBUG_MSG";
    
    /**
     * DEBUG_STACK Attribute ID
     */
    public static final int ATTR_DEBUG_STACK_ID = 14;
    
    /**
     * DEBUG_STACK Attribute Name
     */
    public static final String ATTR_DEBUG_STACK_NAME = "DEBUG_STACK";
    
    /**
     * DEBUG_PARAMS Attribute ID
     */
    public static final int ATTR_DEBUG_PARAMS_ID = 15;
    
    /**
     * DEBUG_PARAMS Attribute Name
     */
    public static final String ATTR_DEBUG_PARAMS_NAME = "DEBUG_PARAMS";
    
    /**
     * ERROR_MESSAGE Attribute ID
     */
    public static final int ATTR_ERROR_MESSAGE_ID = 16;
    
    /**
     * ERROR_MESSAGE Attribute Name
     */
    public static final String ATTR_ERROR_MESSAGE_NAME = "ERROR_MESSAGE";
    
    /**
     * PREVIOUS_CONN_POOL Attribute ID
     */
    public static final int ATTR_PREVIOUS_CONN_POOL_ID = 17;
    
    /**
     * PREVIOUS_CONN_POOL Attribute Name
     */
    public static final String ATTR_PREVIOUS_CONN_POOL_NAME = "PREVIOUS_CONN_POOL";
    
    /**
     * SWITCHED_TO_CONN_POOL Attribute ID
     */
    public static final int ATTR_SWITCHED_TO_CONN_POOL_ID = 18;
    
    /**
     * SWITCHED_TO_CONN_POOL Attribute Name
     */
    public static final String ATTR_SWITCHED_TO_CONN_POOL_NAME = "SWITCHED_TO_CONN_POOL";
    
    
    // ==== ATTRIBUTES MAP ==========
    /**
     * Attributes definition Map.
     */
    public static final UamsLogAttributeInfo ATTRIBUTE_MAP[] =
    {
        new UamsLogAttributeInfo(ATTR_USER_ID_NAME, (byte) 8, "User Id"),
        new UamsLogAttributeInfo(ATTR_CLIENT_HOST_NAME, (byte) 8, "Client host"),
        new UamsLogAttributeInfo(ATTR_ACCESS_HOST_NAME, (byte) 8, "Access host"),
        new UamsLogAttributeInfo(ATTR_RESOURCE_ID_NAME, (byte) 8, "Resource identifier"),
        new UamsLogAttributeInfo(ATTR_SCOPE_ID_NAME, (byte) 8, "Application id or other scope id"),
        new UamsLogAttributeInfo(ATTR_USER_STATUS_NAME, (byte) 5, "User status for rejected login event"),
        new UamsLogAttributeInfo(ATTR_OBJ_TYPE_NAME, (byte) 8, "Object type that was changed"),
        new UamsLogAttributeInfo(ATTR_OBJ_HISTORY_NAME, (byte) 5, "Identify what changes were performed on the object"),
        new UamsLogAttributeInfo(ATTR_AUTHZ_DIRECTION_NAME, (byte) 4, "Authorization direction"),
        new UamsLogAttributeInfo(ATTR_AUTHZ_ACTION_NAME, (byte) 8, "Authorization action"),
        new UamsLogAttributeInfo(ATTR_AUTHZ_FIRED_RULE_NAME, (byte) 8, "Rule that fired the result"),
        new UamsLogAttributeInfo(ATTR_AUTHZ_OWNER_RULE_NAME, (byte) 8, "Rule that was owner of adjudication strategy"),
        new UamsLogAttributeInfo(ATTR_AUTHZ_POLICY_NAME, (byte) 8, "Authorization policy"),
        new UamsLogAttributeInfo(ATTR_DEBUG_MSG_NAME, (byte) 8, "Debug message string"),
        new UamsLogAttributeInfo(ATTR_DEBUG_STACK_NAME, (byte) 8, "Debug exception or thread stack"),
        new UamsLogAttributeInfo(ATTR_DEBUG_PARAMS_NAME, (byte) 16, "Hashtable to hold all debug parameters"),
        new UamsLogAttributeInfo(ATTR_ERROR_MESSAGE_NAME, (byte) 8, "Error message string."),
        new UamsLogAttributeInfo(ATTR_PREVIOUS_CONN_POOL_NAME, (byte) 8, "The connection pool before performing the switch"),
        new UamsLogAttributeInfo(ATTR_SWITCHED_TO_CONN_POOL_NAME, (byte) 8, "The switched to connection pool")        
    };
    
    
    /**
     * LOGIN_SUCCESS Event ID
     */
    public static final int EVENT_LOGIN_SUCCESS_ID = 0;
    
    /**
     * LOGIN_SUCCESS Event Name
     */
    public static final String EVENT_LOGIN_SUCCESS_NAME = "LOGIN_SUCCESS";
    
    /**
     * LOGIN_FAILURE Event ID
     */
    public static final int EVENT_LOGIN_FAILURE_ID = 1;
    
    /**
     * LOGIN_FAILURE Event Name
     */
    public static final String EVENT_LOGIN_FAILURE_NAME = "LOGIN_FAILURE";
    
    /**
     * LOGOUT Event ID
     */
    public static final int EVENT_LOGOUT_ID = 2;
    
    /**
     * LOGOUT Event Name
     */
    public static final String EVENT_LOGOUT_NAME = "LOGOUT";
    
    /**
     * TICKET_EXPIRED Event ID
     */
    public static final int EVENT_TICKET_EXPIRED_ID = 3;
    
    /**
     * TICKET_EXPIRED Event Name
     */
    public static final String EVENT_TICKET_EXPIRED_NAME = "TICKET_EXPIRED";
    
    /**
     * TICKET_IDLE_TIMEOUT Event ID
     */
    public static final int EVENT_TICKET_IDLE_TIMEOUT_ID = 4;
    
    /**
     * TICKET_IDLE_TIMEOUT Event Name
     */
    public static final String EVENT_TICKET_IDLE_TIMEOUT_NAME = "TICKET_IDLE_TIMEOUT";
    
    /**
     * TICKET_SESS_NOT_FOUND Event ID
     */
    public static final int EVENT_TICKET_SESS_NOT_FOUND_ID = 5;
    
    /**
     * TICKET_SESS_NOT_FOUND Event Name
     */
    public static final String EVENT_TICKET_SESS_NOT_FOUND_NAME = "TICKET_SESS_NOT_FOUND";
    
    /**
     * AUTHZ_ACCESS_GRANT Event ID
     */
    public static final int EVENT_AUTHZ_ACCESS_GRANT_ID = 6;
    
    /**
     * AUTHZ_ACCESS_GRANT Event Name
     */
    public static final String EVENT_AUTHZ_ACCESS_GRANT_NAME = "AUTHZ_ACCESS_GRANT";
    
    /**
     * AUTHZ_ACCESS_DENY Event ID
     */
    public static final int EVENT_AUTHZ_ACCESS_DENY_ID = 7;
    
    /**
     * AUTHZ_ACCESS_DENY Event Name
     */
    public static final String EVENT_AUTHZ_ACCESS_DENY_NAME = "AUTHZ_ACCESS_DENY";
    
    /**
     * AUTHZ_ACCESS_INDIFFERENT Event ID
     */
    public static final int EVENT_AUTHZ_ACCESS_INDIFFERENT_ID = 8;
    
    /**
     * AUTHZ_ACCESS_INDIFFERENT Event Name
     */
    public static final String EVENT_AUTHZ_ACCESS_INDIFFERENT_NAME = "AUTHZ_ACCESS_INDIFFERENT";
    
    /**
     * SESSIONS_CLEANED Event ID
     */
    public static final int EVENT_SESSIONS_CLEANED_ID = 9;
    
    /**
     * SESSIONS_CLEANED Event Name
     */
    public static final String EVENT_SESSIONS_CLEANED_NAME = "SESSIONS_CLEANED";
    
    /**
     * AUDIT_START Event ID
     */
    public static final int EVENT_AUDIT_START_ID = 10;
    
    /**
     * AUDIT_START Event Name
     */
    public static final String EVENT_AUDIT_START_NAME = "AUDIT_START";
    
    /**
     * AUDIT_END Event ID
     */
    public static final int EVENT_AUDIT_END_ID = 11;
    
    /**
     * AUDIT_END Event Name
     */
    public static final String EVENT_AUDIT_END_NAME = "AUDIT_END";
    
    /**
     * ADMIN_ADD_OBJECT Event ID
     */
    public static final int EVENT_ADMIN_ADD_OBJECT_ID = 12;
    
    /**
     * ADMIN_ADD_OBJECT Event Name
     */
    public static final String EVENT_ADMIN_ADD_OBJECT_NAME = "ADMIN_ADD_OBJECT";
    
    /**
     * ADMIN_SET_OBJECT Event ID
     */
    public static final int EVENT_ADMIN_SET_OBJECT_ID = 13;
    
    /**
     * ADMIN_SET_OBJECT Event Name
     */
    public static final String EVENT_ADMIN_SET_OBJECT_NAME = "ADMIN_SET_OBJECT";
    
    /**
     * ADMIN_REMOVE_OBJECT Event ID
     */
    public static final int EVENT_ADMIN_REMOVE_OBJECT_ID = 14;
    
    /**
     * ADMIN_REMOVE_OBJECT Event Name
     */
    public static final String EVENT_ADMIN_REMOVE_OBJECT_NAME = "ADMIN_REMOVE_OBJECT";
    
    /**
     * MESSAGE_SENT Event ID
     */
    public static final int EVENT_MESSAGE_SENT_ID = 15;
    
    /**
     * MESSAGE_SENT Event Name
     */
    public static final String EVENT_MESSAGE_SENT_NAME = "MESSAGE_SENT";
    
    /**
     * MESSAGE_RECEIVED Event ID
     */
    public static final int EVENT_MESSAGE_RECEIVED_ID = 16;
    
    /**
     * MESSAGE_RECEIVED Event Name
     */
    public static final String EVENT_MESSAGE_RECEIVED_NAME = "MESSAGE_RECEIVED";
    
    /**
     * MM_STARTED Event ID
     */
    public static final int EVENT_MM_STARTED_ID = 17;
    
    /**
     * MM_STARTED Event Name
     */
    public static final String EVENT_MM_STARTED_NAME = "MM_STARTED";
    
    /**
     * MM_STOPPED Event ID
     */
    public static final int EVENT_MM_STOPPED_ID = 18;
    
    /**
     * MM_STOPPED Event Name
     */
    public static final String EVENT_MM_STOPPED_NAME = "MM_STOPPED";
    
    /**
     * MM_ACTIVATED Event ID
     */
    public static final int EVENT_MM_ACTIVATED_ID = 19;
    
    /**
     * MM_ACTIVATED Event Name
     */
    public static final String EVENT_MM_ACTIVATED_NAME = "MM_ACTIVATED";
    
    /**
     * MM_DEACTIVATED Event ID
     */
    public static final int EVENT_MM_DEACTIVATED_ID = 20;
    
    /**
     * MM_DEACTIVATED Event Name
     */
    public static final String EVENT_MM_DEACTIVATED_NAME = "MM_DEACTIVATED";
    
    /**
     * MM_SERVICE_ACTIVATED Event ID
     */
    public static final int EVENT_MM_SERVICE_ACTIVATED_ID = 21;
    
    /**
     * MM_SERVICE_ACTIVATED Event Name
     */
    public static final String EVENT_MM_SERVICE_ACTIVATED_NAME = "MM_SERVICE_ACTIVATED";
    
    /**
     * MM_SERVICE_DEACTIVATED Event ID
     */
    public static final int EVENT_MM_SERVICE_DEACTIVATED_ID = 22;
    
    /**
     * MM_SERVICE_DEACTIVATED Event Name
     */
    public static final String EVENT_MM_SERVICE_DEACTIVATED_NAME = "MM_SERVICE_DEACTIVATED";
    
    /**
     * USER_ADD_SUCCESS Event ID
     */
    public static final int EVENT_USER_ADD_SUCCESS_ID = 23;
    
    /**
     * USER_ADD_SUCCESS Event Name
     */
    public static final String EVENT_USER_ADD_SUCCESS_NAME = "USER_ADD_SUCCESS";
    
    /**
     * USER_ADD_FAILURE Event ID
     */
    public static final int EVENT_USER_ADD_FAILURE_ID = 24;
    
    /**
     * USER_ADD_FAILURE Event Name
     */
    public static final String EVENT_USER_ADD_FAILURE_NAME = "USER_ADD_FAILURE";
    
    /**
     * USER_REMOVE_SUCCESS Event ID
     */
    public static final int EVENT_USER_REMOVE_SUCCESS_ID = 25;
    
    /**
     * USER_REMOVE_SUCCESS Event Name
     */
    public static final String EVENT_USER_REMOVE_SUCCESS_NAME = "USER_REMOVE_SUCCESS";
    
    /**
     * USER_REMOVE_FAILURE Event ID
     */
    public static final int EVENT_USER_REMOVE_FAILURE_ID = 26;
    
    /**
     * USER_REMOVE_FAILURE Event Name
     */
    public static final String EVENT_USER_REMOVE_FAILURE_NAME = "USER_REMOVE_FAILURE";
    
    /**
     * USER_SET_SUCCESS Event ID
     */
    public static final int EVENT_USER_SET_SUCCESS_ID = 27;
    
    /**
     * USER_SET_SUCCESS Event Name
     */
    public static final String EVENT_USER_SET_SUCCESS_NAME = "USER_SET_SUCCESS";
    
    /**
     * USER_SET_FAILURE Event ID
     */
    public static final int EVENT_USER_SET_FAILURE_ID = 28;
    
    /**
     * USER_SET_FAILURE Event Name
     */
    public static final String EVENT_USER_SET_FAILURE_NAME = "USER_SET_FAILURE";
    
    /**
     * OBJECT_ADD_SUCCESS Event ID
     */
    public static final int EVENT_OBJECT_ADD_SUCCESS_ID = 29;
    
    /**
     * OBJECT_ADD_SUCCESS Event Name
     */
    public static final String EVENT_OBJECT_ADD_SUCCESS_NAME = "OBJECT_ADD_SUCCESS";
    
    /**
     * OBJECT_ADD_FAILURE Event ID
     */
    public static final int EVENT_OBJECT_ADD_FAILURE_ID = 30;
    
    /**
     * OBJECT_ADD_FAILURE Event Name
     */
    public static final String EVENT_OBJECT_ADD_FAILURE_NAME = "OBJECT_ADD_FAILURE";
    
    /**
     * OBJECT_REMOVE_SUCCESS Event ID
     */
    public static final int EVENT_OBJECT_REMOVE_SUCCESS_ID = 31;
    
    /**
     * OBJECT_REMOVE_SUCCESS Event Name
     */
    public static final String EVENT_OBJECT_REMOVE_SUCCESS_NAME = "OBJECT_REMOVE_SUCCESS";
    
    /**
     * OBJECT_REMOVE_FAILURE Event ID
     */
    public static final int EVENT_OBJECT_REMOVE_FAILURE_ID = 32;
    
    /**
     * OBJECT_REMOVE_FAILURE Event Name
     */
    public static final String EVENT_OBJECT_REMOVE_FAILURE_NAME = "OBJECT_REMOVE_FAILURE";
    
    /**
     * OBJECT_SET_SUCCESS Event ID
     */
    public static final int EVENT_OBJECT_SET_SUCCESS_ID = 33;
    
    /**
     * OBJECT_SET_SUCCESS Event Name
     */
    public static final String EVENT_OBJECT_SET_SUCCESS_NAME = "OBJECT_SET_SUCCESS";
    
    /**
     * OBJECT_SET_FAILURE Event ID
     */
    public static final int EVENT_OBJECT_SET_FAILURE_ID = 34;
    
    /**
     * OBJECT_SET_FAILURE Event Name
     */
    public static final String EVENT_OBJECT_SET_FAILURE_NAME = "OBJECT_SET_FAILURE";
    
    /**
     * CONFIG_VAR_VALUE_SET Event ID
     */
    public static final int EVENT_CONFIG_VAR_VALUE_SET_ID = 35;
    
    /**
     * CONFIG_VAR_VALUE_SET Event Name
     */
    public static final String EVENT_CONFIG_VAR_VALUE_SET_NAME = "CONFIG_VAR_VALUE_SET";
    
    /**
     * CRED_CHANGE_CRED_FAILURE Event ID
     */
    public static final int EVENT_CRED_CHANGE_CRED_FAILURE_ID = 36;
    
    /**
     * CRED_CHANGE_CRED_FAILURE Event Name
     */
    public static final String EVENT_CRED_CHANGE_CRED_FAILURE_NAME = "CRED_CHANGE_CRED_FAILURE";
    
    /**
     * CRED_CHANGE_CRED_SUCCESS Event ID
     */
    public static final int EVENT_CRED_CHANGE_CRED_SUCCESS_ID = 37;
    
    /**
     * CRED_CHANGE_CRED_SUCCESS Event Name
     */
    public static final String EVENT_CRED_CHANGE_CRED_SUCCESS_NAME = "CRED_CHANGE_CRED_SUCCESS";
    
    /**
     * DEBUG_MESSAGE Event ID
     */
    public static final int EVENT_DEBUG_MESSAGE_ID = 38;
    
    /**
     * DEBUG_MESSAGE Event Name
     */
    public static final String EVENT_DEBUG_MESSAGE_NAME = "DEBUG_MESSAGE";
    
    /**
     * CRYPTO_ENCRYPT_SUCCESS Event ID
     */
    public static final int EVENT_CRYPTO_ENCRYPT_SUCCESS_ID = 39;
    
    /**
     * CRYPTO_ENCRYPT_SUCCESS Event Name
     */
    public static final String EVENT_CRYPTO_ENCRYPT_SUCCESS_NAME = "CRYPTO_ENCRYPT_SUCCESS";
    
    /**
     * CRYPTO_ENCRYPT_FAILURE Event ID
     */
    public static final int EVENT_CRYPTO_ENCRYPT_FAILURE_ID = 40;
    
    /**
     * CRYPTO_ENCRYPT_FAILURE Event Name
     */
    public static final String EVENT_CRYPTO_ENCRYPT_FAILURE_NAME = "CRYPTO_ENCRYPT_FAILURE";
    
    /**
     * CRYPTO_DECRYPT_SUCCESS Event ID
     */
    public static final int EVENT_CRYPTO_DECRYPT_SUCCESS_ID = 41;
    
    /**
     * CRYPTO_DECRYPT_SUCCESS Event Name
     */
    public static final String EVENT_CRYPTO_DECRYPT_SUCCESS_NAME = "CRYPTO_DECRYPT_SUCCESS";
    
    /**
     * CRYPTO_DECRYPT_FAILURE Event ID
     */
    public static final int EVENT_CRYPTO_DECRYPT_FAILURE_ID = 42;
    
    /**
     * CRYPTO_DECRYPT_FAILURE Event Name
     */
    public static final String EVENT_CRYPTO_DECRYPT_FAILURE_NAME = "CRYPTO_DECRYPT_FAILURE";
    
    /**
     * AUDIT_REPORT_FAILURE Event ID
     */
    public static final int EVENT_AUDIT_REPORT_FAILURE_ID = 43;
    
    /**
     * AUDIT_REPORT_FAILURE Event Name
     */
    public static final String EVENT_AUDIT_REPORT_FAILURE_NAME = "AUDIT_REPORT_FAILURE";
    
    /**
     * SESSION_ATTR_SET_SUCCESS Event ID
     */
    public static final int EVENT_SESSION_ATTR_SET_SUCCESS_ID = 44;
    
    /**
     * SESSION_ATTR_SET_SUCCESS Event Name
     */
    public static final String EVENT_SESSION_ATTR_SET_SUCCESS_NAME = "SESSION_ATTR_SET_SUCCESS";
    
    /**
     * SESSION_ATTR_SET_FAILURE Event ID
     */
    public static final int EVENT_SESSION_ATTR_SET_FAILURE_ID = 45;
    
    /**
     * SESSION_ATTR_SET_FAILURE Event Name
     */
    public static final String EVENT_SESSION_ATTR_SET_FAILURE_NAME = "SESSION_ATTR_SET_FAILURE";
    
    /**
     * SESSION_ATTR_REMOVE_SUCCESS Event ID
     */
    public static final int EVENT_SESSION_ATTR_REMOVE_SUCCESS_ID = 46;
    
    /**
     * SESSION_ATTR_REMOVE_SUCCESS Event Name
     */
    public static final String EVENT_SESSION_ATTR_REMOVE_SUCCESS_NAME = "SESSION_ATTR_REMOVE_SUCCESS";
    
    /**
     * SESSION_ATTR_REMOVE_FAILURE Event ID
     */
    public static final int EVENT_SESSION_ATTR_REMOVE_FAILURE_ID = 47;
    
    /**
     * SESSION_ATTR_REMOVE_FAILURE Event Name
     */
    public static final String EVENT_SESSION_ATTR_REMOVE_FAILURE_NAME = "SESSION_ATTR_REMOVE_FAILURE";
    
    /**
     * AUTHZ_ACCESS_DENY_I Event ID
     */
    public static final int EVENT_AUTHZ_ACCESS_DENY_I_ID = 48;
    
    /**
     * AUTHZ_ACCESS_DENY_I Event Name
     */
    public static final String EVENT_AUTHZ_ACCESS_DENY_I_NAME = "AUTHZ_ACCESS_DENY_I";
    
    /**
     * MANUAL_CONN_POOL_SWITCH_SUCCESS Event ID
     */
    public static final int EVENT_MANUAL_CONN_POOL_SWITCH_SUCCESS_ID = 49;
    
    /**
     * MANUAL_CONN_POOL_SWITCH_SUCCESS Event Name
     */
    public static final String EVENT_MANUAL_CONN_POOL_SWITCH_SUCCESS_NAME = "MANUAL_CONN_POOL_SWITCH_SUCCESS";
    
    /**
     * MANUAL_CONN_POOL_SWITCH_FAILED Event ID
     */
    public static final int EVENT_MANUAL_CONN_POOL_SWITCH_FAILED_ID = 50;
    
    /**
     * MANUAL_CONN_POOL_SWITCH_FAILED Event Name
     */
    public static final String EVENT_MANUAL_CONN_POOL_SWITCH_FAILED_NAME = "MANUAL_CONN_POOL_SWITCH_FAILED";
    
    
    /**
     * Report LOGIN_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param ACCESS_HOST
     * @param CLIENT_HOST
     * @param SCOPE_ID
     * @param USER_STATUS
     * @param USER_ID
     * @param RESOURCE_ID
     */
    public void reportLOGIN_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String ACCESS_HOST,
         String CLIENT_HOST,
         String SCOPE_ID,
         long USER_STATUS,
         String USER_ID,
         String RESOURCE_ID ) {
         // Convenience form. It resolves the log service itself and forwards everything to the
         // overload that takes the service explicitly. The delegate catches its own UamsException
         // inside its body, so any UamsException that reaches the catch below comes from the two
         // UamsSystem calls made here.
         try
         {
            // Fast path. Once logSrvID holds a non-negative index, no lock is taken at all. The
            // initial -1, and any negative value a lookup stored, send the thread into the locked
            // lookup below instead.
            if(logSrvID < 0)
            {
                // The monitor is this instance, while logSrvID is static. The lock therefore
                // serializes lookups among threads that call through the same UamsEvents object.
                synchronized(this)
                {
                    // This test is repeated under the lock because two threads can both pass the
                    // outer test. For example, threads A and B both read -1. A takes the lock,
                    // still reads -1 and stores the index the lookup returns, say 3. B then takes
                    // the lock, reads 3 and does nothing. If the lookup throws, logSrvID keeps -1
                    // and the next report tries again.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Ten arguments ending in a UamsLogService select the explicit-service overload, not
            // this method again. The fetched object is cast to UamsLogService, and the nine event
            // values are passed on unchanged and in the same order.
            reportLOGIN_SUCCESSEvent(source, sourceHost, sourceId, ACCESS_HOST, CLIENT_HOST, SCOPE_ID, USER_STATUS, USER_ID, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Reached only when resolving the service fails. The event is dropped, the caller gets
            // no exception, and DebugLog receives this fixed text.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report LOGIN_SUCCESS event.");
            // A second entry carries the UamsException object itself, so its details are logged
            // next to the fixed message.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report LOGIN_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param ACCESS_HOST
     * @param CLIENT_HOST
     * @param SCOPE_ID
     * @param USER_STATUS
     * @param USER_ID
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportLOGIN_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String ACCESS_HOST,
         String CLIENT_HOST,
         String SCOPE_ID,
         long USER_STATUS,
         String USER_ID,
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Explicit-service form. It builds one LOGIN_SUCCESS event and reports it to the given
        // service, with no logSrvID lookup. getEvent, every setter and reportEvent share one try.
        // If a setter throws, evaluation of the argument stops and reportEvent is never called, so
        // a half-filled event is never sent.
        try
        {
            // getEvent receives event ID 0 and the values 128 and 1, which equal the second and
            // third arguments of the LOGIN_SUCCESS row of EVENT_MAP; change both places together.
            // The six setters fill attribute IDs 2, 1, 4, 5, 0 and 3, the same six IDs OR-ed into
            // that row's mask. USER_STATUS is the one long, so it goes through setLong.
            service.reportEvent(getEvent(EVENT_LOGIN_SUCCESS_ID, source, sourceHost, sourceId, 128, 1)
                .setString(ATTR_ACCESS_HOST_ID, ACCESS_HOST)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST)
                .setString(ATTR_SCOPE_ID_ID, SCOPE_ID)
                .setLong(ATTR_USER_STATUS_ID, USER_STATUS)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
        }
        catch(UamsException ue)
        {
            // The failure is logged and swallowed, so the caller continues whether or not the
            // record was written, and nothing retries it.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report LOGIN_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report LOGIN_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param ACCESS_HOST
     * @param CLIENT_HOST
     * @param SCOPE_ID
     * @param USER_STATUS
     * @param USER_ID
     * @param RESOURCE_ID
     */
    public void reportLOGIN_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String ACCESS_HOST,
         String CLIENT_HOST,
         String SCOPE_ID,
         long USER_STATUS,
         String USER_ID,
         String RESOURCE_ID ) {
         // Same resolve-then-delegate sequence as the LOGIN_SUCCESS convenience form, using the
         // same static logSrvID. The first report method of any kind that succeeds in the lookup
         // spares every later call, on any instance, from repeating it.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Second test under the lock. Without it, a thread that waited on the monitor
                    // would repeat a lookup the thread ahead of it has just finished.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The nine parameters map one-to-one, in order, onto the explicit overload. That
            // overload is chosen by the trailing UamsLogService argument.
            reportLOGIN_FAILUREEvent(source, sourceHost, sourceId, ACCESS_HOST, CLIENT_HOST, SCOPE_ID, USER_STATUS, USER_ID, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only a failure to find or fetch the service lands here, since the delegate handles
            // its own UamsException.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report LOGIN_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report LOGIN_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param ACCESS_HOST
     * @param CLIENT_HOST
     * @param SCOPE_ID
     * @param USER_STATUS
     * @param USER_ID
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportLOGIN_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String ACCESS_HOST,
         String CLIENT_HOST,
         String SCOPE_ID,
         long USER_STATUS,
         String USER_ID,
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Builds the LOGIN_FAILURE event. Apart from event ID 1 and the first numeric argument,
        // the body is the same as the full LOGIN_SUCCESS overload.
        try
        {
            // 64 and 1 copy the LOGIN_FAILURE row of EVENT_MAP, which differs from LOGIN_SUCCESS
            // only in the first value (64 versus 128). Attributes 2, 1, 4, 5, 0 and 3 match that
            // row's mask, and USER_STATUS is sent with setLong.
            service.reportEvent(getEvent(EVENT_LOGIN_FAILURE_ID, source, sourceHost, sourceId, 64, 1)
                .setString(ATTR_ACCESS_HOST_ID, ACCESS_HOST)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST)
                .setString(ATTR_SCOPE_ID_ID, SCOPE_ID)
                .setLong(ATTR_USER_STATUS_ID, USER_STATUS)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
        }
        catch(UamsException ue)
        {
            // Logged and dropped like every other report failure in this class. The caller is not
            // told and no retry follows.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report LOGIN_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report LOGIN_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param ACCESS_HOST
     * @param CLIENT_HOST
     * @param SCOPE_ID
     * @param USER_STATUS
     * @param USER_ID
     */
    public void reportLOGIN_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String ACCESS_HOST,
         String CLIENT_HOST,
         String SCOPE_ID,
         long USER_STATUS,
         String USER_ID ) {
         // Variant without a resource id. It forwards to the full ten-parameter overload, not to
         // the eight-value explicit overload below, so the event still receives a RESOURCE_ID
         // attribute.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same double-checked lookup. It writes the same static field as every other
                    // report method, so it may already be non-negative from an earlier, unrelated
                    // report.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // An empty string is passed in the RESOURCE_ID position. The full overload therefore
            // sets all six attributes of the LOGIN_SUCCESS mask, with the sixth holding an empty
            // string instead of being left unset.
            reportLOGIN_SUCCESSEvent(source, sourceHost, sourceId, ACCESS_HOST, CLIENT_HOST, SCOPE_ID, USER_STATUS, USER_ID, "", (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // The text is identical to the full LOGIN_SUCCESS overload's message, so the log does
            // not show which variant was called.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report LOGIN_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report LOGIN_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param ACCESS_HOST
     * @param CLIENT_HOST
     * @param SCOPE_ID
     * @param USER_STATUS
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportLOGIN_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String ACCESS_HOST,
         String CLIENT_HOST,
         String SCOPE_ID,
         long USER_STATUS,
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service LOGIN_SUCCESS form that sets five attributes. Callers that already hold
        // a service can use it to leave the resource id out entirely.
        try
        {
            // Same ID 0 and values 128 and 1 as the full overload, but RESOURCE_ID (3) is never
            // set. The event carries five of the six attributes in the LOGIN_SUCCESS mask.
            service.reportEvent(getEvent(EVENT_LOGIN_SUCCESS_ID, source, sourceHost, sourceId, 128, 1)
                .setString(ATTR_ACCESS_HOST_ID, ACCESS_HOST)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST)
                .setString(ATTR_SCOPE_ID_ID, SCOPE_ID)
                .setLong(ATTR_USER_STATUS_ID, USER_STATUS)
                .setString(ATTR_USER_ID_ID, USER_ID));
        }
        catch(UamsException ue)
        {
            // A failure here is logged exactly like the six-attribute form, with the same message
            // text.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report LOGIN_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report LOGIN_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param ACCESS_HOST
     * @param CLIENT_HOST
     * @param SCOPE_ID
     * @param USER_STATUS
     * @param USER_ID
     */
    public void reportLOGIN_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String ACCESS_HOST,
         String CLIENT_HOST,
         String SCOPE_ID,
         long USER_STATUS,
         String USER_ID ) {
         // Variant without a resource id. Unlike the LOGIN_SUCCESS counterpart, it forwards to the
         // explicit overload that also lacks one, so RESOURCE_ID is left unset on the event rather
         // than set to an empty string.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same second check under the lock as in every convenience method. The index
                    // found here is reused by all report methods.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Nine arguments ending in a UamsLogService resolve to the eight-value explicit
            // overload. A literal null in that last position would not compile: null fits both
            // String and UamsLogService, so the call would be ambiguous with the full convenience
            // overload.
            reportLOGIN_FAILUREEvent(source, sourceHost, sourceId, ACCESS_HOST, CLIENT_HOST, SCOPE_ID, USER_STATUS, USER_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Reached only if UamsSystem fails. Nothing is reported for this login attempt.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report LOGIN_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report LOGIN_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param ACCESS_HOST
     * @param CLIENT_HOST
     * @param SCOPE_ID
     * @param USER_STATUS
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportLOGIN_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String ACCESS_HOST,
         String CLIENT_HOST,
         String SCOPE_ID,
         long USER_STATUS,
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service LOGIN_FAILURE form without a resource id. The caller's service is used
        // as given.
        try
        {
            // ID 1 with 64 and 1, the same values as the full LOGIN_FAILURE overload. Five
            // attributes are set (2, 1, 4, 5, 0), so bit 3 of the row's mask has no value on this
            // event.
            service.reportEvent(getEvent(EVENT_LOGIN_FAILURE_ID, source, sourceHost, sourceId, 64, 1)
                .setString(ATTR_ACCESS_HOST_ID, ACCESS_HOST)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST)
                .setString(ATTR_SCOPE_ID_ID, SCOPE_ID)
                .setLong(ATTR_USER_STATUS_ID, USER_STATUS)
                .setString(ATTR_USER_ID_ID, USER_ID));
        }
        catch(UamsException ue)
        {
            // Same two-entry logging as the full form: the fixed text first, then the exception.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report LOGIN_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report LOGOUT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param USER_ID
     * @param CLIENT_HOST
     */
    public void reportLOGOUTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String USER_ID,
         String CLIENT_HOST ) {
         // Resolves the service and forwards USER_ID and CLIENT_HOST unchanged. A UamsException
         // from UamsSystem is the only failure this catch can see.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Shared lookup. If an earlier report already stored an index, this block is
                    // skipped without locking.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The order here is USER_ID then CLIENT_HOST, the same order the explicit overload
            // expects. Both are Strings, so the compiler would not catch a swap.
            reportLOGOUTEvent(source, sourceHost, sourceId, USER_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // The event is lost when the service cannot be resolved. Only DebugLog records it.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report LOGOUT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report LOGOUT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param USER_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportLOGOUTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String USER_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service LOGOUT form. It sets two attributes and passes the built event straight
        // to reportEvent.
        try
        {
            // ID 2 with 128 and 1, the same two values as LOGIN_SUCCESS, as in the LOGOUT row of
            // EVENT_MAP. Only attributes 0 and 1 are set, which is exactly that row's mask.
            service.reportEvent(getEvent(EVENT_LOGOUT_ID, source, sourceHost, sourceId, 128, 1)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Errors from getEvent, either setter or reportEvent all end here.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report LOGOUT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report TICKET_EXPIRED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param USER_ID
     */
    public void reportTICKET_EXPIREDEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String USER_ID ) {
         // Convenience form for the first of three ticket events, which have identical parameter
         // lists. Only the event ID and the message text differ among them.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Re-check under the instance lock so a waiting thread does not repeat the
                    // lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // RESOURCE_ID comes before USER_ID here, the opposite of the LOGOUT parameters. Both
            // are Strings, so callers must keep the order by hand.
            reportTICKET_EXPIREDEvent(source, sourceHost, sourceId, RESOURCE_ID, USER_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only a lookup or fetch failure reaches this catch.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report TICKET_EXPIRED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report TICKET_EXPIRED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportTICKET_EXPIREDEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service TICKET_EXPIRED form setting two string attributes.
        try
        {
            // ID 3 with 128 and 4. The value 4 is shared by all three ticket events (IDs 3, 4 and
            // 5) in EVENT_MAP. RESOURCE_ID (3) and USER_ID (0) are the two attributes in their
            // masks.
            service.reportEvent(getEvent(EVENT_TICKET_EXPIRED_ID, source, sourceHost, sourceId, 128, 4)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_USER_ID_ID, USER_ID));
                
        }
        catch(UamsException ue)
        {
            // Failure is logged and the method returns normally.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report TICKET_EXPIRED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report TICKET_IDLE_TIMEOUT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param USER_ID
     */
    public void reportTICKET_IDLE_TIMEOUTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String USER_ID ) {
         // Convenience form for TICKET_IDLE_TIMEOUT, built exactly like the TICKET_EXPIRED one.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same double-checked lookup of the shared index.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Arguments pass through in declared order: RESOURCE_ID, then USER_ID, then the
            // resolved service.
            reportTICKET_IDLE_TIMEOUTEvent(source, sourceHost, sourceId, RESOURCE_ID, USER_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // The caller sees no difference between a reported and a dropped event.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report TICKET_IDLE_TIMEOUT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report TICKET_IDLE_TIMEOUT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportTICKET_IDLE_TIMEOUTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service TICKET_IDLE_TIMEOUT form.
        try
        {
            // ID 4 with 128 and 4, matching its EVENT_MAP row. Attributes 3 and 0 are set, the
            // same pair as the other ticket events.
            service.reportEvent(getEvent(EVENT_TICKET_IDLE_TIMEOUT_ID, source, sourceHost, sourceId, 128, 4)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_USER_ID_ID, USER_ID));
                
        }
        catch(UamsException ue)
        {
            // Any UamsException from building or sending ends here.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report TICKET_IDLE_TIMEOUT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report TICKET_SESS_NOT_FOUND event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param USER_ID
     */
    public void reportTICKET_SESS_NOT_FOUNDEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String USER_ID ) {
         // Convenience form for TICKET_SESS_NOT_FOUND, the third ticket event with the same
         // two-string signature.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // The lookup runs under the lock only while the shared index is still
                    // negative.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards RESOURCE_ID and USER_ID in that order, with the service fetched by index.
            reportTICKET_SESS_NOT_FOUNDEvent(source, sourceHost, sourceId, RESOURCE_ID, USER_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Logged when UamsSystem cannot provide the service.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report TICKET_SESS_NOT_FOUND event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report TICKET_SESS_NOT_FOUND event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportTICKET_SESS_NOT_FOUNDEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service TICKET_SESS_NOT_FOUND form.
        try
        {
            // ID 5 with 128 and 4. The same two attributes as IDs 3 and 4 are set, matching the
            // row's mask.
            service.reportEvent(getEvent(EVENT_TICKET_SESS_NOT_FOUND_ID, source, sourceHost, sourceId, 128, 4)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_USER_ID_ID, USER_ID));
                
        }
        catch(UamsException ue)
        {
            // Swallowed failure. Nothing is re-thrown to the caller.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report TICKET_SESS_NOT_FOUND event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report AUTHZ_ACCESS_GRANT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param AUTHZ_ACTION
     * @param AUTHZ_DIRECTION
     * @param AUTHZ_FIRED_RULE
     * @param AUTHZ_OWNER_RULE
     * @param AUTHZ_POLICY
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportAUTHZ_ACCESS_GRANTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String AUTHZ_ACTION,
         int AUTHZ_DIRECTION,
         String AUTHZ_FIRED_RULE,
         String AUTHZ_OWNER_RULE,
         String AUTHZ_POLICY,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for the widest authorization events: seven values beyond the source
         // triple. AUTHZ_DIRECTION is an int among Strings, which gives the compiler one position
         // it can check.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Second test inside the synchronized block, as in every convenience method.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The seven values keep their declared order (action, direction, fired rule, owner
            // rule, policy, resource, client host). Four of the six String values are adjacent, so
            // an accidental swap would compile.
            reportAUTHZ_ACCESS_GRANTEvent(source, sourceHost, sourceId, AUTHZ_ACTION, AUTHZ_DIRECTION, AUTHZ_FIRED_RULE, AUTHZ_OWNER_RULE, AUTHZ_POLICY, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only a failure to resolve the service reaches this catch.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUTHZ_ACCESS_GRANT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report AUTHZ_ACCESS_GRANT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param AUTHZ_ACTION
     * @param AUTHZ_DIRECTION
     * @param AUTHZ_FIRED_RULE
     * @param AUTHZ_OWNER_RULE
     * @param AUTHZ_POLICY
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportAUTHZ_ACCESS_GRANTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String AUTHZ_ACTION,
         int AUTHZ_DIRECTION,
         String AUTHZ_FIRED_RULE,
         String AUTHZ_OWNER_RULE,
         String AUTHZ_POLICY,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service AUTHZ_ACCESS_GRANT form. It sets seven attributes in one setter chain.
        try
        {
            // ID 6 with 512 and 8. The value 8 is shared by the four authorization events (IDs 6,
            // 7, 8 and 48). AUTHZ_DIRECTION (8) is the only attribute sent with setInt. The
            // attributes set are 9, 8, 10, 11, 12, 3 and 1, the exact mask of the row.
            service.reportEvent(getEvent(EVENT_AUTHZ_ACCESS_GRANT_ID, source, sourceHost, sourceId, 512, 8)
                .setString(ATTR_AUTHZ_ACTION_ID, AUTHZ_ACTION)
                .setInt(ATTR_AUTHZ_DIRECTION_ID, AUTHZ_DIRECTION)
                .setString(ATTR_AUTHZ_FIRED_RULE_ID, AUTHZ_FIRED_RULE)
                .setString(ATTR_AUTHZ_OWNER_RULE_ID, AUTHZ_OWNER_RULE)
                .setString(ATTR_AUTHZ_POLICY_ID, AUTHZ_POLICY)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged and dropped. A failed setter stops the chain before reportEvent.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUTHZ_ACCESS_GRANT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report AUTHZ_ACCESS_DENY event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param AUTHZ_ACTION
     * @param AUTHZ_DIRECTION
     * @param AUTHZ_FIRED_RULE
     * @param AUTHZ_OWNER_RULE
     * @param AUTHZ_POLICY
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportAUTHZ_ACCESS_DENYEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String AUTHZ_ACTION,
         int AUTHZ_DIRECTION,
         String AUTHZ_FIRED_RULE,
         String AUTHZ_OWNER_RULE,
         String AUTHZ_POLICY,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for AUTHZ_ACCESS_DENY, with the same parameter list as
         // AUTHZ_ACCESS_GRANT.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Re-check of the shared index under the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Passes the seven authorization values through unchanged, then the service fetched by
            // index.
            reportAUTHZ_ACCESS_DENYEvent(source, sourceHost, sourceId, AUTHZ_ACTION, AUTHZ_DIRECTION, AUTHZ_FIRED_RULE, AUTHZ_OWNER_RULE, AUTHZ_POLICY, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // The event is lost if the service cannot be resolved.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUTHZ_ACCESS_DENY event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report AUTHZ_ACCESS_DENY event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param AUTHZ_ACTION
     * @param AUTHZ_DIRECTION
     * @param AUTHZ_FIRED_RULE
     * @param AUTHZ_OWNER_RULE
     * @param AUTHZ_POLICY
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportAUTHZ_ACCESS_DENYEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String AUTHZ_ACTION,
         int AUTHZ_DIRECTION,
         String AUTHZ_FIRED_RULE,
         String AUTHZ_OWNER_RULE,
         String AUTHZ_POLICY,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service AUTHZ_ACCESS_DENY form.
        try
        {
            // ID 7 with 256 and 8. Apart from the ID, 256 instead of the 512 used by GRANT is the
            // only difference. The same seven attributes are set.
            service.reportEvent(getEvent(EVENT_AUTHZ_ACCESS_DENY_ID, source, sourceHost, sourceId, 256, 8)
                .setString(ATTR_AUTHZ_ACTION_ID, AUTHZ_ACTION)
                .setInt(ATTR_AUTHZ_DIRECTION_ID, AUTHZ_DIRECTION)
                .setString(ATTR_AUTHZ_FIRED_RULE_ID, AUTHZ_FIRED_RULE)
                .setString(ATTR_AUTHZ_OWNER_RULE_ID, AUTHZ_OWNER_RULE)
                .setString(ATTR_AUTHZ_POLICY_ID, AUTHZ_POLICY)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Any UamsException while building or sending is logged here.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUTHZ_ACCESS_DENY event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report AUTHZ_ACCESS_INDIFFERENT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param AUTHZ_ACTION
     * @param AUTHZ_DIRECTION
     * @param AUTHZ_FIRED_RULE
     * @param AUTHZ_OWNER_RULE
     * @param AUTHZ_POLICY
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportAUTHZ_ACCESS_INDIFFERENTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String AUTHZ_ACTION,
         int AUTHZ_DIRECTION,
         String AUTHZ_FIRED_RULE,
         String AUTHZ_OWNER_RULE,
         String AUTHZ_POLICY,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for AUTHZ_ACCESS_INDIFFERENT, the third event with the authorization
         // parameter list.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same double-checked lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Arguments are forwarded positionally to the explicit overload.
            reportAUTHZ_ACCESS_INDIFFERENTEvent(source, sourceHost, sourceId, AUTHZ_ACTION, AUTHZ_DIRECTION, AUTHZ_FIRED_RULE, AUTHZ_OWNER_RULE, AUTHZ_POLICY, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service resolution failures only.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUTHZ_ACCESS_INDIFFERENT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report AUTHZ_ACCESS_INDIFFERENT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param AUTHZ_ACTION
     * @param AUTHZ_DIRECTION
     * @param AUTHZ_FIRED_RULE
     * @param AUTHZ_OWNER_RULE
     * @param AUTHZ_POLICY
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportAUTHZ_ACCESS_INDIFFERENTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String AUTHZ_ACTION,
         int AUTHZ_DIRECTION,
         String AUTHZ_FIRED_RULE,
         String AUTHZ_OWNER_RULE,
         String AUTHZ_POLICY,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service AUTHZ_ACCESS_INDIFFERENT form.
        try
        {
            // ID 8 with 512 and 8, the same pair as GRANT. Seven attributes are set, mirroring the
            // EVENT_MAP row.
            service.reportEvent(getEvent(EVENT_AUTHZ_ACCESS_INDIFFERENT_ID, source, sourceHost, sourceId, 512, 8)
                .setString(ATTR_AUTHZ_ACTION_ID, AUTHZ_ACTION)
                .setInt(ATTR_AUTHZ_DIRECTION_ID, AUTHZ_DIRECTION)
                .setString(ATTR_AUTHZ_FIRED_RULE_ID, AUTHZ_FIRED_RULE)
                .setString(ATTR_AUTHZ_OWNER_RULE_ID, AUTHZ_OWNER_RULE)
                .setString(ATTR_AUTHZ_POLICY_ID, AUTHZ_POLICY)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged with the exception. The caller continues.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUTHZ_ACCESS_INDIFFERENT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report SESSIONS_CLEANED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     */
    public void reportSESSIONS_CLEANEDEvent(
         String source, 
         String sourceHost, 
         String sourceId ) {
         // Convenience form for an event that carries no attributes of its own, only the source
         // triple.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Lookup guarded by the same second check.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Only the source triple and the resolved service are forwarded.
            reportSESSIONS_CLEANEDEvent(source, sourceHost, sourceId, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only a UamsSystem failure lands here.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report SESSIONS_CLEANED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report SESSIONS_CLEANED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param service the log service the event is reported to
     */
    public void reportSESSIONS_CLEANEDEvent(
         String source, 
         String sourceHost, 
         String sourceId,
         UamsLogService service)
    {
        
        // Explicit-service SESSIONS_CLEANED form. It calls no setters.
        try
        {
            // ID 9 with 128 and 2. No setter is chained, so the event holds only what getEvent
            // builds from its own arguments. The EVENT_MAP row gives 0L as its mask, so no
            // attribute is expected.
            service.reportEvent(getEvent(EVENT_SESSIONS_CLEANED_ID, source, sourceHost, sourceId, 128, 2)
                );
                
        }
        catch(UamsException ue)
        {
            // A UamsException here can come only from getEvent or reportEvent, since nothing else
            // runs.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report SESSIONS_CLEANED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report AUDIT_START event 
     * @param source
     * @param sourceHost
     * @param sourceId
     */
    public void reportAUDIT_STARTEvent(
         String source, 
         String sourceHost, 
         String sourceId ) {
         // Convenience form for AUDIT_START, another event without attributes.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // The shared index is looked up at most once per lock holder.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards the source triple together with the service fetched by index.
            reportAUDIT_STARTEvent(source, sourceHost, sourceId, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // The start marker is lost if the service cannot be resolved.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUDIT_START event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report AUDIT_START event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param service the log service the event is reported to
     */
    public void reportAUDIT_STARTEvent(
         String source, 
         String sourceHost, 
         String sourceId,
         UamsLogService service)
    {
        
        // Explicit-service AUDIT_START form.
        try
        {
            // ID 10 with 512 and 16, the same values as AUDIT_END. Both rows have mask 0L, so
            // neither sets attributes.
            service.reportEvent(getEvent(EVENT_AUDIT_START_ID, source, sourceHost, sourceId, 512, 16)
                );
                
        }
        catch(UamsException ue)
        {
            // Failure from getEvent or reportEvent is logged and swallowed.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUDIT_START event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report AUDIT_END event 
     * @param source
     * @param sourceHost
     * @param sourceId
     */
    public void reportAUDIT_ENDEvent(
         String source, 
         String sourceHost, 
         String sourceId ) {
         // Convenience form for AUDIT_END, the counterpart of AUDIT_START, with the same shape.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same second check of logSrvID.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Delegates with the resolved service. Nothing ties this call to an earlier
            // AUDIT_START call.
            reportAUDIT_ENDEvent(source, sourceHost, sourceId, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only service resolution failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUDIT_END event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report AUDIT_END event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param service the log service the event is reported to
     */
    public void reportAUDIT_ENDEvent(
         String source, 
         String sourceHost, 
         String sourceId,
         UamsLogService service)
    {
        
        // Explicit-service AUDIT_END form.
        try
        {
            // ID 11 with 512 and 16 and no attributes, like AUDIT_START.
            service.reportEvent(getEvent(EVENT_AUDIT_END_ID, source, sourceHost, sourceId, 512, 16)
                );
                
        }
        catch(UamsException ue)
        {
            // The end marker is dropped on failure, the same as the start marker.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUDIT_END event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report ADMIN_ADD_OBJECT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param OBJ_TYPE
     * @param OBJ_HISTORY
     */
    public void reportADMIN_ADD_OBJECTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String OBJ_TYPE,
         long OBJ_HISTORY ) {
         // Convenience form for ADMIN_ADD_OBJECT. Its parameters run RESOURCE_ID, OBJ_TYPE,
         // OBJ_HISTORY. The ADMIN_SET and ADMIN_REMOVE methods below take OBJ_HISTORY first, so
         // call sites are not interchangeable.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Shared double-checked lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The long OBJ_HISTORY is last here and passes straight through. The two Strings
            // before it could be swapped without a compile error.
            reportADMIN_ADD_OBJECTEvent(source, sourceHost, sourceId, RESOURCE_ID, OBJ_TYPE, OBJ_HISTORY, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service could not be resolved. The event is dropped.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report ADMIN_ADD_OBJECT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report ADMIN_ADD_OBJECT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param OBJ_TYPE
     * @param OBJ_HISTORY
     * @param service the log service the event is reported to
     */
    public void reportADMIN_ADD_OBJECTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String OBJ_TYPE,
         long OBJ_HISTORY,
         UamsLogService service)
    {
        
        // Explicit-service ADMIN_ADD_OBJECT form. It sets two strings and one long.
        try
        {
            // ID 12 with 128 and 128, a pair shared by the three admin events,
            // CONFIG_VAR_VALUE_SET and both manual pool switch events. Attributes 3, 6 and 7 are
            // set, and OBJ_HISTORY (7) goes through setLong.
            service.reportEvent(getEvent(EVENT_ADMIN_ADD_OBJECT_ID, source, sourceHost, sourceId, 128, 128)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY));
                
        }
        catch(UamsException ue)
        {
            // Logged and swallowed.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report ADMIN_ADD_OBJECT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report ADMIN_SET_OBJECT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     */
    public void reportADMIN_SET_OBJECTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID ) {
         // Convenience form for ADMIN_SET_OBJECT. It takes OBJ_HISTORY first, then OBJ_TYPE and
         // RESOURCE_ID, the reverse of ADMIN_ADD_OBJECT.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Re-check under the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards in the declared order: long first, then the two Strings, then the service.
            reportADMIN_SET_OBJECTEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only a UamsSystem failure.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report ADMIN_SET_OBJECT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report ADMIN_SET_OBJECT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportADMIN_SET_OBJECTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Explicit-service ADMIN_SET_OBJECT form.
        try
        {
            // ID 13 with 128 and 128. The setters run in the order 7, 6, 3. The same three
            // attributes as ADMIN_ADD_OBJECT end up set, because the setter order does not change
            // the set.
            service.reportEvent(getEvent(EVENT_ADMIN_SET_OBJECT_ID, source, sourceHost, sourceId, 128, 128)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
                
        }
        catch(UamsException ue)
        {
            // Failure is logged. The caller is not told.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report ADMIN_SET_OBJECT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report ADMIN_REMOVE_OBJECT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     */
    public void reportADMIN_REMOVE_OBJECTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID ) {
         // Convenience form for ADMIN_REMOVE_OBJECT, with the same parameter order as
         // ADMIN_SET_OBJECT.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same guarded lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Passes OBJ_HISTORY, OBJ_TYPE and RESOURCE_ID unchanged.
            reportADMIN_REMOVE_OBJECTEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // The event is lost when the service is unavailable.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report ADMIN_REMOVE_OBJECT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report ADMIN_REMOVE_OBJECT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportADMIN_REMOVE_OBJECTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Explicit-service ADMIN_REMOVE_OBJECT form.
        try
        {
            // ID 14 with 128 and 128. It sets attributes 7 (long), 6 and 3, matching the row's
            // mask.
            service.reportEvent(getEvent(EVENT_ADMIN_REMOVE_OBJECT_ID, source, sourceHost, sourceId, 128, 128)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
                
        }
        catch(UamsException ue)
        {
            // Swallowed, like every report failure.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report ADMIN_REMOVE_OBJECT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report MESSAGE_SENT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     */
    public void reportMESSAGE_SENTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID ) {
         // Convenience form for MESSAGE_SENT. It takes one attribute, RESOURCE_ID.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Second check, so a waiting thread does not repeat the lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards the single RESOURCE_ID with the resolved service.
            reportMESSAGE_SENTEvent(source, sourceHost, sourceId, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only resolution failures reach here.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MESSAGE_SENT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report MESSAGE_SENT event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportMESSAGE_SENTEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Explicit-service MESSAGE_SENT form.
        try
        {
            // ID 15 with 512 and 256, the same pair as MESSAGE_RECEIVED. Only RESOURCE_ID (3) is
            // set.
            service.reportEvent(getEvent(EVENT_MESSAGE_SENT_ID, source, sourceHost, sourceId, 512, 256)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
                
        }
        catch(UamsException ue)
        {
            // Logged and dropped.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MESSAGE_SENT event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report MESSAGE_RECEIVED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     */
    public void reportMESSAGE_RECEIVEDEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID ) {
         // Convenience form for MESSAGE_RECEIVED, shaped like MESSAGE_SENT.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Shared lookup under the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // RESOURCE_ID passes through with the fetched service.
            reportMESSAGE_RECEIVEDEvent(source, sourceHost, sourceId, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service resolution failed.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MESSAGE_RECEIVED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report MESSAGE_RECEIVED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportMESSAGE_RECEIVEDEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Explicit-service MESSAGE_RECEIVED form.
        try
        {
            // ID 16 with 512 and 256. A single string attribute, RESOURCE_ID (3), is set.
            service.reportEvent(getEvent(EVENT_MESSAGE_RECEIVED_ID, source, sourceHost, sourceId, 512, 256)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
                
        }
        catch(UamsException ue)
        {
            // Any UamsException from building or sending.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MESSAGE_RECEIVED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report MM_STARTED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     */
    public void reportMM_STARTEDEvent(
         String source, 
         String sourceHost, 
         String sourceId ) {
         // Convenience form for MM_STARTED, the first of six events (IDs 17 to 22) that carry no
         // attributes and share the values 256 and 512.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same second test of logSrvID.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Only the source triple and the service are forwarded.
            reportMM_STARTEDEvent(source, sourceHost, sourceId, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Dropped when UamsSystem cannot supply the service.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_STARTED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report MM_STARTED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param service the log service the event is reported to
     */
    public void reportMM_STARTEDEvent(
         String source, 
         String sourceHost, 
         String sourceId,
         UamsLogService service)
    {
        
        // Explicit-service MM_STARTED form.
        try
        {
            // ID 17 with 256 and 512 and no setters. The EVENT_MAP row has mask 0L.
            service.reportEvent(getEvent(EVENT_MM_STARTED_ID, source, sourceHost, sourceId, 256, 512)
                );
                
        }
        catch(UamsException ue)
        {
            // Logged. The method returns normally.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_STARTED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report MM_STOPPED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     */
    public void reportMM_STOPPEDEvent(
         String source, 
         String sourceHost, 
         String sourceId ) {
         // Convenience form for MM_STOPPED, the same shape as MM_STARTED.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Guarded lookup of the shared index.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards the source triple and the service.
            reportMM_STOPPEDEvent(source, sourceHost, sourceId, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service resolution failure only.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_STOPPED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report MM_STOPPED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param service the log service the event is reported to
     */
    public void reportMM_STOPPEDEvent(
         String source, 
         String sourceHost, 
         String sourceId,
         UamsLogService service)
    {
        
        // Explicit-service MM_STOPPED form.
        try
        {
            // ID 18 with 256 and 512 and no attributes.
            service.reportEvent(getEvent(EVENT_MM_STOPPED_ID, source, sourceHost, sourceId, 256, 512)
                );
                
        }
        catch(UamsException ue)
        {
            // Swallowed failure from getEvent or reportEvent.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_STOPPED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report MM_ACTIVATED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     */
    public void reportMM_ACTIVATEDEvent(
         String source, 
         String sourceHost, 
         String sourceId ) {
         // Convenience form for MM_ACTIVATED.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Re-check inside the synchronized block.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Delegates with the service fetched by index.
            reportMM_ACTIVATEDEvent(source, sourceHost, sourceId, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // The event is dropped if the service lookup fails.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_ACTIVATED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report MM_ACTIVATED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param service the log service the event is reported to
     */
    public void reportMM_ACTIVATEDEvent(
         String source, 
         String sourceHost, 
         String sourceId,
         UamsLogService service)
    {
        
        // Explicit-service MM_ACTIVATED form.
        try
        {
            // ID 19 with 256 and 512. No attributes, per its 0L mask.
            service.reportEvent(getEvent(EVENT_MM_ACTIVATED_ID, source, sourceHost, sourceId, 256, 512)
                );
                
        }
        catch(UamsException ue)
        {
            // Logged and not re-thrown.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_ACTIVATED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report MM_DEACTIVATED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     */
    public void reportMM_DEACTIVATEDEvent(
         String source, 
         String sourceHost, 
         String sourceId ) {
         // Convenience form for MM_DEACTIVATED.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same double-checked lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The source triple and the resolved service are passed on.
            reportMM_DEACTIVATEDEvent(source, sourceHost, sourceId, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only UamsSystem failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_DEACTIVATED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report MM_DEACTIVATED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param service the log service the event is reported to
     */
    public void reportMM_DEACTIVATEDEvent(
         String source, 
         String sourceHost, 
         String sourceId,
         UamsLogService service)
    {
        
        // Explicit-service MM_DEACTIVATED form.
        try
        {
            // ID 20 with 256 and 512 and nothing set on the event.
            service.reportEvent(getEvent(EVENT_MM_DEACTIVATED_ID, source, sourceHost, sourceId, 256, 512)
                );
                
        }
        catch(UamsException ue)
        {
            // Failure is logged with its exception.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_DEACTIVATED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report MM_SERVICE_ACTIVATED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     */
    public void reportMM_SERVICE_ACTIVATEDEvent(
         String source, 
         String sourceHost, 
         String sourceId ) {
         // Convenience form for MM_SERVICE_ACTIVATED.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Shared index check under the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Delegates with the fetched service.
            reportMM_SERVICE_ACTIVATEDEvent(source, sourceHost, sourceId, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service could not be resolved.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_SERVICE_ACTIVATED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report MM_SERVICE_ACTIVATED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param service the log service the event is reported to
     */
    public void reportMM_SERVICE_ACTIVATEDEvent(
         String source, 
         String sourceHost, 
         String sourceId,
         UamsLogService service)
    {
        
        // Explicit-service MM_SERVICE_ACTIVATED form.
        try
        {
            // ID 21 with 256 and 512. No attributes.
            service.reportEvent(getEvent(EVENT_MM_SERVICE_ACTIVATED_ID, source, sourceHost, sourceId, 256, 512)
                );
                
        }
        catch(UamsException ue)
        {
            // Logged and swallowed.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_SERVICE_ACTIVATED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report MM_SERVICE_DEACTIVATED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     */
    public void reportMM_SERVICE_DEACTIVATEDEvent(
         String source, 
         String sourceHost, 
         String sourceId ) {
         // Convenience form for MM_SERVICE_DEACTIVATED, the last of the six attribute-less events.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same second check.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards the source triple and the service.
            reportMM_SERVICE_DEACTIVATEDEvent(source, sourceHost, sourceId, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Resolution failure only.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_SERVICE_DEACTIVATED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report MM_SERVICE_DEACTIVATED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param service the log service the event is reported to
     */
    public void reportMM_SERVICE_DEACTIVATEDEvent(
         String source, 
         String sourceHost, 
         String sourceId,
         UamsLogService service)
    {
        
        // Explicit-service MM_SERVICE_DEACTIVATED form.
        try
        {
            // ID 22 with 256 and 512 and no setters.
            service.reportEvent(getEvent(EVENT_MM_SERVICE_DEACTIVATED_ID, source, sourceHost, sourceId, 256, 512)
                );
                
        }
        catch(UamsException ue)
        {
            // Failure is logged. The caller is unaffected.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MM_SERVICE_DEACTIVATED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report USER_ADD_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param CLIENT_HOST
     */
    public void reportUSER_ADD_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String CLIENT_HOST ) {
         // Convenience form for USER_ADD_SUCCESS, the first of six user events with two long
         // parameters. OBJ_HISTORY is fourth and USER_STATUS seventh, and both are long, so
         // swapping them at a call site would compile and record the values under the wrong
         // attributes.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Guarded lookup of the shared index.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The five values go through in declared order, then the service.
            reportUSER_ADD_SUCCESSEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, USER_ID, USER_STATUS, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only service resolution failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_ADD_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report USER_ADD_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportUSER_ADD_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service USER_ADD_SUCCESS form. It sets five attributes.
        try
        {
            // ID 23 with 128 and 2048. The value 2048 is shared by all six user events (IDs 23 to
            // 28). Attributes 7 and 5 use setLong, and 6, 0 and 1 use setString: the five IDs in
            // the row's mask.
            service.reportEvent(getEvent(EVENT_USER_ADD_SUCCESS_ID, source, sourceHost, sourceId, 128, 2048)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setLong(ATTR_USER_STATUS_ID, USER_STATUS)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged and swallowed.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_ADD_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report USER_ADD_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param CLIENT_HOST
     */
    public void reportUSER_ADD_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String CLIENT_HOST ) {
         // Convenience form for USER_ADD_FAILURE, with the same parameters as USER_ADD_SUCCESS.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Re-check under the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards unchanged. The two longs keep their positions.
            reportUSER_ADD_FAILUREEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, USER_ID, USER_STATUS, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // The service could not be resolved.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_ADD_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report USER_ADD_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportUSER_ADD_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service USER_ADD_FAILURE form.
        try
        {
            // ID 24 with 128 and 2048, the same pair as the success event. It sets the same five
            // attributes.
            service.reportEvent(getEvent(EVENT_USER_ADD_FAILURE_ID, source, sourceHost, sourceId, 128, 2048)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setLong(ATTR_USER_STATUS_ID, USER_STATUS)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Any UamsException while building or sending.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_ADD_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report USER_REMOVE_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param CLIENT_HOST
     */
    public void reportUSER_REMOVE_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String CLIENT_HOST ) {
         // Convenience form for USER_REMOVE_SUCCESS.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Shared double-checked lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Passes the five values and the fetched service.
            reportUSER_REMOVE_SUCCESSEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, USER_ID, USER_STATUS, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Dropped when UamsSystem fails.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_REMOVE_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report USER_REMOVE_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportUSER_REMOVE_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service USER_REMOVE_SUCCESS form.
        try
        {
            // ID 25 with 128 and 2048. It sets attributes 7, 6, 0, 5 and 1, with the two longs
            // through setLong.
            service.reportEvent(getEvent(EVENT_USER_REMOVE_SUCCESS_ID, source, sourceHost, sourceId, 128, 2048)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setLong(ATTR_USER_STATUS_ID, USER_STATUS)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged. No exception reaches the caller.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_REMOVE_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report USER_REMOVE_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param CLIENT_HOST
     */
    public void reportUSER_REMOVE_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String CLIENT_HOST ) {
         // Convenience form for USER_REMOVE_FAILURE.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same second check.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Delegates with arguments in declared order.
            reportUSER_REMOVE_FAILUREEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, USER_ID, USER_STATUS, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only resolution failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_REMOVE_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report USER_REMOVE_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportUSER_REMOVE_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service USER_REMOVE_FAILURE form.
        try
        {
            // ID 26 with 256 and 2048. Unlike USER_ADD_FAILURE, which uses 128, this failure event
            // uses 256 as the first value, matching its EVENT_MAP row.
            service.reportEvent(getEvent(EVENT_USER_REMOVE_FAILURE_ID, source, sourceHost, sourceId, 256, 2048)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setLong(ATTR_USER_STATUS_ID, USER_STATUS)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Swallowed failure.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_REMOVE_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report USER_SET_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportUSER_SET_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for USER_SET_SUCCESS, the only user event that also takes a
         // RESOURCE_ID. It sits between USER_STATUS and CLIENT_HOST.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Guarded lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The six values pass through in order, RESOURCE_ID included, then the service.
            reportUSER_SET_SUCCESSEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, USER_ID, USER_STATUS, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service could not be resolved.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_SET_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report USER_SET_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportUSER_SET_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service USER_SET_SUCCESS form. It sets six attributes.
        try
        {
            // ID 27 with 128 and 2048. It adds RESOURCE_ID (3) to the five attributes of the other
            // user events, and its EVENT_MAP mask includes bit 3 to match.
            service.reportEvent(getEvent(EVENT_USER_SET_SUCCESS_ID, source, sourceHost, sourceId, 128, 2048)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setLong(ATTR_USER_STATUS_ID, USER_STATUS)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged and dropped.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_SET_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report USER_SET_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param CLIENT_HOST
     */
    public void reportUSER_SET_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String CLIENT_HOST ) {
         // Convenience form for USER_SET_FAILURE. It has no RESOURCE_ID, unlike its success
         // counterpart, so the two cannot share call-site code unchanged.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Re-check of the shared index.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards the five values and the service.
            reportUSER_SET_FAILUREEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, USER_ID, USER_STATUS, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only UamsSystem failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_SET_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report USER_SET_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param USER_ID
     * @param USER_STATUS
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportUSER_SET_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String USER_ID,
         long USER_STATUS,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service USER_SET_FAILURE form.
        try
        {
            // ID 28 with 256 and 2048. It sets five attributes and no RESOURCE_ID, matching its
            // mask.
            service.reportEvent(getEvent(EVENT_USER_SET_FAILURE_ID, source, sourceHost, sourceId, 256, 2048)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setLong(ATTR_USER_STATUS_ID, USER_STATUS)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Any UamsException ends here.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report USER_SET_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report OBJECT_ADD_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportOBJECT_ADD_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for OBJECT_ADD_SUCCESS, the first of six object events (IDs 29 to 34).
         // Each takes OBJ_HISTORY, OBJ_TYPE, RESOURCE_ID and CLIENT_HOST in that order.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same double-checked lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The four values go through positionally, then the service.
            reportOBJECT_ADD_SUCCESSEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service resolution failure.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_ADD_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report OBJECT_ADD_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportOBJECT_ADD_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service OBJECT_ADD_SUCCESS form.
        try
        {
            // ID 29 with 512 and 1024. The value 1024 is shared by all six object events. The
            // success events use 512 first and the failure events 1024. Attributes 7 (long), 6, 3
            // and 1 are set.
            service.reportEvent(getEvent(EVENT_OBJECT_ADD_SUCCESS_ID, source, sourceHost, sourceId, 512, 1024)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged and swallowed.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_ADD_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report OBJECT_ADD_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportOBJECT_ADD_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for OBJECT_ADD_FAILURE.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Second test under the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards unchanged.
            reportOBJECT_ADD_FAILUREEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // The event is dropped when the service is unavailable.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_ADD_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report OBJECT_ADD_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportOBJECT_ADD_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service OBJECT_ADD_FAILURE form.
        try
        {
            // ID 30 with 1024 and 1024, the failure pair for object events. The same four
            // attributes are set.
            service.reportEvent(getEvent(EVENT_OBJECT_ADD_FAILURE_ID, source, sourceHost, sourceId, 1024, 1024)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Failure is logged and not re-thrown.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_ADD_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report OBJECT_REMOVE_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportOBJECT_REMOVE_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for OBJECT_REMOVE_SUCCESS.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Guarded lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Passes the four values and the service.
            reportOBJECT_REMOVE_SUCCESSEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only resolution failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_REMOVE_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report OBJECT_REMOVE_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportOBJECT_REMOVE_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service OBJECT_REMOVE_SUCCESS form.
        try
        {
            // ID 31 with 512 and 1024. It sets attributes 7, 6, 3 and 1.
            service.reportEvent(getEvent(EVENT_OBJECT_REMOVE_SUCCESS_ID, source, sourceHost, sourceId, 512, 1024)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_REMOVE_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report OBJECT_REMOVE_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportOBJECT_REMOVE_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for OBJECT_REMOVE_FAILURE.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Shared index check.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards in declared order.
            reportOBJECT_REMOVE_FAILUREEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service could not be resolved.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_REMOVE_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report OBJECT_REMOVE_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportOBJECT_REMOVE_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service OBJECT_REMOVE_FAILURE form.
        try
        {
            // ID 32 with 1024 and 1024 and the same four attributes.
            service.reportEvent(getEvent(EVENT_OBJECT_REMOVE_FAILURE_ID, source, sourceHost, sourceId, 1024, 1024)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Swallowed failure.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_REMOVE_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report OBJECT_SET_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportOBJECT_SET_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for OBJECT_SET_SUCCESS.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Re-check inside the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The four values pass through, then the service.
            reportOBJECT_SET_SUCCESSEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only UamsSystem failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_SET_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report OBJECT_SET_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportOBJECT_SET_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service OBJECT_SET_SUCCESS form.
        try
        {
            // ID 33 with 512 and 1024. The long OBJ_HISTORY (7) goes through setLong, and the
            // three strings 6, 3 and 1 through setString.
            service.reportEvent(getEvent(EVENT_OBJECT_SET_SUCCESS_ID, source, sourceHost, sourceId, 512, 1024)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged and dropped.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_SET_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report OBJECT_SET_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportOBJECT_SET_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for OBJECT_SET_FAILURE, the last object event.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same guarded lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards unchanged.
            reportOBJECT_SET_FAILUREEvent(source, sourceHost, sourceId, OBJ_HISTORY, OBJ_TYPE, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service resolution failure.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_SET_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report OBJECT_SET_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param OBJ_HISTORY
     * @param OBJ_TYPE
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportOBJECT_SET_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         long OBJ_HISTORY,
         String OBJ_TYPE,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service OBJECT_SET_FAILURE form.
        try
        {
            // ID 34 with 1024 and 1024. The four attributes match the OBJECT_SET_FAILURE mask.
            service.reportEvent(getEvent(EVENT_OBJECT_SET_FAILURE_ID, source, sourceHost, sourceId, 1024, 1024)
                .setLong(ATTR_OBJ_HISTORY_ID, OBJ_HISTORY)
                .setString(ATTR_OBJ_TYPE_ID, OBJ_TYPE)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Any UamsException while building or sending.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report OBJECT_SET_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report CONFIG_VAR_VALUE_SET event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     */
    public void reportCONFIG_VAR_VALUE_SETEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID ) {
         // Convenience form for CONFIG_VAR_VALUE_SET. It takes one string attribute.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Second check of logSrvID.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards RESOURCE_ID and the service.
            reportCONFIG_VAR_VALUE_SETEvent(source, sourceHost, sourceId, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only resolution failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CONFIG_VAR_VALUE_SET event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report CONFIG_VAR_VALUE_SET event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportCONFIG_VAR_VALUE_SETEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Explicit-service CONFIG_VAR_VALUE_SET form.
        try
        {
            // ID 35 with 128 and 128, the same pair as the admin events. Only RESOURCE_ID (3) is
            // set.
            service.reportEvent(getEvent(EVENT_CONFIG_VAR_VALUE_SET_ID, source, sourceHost, sourceId, 128, 128)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
                
        }
        catch(UamsException ue)
        {
            // Logged and swallowed.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CONFIG_VAR_VALUE_SET event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report CRED_CHANGE_CRED_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param USER_ID
     */
    public void reportCRED_CHANGE_CRED_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String USER_ID ) {
         // Convenience form for CRED_CHANGE_CRED_FAILURE. It takes a single USER_ID.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Guarded lookup of the shared index.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards USER_ID and the service.
            reportCRED_CHANGE_CRED_FAILUREEvent(source, sourceHost, sourceId, USER_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service could not be resolved.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRED_CHANGE_CRED_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report CRED_CHANGE_CRED_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportCRED_CHANGE_CRED_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service CRED_CHANGE_CRED_FAILURE form.
        try
        {
            // ID 36 with 512 and 64. Here the failure event uses 512 and its success counterpart
            // 128, the opposite of the object events, where the failure value is the larger one.
            // Only USER_ID (0) is set.
            service.reportEvent(getEvent(EVENT_CRED_CHANGE_CRED_FAILURE_ID, source, sourceHost, sourceId, 512, 64)
                .setString(ATTR_USER_ID_ID, USER_ID));
                
        }
        catch(UamsException ue)
        {
            // Failure is logged. The caller continues.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRED_CHANGE_CRED_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report CRED_CHANGE_CRED_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param USER_ID
     */
    public void reportCRED_CHANGE_CRED_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String USER_ID ) {
         // Convenience form for CRED_CHANGE_CRED_SUCCESS.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same second check.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards USER_ID with the fetched service.
            reportCRED_CHANGE_CRED_SUCCESSEvent(source, sourceHost, sourceId, USER_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only UamsSystem failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRED_CHANGE_CRED_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report CRED_CHANGE_CRED_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportCRED_CHANGE_CRED_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service CRED_CHANGE_CRED_SUCCESS form.
        try
        {
            // ID 37 with 128 and 64. It sets USER_ID (0), the one bit in its mask.
            service.reportEvent(getEvent(EVENT_CRED_CHANGE_CRED_SUCCESS_ID, source, sourceHost, sourceId, 128, 64)
                .setString(ATTR_USER_ID_ID, USER_ID));
                
        }
        catch(UamsException ue)
        {
            // Logged and dropped.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRED_CHANGE_CRED_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report DEBUG_MESSAGE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param DEBUG_MSG
     * @param DEBUG_STACK
     * @param DEBUG_PARAMS
     */
    public void reportDEBUG_MESSAGEEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String DEBUG_MSG,
         String DEBUG_STACK,
         Object DEBUG_PARAMS ) {
         // Convenience form for DEBUG_MESSAGE. Its last parameter is a plain Object rather than a
         // String or number.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Re-check inside the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // DEBUG_PARAMS is forwarded as the same Object reference. Nothing here converts or
            // inspects it.
            reportDEBUG_MESSAGEEvent(source, sourceHost, sourceId, DEBUG_MSG, DEBUG_STACK, DEBUG_PARAMS, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service resolution failure.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report DEBUG_MESSAGE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report DEBUG_MESSAGE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param DEBUG_MSG
     * @param DEBUG_STACK
     * @param DEBUG_PARAMS
     * @param service the log service the event is reported to
     */
    public void reportDEBUG_MESSAGEEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String DEBUG_MSG,
         String DEBUG_STACK,
         Object DEBUG_PARAMS,
         UamsLogService service)
    {
        
        // Explicit-service DEBUG_MESSAGE form. It is the only method that uses setObject.
        try
        {
            // ID 38 with 32 and 4096, values no other row uses. DEBUG_MSG (13) and DEBUG_STACK
            // (14) are strings, and DEBUG_PARAMS (15) goes through setObject, matching the row's
            // three-bit mask.
            service.reportEvent(getEvent(EVENT_DEBUG_MESSAGE_ID, source, sourceHost, sourceId, 32, 4096)
                .setString(ATTR_DEBUG_MSG_ID, DEBUG_MSG)
                .setString(ATTR_DEBUG_STACK_ID, DEBUG_STACK)
                .setObject(ATTR_DEBUG_PARAMS_ID, DEBUG_PARAMS));
                
        }
        catch(UamsException ue)
        {
            // These errors go to DebugLog, not back through this event, so a failing DEBUG_MESSAGE
            // report does not report itself again.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report DEBUG_MESSAGE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report CRYPTO_ENCRYPT_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     */
    public void reportCRYPTO_ENCRYPT_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID ) {
         // Convenience form for CRYPTO_ENCRYPT_SUCCESS, the first of four crypto events (IDs 39 to
         // 42). Each takes one RESOURCE_ID.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same guarded lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards RESOURCE_ID and the service.
            reportCRYPTO_ENCRYPT_SUCCESSEvent(source, sourceHost, sourceId, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only resolution failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRYPTO_ENCRYPT_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report CRYPTO_ENCRYPT_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportCRYPTO_ENCRYPT_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Explicit-service CRYPTO_ENCRYPT_SUCCESS form.
        try
        {
            // ID 39 with 1024 and 524288. The value 524288 is shared by the four crypto events.
            // Their success events use 1024 first and their failure events 128. Only RESOURCE_ID
            // (3) is set.
            service.reportEvent(getEvent(EVENT_CRYPTO_ENCRYPT_SUCCESS_ID, source, sourceHost, sourceId, 1024, 524288)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
                
        }
        catch(UamsException ue)
        {
            // Logged and swallowed.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRYPTO_ENCRYPT_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report CRYPTO_ENCRYPT_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     */
    public void reportCRYPTO_ENCRYPT_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID ) {
         // Convenience form for CRYPTO_ENCRYPT_FAILURE.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Second check under the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards unchanged.
            reportCRYPTO_ENCRYPT_FAILUREEvent(source, sourceHost, sourceId, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service could not be resolved.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRYPTO_ENCRYPT_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report CRYPTO_ENCRYPT_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportCRYPTO_ENCRYPT_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Explicit-service CRYPTO_ENCRYPT_FAILURE form.
        try
        {
            // ID 40 with 128 and 524288. It sets only RESOURCE_ID.
            service.reportEvent(getEvent(EVENT_CRYPTO_ENCRYPT_FAILURE_ID, source, sourceHost, sourceId, 128, 524288)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
                
        }
        catch(UamsException ue)
        {
            // Failure is logged.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRYPTO_ENCRYPT_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report CRYPTO_DECRYPT_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     */
    public void reportCRYPTO_DECRYPT_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID ) {
         // Convenience form for CRYPTO_DECRYPT_SUCCESS.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Guarded lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards RESOURCE_ID with the service.
            reportCRYPTO_DECRYPT_SUCCESSEvent(source, sourceHost, sourceId, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only UamsSystem failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRYPTO_DECRYPT_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report CRYPTO_DECRYPT_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportCRYPTO_DECRYPT_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Explicit-service CRYPTO_DECRYPT_SUCCESS form.
        try
        {
            // ID 41 with 1024 and 524288, the same pair as the encrypt success event.
            service.reportEvent(getEvent(EVENT_CRYPTO_DECRYPT_SUCCESS_ID, source, sourceHost, sourceId, 1024, 524288)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
                
        }
        catch(UamsException ue)
        {
            // Logged and dropped.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRYPTO_DECRYPT_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report CRYPTO_DECRYPT_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     */
    public void reportCRYPTO_DECRYPT_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID ) {
         // Convenience form for CRYPTO_DECRYPT_FAILURE.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same second test.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards unchanged.
            reportCRYPTO_DECRYPT_FAILUREEvent(source, sourceHost, sourceId, RESOURCE_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service resolution failure.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRYPTO_DECRYPT_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report CRYPTO_DECRYPT_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param service the log service the event is reported to
     */
    public void reportCRYPTO_DECRYPT_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         UamsLogService service)
    {
        
        // Explicit-service CRYPTO_DECRYPT_FAILURE form.
        try
        {
            // ID 42 with 128 and 524288. RESOURCE_ID only.
            service.reportEvent(getEvent(EVENT_CRYPTO_DECRYPT_FAILURE_ID, source, sourceHost, sourceId, 128, 524288)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID));
                
        }
        catch(UamsException ue)
        {
            // Any UamsException ends here.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report CRYPTO_DECRYPT_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report AUDIT_REPORT_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param ERROR_MESSAGE
     */
    public void reportAUDIT_REPORT_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String ERROR_MESSAGE ) {
         // Convenience form for AUDIT_REPORT_FAILURE. It carries an error message text as its only
         // attribute.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Re-check of the shared index.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards ERROR_MESSAGE and the service.
            reportAUDIT_REPORT_FAILUREEvent(source, sourceHost, sourceId, ERROR_MESSAGE, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // When even this event cannot be reported, DebugLog is the only record. No other
            // report method is called from here.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUDIT_REPORT_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report AUDIT_REPORT_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param ERROR_MESSAGE
     * @param service the log service the event is reported to
     */
    public void reportAUDIT_REPORT_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String ERROR_MESSAGE,
         UamsLogService service)
    {
        
        // Explicit-service AUDIT_REPORT_FAILURE form.
        try
        {
            // ID 43 with 2 and 16. The 16 is also used by AUDIT_START and AUDIT_END, while 2
            // appears in no other row. ERROR_MESSAGE (16) is the single string set, matching the
            // mask.
            service.reportEvent(getEvent(EVENT_AUDIT_REPORT_FAILURE_ID, source, sourceHost, sourceId, 2, 16)
                .setString(ATTR_ERROR_MESSAGE_ID, ERROR_MESSAGE));
                
        }
        catch(UamsException ue)
        {
            // Logged to DebugLog instead of reported as another event, so a failure here cannot
            // start a chain of reports.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUDIT_REPORT_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report SESSION_ATTR_SET_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param SCOPE_ID
     * @param USER_ID
     */
    public void reportSESSION_ATTR_SET_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String SCOPE_ID,
         String USER_ID ) {
         // Convenience form for SESSION_ATTR_SET_SUCCESS, the first of four session attribute
         // events (IDs 44 to 47). Each takes RESOURCE_ID, SCOPE_ID and USER_ID.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same guarded lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The three Strings are forwarded in declared order. Being the same type, they rely on
            // callers to keep that order.
            reportSESSION_ATTR_SET_SUCCESSEvent(source, sourceHost, sourceId, RESOURCE_ID, SCOPE_ID, USER_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only resolution failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report SESSION_ATTR_SET_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report SESSION_ATTR_SET_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param SCOPE_ID
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportSESSION_ATTR_SET_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String SCOPE_ID,
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service SESSION_ATTR_SET_SUCCESS form.
        try
        {
            // ID 44 with 128 and 2. The value 2 is shared with SESSIONS_CLEANED and the other
            // three session attribute events. Attributes 3, 4 and 0 are set.
            service.reportEvent(getEvent(EVENT_SESSION_ATTR_SET_SUCCESS_ID, source, sourceHost, sourceId, 128, 2)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_SCOPE_ID_ID, SCOPE_ID)
                .setString(ATTR_USER_ID_ID, USER_ID));
                
        }
        catch(UamsException ue)
        {
            // Logged and swallowed.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report SESSION_ATTR_SET_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report SESSION_ATTR_SET_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param SCOPE_ID
     * @param USER_ID
     */
    public void reportSESSION_ATTR_SET_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String SCOPE_ID,
         String USER_ID ) {
         // Convenience form for SESSION_ATTR_SET_FAILURE.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Second check under the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards unchanged.
            reportSESSION_ATTR_SET_FAILUREEvent(source, sourceHost, sourceId, RESOURCE_ID, SCOPE_ID, USER_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service could not be resolved.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report SESSION_ATTR_SET_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report SESSION_ATTR_SET_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param SCOPE_ID
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportSESSION_ATTR_SET_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String SCOPE_ID,
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service SESSION_ATTR_SET_FAILURE form.
        try
        {
            // ID 45 with 128 and 2. Success and failure share the same values here, so only the
            // event ID tells them apart.
            service.reportEvent(getEvent(EVENT_SESSION_ATTR_SET_FAILURE_ID, source, sourceHost, sourceId, 128, 2)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_SCOPE_ID_ID, SCOPE_ID)
                .setString(ATTR_USER_ID_ID, USER_ID));
                
        }
        catch(UamsException ue)
        {
            // Failure is logged.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report SESSION_ATTR_SET_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report SESSION_ATTR_REMOVE_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param SCOPE_ID
     * @param USER_ID
     */
    public void reportSESSION_ATTR_REMOVE_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String SCOPE_ID,
         String USER_ID ) {
         // Convenience form for SESSION_ATTR_REMOVE_SUCCESS.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Guarded lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards the three Strings and the service.
            reportSESSION_ATTR_REMOVE_SUCCESSEvent(source, sourceHost, sourceId, RESOURCE_ID, SCOPE_ID, USER_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only UamsSystem failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report SESSION_ATTR_REMOVE_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report SESSION_ATTR_REMOVE_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param SCOPE_ID
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportSESSION_ATTR_REMOVE_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String SCOPE_ID,
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service SESSION_ATTR_REMOVE_SUCCESS form.
        try
        {
            // ID 46 with 128 and 2. It sets attributes 3, 4 and 0.
            service.reportEvent(getEvent(EVENT_SESSION_ATTR_REMOVE_SUCCESS_ID, source, sourceHost, sourceId, 128, 2)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_SCOPE_ID_ID, SCOPE_ID)
                .setString(ATTR_USER_ID_ID, USER_ID));
                
        }
        catch(UamsException ue)
        {
            // Logged and dropped.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report SESSION_ATTR_REMOVE_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report SESSION_ATTR_REMOVE_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param SCOPE_ID
     * @param USER_ID
     */
    public void reportSESSION_ATTR_REMOVE_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String SCOPE_ID,
         String USER_ID ) {
         // Convenience form for SESSION_ATTR_REMOVE_FAILURE.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same second test.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards unchanged.
            reportSESSION_ATTR_REMOVE_FAILUREEvent(source, sourceHost, sourceId, RESOURCE_ID, SCOPE_ID, USER_ID, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service resolution failure.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report SESSION_ATTR_REMOVE_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report SESSION_ATTR_REMOVE_FAILURE event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param RESOURCE_ID
     * @param SCOPE_ID
     * @param USER_ID
     * @param service the log service the event is reported to
     */
    public void reportSESSION_ATTR_REMOVE_FAILUREEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String RESOURCE_ID,
         String SCOPE_ID,
         String USER_ID,
         UamsLogService service)
    {
        
        // Explicit-service SESSION_ATTR_REMOVE_FAILURE form.
        try
        {
            // ID 47 with 128 and 2 and the same three attributes.
            service.reportEvent(getEvent(EVENT_SESSION_ATTR_REMOVE_FAILURE_ID, source, sourceHost, sourceId, 128, 2)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_SCOPE_ID_ID, SCOPE_ID)
                .setString(ATTR_USER_ID_ID, USER_ID));
                
        }
        catch(UamsException ue)
        {
            // Any UamsException ends here.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report SESSION_ATTR_REMOVE_FAILURE event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report AUTHZ_ACCESS_DENY_I event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param AUTHZ_ACTION
     * @param AUTHZ_DIRECTION
     * @param AUTHZ_FIRED_RULE
     * @param AUTHZ_OWNER_RULE
     * @param AUTHZ_POLICY
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     */
    public void reportAUTHZ_ACCESS_DENY_IEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String AUTHZ_ACTION,
         int AUTHZ_DIRECTION,
         String AUTHZ_FIRED_RULE,
         String AUTHZ_OWNER_RULE,
         String AUTHZ_POLICY,
         String RESOURCE_ID,
         String CLIENT_HOST ) {
         // Convenience form for AUTHZ_ACCESS_DENY_I, with the same seven-value parameter list as
         // the other authorization events.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Re-check inside the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // The authorization values and the service are passed through positionally.
            reportAUTHZ_ACCESS_DENY_IEvent(source, sourceHost, sourceId, AUTHZ_ACTION, AUTHZ_DIRECTION, AUTHZ_FIRED_RULE, AUTHZ_OWNER_RULE, AUTHZ_POLICY, RESOURCE_ID, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only resolution failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUTHZ_ACCESS_DENY_I event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report AUTHZ_ACCESS_DENY_I event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param AUTHZ_ACTION
     * @param AUTHZ_DIRECTION
     * @param AUTHZ_FIRED_RULE
     * @param AUTHZ_OWNER_RULE
     * @param AUTHZ_POLICY
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportAUTHZ_ACCESS_DENY_IEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String AUTHZ_ACTION,
         int AUTHZ_DIRECTION,
         String AUTHZ_FIRED_RULE,
         String AUTHZ_OWNER_RULE,
         String AUTHZ_POLICY,
         String RESOURCE_ID,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service AUTHZ_ACCESS_DENY_I form.
        try
        {
            // ID 48 with 256 and 8, the same pair as AUTHZ_ACCESS_DENY (ID 7), so only the ID
            // separates the two. Direction again uses setInt.
            service.reportEvent(getEvent(EVENT_AUTHZ_ACCESS_DENY_I_ID, source, sourceHost, sourceId, 256, 8)
                .setString(ATTR_AUTHZ_ACTION_ID, AUTHZ_ACTION)
                .setInt(ATTR_AUTHZ_DIRECTION_ID, AUTHZ_DIRECTION)
                .setString(ATTR_AUTHZ_FIRED_RULE_ID, AUTHZ_FIRED_RULE)
                .setString(ATTR_AUTHZ_OWNER_RULE_ID, AUTHZ_OWNER_RULE)
                .setString(ATTR_AUTHZ_POLICY_ID, AUTHZ_POLICY)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged and swallowed.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report AUTHZ_ACCESS_DENY_I event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report MANUAL_CONN_POOL_SWITCH_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param USER_ID
     * @param RESOURCE_ID
     * @param ACCESS_HOST
     * @param CLIENT_HOST
     */
    public void reportMANUAL_CONN_POOL_SWITCH_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String USER_ID,
         String RESOURCE_ID,
         String ACCESS_HOST,
         String CLIENT_HOST ) {
         // Convenience form for MANUAL_CONN_POOL_SWITCH_SUCCESS. Its parameter order is USER_ID,
         // RESOURCE_ID, ACCESS_HOST, CLIENT_HOST.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Same guarded lookup.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Forwards the four Strings in the order received, then the service.
            reportMANUAL_CONN_POOL_SWITCH_SUCCESSEvent(source, sourceHost, sourceId, USER_ID, RESOURCE_ID, ACCESS_HOST, CLIENT_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Service could not be resolved.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MANUAL_CONN_POOL_SWITCH_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report MANUAL_CONN_POOL_SWITCH_SUCCESS event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param USER_ID
     * @param RESOURCE_ID
     * @param ACCESS_HOST
     * @param CLIENT_HOST
     * @param service the log service the event is reported to
     */
    public void reportMANUAL_CONN_POOL_SWITCH_SUCCESSEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String USER_ID,
         String RESOURCE_ID,
         String ACCESS_HOST,
         String CLIENT_HOST,
         UamsLogService service)
    {
        
        // Explicit-service MANUAL_CONN_POOL_SWITCH_SUCCESS form.
        try
        {
            // ID 49 with 128 and 128. It sets USER_ID (0), RESOURCE_ID (3), ACCESS_HOST (2) and
            // CLIENT_HOST (1), the four bits in its mask.
            service.reportEvent(getEvent(EVENT_MANUAL_CONN_POOL_SWITCH_SUCCESS_ID, source, sourceHost, sourceId, 128, 128)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_ACCESS_HOST_ID, ACCESS_HOST)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged and dropped.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MANUAL_CONN_POOL_SWITCH_SUCCESS event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    /**
     * Report MANUAL_CONN_POOL_SWITCH_FAILED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param USER_ID
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param ACCESS_HOST
     */
    public void reportMANUAL_CONN_POOL_SWITCH_FAILEDEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String USER_ID,
         String RESOURCE_ID,
         String CLIENT_HOST,
         String ACCESS_HOST ) {
         // Convenience form for MANUAL_CONN_POOL_SWITCH_FAILED. It takes CLIENT_HOST before
         // ACCESS_HOST, the reverse of the success method. Both are Strings, so reusing a call
         // site between the two would silently exchange the hosts.
         try
         {
            if(logSrvID < 0)
            {
                synchronized(this)
                {
                    // Second check under the lock.
                    if(logSrvID < 0) // check again
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                }
            }
            // Keeps this method's own order, CLIENT_HOST then ACCESS_HOST, which the explicit
            // overload also uses.
            reportMANUAL_CONN_POOL_SWITCH_FAILEDEvent(source, sourceHost, sourceId, USER_ID, RESOURCE_ID, CLIENT_HOST, ACCESS_HOST, (UamsLogService) UamsSystem.getService(null, logSrvID));
        }
        catch(UamsException ue)
        {
            // Only UamsSystem failures.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MANUAL_CONN_POOL_SWITCH_FAILED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
        
}

    /**
     * Report MANUAL_CONN_POOL_SWITCH_FAILED event 
     * @param source
     * @param sourceHost
     * @param sourceId
     * @param USER_ID
     * @param RESOURCE_ID
     * @param CLIENT_HOST
     * @param ACCESS_HOST
     * @param service the log service the event is reported to
     */
    public void reportMANUAL_CONN_POOL_SWITCH_FAILEDEvent(
         String source, 
         String sourceHost, 
         String sourceId, 
         String USER_ID,
         String RESOURCE_ID,
         String CLIENT_HOST,
         String ACCESS_HOST,
         UamsLogService service)
    {
        
        // Explicit-service MANUAL_CONN_POOL_SWITCH_FAILED form.
        try
        {
            // ID 50 with 128 and 128. The four setters target IDs 0, 3, 1 and 2, so each host
            // lands under the right attribute ID despite the reversed parameter order.
            service.reportEvent(getEvent(EVENT_MANUAL_CONN_POOL_SWITCH_FAILED_ID, source, sourceHost, sourceId, 128, 128)
                .setString(ATTR_USER_ID_ID, USER_ID)
                .setString(ATTR_RESOURCE_ID_ID, RESOURCE_ID)
                .setString(ATTR_CLIENT_HOST_ID, CLIENT_HOST)
                .setString(ATTR_ACCESS_HOST_ID, ACCESS_HOST));
                
        }
        catch(UamsException ue)
        {
            // Logged and swallowed, like every report failure in this class.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE, "Failed to report MANUAL_CONN_POOL_SWITCH_FAILED event.");
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,  ue);
        }
    }

    // ==== EVENTS MAP ==========
    /**
     * Events definition Map.
     */
    public static final UamsLogEventInfo EVENT_MAP[] =
    {
        new UamsLogEventInfo(EVENT_LOGIN_SUCCESS_NAME, 128, 1, "LOGIN_SUCCESS", attrMask(ATTR_ACCESS_HOST_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_SCOPE_ID_ID) | attrMask(ATTR_USER_STATUS_ID) | attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_LOGIN_FAILURE_NAME, 64, 1, "LOGIN_FAILURE", attrMask(ATTR_ACCESS_HOST_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_SCOPE_ID_ID) | attrMask(ATTR_USER_STATUS_ID) | attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_LOGOUT_NAME, 128, 1, "LOGOUT", attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID)),
        
        new UamsLogEventInfo(EVENT_TICKET_EXPIRED_NAME, 128, 4, "TICKET_EXPIRED", attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_USER_ID_ID)),
        
        new UamsLogEventInfo(EVENT_TICKET_IDLE_TIMEOUT_NAME, 128, 4, "TICKET_IDLE_TIMEOUT", attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_USER_ID_ID)),
        
        new UamsLogEventInfo(EVENT_TICKET_SESS_NOT_FOUND_NAME, 128, 4, "TICKET_SESS_NOT_FOUND", attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_USER_ID_ID)),
        
        new UamsLogEventInfo(EVENT_AUTHZ_ACCESS_GRANT_NAME, 512, 8, "AUTHZ_ACCESS_GRANT", attrMask(ATTR_AUTHZ_ACTION_ID) | attrMask(ATTR_AUTHZ_DIRECTION_ID) | attrMask(ATTR_AUTHZ_FIRED_RULE_ID) | attrMask(ATTR_AUTHZ_OWNER_RULE_ID) | attrMask(ATTR_AUTHZ_POLICY_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID)),
        
        new UamsLogEventInfo(EVENT_AUTHZ_ACCESS_DENY_NAME, 256, 8, "AUTHZ_ACCESS_DENY", attrMask(ATTR_AUTHZ_ACTION_ID) | attrMask(ATTR_AUTHZ_DIRECTION_ID) | attrMask(ATTR_AUTHZ_FIRED_RULE_ID) | attrMask(ATTR_AUTHZ_OWNER_RULE_ID) | attrMask(ATTR_AUTHZ_POLICY_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID)),
        
        new UamsLogEventInfo(EVENT_AUTHZ_ACCESS_INDIFFERENT_NAME, 512, 8, "AUTHZ_ACCESS_INDIFFERENT", attrMask(ATTR_AUTHZ_ACTION_ID) | attrMask(ATTR_AUTHZ_DIRECTION_ID) | attrMask(ATTR_AUTHZ_FIRED_RULE_ID) | attrMask(ATTR_AUTHZ_OWNER_RULE_ID) | attrMask(ATTR_AUTHZ_POLICY_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID)),
        
        new UamsLogEventInfo(EVENT_SESSIONS_CLEANED_NAME, 128, 2, "SESSIONS_CLEANED", 0L),
        
        new UamsLogEventInfo(EVENT_AUDIT_START_NAME, 512, 16, "AUDIT_START", 0L),
        
        new UamsLogEventInfo(EVENT_AUDIT_END_NAME, 512, 16, "AUDIT_END", 0L),
        
        new UamsLogEventInfo(EVENT_ADMIN_ADD_OBJECT_NAME, 128, 128, "ADMIN_ADD_OBJECT", attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_ADMIN_SET_OBJECT_NAME, 128, 128, "ADMIN_SET_OBJECT", attrMask(ATTR_OBJ_HISTORY_ID) | attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_ADMIN_REMOVE_OBJECT_NAME, 128, 128, "ADMIN_REMOVE_OBJECT", attrMask(ATTR_OBJ_HISTORY_ID) | attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_MESSAGE_SENT_NAME, 512, 256, "MESSAGE_SENT", attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_MESSAGE_RECEIVED_NAME, 512, 256, "MESSAGE_RECEIVED", attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_MM_STARTED_NAME, 256, 512, "MM_STARTED", 0L),
        
        new UamsLogEventInfo(EVENT_MM_STOPPED_NAME, 256, 512, "MM_STOPPED", 0L),
        
        new UamsLogEventInfo(EVENT_MM_ACTIVATED_NAME, 256, 512, "MM_ACTIVATED", 0L),
        
        new UamsLogEventInfo(EVENT_MM_DEACTIVATED_NAME, 256, 512, "MM_DEACTIVATED", 0L),
        
        new UamsLogEventInfo(EVENT_MM_SERVICE_ACTIVATED_NAME, 256, 512, "MM_SERVICE_ACTIVATED", 0L),
        
        new UamsLogEventInfo(EVENT_MM_SERVICE_DEACTIVATED_NAME, 256, 512, "MM_SERVICE_DEACTIVATED", 0L),
        
        new UamsLogEventInfo(EVENT_USER_ADD_SUCCESS_NAME, 128, 2048, "USER_ADD_SUCCESS", attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_USER_STATUS_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_USER_ADD_FAILURE_NAME, 128, 2048, "USER_ADD_FAILURE", attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_USER_STATUS_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_USER_REMOVE_SUCCESS_NAME, 128, 2048, "USER_REMOVE_SUCCESS", attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_USER_STATUS_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_USER_REMOVE_FAILURE_NAME, 256, 2048, "USER_REMOVE_FAILURE", attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_USER_STATUS_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_USER_SET_SUCCESS_NAME, 128, 2048, "USER_SET_SUCCESS", attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_USER_STATUS_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_USER_SET_FAILURE_NAME, 256, 2048, "USER_SET_FAILURE", attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_USER_STATUS_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_OBJECT_ADD_SUCCESS_NAME, 512, 1024, "OBJECT_ADD_SUCCESS", attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_OBJECT_ADD_FAILURE_NAME, 1024, 1024, "OBJECT_ADD_FAILURE", attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_OBJECT_REMOVE_SUCCESS_NAME, 512, 1024, "OBJECT_REMOVE_SUCCESS", attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_OBJECT_REMOVE_FAILURE_NAME, 1024, 1024, "OBJECT_REMOVE_FAILURE", attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_OBJECT_SET_SUCCESS_NAME, 512, 1024, "OBJECT_SET_SUCCESS", attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_OBJECT_SET_FAILURE_NAME, 1024, 1024, "OBJECT_SET_FAILURE", attrMask(ATTR_OBJ_TYPE_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_OBJ_HISTORY_ID)),
        
        new UamsLogEventInfo(EVENT_CONFIG_VAR_VALUE_SET_NAME, 128, 128, "CONFIG_VAR_VALUE_SET", attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_CRED_CHANGE_CRED_FAILURE_NAME, 512, 64, "CRED_CHANGE_CRED_FAILURE", attrMask(ATTR_USER_ID_ID)),
        
        new UamsLogEventInfo(EVENT_CRED_CHANGE_CRED_SUCCESS_NAME, 128, 64, "CRED_CHANGE_CRED_SUCCESS", attrMask(ATTR_USER_ID_ID)),
        
        new UamsLogEventInfo(EVENT_DEBUG_MESSAGE_NAME, 32, 4096, "DEBUG_MESSAGE", attrMask(ATTR_DEBUG_MSG_ID) | attrMask(ATTR_DEBUG_STACK_ID) | attrMask(ATTR_DEBUG_PARAMS_ID)),
        
        new UamsLogEventInfo(EVENT_CRYPTO_ENCRYPT_SUCCESS_NAME, 1024, 524288, "CRYPTO_ENCRYPT_SUCCESS", attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_CRYPTO_ENCRYPT_FAILURE_NAME, 128, 524288, "CRYPTO_ENCRYPT_FAILURE", attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_CRYPTO_DECRYPT_SUCCESS_NAME, 1024, 524288, "CRYPTO_DECRYPT_SUCCESS", attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_CRYPTO_DECRYPT_FAILURE_NAME, 128, 524288, "CRYPTO_DECRYPT_FAILURE", attrMask(ATTR_RESOURCE_ID_ID)),
        
        new UamsLogEventInfo(EVENT_AUDIT_REPORT_FAILURE_NAME, 2, 16, "AUDIT_REPORT_FAILURE", attrMask(ATTR_ERROR_MESSAGE_ID)),
        
        new UamsLogEventInfo(EVENT_SESSION_ATTR_SET_SUCCESS_NAME, 128, 2, "SESSION_ATTR_SET_SUCCESS", attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_SCOPE_ID_ID) | attrMask(ATTR_USER_ID_ID)),
        
        new UamsLogEventInfo(EVENT_SESSION_ATTR_SET_FAILURE_NAME, 128, 2, "SESSION_ATTR_SET_FAILURE", attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_SCOPE_ID_ID) | attrMask(ATTR_USER_ID_ID)),
        
        new UamsLogEventInfo(EVENT_SESSION_ATTR_REMOVE_SUCCESS_NAME, 128, 2, "SESSION_ATTR_REMOVE_SUCCESS", attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_SCOPE_ID_ID) | attrMask(ATTR_USER_ID_ID)),
        
        new UamsLogEventInfo(EVENT_SESSION_ATTR_REMOVE_FAILURE_NAME, 128, 2, "SESSION_ATTR_REMOVE_FAILURE", attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_SCOPE_ID_ID) | attrMask(ATTR_USER_ID_ID)),
        
        new UamsLogEventInfo(EVENT_AUTHZ_ACCESS_DENY_I_NAME, 256, 8, "AUTHZ_ACCESS_DENY_I", attrMask(ATTR_AUTHZ_ACTION_ID) | attrMask(ATTR_AUTHZ_DIRECTION_ID) | attrMask(ATTR_AUTHZ_FIRED_RULE_ID) | attrMask(ATTR_AUTHZ_OWNER_RULE_ID) | attrMask(ATTR_AUTHZ_POLICY_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID)),
        
        new UamsLogEventInfo(EVENT_MANUAL_CONN_POOL_SWITCH_SUCCESS_NAME, 128, 128, "MANUAL_CONN_POOL_SWITCH_SUCCESS", attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_ACCESS_HOST_ID) | attrMask(ATTR_CLIENT_HOST_ID)),
        
        new UamsLogEventInfo(EVENT_MANUAL_CONN_POOL_SWITCH_FAILED_NAME, 128, 128, "MANUAL_CONN_POOL_SWITCH_FAILED", attrMask(ATTR_USER_ID_ID) | attrMask(ATTR_RESOURCE_ID_ID) | attrMask(ATTR_CLIENT_HOST_ID) | attrMask(ATTR_ACCESS_HOST_ID))
    };
    
    /**
     * Instances hold no fields of their own. All state is static, so any number of instances share
     * the same tables and the same logSrvID.
     */
    public UamsEvents()
    {
        // Passes both static tables and the name "UamsEvents_res" to the base. The attribute IDs 0
        // to 18 equal the positions of their ATTRIBUTE_MAP entries, and the event IDs 0 to 50
        // equal the positions of their EVENT_MAP entries, so a new entry belongs at the position
        // of its new ID. attrMask runs while EVENT_MAP is built during class initialization, so it
        // must be static. In the report methods, attributes declared with code 8 are set through
        // setString, 5 through setLong, 4 through setInt and 16 through setObject.
        super(ATTRIBUTE_MAP, EVENT_MAP, "UamsEvents_res");
    }
}
