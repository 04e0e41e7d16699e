/*
 * Lists string keys for uams objects as interface constants, grouped by blank lines. Every field
 * is implicitly public, static and final, and none is computed from another.
 */
package mellano.uamsimpl.shared.constant;

/**
 * A list of uams objects constants
 */
public interface UamsObjectsConstants {

    static String NAME_KEY = "name";
    static String ROLES_KEY = "roles";
    static String ROLE_KEY = "role";
    static String PROPERTIES_KEY = "properties";
    static String TYPE_KEY = "type";
    static String SCOPE_KEY = "scope";
    /**
     * PASSWORD_KEY holds "credentials", not "password". PASSWORD_HISTORY has no _KEY suffix and
     * uses an underscore in its value, so go by the values when matching.
     */
    static String PASSWORD_KEY = "credentials";
    static String DIGEST_CREDENTIAL_KEY = "digestCredentials";
    static String UAMS_DIGEST_CREDENTIAL_KEY = "uamsDigestCredentials";
    static String PASSWORD_HISTORY = "password_history";
    static String CLIENT_TOKEN_CREDENTIAL_KEY = "clientTokenCredential";
    static String UAMS_REJECT_CREDENTIAL_KEY = "UamsRejectCredential";
    static String PASSWORD_EXPIRATION_DATE_KEY = "passwordExpirationDate";
    /**
     * EXPIRATION_DATE_KEY and CRYPTO_EXPIRATION_DATE_KEY both hold "expiration", and FLAGS_KEY and
     * CRYPTO_KEY_FLAGS_KEY both hold "flags", so each pair names the same entry in any one map.
     */
    static String EXPIRATION_DATE_KEY = "expiration";
    static String EFFECTIVE_DATE_KEY = "effectiveDate";

    static String FLAGS_KEY = "flags";
    static String BAD_LOGIN_COUNT_KEY = "badLoginCount";
    /**
     * These two names are also declared in UamsConstants, with PascalCase values, so a class
     * implementing both interfaces must qualify them.
     */
    static String LAST_BAD_LOGIN_DATE = "lastBadLoginDate";
    static String LAST_LOGIN_DATE = "lastLoginDate";
    static String PARENT_RESOURCE_KEY = "parentResource";
    static String POLICY_KEY = "policy";

    static String ALGORITHM_NAME_KEY = "algorithmName";
    static String ALGORITHM_MODE_KEY = "algorithmMode";
    static String ALGORITHM_PADDING_KEY = "algorithmPadding";
    static String MSG_EXPIRATION_KEY = "messageExpiration";
    static String CURRENT_KEY_ID_KEY = "currentKeyId";
    static String KEY_LENGTH_KEY = "keyLength";
    static String KEY_EXPIRATION_KEY = "keyExpiration";
    static String KEY_USAGE_LIMIT_KEY = "keyUsageLimit";
    static String KEY_HISTORY_LENGTH_KEY = "keyHistoryLength";
    static String KEY_HISTORY_KEY = "keyHistory";

    static String HEADER_ATTRS_KEY = "headerAttributes";
    static String TRAILER_ATTRS_KEY = "trailerAttributes";

    static String STRATEGY_KEY = "policyAdjudicationStrategy";
    static String RULES_KEY = "rules";

    static String CRYPTO_ALGORITHM_KEY = "cryptoAlgorithm";
    static String CRYPTO_ALGORITHM_MODE_KEY = "cryptoAlgorithmMode";
    static String CRYPTO_ALGORITHM_PADDING_KEY = "cryptoAlgorithmPadding";
    static String CRYPTO_LENGTH_KEY = "length";
    static String CRYPTO_KEY_FLAGS_KEY = "flags";
    static String CRYPTO_FORMAT_KEY = "cryptoFormat";
    static String CRYPTO_USAGE_COUNTER_KEY = "usageCounter";
    static String CRYPTO_FORMATTED_KEY_KEY = "formattedKey";
    static String CRYPTO_CREATION_DATE_KEY = "creationDate";
    static String CRYPTO_EXPIRATION_DATE_KEY = "expiration";

    static String BUSINESS_ENTITY_KEY = "businessEntity";
    static String ENVIRONMENT_KEY = "environment";
    /**
     * CONNECTION_NAME_KEY holds "key", which does not follow its constant name.
     */
    static String CONNECTION_NAME_KEY = "key";

}
