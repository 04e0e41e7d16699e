/*
 * Hosts the core services behind the external SecurityCallback interface. init reads a bitmask of
 * supported activities and looks up, by configured name, only the services those bits need; the
 * ticket helper and session-control service are looked up whatever the bits. The inner
 * UamsSecurityCallbackImpl reads the enclosing module's fields directly, so init must complete
 * before any callback method runs, and terminate clears them again. Activity-gated methods test
 * the same bitmask before forwarding to their service, and UAMS exceptions are rewrapped as
 * external exceptions carrying only the message. A multi-step login keeps the core login context
 * in the caller's SecurityLoginContext property map between calls.
 */
package mellano.uamsimpl.external.callback;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.authz.pdp.UamsAccessContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
import mellano.uamsimpl.shared.obj.impl.UamsResourceImpl;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.authz.AuthorizationResult;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;

/**
 * UamsSecurityCallbackModule is a UAMS module that acts as front end
 * for client application.
 * It implements {@linkplain mellano.uamsx.external.callback.SecurityCallback}
 * interface by delegating the methods to the appropriate UAMS Core services.
 *
 */
public class UamsSecurityCallbackModule extends UamsAbstractModule
{
    /**
     * Session property name under which bind stores the shared token.
     */
    public static final String KEY_SHARED_TICKET = "multibackend.shared.ticket";
    /**
     * Property-map key of the SecurityLoginContext that carries the core UamsLoginContext from one
     * login call to the next.
     */
    public static final String KEY_STEP_LOGIN_CTX = "step.login.ctx";
    /**
     * Config property holding the activity bitmask; bits tested here are 1 login/logout, 2 session
     * refresh, 4 authorization, 8 profile, 16 password credential.
     */
    public static final String PN_SUPPORTED_ACTIVITIES = "supported.activities";
    /**
     * This and the following PN_ names are config properties whose values are the lookup names
     * passed to the module context.
     */
    public static final String PN_LOGIN_SP = "loginsp.service";
    public static final String PN_PROFILE_SERVICE = "user.profile.service";
    public static final String PN_AUTHZ_SERVICE = "authz.service";
    public static final String PN_CRED_SERVICE = "passwd.cred.service";
    public static final String PN_TICKET_HELPER = "ticket.helper";
    public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

    /**
     * Service references below are set by init, read by the inner callback class and nulled by
     * terminate; a disabled activity leaves its reference null.
     */
    protected UamsSessionCtrlService m_sessionService = null;
    protected UamsLoginSP m_loginSP = null;
    protected UamsProfileService m_profileService = null;
    protected UamsAuthorizationService m_authzService = null;
    protected UamsPasswordCredentialService m_credService = null;
    protected UamsTicketHelper m_ticketHelper = null;
    /**
     * With the value 0 no bit is enabled, so only the empty mask passes the activity check.
     */
    protected long m_activities = 0;
    /**
     * Written by the callback's init and setName.
     */
    protected String m_beName;
    /**
     * Passed as the first argument to ticket-helper, authorization-context and session-service
     * calls.
     */
    protected Object m_secret = null;

