package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;

/**
 * Login step updating the user account record on commit and rollback.
 */
public class AccountUpdateStepModule extends AbstractStepModule {
    /**
     * The users object manager forms configuration name parameter. Specifies
     * the name of existing <code>UamsObjectManager</code> implementation to
     * serve account data readonly access.
     */
    public static final String USERS_MANAGER_READ = "users.manager.read";
    /**
     * The users object manager forms configuration name parameter. Specifies
     * the name of existing <code>UamsObjectManager</code> implementation to
     * serve account data read/write access.
     */
    public static final String USERS_MANAGER_WRITE = "users.manager.write";
    /**
     * The readonly configuration parameter. When set, the user record
     * is neither read nor updated by this step.
     */
    public static final String PN_READONLY = "readonly";
    /**
     * The default readonly parameter value to use if not configured. Set to
     * <code>false</code> to have the user record updated.
     */
    protected boolean DEFAULT_READONLY = false;

    /**
     * The user profile object manager.
     */
    protected UamsObjectManager defaultReadManager;
    /**
     * The user profile object manager.
     */
    protected UamsObjectManager defaultWriteManager;
    /**
     * Flag indicating no update must be performed.
     */
    protected boolean readOnly;
    /**
     * The known secret object configured.
     */
    protected Object m_secret;

    /**
     * Configuration overwrite, looking up the read and write users managers.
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

        String wmName = params.getString(USERS_MANAGER_WRITE, null);
        if (wmName == null)
            defaultWriteManager = defaultReadManager;
        else {
            defaultWriteManager = (UamsObjectManager) ctx.lookup(wmName);
            if (defaultWriteManager == null)
                throw new UamsOperationException("Writing users manager service not found: "+wmName);
        }

        readOnly = params.getBoolean(PN_READONLY, DEFAULT_READONLY);
    }

    /**
     * Overrides parent, unloading the initialized resources.
     * @throws UamsOperationException any shutdown error occurrence
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        defaultReadManager = null;
        defaultWriteManager = null;
    }

    /**
     * Creates the <code>StepLogin</code> implementation instance.
     * @return service implementation
     * @throws UamsOperationException error
     */
    protected UamsService createService() throws UamsOperationException {
        return toTrace
                ? (UamsService) new TraceAccountUpdateStep()
                : (UamsService) new AccountUpdateStep();
    }

    /**
     * Account update process implementation.
     */
    protected class AccountUpdateStep extends AbstractStep {
        private String impersonationFlag = "auth.impersonation";
        /**
         * Creates the module. For internal use.
         */
        protected AccountUpdateStep() {
        }

        /**
         * Records the successful login in the user record.
         * @param ctx login context
         * @return result of the user record update
         * @throws UamsException any commit error
         */
        public boolean commit(StepLoginContext ctx) throws UamsException {
            UamsUser user = getUser((String) getSharedState(ctx).get("login.username"));

            if(user != null) {
                user.setLoginDate(true);
                user.setBadLoginCount(0);
                user.setFlags(UamsUser.ACCOUNT_ACTIVE);
            }

            return updateUser(ctx, user);
        }

        /**
         * Rolls back this step execution, recording the failed login.
         * @param ctx login context
         * @return <code>true</code> if user wasn't found, otherwise result of
         *          the user record update
         * @throws UamsException any rollback error
         */
        public boolean rollback(StepLoginContext ctx) throws UamsException {
            String userName = (String) getSharedState(ctx).get("login.username");
            if (userName == null)
                return true;

            UamsUser user = null;
            try {
                user = getUser(userName);
            }
            catch(UamsNotFoundException e) {
                if (toTrace)
                    DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, e);
                return true;
            }

            if(user != null) {
                user.setLoginDate(false);
                Boolean wrong = (Boolean) getSharedState(ctx).get("login.wrong.password.value");
                if (wrong != null && wrong.booleanValue())
                    user.setBadLoginCount(user.getBadLoginCount()+1);
            }

