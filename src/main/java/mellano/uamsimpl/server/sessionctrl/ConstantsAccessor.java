package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsSystem;

/**
 * Session timeouts of the non-module session classes, read from uams.properties in seconds and
 * returned in milliseconds.
 */
public class ConstantsAccessor {
    public static final String PN_IDLE_TIMEOUT = "session.idle.timeout";
    public static final int DEFAULT_IDLE_TIMEOUT = 15 * 60;
    public static final String PN_POST_EXPIRATION_TIMEOUT = "session.postexpiration.timeout";
    public static final int DEFAULT_POST_EXPIRATION_TIMEOUT = 60 * 60;

    public static long getIdleTimeOut() {
        return 1000L * UamsSystem.getPropertyInt(PN_IDLE_TIMEOUT, DEFAULT_IDLE_TIMEOUT);
    }

    public static long getPostExpirationTimeout() {
        return 1000L * UamsSystem.getPropertyInt(PN_POST_EXPIRATION_TIMEOUT, DEFAULT_POST_EXPIRATION_TIMEOUT);
    }
}