    @Override
    protected UamsService createService() throws UamsOperationException {
        // Inner instance bound to this module, so it shares the service fields and activity mask.
        return new UamsSecurityCallbackImpl();
    }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
            throws UamsOperationException
    {
        // Base initialisation runs first; the activity mask is read only afterwards.
        super.init(context, config);
        m_activities = config.getLong(PN_SUPPORTED_ACTIVITIES, 0, 2);
        String name = null;
        // A lookup happens only when its bit is enabled; callback methods test the same bit before
        // using the reference, so unused services need not be configured.
        if (_checkSupportedActivities(1L)) {
            name = config.getString(PN_LOGIN_SP, null);
            if (name == null) {
                throw new UamsConfigurationException("Not configured: " + PN_LOGIN_SP);
            }
            m_loginSP = (UamsLoginSP) context.lookup(name);
            if (m_loginSP == null) {
                throw new UamsOperationException("Service " + name + " not found");
            }
        }
        if (_checkSupportedActivities(8L)) {
            name = config.getString(PN_PROFILE_SERVICE, null);
            if (name == null) {
                throw new UamsConfigurationException("Not configured: " + PN_PROFILE_SERVICE);
            }
            m_profileService = (UamsProfileService) context.lookup(name);
            if (m_profileService == null) {
                throw new UamsConfigurationException("Service " + name + " not found");
            }
        }
        if (_checkSupportedActivities(4L)) {
            name = config.getString(PN_AUTHZ_SERVICE, null);
            if (name == null) {
                throw new UamsConfigurationException("Not configured: " + PN_AUTHZ_SERVICE);
            }
            m_authzService = (UamsAuthorizationService) context.lookup(name);
            if (m_authzService == null) {
                throw new UamsConfigurationException("Service " + name + " not found");
            }
        }
        if (_checkSupportedActivities(16L)) {
            name = config.getString(PN_CRED_SERVICE, null);
            if (name == null) {
                throw new UamsConfigurationException("Not configured: " + PN_CRED_SERVICE);
            }
            m_credService = (UamsPasswordCredentialService) context.lookup(name);
            if (m_credService == null) {
                throw new UamsConfigurationException("Service " + name + " not found");
            }
        }
        // The ticket helper is required regardless of the mask because isTokenValid and
        // getUserName use it without an activity check.
        name = config.getString(PN_TICKET_HELPER, null);
        if (name == null) {
            throw new UamsConfigurationException("Not configured: " + PN_TICKET_HELPER);
        }
        m_ticketHelper = (UamsTicketHelper) context.lookup(name);
        if (m_ticketHelper == null) {
            throw new UamsConfigurationException("Service " + name + " not found");
        }
        // Session control is likewise always required, since bind uses it without an activity
        // check.
        name = config.getString(PN_SESSCTRL_SERVICE, null);
        if (name == null) {
            throw new UamsConfigurationException("Not configured: " + PN_SESSCTRL_SERVICE);
        }
        m_sessionService = (UamsSessionCtrlService) context.lookup(name);
        if (m_sessionService == null) {
            throw new UamsConfigurationException("Service " + name + " not found");
        }
    }

    @Override
    public void terminate()
            throws UamsOperationException
    {
        // After this, every nonzero mask fails the activity check, so gated callback methods throw
        // ActivityNotSupportedException.
        super.terminate();
        m_sessionService = null;
        m_loginSP = null;
        m_profileService = null;
        m_authzService = null;
        m_credService = null;
        m_ticketHelper = null;
        m_activities = 0;
    }

    // true when every bit of the given mask is among the configured activities
    private boolean _checkSupportedActivities(long x)
    {
        // Example: activities 13 (1+4+8) and mask 4 gives 4 & ~13 = 0, so true; mask 2 gives 2 &
        // ~13 = 2, so false.
        return ((x)&(~m_activities)) == 0;
    }

    //
    //=======================================[ Implementation of SecurityCallback ]==========
    //
    public class UamsSecurityCallbackImpl implements UamsService, SecurityCallback
    {
        /**
         * The Properties argument is ignored; only the name is stored in the module.
         */
        public void init(String name, Properties config)
                throws OperationException
        {
            m_beName = name;
        }

