/*
 * Builds session objects with expiration and idle timeouts for the session factory service. init
 * reads timeouts in seconds from configuration and stores them in milliseconds, and the inner
 * factory reads those fields on each call. A base spec produces a new session from the owner user:
 * per-user timeouts from user properties override the configured ones, and impersonation timeouts
 * override both for impersonated logins. An updateable-idle spec reuses or rebuilds a template
 * session and sets its last touch time. terminate clears the service, so getService returns null
 * afterward.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Enumeration;

public class UamsSessionFactoryModule  extends UamsAbstractModule {

    public static final String PN_EXPIRATION    = "session.expiration.timeout";
    protected int DEFAULT_EXPIRATION            = 2 * 60 * 60;  // 2 hours
    public static final String PN_IDLE          = "session.idle.timeout";
    protected int DEFAULT_IDLE                  = 15 * 60;      // 15 minutes
    /**
     * Milliseconds once init has run; -1 before that.
     */
    protected          long    generalIdleTimeout      = -1;


    public static final String PN_IMPERSONATION_EXPIRATION = "impersonation.session.expiration.timeout";
    public static final long   DEFAULT_IMPERSONATION_EXPIRATION = -1;  // -1: no impersonation specific timeout
    public static final String PN_IMPERSONATION_IDLE           = "impersonation.session.idle.timeout";
    public static final long   DEFAULT_IMPERSONATION_IDLE = -1;
    /**
     * Milliseconds once init has run; the -1 default becomes -1000, which the > -1 checks in
     * createInstance treat as unset.
     */
    protected          long    m_impersonationExpiration;
    protected          long    m_impersonationIdle;


    protected          long    generalExpirationTimeout = -1;
    protected UamsService service                       = createService();
    protected Object          m_secret                    = null;


    @Override
    public UamsModuleDescriptor introduce() {
        // todo: create the descriptor
        return null;
    }

    @Override
    public void init(UamsModuleManagmentContext msc, UamsConfigProperties conf) throws UamsOperationException {
        // Configured values are seconds; for example the default 2*60*60 = 7200 becomes 7,200,000
        // ms. The product is computed in int before widening, so it is exact only up to 2,147,483
        // seconds.
        generalExpirationTimeout = 1000 * conf.getInt(PN_EXPIRATION, DEFAULT_EXPIRATION);
        generalIdleTimeout = 1000 * conf.getInt(PN_IDLE, DEFAULT_IDLE);
        // getLong makes this product long; a configured 0 gives 0, which passes the > -1 check and
        // overrides, while the -1 default gives -1000 and does not.
        m_impersonationExpiration = 1000 * conf.getLong(PN_IMPERSONATION_EXPIRATION, DEFAULT_IMPERSONATION_EXPIRATION);
        m_impersonationIdle       = 1000 * conf.getLong(PN_IMPERSONATION_IDLE, DEFAULT_IMPERSONATION_IDLE);
    }

    @Override
    public void terminate() throws UamsOperationException {
        service = null;
    }

    @Override
    public void activate() throws UamsOperationException {
        super.activate();
    }

    @Override
    public void deactivate() throws UamsOperationException {
        super.deactivate();
    }

    @Override
    public UamsService getService() {
        return service;
    }

    @Override
    protected UamsService createService() {
        return new SessionFactory();
    }

    protected class SessionFactory implements UamsSessionFactory {

        @Override
        public long getExpirationTimout() {
            // Returns the configured value only; per-user or impersonation timeouts chosen in
            // createInstance are not reflected here.
            return generalExpirationTimeout;
        }

        @Override
        public long getIdleTimeout() {
            return generalIdleTimeout;
        }

        protected boolean isSupportedSpec(UamsSessionSpec sp) {
            return (sp instanceof BaseSessionSpec || sp instanceof UpdateableIdleSessionSpec);
        }

        @Override
        public UamsSession createInstance(UamsSessionSpec sp) throws UamsOperationException {
            UamsSessFactorySession resultSess = null;
            if (sp instanceof BaseSessionSpec) {

                BaseSessionSpec baseSp = (BaseSessionSpec) sp;
                UamsUser user = baseSp.getOwner();
                Long longExpiration = null;
                Long longIdle = null;
                Object userExpirationTime = null;
                Object userIdleTime = null;
                // User property values are read as seconds through toString; for example "600"
                // becomes 600,000 ms, and a value that does not parse is logged and the configured
                // default is used instead.
                userExpirationTime = user.getProperty("SessionExpirationTime");

                if (userExpirationTime != null) {
                    try {
                        longExpiration = new Long(userExpirationTime.toString()) * 1000;
                    }
                    catch (Exception e) {
                        DebugLog.log(
                                UamsLog.S_AUDIT_LOW,
                                UamsLog.F_UAMS_SESSION_CONTROL,
                                "Session Expiration time in user properties not defined properly. Using default expiration time.");
                    }
                }

                userIdleTime = user.getProperty("SessionIdleTime");
                if (userIdleTime != null) {
                    try {
                        longIdle = new Long(userIdleTime.toString()) * 1000;
                    }
                    catch (Exception e) {
                        DebugLog.log(
                                UamsLog.S_AUDIT_LOW,
                                UamsLog.F_UAMS_SESSION_CONTROL,
                                "Session Idle time in user properties not defined properly. Using default expiration time.");
                    }
                }
                // The property is cast, so it must be a Boolean when present; when true, a
                // configured impersonation timeout (anything above -1, including 0) replaces the
                // per-user value.
                if ((user.getProperty("ImpersonatedLogin") != null) && ((Boolean)user.getProperty("ImpersonatedLogin")))
                {
                    if (m_impersonationExpiration > -1)
                    {
                        longExpiration = m_impersonationExpiration;
                    }

                    if (m_impersonationIdle > -1)
                    {
                        longIdle = m_impersonationIdle;
                    }
                }
                // Fallback order: impersonation timeout, then user property, then configured
                // general timeout; with no user property and no impersonation, expiration is
                // 7,200,000 ms by default.
                long expirationTimout =
                        (longExpiration != null) ? longExpiration.longValue() :
                        generalExpirationTimeout; //Config value
                long idleTimeout = (longIdle != null) ? longIdle.longValue() : generalIdleTimeout; //Config value

                resultSess = new UamsSessFactorySession(baseSp.getSessionName(), user.getName(),
                        new Long(expirationTimout), new Long(idleTimeout));
                UamsProperties properties;
                properties = user.getProperties();
                // A user with no properties still gets an empty properties object, so the
                // session's properties are never set to null here.
                properties = properties != null ? properties : new UamsProperties();
                resultSess.setProperties(properties);

                Enumeration roles = user.getRoles();
                while (roles.hasMoreElements()) {
                    // Roles are cast to String as they are copied, so a role of another type fails
                    // with a ClassCastException.
                    resultSess.addRole((String) roles.nextElement());
                }
            }

            else if (sp instanceof UpdateableIdleSessionSpec) {
                UpdateableIdleSessionSpec updateSp = (UpdateableIdleSessionSpec) sp;
                UamsSession tempSess = updateSp.getTemplateSession();
                if (tempSess instanceof UamsSessFactorySession) {
                    // A template already of the factory's own session type is reused as it is, so
                    // setting the touch time below changes the caller's template object.
                    resultSess = (UamsSessFactorySession) tempSess;
                } else {
                    resultSess = new UamsSessFactorySession(tempSess.getName(), tempSess.getUserName());
                    UamsProperties properties = tempSess.getProperties();
                    properties = properties != null ? properties : new UamsProperties();
                    resultSess.setProperties(properties);
                    resultSess.setProperties(properties);
                    resultSess.setExpiration(tempSess.getExpiration());
                    // Creation time is derived as expiration minus the general timeout; for
                    // example an expiration of 10,000,000 ms with the default 7,200,000 gives
                    // 2,800,000.
                    resultSess.setCreationTime(resultSess.getExpiration() - generalExpirationTimeout);
                    // The rebuilt session gets the general idle timeout, not any per-user or
                    // impersonation value.
                    resultSess.setIdleTimeout(generalIdleTimeout);
                    resultSess.setProperties(properties);
                    Enumeration roles = tempSess.getRoles();
                    while (roles.hasMoreElements()) {
                        resultSess.addRole((String) roles.nextElement());
                    }
                }
                resultSess.setLastTouchTime(updateSp.getLastTouchTime());
            }
            else {
                // Any spec of another class ends in a UamsOperationException that names its class.
                if (isSupportedSpec(sp))
                    return null;
                else
                    throw new UamsOperationException("Unsupported spec class: " + sp.getClass().getName());
            }
            return resultSess;
        }

    }


}
