package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uamsimpl.shared.credentials.UamsDummyCredential;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;

/**
 * This Step module support use cases in which a user belonging to some
 * severe role (configured using authn.su.rolename parameter) can
 * impersonate  a different user, i.e. authenticate with a different user name.
 * This user will be taken from the user name given as input to the login() request.
 * The user name can belong to a non-provisioned user, as the needed information for the authentication will be
 * taken from the user configuration rather from the UAMS provisioned repository.
 */
public class ImpersonationAuthStepModule extends CTCAuthStepModule {

    /**
     * Name of the role hierarchy service that is looked up in the module context.
     */
    public static final String PN_ROLE_HIERARCHY_SERVICE = "role.hierarchy";

    /**
     * The role name by which role hierarchy can decide whether the requesting user
     * has the needed permissions to perform the impersonation.
     */
    public static final String PN_SU_ROLE_NAME = "authn.su.rolename";
    public static final String DEFAULT_SU_ROLE_NAME = "SuperUser";

    /**
     * boolean 'true' means that the Uams User object will be
     *  fetched as usual from the repository - and then
     *  the impersonation check will be made if needed.
     *  As a result, only an existing user can be impersonated.
     *
     * 'false' means that the impersonation check will be made first,
     * and if permitted, the User object will be constructed in memory
     * without the need to have the user's information present in the repository.
     *
     */
    public static final String PN_GET_USER_OBJECT = "get.user.object";
    public static final boolean DEFAULT_GET_USER_OBJECT = true;

    /**
     * when get.user.object=false, can define a list of roles to be automatically added to the
     * impersonated user
     */
    public static final String PN_IMPERSONATED_ROLE_LIST = "impersonated.role.list";

