/*
 * Gives per-backend native tokens and native session objects for a UAMS session identified by a
 * browser cookie. init looks up three configured services (a multi backend manager, session
 * control and a ticket helper), and createService returns an inner service that reads those
 * fields, so init must succeed before the service is used. Tokens are kept in a map under the
 * session property "native.tokens", keyed by backend name. When a backend's token is missing or
 * its callback rejects it, getNativeToken logs in lazily through that callback, stores the new
 * token, merges the returned profile into the session, saves the session and logs out the replaced
 * token.
 */
package mellano.uamsimpl.external.sess;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.external.sess.UamsNativeSessionService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.object.UamsObjectHelper;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This module provides access to native session objects of any configured backend on which the
 * Listener calls
 * {@link mellano.uamsx.external.callback.SecurityCallback#login(SecurityLoginContext, SecurityLoginInputData)}
 */

public class NativeSessionServiceModule extends UamsAbstractModule {

    /** Property name of Session control service. Value=sess.ctrl.service */
    public static final String PN_SESS_CTRL_SERVICE = "sess.ctrl.service";
    /** Property name of Ticket helper. Value=ticket.helper */
    public static final String PN_TICKET_HELPER = "ticket.helper";
    /**
     * Property name of Security callback multi backend caller service. Value = multi.backend.manager
     */
    public static final String PN_MULTI_BACKEND_MANAGER = "multi.backend.manager";

    /** Multi backend caller service to which all calls are delegated. */
    protected SecurityCallbackManagementService m_multiBackendManager = null;

    /** Session control service to obtain session object */
    protected UamsSessionCtrlService m_sessCtrl = null;

    /** Ticket helper in order to validate ticket prior to session retrieval */
    protected UamsTicketHelper m_ticketHelper = null;
    /**
     * Passed as the first argument to cookie validation and session lookup in getNativeTokens; the
     * lazy login path in getNativeToken passes null to the same services instead.
     */
    protected Object m_secret = null;

    /* --------------------------------------------------------- */
    /* Public Methods */
    /* --------------------------------------------------------- */

    /**
     * Initialize the module
     * 
     * @param ctx <CODE>UamsModuleManagmentContext</CODE>
     * @param props <CODE>UamsConfigProperties</CODE> to activate this module with
     * @throws UamsOperationException If error occurs while initializing the module
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props)
            throws UamsOperationException {

        super.init(ctx, props);

        // Each of the three property names is required and is resolved in this order; the first
        // missing name or unresolved service stops init with an exception, and fields already
        // looked up stay assigned.
        String serviceName = props.getString(PN_MULTI_BACKEND_MANAGER, null);
        if (serviceName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_MULTI_BACKEND_MANAGER);
        }

        // The looked-up object is cast directly, so a service of another type fails here with a
        // ClassCastException rather than with the not-found exception below.
        m_multiBackendManager = (SecurityCallbackManagementService) ctx.lookup(serviceName);
        if (m_multiBackendManager == null) {
            throw new UamsOperationException("Service " + serviceName + " not found");
        }

        serviceName = props.getString(PN_SESS_CTRL_SERVICE, null);
        if (serviceName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_SESS_CTRL_SERVICE);
        }

        m_sessCtrl = (UamsSessionCtrlService) ctx.lookup(serviceName);
        if (m_sessCtrl == null) {
            throw new UamsOperationException("Service " + serviceName + " not found");
        }

        serviceName = props.getString(PN_TICKET_HELPER, null);
        if (serviceName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_TICKET_HELPER);
        }

        m_ticketHelper = (UamsTicketHelper) ctx.lookup(serviceName);
        if (m_ticketHelper == null) {
            // A missing ticket helper service is reported as a configuration error, while the two
            // lookups above report an unresolved service as an operation error.
            throw new UamsConfigurationException("Service " + serviceName + " not found");
        }
    }

    /**
     * Constructs the service that this module provides.
     * 
     * @return the native session service
     */
    protected UamsService createService() throws UamsOperationException {
        // Each call returns a new inner instance bound to this module, so all instances share the
        // three services resolved by init.
        return (new NativeSessionServiceImpl());
    }

    /*
     * --------------------------------------------------------- Native Session Service Implementation
     * ---------------------------------------------------------
     */
    public class NativeSessionServiceImpl implements UamsNativeSessionService {

        /**
         * Obtains native token for given backend. Existing token is taken from the session
         * control service by the cookie. If no token exists or it is not valid by
         * callback.isTokenValid() method, then a callback with lazy login is called to establish
         * it (@see mellano.uamsx.external.callback.SecurityCallback method login).
         * 
         * @param cookie Cookie as it is kept by the UAMS clients browser.
         * @param backendName Name of backend to get the token for.
         * @return native token, or null for a dummy token
         */
        public String getNativeToken(String cookie, String backendName)
                throws mellano.uams.UamsSecurityException, mellano.uams.UamsOperationException,
                mellano.uams.UamsNotFoundException {

            // A null backend is rejected with code 1700002 before the cookie or session is
            // touched; the exception is logged and then thrown.
            if (backendName == null) {
                String[] args = {"Backend name"};
                UamsOperationException ex = new UamsOperationException(1700002, args);

                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
                throw ex;
            }
            // Null when the session holds no token map or no entry for this backend; a null cookie
            // or an invalid ticket throws instead.
            String nativeToken = _getToken(cookie, backendName);

            // A stored token beginning with "DummyNativeToken" skips validation and login, so for
            // example "DummyNativeToken1" makes this method return null.
            if (nativeToken != null && nativeToken.startsWith("DummyNativeToken")) {
                return null;
            }

            // Lazy login runs only when no token is stored or the backend callback rejects the
            // stored one; a valid token falls through to the return unchanged.
            if ((nativeToken == null) || !_isTokenValid(nativeToken, backendName)) {

                if (toTrace) {
                    DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_SESSION_CONTROL, "Invalid Native Token "
                            + nativeToken + " for backend " + backendName);
                }
                // Fails with UamsNotFoundException for an unknown backend; a callback that reports
                // activity 1L as unsupported fails with code 1800003 naming "login".
                SecurityCallback sb = getHandler(backendName).getCallback();
                if (!sb.checkSupportedActivities(1L)) {
                    String argz[] = {"login", backendName};

                    UamsOperationException uame = new UamsOperationException(1800003, argz);
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uame);
                    throw uame;
                }

                try {
                    // Principal and session are both fetched with a null secret, unlike
                    // getNativeTokens, which passes m_secret.
                    String user = m_ticketHelper.getPrincipalName(null, cookie);
                    UamsSession sess = m_sessCtrl.getSession(null, cookie);

                    // If the session has no "AccumulatedLoginData" property, the cast yields null
                    // and null is passed on as the accumulated data.
                    Map accLoginData = (Map) sess.getProperty("AccumulatedLoginData");
                    // final login data to be received by callback
                    SecurityLoginInputData loginData =
                            new SecurityLoginInputData(user, null, cookie, accLoginData);

                    SecurityLoginResponse loginResp =
                            sb.login(new SecurityLoginContext(), loginData);

                    // A null response and a null login context both raise code 1800007, with the
                    // missing object's type name as the second argument.
                    if (loginResp == null) {
                        String[] argz = {backendName, "SecurityLoginResponse", "login"};

                        UamsOperationException ex = new UamsOperationException(1800007, argz);
                        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
                        throw ex;
                    }

                    SecurityLoginContext cont = loginResp.getLoginContext();

                    if (cont == null) {
                        String[] argz = {backendName, "SecurityLoginContext", "login"};

                        UamsOperationException ex = new UamsOperationException(1800007, argz);
                        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
                        throw ex;
                    }

                    // Only status 1 updates the session; for statuses 2 to 4 the method returns
                    // the old token unchanged, which may be null or the token just found invalid.
                    int status = cont.getStatus();

                    if (status == 1) {
                        // Kept so the replaced token can be logged out once the new one is saved.
                        String oldToken = nativeToken;
                        nativeToken = cont.getNativeToken();

                        // Status 1 with a null token leaves the session untouched, and the method
                        // returns null.
                        if (nativeToken != null) {
                            // save session object
                            Map nativetokens = (Map) sess.getProperty("native.tokens");

                            // The token map is created on the first stored token and put under
                            // "native.tokens"; put then replaces any earlier token for the same
                            // backend.
                            if (nativetokens == null) {
                                nativetokens = new HashMap();
                                sess.setProperty("native.tokens", nativetokens);
                            }
                            nativetokens.put(backendName, nativeToken);

                            // Now update the session with profile (if exists)
                            Map profile = cont.getUserProfile();
                            if (toTrace) {
                                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                                        "Callback " + backendName + ": returned profile is: "
                                                + (profile == null ? "null" : profile.toString()));
                            }
                            // The cleaned map, not the raw callback profile, is what gets merged
                            // into the session.
                            profile = UamsObjectHelper.cleanProfileMap(profile);
                            updateSessionWithProfile(sess, profile);

                            // Save the session
                            m_sessCtrl.setSession(null, sess);

                            // The old token is logged out only after the session with the new
                            // token is saved, and any Throwable is swallowed, so a logout failure
                            // cannot undo or block the replacement.
                            try {
                                if (oldToken != null) {
                                    sb.logout(oldToken);
                                }
                            } catch (Throwable thr) {
                                // Ignore any exceptions
                            }
                            if (toTrace) {
                                DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_SESSION_CONTROL,
                                        "Replaced Native Token " + oldToken + " with token "
                                                + nativeToken + " for backend " + backendName);
                            }
                        }

                    } else {
                        // Failed lazy login statuses are only logged, and only when tracing is on;
                        // whether they throw is decided by the range check below.
                        if (toTrace) {
                            DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_SESSION_CONTROL,
                                    "Lazy login failed for backend " + backendName
                                            + " with status " + status + ". Error: "
                                            + cont.getErrorMessage());
                        }
                    }

                    // Only statuses 1 to 4 are recognized
                    if ((status < 1) || (status > 4)) {
                        // Runs after the status handling, so an unknown status such as 0 or 7 is
                        // first traced as a failure and then raised as code 1800008 with the
                        // backend and status.
                        String[] argz = {backendName, String.valueOf(status)};

                        UamsOperationException ex = new UamsOperationException(1800008, argz);
                        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
                        throw ex;
                    }

                } catch (ActivityNotSupportedException anse) {
                    // An unsupported login found during the call itself maps to the same code
                    // 1800003 as the capability check above.
                    String[] argz = {"login", backendName};
                    UamsOperationException ex = new UamsOperationException(1800003, argz, anse);
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
                    throw ex;
                } catch (UamsOperationException eo) {
                    // Caught before the UamsException handler so operation errors raised above
                    // keep their own codes instead of being rewrapped as 200001.
                    throw eo;
                } catch (UamsException ue) {
                    // Any other UamsException from the ticket helper, session control or callback
                    // is wrapped with code 200001 carrying the cookie.
                    String[] argz = {cookie};
                    UamsOperationException uamse = new UamsOperationException(200001, argz, ue);
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uamse);
                    throw uamse;
                }
            }
            // The result is the stored valid token, the token from a status 1 login, or the
            // unchanged token after a status 2 to 4 login.
            return (nativeToken);
        }

        /**
         * Updates the session with profile attributes
         */
        private void updateSessionWithProfile(UamsSession sess, Map profile) {
            // A null or empty profile leaves the session untouched.
            if (profile == null || profile.size() <= 0)
                return;
            // Profile keys are cast to String, so a non-String key fails with a
            // ClassCastException.
            for (String pa : (Set<String>) profile.keySet()) {
                // Set only if not exists already
                if (sess.getProperty(pa) == null) {
                    // Existing session properties win, so if the session has "mail"=a and the
                    // profile has "mail"=b, the session keeps a.
                    sess.setProperty(pa, profile.get(pa));
                }
            }
        }

        // Retrieve the backend callback handler
        private SecurityCallbackHandler getHandler(String backendName)
                throws UamsNotFoundException {
            // Both lazy login and token validation resolve the backend through here, so an unknown
            // backend always surfaces as UamsNotFoundException.
            SecurityCallbackHandler sb = m_multiBackendManager.getHandler(backendName);
            if (sb == null) {
                UamsNotFoundException ex =
                        new UamsNotFoundException("Backend " + backendName + " not found");
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
                throw ex;
            }

            return sb;
        }

        /**
         * Check the native session validity
         * 
         * @param cookie Cookie as it is kept by the UAMS clients browser.
         * @param backendName Name of backend to get session for.
         * @return true if session is valid.
         */
        public boolean isNativeSessionValid(String cookie, String backendName)
                throws mellano.uams.UamsSecurityException, mellano.uams.UamsNotFoundException,
                UamsOperationException {

            // When no token is stored, null is passed to the callback, which alone decides whether
            // a missing token counts as valid.
            return _isTokenValid(_getToken(cookie, backendName), backendName);
        }

        // returns the backend's native token or null if no tokens are stored in the session
        private String _getToken(String cookie, String backendName)
                throws mellano.uams.UamsSecurityException, UamsOperationException {

            // A null backend here raises code 1800200, which differs from the 1700002 raised by
            // the public methods that check it first.
            if (backendName == null) {
                UamsOperationException ex = new UamsOperationException(1800200, new String[0]);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);

                throw ex;
            }

            // If no cookie then no session
            if (cookie == null) {
                // A null cookie is rejected before any ticket validation or session lookup.
                UamsOperationException ex = new UamsOperationException(1800203, new String[0]);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
                throw ex;
            }

            String nativeToken = null;
            Map sessToken = getNativeTokens(cookie);

            // A session without a token map is logged at debug level with code 1800202, but the
            // exception is not thrown and null is returned.
            if (sessToken == null) {

                String[] args = {cookie};
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL, new UamsOperationException(1800202, args));

                return null;
            }

            // An absent entry also gives null; a stored value that is not a String fails the cast.
            nativeToken = (String) sessToken.get(backendName);

            return nativeToken;
        }

        // Check if session is valid by native session
        private boolean _isTokenValid(String token, String backendName)
                throws UamsNotFoundException, UamsOperationException {

            // Get the callback handler
            SecurityCallbackHandler sb = getHandler(backendName);
            if (sb == null) {
                UamsNotFoundException ex = new UamsNotFoundException(
                        "Security callback " + backendName + " was not found.");
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
                throw ex;
            }

            // A null callback skips the try block and ends in the UamsNotFoundException at the end
            // of the method.
            SecurityCallback sc = sb.getCallback();
            try {
                // Validate the session
                if (sc != null) {
                    return sc.isTokenValid(token);
                }
            } catch (OperationException eo) {
                // Callback failures are wrapped with code 1800005 under the handler's own name
                // rather than the requested backend name.
                String[] argz = {sb.getName(), "Token validation failed"};

                UamsOperationException uoe = new UamsOperationException(1800005, argz, eo);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uoe);
                throw uoe;
            }

            // Callback was not found
            UamsNotFoundException ex =
                    new UamsNotFoundException("Callback not found for backend " + backendName);
            // Reached only when the handler has no callback, since every other path returns or
            // throws inside the try.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
            throw ex;
        }

        /**
         * Passes the backend's native token to the callback's logout and returns its result;
         * the session's token map is not changed here.
         */
        public boolean invalidateNativeSession(String cookie, String backendName)
                throws mellano.uams.UamsSecurityException, mellano.uams.UamsNotFoundException,
                UamsOperationException {
            if (backendName == null) {
                String[] args = {"Backend name"};
                UamsOperationException ex = new UamsOperationException(1700002, args);

                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
                throw ex;
            }

            // An unknown backend throws UamsNotFoundException before the cookie is checked.
            SecurityCallbackHandler sb = getHandler(backendName);

            SecurityCallback sc = sb.getCallback();
            if (sc != null) {
                try {
                    // The token is read only now, so a null cookie or invalid ticket is reported
                    // after the backend lookup; with no stored token, null is passed to logout.
                    return (sc.logout(_getToken(cookie, backendName)));
                } catch (ActivityNotSupportedException anse) {
                    // An unsupported logout maps to code 1800003, as login does, with "logout" as
                    // the activity argument.
                    String[] argz = {"logout", backendName};
                    UamsOperationException ex = new UamsOperationException(1800003, argz, anse);
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
                    throw ex;
                }
            } else {
                // A missing callback is reported here as an operation error, whereas token
                // validation reports the same case as not found.
                UamsOperationException ex = new UamsOperationException(
                        "Callback not found for backend " + backendName);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
                throw ex;
            }
        }

        /**
         * Validates the cookie through the ticket helper with m_secret first; an invalid ticket
         * raises UamsSecurityException with code 1700004 and is logged before the session is read.
         */
        public Map getNativeTokens(String cookie)
                throws mellano.uams.UamsSecurityException, UamsOperationException {
            UamsSession sess = null;
            boolean sessionFound = false;

            // Validate cookie before calling session
            if (!m_ticketHelper.isValid(m_secret, cookie)) {
                String[] args = {cookie};
                UamsSecurityException ex = new UamsSecurityException(1700004, args);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
                throw ex;
            }

            try {
                sess = m_sessCtrl.getSession(m_secret, cookie);
                sessionFound = true;

            } catch (UamsSecurityException eus) {
                // Security and operation errors from session control are logged and rethrown as
                // they are; any other UamsException is wrapped with code 200001 carrying the
                // cookie.
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, eus);
                throw eus;
            } catch (UamsOperationException eo) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, eo);
                throw eo;
            } catch (UamsException ue) {
                String[] argz = {cookie};
                UamsOperationException uamse = new UamsOperationException(200001, argz, ue);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uamse);
                throw uamse;
            }

            if (sessionFound) {
                // Reads the token map straight from the session's properties, so the result is
                // null when no token has been stored yet.
                Map sessToken = (Map) sess.getProperties().get("native.tokens");

                return (sessToken);
            }

            return (null);
        }

        public Object getNativeSession(String cookie, String backendName)
                throws mellano.uams.UamsSecurityException, mellano.uams.UamsNotFoundException,
                UamsOperationException {

            // May run a lazy login, and yields null for a dummy token or for a status 1 login that
            // returned no token; that value is passed to the callback unchanged.
            String sessionTicket = getNativeToken(cookie, backendName);
            try {
                // Unlike the other methods, this looks the handler up directly rather than through
                // getHandler.
                SecurityCallbackHandler sb = m_multiBackendManager.getHandler(backendName);

                return (sb.getCallback().getSessionObject(sessionTicket));
            } catch (SessionValidationException se) {
                String[] args = {sessionTicket, backendName, cookie};
                UamsOperationException ex = new UamsOperationException(1800006, args, se);

                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, ex);
                throw ex;
            } catch (OperationException eo) {
                // Uses the requested backend name, not the handler name, as the first argument to
                // code 1800005.
                String[] argz = {backendName, "Get session object failed"};

                UamsOperationException uoe = new UamsOperationException(1800005, argz, eo);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uoe);
                throw uoe;
            }
        }
    }
}