        /**
         * One step of a possibly multi-step login; call again with the returned context until its
         * status is 1.
         */
        public SecurityLoginResponse login(SecurityLoginContext loginContext,
                                           SecurityLoginInputData loginInputData)
                throws ActivityNotSupportedException
        {
            if (!checkSupportedActivities(1L)) {
                throw new ActivityNotSupportedException();
            }
            // A password, when present, takes precedence; otherwise the input's ticket becomes the
            // credential.
            char pass[] = loginInputData.getPassword();
            UamsCredential credential = null;
            if (pass != null) {
                credential = new UamsPasswordCredential(new String(pass));
            } else {
                credential = new UamsTicketCredential(loginInputData.getTicket());
            }
            // A null context marks the first step: a fresh one starts with status 0, no native
            // token and an empty profile.
            if (loginContext == null) {
                loginContext = new SecurityLoginContext();
                loginContext.setNativeToken(null);
                loginContext.setStatus(0);
                loginContext.setUserProfile(new Hashtable());
            }
            // Copying into a Hashtable means a null key or value in the input properties throws
            // NullPointerException.
            Hashtable props = new Hashtable();
            props.putAll(loginInputData.getProperties());
            // The client and access-point host properties must be Strings or the casts fail.
            LoginInputData inData = new LoginInputData(loginInputData.getUsername(),
                                                       credential,
                                                       null,
                                                       0,
                                                       (String) loginInputData.getProperty("client.host"),
                                                       (String) loginInputData.getProperty("access.point.host"),
                                                       props);
            // Null on the first step, so the core login service starts a new login.
            UamsLoginContext ctx = (UamsLoginContext) loginContext.getProperties().get(KEY_STEP_LOGIN_CTX);
            UamsLoginContext outCtx = m_loginSP.login(ctx, inData).getLoginCtx();
            // Stored back so the next call resumes from this step.
            loginContext.getProperties().put(KEY_STEP_LOGIN_CTX, outCtx);
            loginContext.setStatus(outCtx.getStatus());
            loginContext.setNativeToken(outCtx.getTicket());
            SecurityLoginResponse response = new SecurityLoginResponse(loginContext);
            // When the core reports status 1 the step context is dropped; any other status keeps
            // it for the next call.
            if (outCtx.getStatus() == 1) {
                loginContext.getProperties().remove(KEY_STEP_LOGIN_CTX);
            }
            return(response);
        }

        /**
         * Gated by bit 1, the same bit as login.
         */
        public boolean logout(String token)
                throws ActivityNotSupportedException
        {
            if (!checkSupportedActivities(1L)) {
                throw new ActivityNotSupportedException();
            }
            return(m_loginSP.logout(token));
        }

        public Subject getSubject(String token)
                throws SessionValidationException, OperationException
        {
            return null;
        }

        /**
         * Not gated by any activity bit.
         */
        public boolean isTokenValid(String tokenRef)
                throws OperationException
        {
            try {
                return m_ticketHelper.isValid(m_secret, tokenRef);
            } catch (UamsException e) {
                throw new OperationException(e.getMessage());
            }
        }

        /**
         * Gated by bit 4; the result carries decision, expiration and one-time flag copied from
         * the core result.
         */
        public AuthorizationResult getAuthzDecision(String tokenRef,
                                                    String resourceID,
                                                    Map attributes)
                throws SessionValidationException, ActivityNotSupportedException,
                OperationException
        {
            if (!checkSupportedActivities(4L)) {
                throw new ActivityNotSupportedException();
            }
            // The token is the subject and the resource is named by resourceID; the attributes
            // are the access context.
            try {
                // Keys must be Strings, or toArray throws ArrayStoreException; keys and values are
                // paired by position, relying on keySet and values of the same unchanged map
                // iterating in the same order.
                String[] keys = (String[]) attributes.keySet().toArray(new String[attributes.size()]);
                UamsAuthorizationResult result = m_authzService.checkAccess(new UamsAuthorizationContextImpl(
                        m_secret, new UamsResourceImpl(resourceID), null, tokenRef,
                        new UamsAccessContextImpl(keys, attributes.values().toArray())));
                return(new AuthorizationResult(result.getDecision(), result.getExpiration(), result.isOnetime(), null));
            } catch (UamsException e) {
                throw new OperationException(e.getMessage());
            }
        }