    protected UamsRoleHierarchyService uamsRoleHierarchyService;
    protected String superRole;
    protected boolean m_getUserObject;
    protected String[] m_impersonatedUserRoles = null;

    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties params) throws UamsOperationException {
        super.init(ctx, params);

        Object service = null;
        
        String p = params.getString( PN_ROLE_HIERARCHY_SERVICE, null );
        if ( p == null ) {
            throw new UamsConfigurationException( "Service " + PN_ROLE_HIERARCHY_SERVICE + " was not configured." );
        }
        service = ctx.lookup( p );
        uamsRoleHierarchyService = (UamsRoleHierarchyService)service;
        if ( uamsRoleHierarchyService == null ) {    
            throw new UamsOperationException("Uams Role Hierarchy" + "Service property not found: " + p);
        }

        this.superRole = params.getString( PN_SU_ROLE_NAME, DEFAULT_SU_ROLE_NAME);

        m_getUserObject = params.getBoolean( PN_GET_USER_OBJECT, DEFAULT_GET_USER_OBJECT );

        if ( !m_getUserObject )
            m_impersonatedUserRoles = params.getStringArray( PN_IMPERSONATED_ROLE_LIST, null);
    }

    public void terminate() throws UamsOperationException {
        super.terminate();
        uamsRoleHierarchyService = null;
        superRole = null;
    }

    protected UamsService createService() throws UamsOperationException {
        if (toTrace) {
            return new TraceImpersonationAuthStep();
        }
        return new ImpersonationAuthStep();
    }

    protected class ImpersonationAuthStep extends CTCAuthStep {

        protected boolean checkImpersonationAccess(StepLoginContext ctx, UamsLoginInputData inputData) {
            boolean allow = false;
            UamsTicketCredential ticketCredential;
            String ticket;
            String userName = (String) getSharedState(ctx).get("login.username");
            Class authorizedController = null;
            if (!(inputData.getCredential() instanceof UamsTicketCredential)) {
                //Exceptional incident, needs to log
                DebugLog.log( UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
                        "Credenials for impersonation for user " + userName + " are not of UamsTicketCredential");
                return allow;
            }

            ticketCredential = (UamsTicketCredential) inputData.getCredential();
            ticket = ticketCredential.getTicket();

            try {
                allow = ticketHelper.isValid(m_secret, ticket);
            }
            catch (UamsException e) {
                String[] args = new String[]{ticket};
                DebugLog.log( UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
                        new UamsSecurityException(1700004, args));
                return allow;
            }
            if (allow) {
                try {
                    allow = uamsRoleHierarchyService.isInRole(m_secret, ticket, superRole);
                }
                catch (UamsException e) {
                    String[] args = new String[]{"isInRole() method for user " + userName + " and role " + superRole};
                    DebugLog.log( UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
                            new UamsException(100002, args, e));
                    allow = false;
                }
            } else {
                if( toTrace )
                {
                    DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                        "The user asking to impersonate has invalid ticket");
                }
            }
            return allow;
        }


        /**
         * Overrides the parent's method and returns a new UamsUser object that is
         * built in memory instead of being read from the repository.
         *
         * This is done only in the following case:
         *
         * when get.user.object=false, impersonation was requested and the current user has a
         * super-user role that authorizes impersonation. This is evaluated by checkImpersonationAccess()
         */
        @Override
        protected UamsUser getUser(String strName, UamsLoginInputData inputData, StepLoginContext ctx)
                throws UamsException {

            if (m_getUserObject) {
                return super.getUser(strName, inputData, ctx);
            }

            UamsUserImpl user = null;

            // For requests without the impersonation flag we will not continue
            // with impersonation logic but instead call the previous getUser() in the
            // AuthStep to get the user configuration.
            boolean impersonationEnabled =  (inputData.getRequestedFlags() & UamsLoginInputData.IMPERSONATE) != 0;

            if ( ! impersonationEnabled || !this.checkImpersonationAccess(ctx, inputData)) {
                // if not impersonation mode (or not allowed for the current user), will proceed
                // with checking the user against the database
                return super.getUser(strName, inputData, ctx);
            }
            else
            {
                // if impersonation is allowed, then create the user object
                // without checking against the db.

                user  = new UamsUserImpl(strName);
                user.setCredentials(new UamsDummyCredential());

                UamsProperties properties = user.getProperties();
                if (properties == null) {
                    properties = new UamsProperties();
                    user.setProperties(properties);
                }
                Hashtable indata = inputData.getIndata();
                if ( indata != null )
                    properties.putAll(indata);

                for (int i = 0; m_impersonatedUserRoles != null && i < m_impersonatedUserRoles.length; i++) {
                    user.addRole(m_impersonatedUserRoles[i]);
                }
                return user;
            }
        }

    }

    protected class TraceImpersonationAuthStep extends ImpersonationAuthStep {

        protected boolean checkImpersonationAccess(StepLoginContext ctx, UamsLoginInputData inputData) {

            if (DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE ) ) {
                Hashtable hashtable = new Hashtable();
                hashtable.put("ctx", ctx == null ? "null" : ctx);
                hashtable.put("data", inputData == null ? "null" : inputData);
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                        "method entry",hashtable);
            }

            boolean returnObject = super.checkImpersonationAccess(ctx , inputData);

            if (DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE ) ) {
                Hashtable hashtable = new Hashtable();
                hashtable.put("returnObject",  new Boolean(returnObject));
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                        "method exit",hashtable);
            }

            return returnObject;
        }

        /**
         * Trace method
         */
        public UamsLoginSPResponse login( StepLoginContext ctx, UamsLoginInputData inputData) {
            if (DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE ) ) {
                Hashtable hashtable = new Hashtable();
                hashtable.put("ctx", ctx == null ? "null" : ctx);
                hashtable.put("data", inputData == null ? "null" : inputData);
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                        "method entry",hashtable);
            }

            UamsLoginSPResponse returnObject = super.login( ctx, inputData);

            if (DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE ) ) {
                Hashtable hashtable = new Hashtable();
                hashtable.put("returnObject",  returnObject == null? "null" : returnObject);
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                        "method exit",hashtable);
            }

            return returnObject;
        }


        /**
         * Trace method
         *
         * @return boolean
         */
        public boolean logout(String sessionToken, Map sharedState) {
            if (DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE ) ) {
                Hashtable hashtable = new Hashtable();
                hashtable.put("ticket", sessionToken == null ? "null" : sessionToken);
                hashtable.put("state", sharedState == null ? "null" : sharedState);
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                        "method entry",hashtable);
            }

            boolean returnObject = super.logout( sessionToken, sharedState );

            if (DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE ) ) {
                Hashtable hashtable = new Hashtable();
                hashtable.put("returnObject", new Boolean(returnObject));
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                        "method exit",hashtable);
            }

            return returnObject;
        }

    }

    /* end of methods supporting trace mode only */
}
