package mellano.uamsx.external;

/**
 * Keys of shared login data maps; the trailing comment on each key gives the type its value must
 * have.
 */
public interface SecurityConstants {
    public static final String CALLBACK_ACTIVITIES =
            "callback.activities"; //URI[] or String[] with distinct entries
    public static final String LOGIN_ACCESS_POINT_HOST =
            "access.point.host"; //URI or String
    public static final String LOGIN_CLIENT_HOST =
            "client.host"; //URI or String
    public static final String NATIVE_TOKENS =
            "native.tokens"; //Map from URI or String opaque identifer (activity URI or access point host URI) to native token of arbitrary structure
    public static final String LOGIN_CALLBACK_INDEX =
            "current.callback.idx"; //Integer

    public static final String LOGIN_ACCUMULATED_DATA =
            "accumulated.login.data"; //Map from arbitrary to arbitrary, can be a transient map if components can tolerate it loses data

    public static final String MASTER_TOKEN =
            "master.token"; //NativeToken or String
    public static final String MASTER_NAME =
            "master.name"; //String

    public static final String TOKEN_LOGIN =
            "token.login"; //Boolean


    public static final String EXTERNAL_CREDENTIALS_MAP =
            "external.credentials.map"; // Map from external access point URI or String to credentials associated with it

    /**
     * The key string "master.slave.flag" does not match the constant name; lookups must use the
     * string.
     */
    public static final String IS_MASTER_CALLBACK =
            "master.slave.flag"; //Boolean

    public static final String DUMMY_TOKEN =
            "DummyNativeToken"; //Dummy token

    public static final String NEW_PASSWORD =
        "new.password"; // when password is changed

    /**
     * Unlike the dotted keys, these values are plain camel-case strings and must be matched
     * exactly.
     */
    public static final String USER_STATUS =
        "UserStatus"; // User status

    public static final String ROLE_LIST =
        "roleList"; // the roles attached to the UT namespace

}