        /**
         * Gated by bit 16; null password arrays throw NullPointerException when converted to
         * Strings.
         */
        public boolean validatePassword(String tokenRef, String identity,
                                        char[] currPassword, char[] newPassword)
                throws SessionValidationException, SecurityViolationException,
                ActivityNotSupportedException, OperationException
        {
            if (!checkSupportedActivities(16L)) {
                throw new ActivityNotSupportedException();
            }
            // UamsSecurityException becomes SecurityViolationException; any other UamsException
            // becomes OperationException.
            try {
                return(m_credService.validatePassword(tokenRef, identity, new String(currPassword),
                                                      new String(newPassword)));
            } catch (UamsSecurityException e) {
                throw new SecurityViolationException(e.getMessage());
            } catch (UamsException e) {
                throw new OperationException(e.getMessage());
            }
        }

        /**
         * Same gate and conversions as validatePassword, plus UamsVerificationException mapped to
         * IllegalArgumentException; the specific mappings are tried before the general
         * UamsException.
         */
        public void changePassword(String tokenRef, String identity,
                                   char[] currPassword, char[] newPassword)
                throws SessionValidationException, SecurityViolationException,
                IllegalArgumentException, ActivityNotSupportedException,
                OperationException
        {
            if (!checkSupportedActivities(16L)) {
                throw new ActivityNotSupportedException();
            }
            try {
                m_credService.changePassword(tokenRef, identity, new String(currPassword),
                                             new String(newPassword));
            } catch (UamsSecurityException e) {
                throw new SecurityViolationException(e.getMessage());
            } catch (UamsVerificationException e) {
                throw new IllegalArgumentException(e.getMessage());
            } catch (UamsException e) {
                throw new OperationException(e.getMessage());
            }
        }

        public void refreshSession(String tokenRef)
                throws SessionValidationException, ActivityNotSupportedException,
                OperationException
        {
            // Gated by bit 2; a token the helper reports valid returns normally, an invalid one
            // throws SessionValidationException.
            if (!checkSupportedActivities(2L)) {
                throw new ActivityNotSupportedException();
            }
            try {
                if (!m_ticketHelper.isValid(m_secret, tokenRef)) {
                    throw new SessionValidationException();
                }
            } catch (UamsException e) {
                throw new OperationException(e.getMessage());
            }
        }

        /**
         * Gated by bit 8; the profile map comes straight from the profile service.
         */
        public Map getUserProfile(String tokenRef)
                throws SessionValidationException, ActivityNotSupportedException,
                OperationException
        {
            if (!checkSupportedActivities(8L)) {
                throw new ActivityNotSupportedException();
            }
            try {
                return(m_profileService.getProfile(tokenRef));
            } catch (UamsException e) {
                throw new OperationException(e.getMessage());
            }
        }

        public void setName(String name)
        {
            m_beName = name;
        }

        public void terminate()
        {
        }

        /**
         * Same test as the module's private helper. Example: activities 1 and mask 3 give 3 & ~1 =
         * 2, so false; every bit in the mask must be enabled.
         */
        public boolean checkSupportedActivities(long x)
        {
            if (((x)&(~m_activities)) == 0) {
                return(true);
            }
            return(false);
        }

        /**
         * Not gated; the principal name is read from the ticket by the helper.
         */
        public String getUserName(String tokenRef)
                throws SessionValidationException, OperationException
        {
            try {
                return(m_ticketHelper.getPrincipalName(m_secret, tokenRef));
            } catch (UamsException e) {
                throw new OperationException(e.getMessage());
            }
        }

        public Object getSessionObject(String ticket)
                throws SessionValidationException, OperationException
        {
            // The ticket itself serves as the session object.
            return(ticket);
        }

        /**
         * Fetches the session, sets the shared-token property, then writes the session back with
         * setSession; returns the same tokenRef, not a new token.
         */
        public String bind(String tokenRef, String sharedToken)
                throws SessionValidationException, OperationException
        {
            try {
                UamsSession session = m_sessionService.getSession(m_secret, tokenRef);
                session.setProperty(KEY_SHARED_TICKET, sharedToken);
                m_sessionService.setSession(m_secret, session);
            } catch (UamsException e) {
                throw new OperationException(e.getMessage());
            }
            return(tokenRef);
        }
    }
}
