package mellano.uamsimpl.server.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUserImpl;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.step.AbstractStepLoginSPModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;

/**
 * Extension of <code>AbstractStepLoginSPModule</code> which verifies
 * tickets using a configured ticket helper service.
 */
public class StepLoginSpModule extends AbstractStepLoginSPModule {
    /**
     * The ticketing helper object configuration parameter.
     * Specifies the name of the ticket helper service object for doing the
     * actual verification work.
     */
    public static final String PN_TICKET_HELPER = "ticket.helper";

    /**
     * The ticket helper manager.
     */
    protected UamsTicketHelper ticketHelper = null;

    /**
     * Configuration overwrite, looking up the ticket helper service.
     * @param ctx initialization context
     * @param params load parameters
     * @throws UamsOperationException error during initialization
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties params)
            throws UamsOperationException {
        super.init(ctx, params);

        String helperName = params.getString(PN_TICKET_HELPER, null);
        if (helperName == null) {
            throw new UamsConfigurationException(
                    "Ticket helper service "+helperName+" not configured.");
        }
        ticketHelper = (UamsTicketHelper) ctx.lookup(helperName);
        if (ticketHelper == null) {
            throw new UamsConfigurationException(
                    "Ticket helper service "+helperName+" was not found.");
        }
    }

    /**
     * Overrides parent, unloading the initialized resources.
     * @throws UamsOperationException any shutdown error occurrence
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        ticketHelper = null;
    }

    /**
     * Creates the <code>StepLogin</code> implementation instance.
     * @return service implementation
     * @throws UamsOperationException error
     */
    protected UamsService createService() throws UamsOperationException {
        return toTrace ? (UamsService)new TraceStepLoginSP()
                       : (UamsService)new StepLoginSP();
    }

    /**
     * Implementation of login/logout service.
     */
    protected class StepLoginSP extends AbstractStepLoginSPModule.AbstractStepLoginSP {
        /**
         * Creates the login service. For internal use.
         */
        protected StepLoginSP() {
        }

        /**
         * Checks the ticket using the configured ticket helper.
         * @param ticket profile ticket
         * @return <code>true</code> if the ticket helper accepts the ticket,
         *          <code>false</code> on any helper error
         */
        public boolean isValidTicket(String ticket) {
            try {
                return ticketHelper.isValid(m_secret, ticket);
            }
            catch (UamsException e) {
                return false;
            }
        }

        /**
         * Override parent to pass current instance name in the input data.
         * @param ctx context to receive
         * @param data login data to process
         * @return login process result
         */
        public UamsLoginSPResponse login(UamsLoginContext ctx,
                                         UamsLoginInputData data) {
            if (toTrace)
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "LoginSP module name: "+getName());
            if (data != null && data.getIndata() != null)
                data.getIndata().put("loginsp.name", getName());
            return super.login(ctx, data);
        }
    }

    /**
     * Debug activated login SP service.
     */
    protected class TraceStepLoginSP extends StepLoginSP {
        /**
         * Creates the login service. For internal use.
         */
        protected TraceStepLoginSP() {
        }

        /**
         * Traces the ticket check entry and exit.
         * @param ticket profile ticket
         * @return result of the parent ticket check
         */
        public boolean isValidTicket(String ticket) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map inParams = new Hashtable();
                inParams.put("ticket", (ticket==null) ? "null" : ticket);
                DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", inParams);
            }

            boolean result = super.isValidTicket(ticket);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map outParams = new Hashtable();
                outParams.put("returnObject", (result) ? Boolean.TRUE : Boolean.FALSE );
                DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", outParams);
            }

            return result;
        }

        /**
         * Traces the login entry and exit.
         * @param ctx context to receive
         * @param data login data to process
         * @return login process result
         */
        public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData data) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map inParams = new Hashtable();

                inParams.put("ctx", (ctx==null) ? "null" : ctx);
                inParams.put("username", (data.getName()==null) ? "null" : data.getName());

                Object credentialObj = data.getCredential();
                String credential = (credentialObj == null) ? "null" : credentialObj.getClass().getName();
                inParams.put("credentials", credential);

                inParams.put("requestedFlags", requestedFlagsToString(data.getRequestedFlags()));
                inParams.put("clientHost", (data.getClientHost()==null) ? "null" : data.getClientHost());
                inParams.put("accessHost", (data.getAccessPointHost()==null) ? "null" : data.getAccessPointHost());
                if (data.getIndata() != null)
                    inParams.putAll(data.getIndata());
                DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", inParams);
            }

            UamsLoginSPResponse newCtx = super.login(ctx, data);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map outParams = new Hashtable();

                UamsLoginContext loginCtx = newCtx.getLoginCtx();
                outParams.put("status", Integer.toString(loginCtx.getStatus()));
                outParams.put("user_status",
                        UamsUserImpl.userFlagsToString(loginCtx.getUserStatus()));
                outParams.put("ticket", loginCtx.getTicket() == null ? "null" : loginCtx.getTicket());
                outParams.put("auth_level", Integer.toString(loginCtx.getAuthLevel()));

                Object userProfile = (loginCtx.getProfile()==null) ? "null" : loginCtx.getProfile();

                outParams.put("profile", userProfile);
                outParams.put("interaction_data", (newCtx.getInteractionData()==null) ? "null" : newCtx.getInteractionData());

                DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", outParams);
                //log exception
                if( newCtx.getInteractionData() instanceof Exception ) {
                    DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, (Exception) newCtx.getInteractionData());
                }
            }

            return newCtx;
        }

        /**
         * Prepare string representation of request flags.
         * @param requestedFlags flags to translate
         * @return string for debug trace
         */
        private String requestedFlagsToString(long requestedFlags) {
            StringBuffer result = new StringBuffer();
            if ((requestedFlags & UamsLoginInputData.SET_CREDENTIALS) != 0)
                result.append("SET_CREDENTIALS ");
            if ((requestedFlags & UamsLoginInputData.IMPERSONATE) != 0)
                result.append("IMPERSONATE ");
            if ((requestedFlags & UamsLoginInputData.TICKET_VERIFY) != 0)
                result.append("TICKET_VERIFY ");
            if ((requestedFlags & UamsLoginInputData.GET_PROFILE_INFO) != 0)
                result.append("GET_PROFILE_INFO ");
            return result.toString();
        }

        /**
         * Traces the logout entry and exit.
         * @param ticket user ticket
         * @return result of the parent logout
         */
        public boolean logout(String ticket) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map params = new Hashtable();
                params.put("ticket", (ticket==null) ? "null" : ticket);
                DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", params);
            }

            boolean result = super.logout(ticket);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Map outParams = new Hashtable();
                outParams.put("returnObject", (result) ? Boolean.TRUE : Boolean.FALSE );
                DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", outParams);
            }

            return result;
        }
    }

}
