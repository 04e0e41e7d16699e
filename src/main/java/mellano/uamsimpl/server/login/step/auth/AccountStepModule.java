package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;

/**
 * Account availability step in synchronous login process.
 */
public class AccountStepModule extends AbstractStepModule {
    /**
     * The users object manager forms configuration name parameter. Specifies
     * the name of existing <code>UamsObjectManager</code> implementation to
     * serve for readonly user access.
     */
    public static final String USERS_MANAGER_READ = "users.manager.read";

    /**
     * The user profile object manager.
     */
    protected UamsObjectManager defaultReadManager;

    /**
     * The known secret object configured.
     */
    protected Object m_secret;

    /**
     * Configuration overwrite, looking up the read users manager.
     * @param ctx initialization context
     * @param params load parameters
     * @throws UamsOperationException error during initialization
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties params)
            throws UamsOperationException {
        super.init(ctx, params);

        String rmName = params.getString(USERS_MANAGER_READ, null);
        if (rmName == null)
            throw new UamsConfigurationException("Not configured: "+USERS_MANAGER_READ);

        defaultReadManager = (UamsObjectManager) ctx.lookup(rmName);
        if (defaultReadManager == null)
            throw new UamsOperationException("Default read users manager not found: "+rmName);
    }

    /**
     * Overrides parent, unloading the initialized resources.
     * @throws UamsOperationException any shutdown error occurrence
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        defaultReadManager = null;
   }

    /**
     * Creates the <code>StepLogin</code> implementation instance.
     * @return service implementation
     * @throws UamsOperationException error
     */
    protected UamsService createService() throws UamsOperationException {
        return toTrace
                ? (UamsService) new TraceAccountStep()
                : (UamsService) new AccountStep();
    }

    /**
     * Account validation process implementation.
     */
    protected class AccountStep extends AbstractStep {
        /**
         * The impersonation mode shared state flag.
         */
        private String impersonationFlag = "auth.impersonation";

        /**
         * Creates the module. For internal use.
         */
        protected AccountStep() {
        }

        /**
         * Checks that the account is not expired, disabled, locked or
         * flagged as not authenticated.
         * @param ctx context to receive logged in user login context
         * @param data login data to process
         * @return result of this step execution
         */
        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data) {
            UamsUser user = null;

            boolean impersonationMode = isImpersonationMode(data);

            try {
                user = getUser(ctx, data);
            }
            catch(UamsNotFoundException ie) {
                setUserStatus(ctx, 0); // user not found
                if (toTrace)
                    DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, ie);
                return new SPResponse(setStatus(ctx, 4), new AuthReason(0L));
            }
            catch(UamsVerificationException e) {
                if (toTrace)
                    DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, e);
                return new SPResponse(setStatus(ctx, 3),e);
            }
            catch(UamsException ie) {
                UamsOperationException err = new UamsOperationException(100031, new String[]{"get user"}, ie);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,err);
                return new SPResponse(setStatus(ctx, 3),err);
            }
            catch(Exception e) {
                UamsOperationException err = new UamsOperationException(100031, new String[]{"get user"}, e);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,err);
                return new SPResponse(setStatus(ctx, 3),err);
            }

            long userFlags = user.flagsToLong();
            boolean old = ((userFlags & 2L) != 0);
            boolean denied = ((userFlags & 1L) != 0);
            boolean locked = ((userFlags & 4L) != 0);
            boolean anonim = ((userFlags & 0x40L) != 0);

            if (old || denied || locked || anonim) {
                setStatus(ctx, 4);
                setUserStatus(ctx, userFlags);
                getSharedState(ctx).put(impersonationFlag, new Boolean(impersonationMode));
                AuthReason reason = new AuthReason(ctx.getUserStatus());
                if (toTrace) {
                    String userName = (String) getSharedState(ctx).get("login.username");
                    DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                                "User "+userName+": "+reason.getMessage());
                }
                if (anonim)
                    reason = new AuthReason(0L);
                return new SPResponse(ctx, reason);
            }
            else {
                setStatus(ctx, 1);
                setUserStatus(ctx, userFlags);
                Hashtable profile = getUserProfile(user);
                if (ctx.getProfile() != null)
                    ctx.getProfile().putAll(profile);
                else
                    setProfile(ctx, profile);
                getSharedState(ctx).put(impersonationFlag, new Boolean(impersonationMode));
                return new SPResponse(ctx, null);
            }
        }

        /**
         * Retrieves current user by name from context.
         * @param ctx context to get user name
         * @param data associated login data
         * @return user object from database
         * @throws mellano.uams.UamsNotFoundException user wasn't found
         * @throws mellano.uams.UamsNotActiveException user was disabled in database
         * @throws mellano.uams.UamsException any other error during retrieval
         */
        protected UamsUser getUser(StepLoginContext ctx, UamsLoginInputData data)
                throws UamsNotFoundException, UamsNotActiveException, UamsException {
            String userName = (String) getSharedState(ctx).get("login.username");
            return (UamsUser) defaultReadManager.getObject(m_secret, userName);
        }

        /**
         * Checks whether the operation should be performed in impersonation
         * mode, as requested by the input data flags.
         * @param data request input data
         * @return true if the impersonation was requested
         */
        protected boolean isImpersonationMode(UamsLoginInputData data) {
            return (data.getRequestedFlags() & UamsLoginInputData.IMPERSONATE) != 0;
        }

        /**
         * Retrieves user profile from user object.
         * @param user user object retrieved
         * @return user profile to set if fully authorized
         */
        protected Hashtable getUserProfile(UamsUser user) {
        	Hashtable retMap = new Hashtable();
            return retMap;
        }

        /**
         * Logout needs no action in this step.
         * @param ticket user ticket
         * @param state step shared state
         * @return always <code>true</code>
         */
        public boolean logout(String ticket, Map state) {
            return true;
        }
    }

    /**
     * Debug activated authentication service.
     */
    protected class TraceAccountStep extends AccountStep {
        /**
         * Creates the module. For internal use.
         */
        protected TraceAccountStep() {
        }

        /**
         * Traces the login step entry and exit.
         * @param ctx context to receive logged in user login context
         * @param data login data to process
         * @return result of this step execution
         */
        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map inParams = new Hashtable();
                inParams.put("ctx", (ctx == null) ? "null" : ctx);
                inParams.put("data", (data == null) ? "null" : data);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", inParams);
            }

            UamsLoginSPResponse result = super.login(ctx, data);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map outParams = new Hashtable();
                outParams.put("returnObject", (result == null) ? "null" : result);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", outParams);
            }

            return result;
        }

        /**
         * Traces the logout entry and exit.
         * @param ticket user ticket
         * @param state step shared state
         * @return result of the parent logout
         */
        public boolean logout(String ticket, Map state) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map inParams = new Hashtable();
                inParams.put("ticket", (ticket == null) ? "null" : ticket);
                inParams.put("state", (state == null) ? "null" : state);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", inParams);
            }

            boolean result = super.logout(ticket, state);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map outParams = new Hashtable();
                outParams.put("returnObject", (result)?Boolean.TRUE:Boolean.FALSE);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", outParams);
            }

            return result;
        }

    }

}
