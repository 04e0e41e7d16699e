package mellano.uamsx.external.authz;

import mellano.uamsx.external.io.SecuritySerializable;

import java.io.Serializable;
import java.util.Map;

/**
 * Value object that represents authorization decision and the associated qualifiers
 * * expiration
 * * one-time validity flag
 * * access level (complete or general)
 * * optional map of arbitrary data the is merged into context map at UAMS side.
 *
 * Access level can be used by external system that tend to decouple the backend
 * authorization decision from real access to resource. The reasons for this decoupling
 * can be following:
 *
 * * Frequently changing access level is not moved to external system
 * * External system (e.g. phone switch) authorization decision must be tightly coupled with actual operation completion
 */
public final class AuthorizationResult implements Serializable, SecuritySerializable {
    /**
     * The constructors accept any int here; nothing checks that the decision is one of these
     * codes.
     */
    public static final int INDIFFERENT = 0;
    public static final int GRANT = 1;
    public static final int DENY = 2;

    /**
     * An expiration of 0 means the result never expires, and it is the default when no expiration
     * is given.
     */
    public static final long NEVER_EXPIRED = 0L;

    /**
     * Constructors without an access level leave ACCESS_NONE, even for a GRANT decision.
     */
    public static final int ACCESS_NONE = 0;
    public static final int ACCESS_FULL = 1;
    public static final int ACCESS_PARTIAL = 2;

    private int m_decision = INDIFFERENT;
    private boolean m_oneTime = false;
    private long m_expiration = NEVER_EXPIRED;
    /**
     * Stored exactly as passed and returned without copying; it may be null.
     */
    private Map m_accessContext = null;
    private int m_accessLevel = ACCESS_NONE;

    /**
     * All fields are set only by the constructors; there are no setters.
     */
    public AuthorizationResult(int decision) {
        m_decision = decision;
    }

    public AuthorizationResult(int decision, Map accessContext) {
        m_decision = decision;
        m_accessContext = accessContext;
    }

    public AuthorizationResult(int decision, int accessLevel, Map accessContext) {
        m_decision = decision;
        m_accessContext = accessContext;
        m_accessLevel = accessLevel;
    }

    public AuthorizationResult(int decision, long expiration, boolean oneTime, Map accessContext) {
        m_decision = decision;
        m_accessContext = accessContext;
        m_expiration = expiration;
        m_oneTime = oneTime;
    }

    public AuthorizationResult(int decision, long expiration, boolean oneTime, int accessLevel, Map accessContext) {
        m_decision = decision;
        m_accessContext = accessContext;
        m_expiration = expiration;
        m_oneTime = oneTime;
        m_accessLevel = accessLevel;
    }

    public int getDecision() {
        return m_decision;
    }

    public boolean isOneTime() {
        return m_oneTime;
    }

    public long getExpiration() {
        return m_expiration;
    }

    public Map getAccessContext() {
        return m_accessContext;
    }

    public int getAccessLevel() {
        return m_accessLevel;
    }
}
