/*
 * Defines one int limit and a set of string keys as interface constants, which are implicitly
 * public, static and final, with no methods or state. The key values mix styles: PascalCase such
 * as "FullName", camelCase such as "userId", dotted such as "login.timestamp", and one upper-case
 * "UAMS_SESSION". Each must therefore be matched exactly as written.
 */
package mellano.uamsimpl.shared.constant;

public interface UamsConstants {

    /**
     * MAX_STRING_LENGTH is the only int here, and nothing in this interface applies it.
     */
    static final int MAX_STRING_LENGTH = 2000;

    static final String UAMS_CTC_CRYPTO_RESOURCE = "uams.ctc.encryption";

    static final String OBJECT_NAME = "ObjectName";
    static final String LOGIN_NAME = "LoginName";

    static final String APPLICATION_ID_KEY = "appId";
    static final String ENV_KEY = "Env";
    /**
     * OPERATOR_ID holds "OperatorID" while USER_ID holds "userId", so the two keys differ in
     * casing style as well as in name.
     */
    static final String OPERATOR_ID = "OperatorID";
    static final String USER_ID = "userId";
    static final String ROLE_LIST = "roleList";
    static final String USER_ROLES = "userRoles";
    static final String USER_ROLE = "userRole";
    static final String USER_PROFILE = "userProfile";

    static final String WEBLOGIC_ROLE_LIST = "WeblogicRoleList";
    static final String FULL_NAME = "FullName";
    static final String DESCRIPTION = "description";
    static final String DISPLAYABLE_NAME = "DisplayableName";
    static final String EMAIL = "Email";
    static final String WORK_POSITION = "WorkPosition";
    static final String DEPARTMENT = "Department";
    static final String WORKING_HOURS = "WorkingHours";
    static final String ADDRESS = "Address";
    static final String PHONE = "Phone";
    static final String MAX_SESSIONS = "MaxSessions";
    static final String SESSION_EXPIRATION_TIME = "SessionExpirationTime";
    static final String SESSION_IDLE_TIME = "SessionIdleTime";
    static final String UPDATEABLE = "Updateable";
    /**
     * LAST_LOGIN_DATE and LAST_BAD_LOGIN_DATE also exist in UamsObjectsConstants, with camelCase
     * values. A class that implements both interfaces and uses either simple name gets an
     * ambiguous-reference compile error, so qualify the name with the interface.
     */
    static final String LAST_LOGIN_DATE = "LastLoginDate";
    static final String LAST_BAD_LOGIN_DATE = "LastBadLoginDate";
    static final String EXPIRATION_DATE = "ExpirationDate";
    static final String EFFECTIVE_DATE = "EffectiveDate";
    static final String USER_STATUS = "UserStatus";
    static final String UAMS_USER_NAME_KEY = "UamsUsername";
    static final String UAMS_PASSWORD_KEY = "UamsPassword";
    static final String UAMS_NEW_PASSWORD_KEY = "UamsNewPassword";
    static final String UAMS_TICKET_KEY = "UamsTicket";
    static final String UAMS_TARGET_KEY = "UamsTarget";
    static final String UAMS_CLIENT_HOST_KEY = "UamsClientHost";
    static final String UAMS_ACCESS_HOST_KEY = "UamsAccessHost";
    static final String UAMS_PROFILE_KEY = "UamsProfile";
    /**
     * UAMS_SESSION_KEY is the only value here written in upper case with an underscore.
     */
    static final String UAMS_SESSION_KEY = "UAMS_SESSION";
    static final String SECRET_STRING = "SecretString";
    static final String LOCALE = "Locale";
    static final String CALLBACK_NAME = "callback.name";
    static final String CALLBACK_CONTEXT = "callback.context";
    static final String LOGIN_TIMESTAMP = "login.timestamp";
    static final String LOGIN_CACHE_KEY = "login.cache.key";

    static final String IMPERSONATED_LOGIN = "ImpersonatedLogin";

    static final String SESSION_IN_DB = "session.in.db";
    static final String UAMS_SYSTEM = "UamsSystem";
    static final String PROVIDER_GENERATION_DISABLED = "providerGenerationDisabled";
}