            return updateUser(ctx, user);
        }

        /**
         * Retrieves current user by name from context.
         * @param userName user to get the record of
         * @return user object from database, or <code>null</code> in readonly mode
         * @throws mellano.uams.UamsException any error during retrieval
         */
        protected UamsUser getUser(String userName) throws UamsException {
            if (readOnly)
                return null;
            UamsUser user = (UamsUser) defaultReadManager.getObject(m_secret, userName);
            return user;
        }

        /**
         * Updates the record using manager provided.
         * @param ctx the session context
         * @param user user record object
         * @return <code>true</code> if updated or skipped
         * @throws UamsException any error during update
         */
        protected boolean updateUser(StepLoginContext ctx, UamsUser user) throws UamsException {
            if (readOnly)
                return true;
            boolean impersonation = false;
            Boolean state = (Boolean) getSharedState(ctx).get(impersonationFlag);
            if (state != null)
                impersonation = state.booleanValue();
            if (impersonation)
                return true;

            try {
                defaultWriteManager.setObject(ctx.getTicket(), user);
            }
            catch(UamsException e) {
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE, e);
                throw e;
            }
            catch(Exception e) {
                UamsOperationException err = new UamsOperationException(100031,new String[]{"set user object"},e);
                DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE, err);
                throw err;
            }
            return true;
        }
    }

    /**
     * Debug activated authentication service.
     */
    protected class TraceAccountUpdateStep extends AccountUpdateStep {
        /**
         * Creates the module. For internal use.
         */
        protected TraceAccountUpdateStep() {
        }

        /**
         * Retrieves current user by name from context.
         * @param userName user to get the record of
         * @return user object from database
         * @throws mellano.uams.UamsException any error during retrieval
         */
        protected UamsUser getUser(String userName) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map params = new Hashtable();
                params.put("userName", (userName==null) ? "null" : userName);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", params);
            }

            UamsUser result = super.getUser(userName);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map outParams = new Hashtable();
                outParams.put("returnObject", (result==null) ? "null" : result);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", outParams);
            }

            return result;
        }

        /**
         * Traces the commit entry and exit.
         * @param ctx login context
         * @return result of the parent commit
         * @throws UamsException any commit error
         */
        public boolean commit(StepLoginContext ctx) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map inParams = new Hashtable();
                inParams.put("ctx", (ctx == null) ? "null" : ctx);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", inParams);
            }

            boolean result = super.commit(ctx);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map outParams = new Hashtable();
                outParams.put("returnObject", (result) ? Boolean.TRUE : Boolean.FALSE);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", outParams);
            }

            return result;
        }

        /**
         * Updates the record using manager provided.
         * @param ctx the session context
         * @param user user record object
         * @return <code>true</code> if updated or skipped
         * @throws UamsException any error during update
         */
        protected boolean updateUser(StepLoginContext ctx, UamsUser user) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map inParams = new Hashtable();
                inParams.put("ctx", (ctx == null) ? "null" : ctx);
                inParams.put("user", (user == null) ? "null" : user);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", inParams);
            }

            boolean result = super.updateUser(ctx, user);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map outParams = new Hashtable();
                outParams.put("returnObject", (result) ? Boolean.TRUE : Boolean.FALSE);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", outParams);
            }

            return result;
        }

        /**
         * Traces the rollback entry and exit.
         * @param ctx login context
         * @return result of the parent rollback
         * @throws UamsException any rollback error
         */
        public boolean rollback(StepLoginContext ctx) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map inParams = new Hashtable();
                inParams.put("ctx", (ctx == null) ? "null" : ctx);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", inParams);
            }

            boolean result = super.rollback(ctx);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map outParams = new Hashtable();
                outParams.put("returnObject", (result) ? Boolean.TRUE : Boolean.FALSE);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", outParams);
            }

            return result;
        }

    }

}
