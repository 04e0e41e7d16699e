/*
 * Turns INDIFFERENT authorization results into DENY results when the module's indifferent.disabled
 * property is true. Callers equal to "UamsSystem" are exempt. The replacement is a new read-only
 * result that copies the access context, access level, expiration and one-time flag of the
 * original. It is reported as an access-deny event in place of the normal audit. Every other
 * result goes through the inherited audit and is returned unchanged. init reads the flag after the
 * parent's init, and createService picks the tracing or plain service variant.
 */
package mellano.uamsimpl.shared.authz.pdp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.sessionctrl.UamsSessionHelper;
import mellano.uamsimpl.shared.authz.UamsAuthorizationConstants;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

public class AuthzResultReplServiceModule extends PolicyCachingAuthzServiceModule {

    /** Property Name: name of the delegated UAMS Authorization Service. */
    public static final String  PN_UAMS_AUTHZ_CLASS                     = "delegate.authz.service";
    /** Property Name: Enable/disable indifferent replacement */
    public static final String 	PN_INDIFFERNENT_DISABLED				= "indifferent.disabled";

    /**
     * Set once in init. When false, the default, every decision passes through untouched.
     */
    private boolean onlyDeny = false;
    
    /** Delegated Authorization Service. */
    protected UamsAuthorizationService m_delegator                      = null;

    /////////////////////////////////////////////////////////////////////////
    // life cycle section. init(), terminate() and createService() methods //
    /////////////////////////////////////////////////////////////////////////

	public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties properties) throws UamsOperationException {
		// Runs the policy-caching init first, so the parent's configuration and caches exist
		// before the flag is read.
		super.init(moduleCtx, properties);
		 // A missing property counts as false, so replacement happens only when
		 // indifferent.disabled is explicitly true.
		 onlyDeny = properties.getBoolean(PN_INDIFFERNENT_DISABLED, false);
	}

	public void terminate() throws UamsOperationException {
		super.terminate();
	}

    /**
     * Module services factory method.
     * 
     * @return A tracing or a plain service instance, depending on the trace setting.
     */
    protected UamsService createService() throws UamsOperationException {
        // toTrace is inherited from the module base; the tracing variant wraps the same logic with
        // debug entry and exit records.
        if (toTrace) {
            return new TraceAuthzResultReplServiceImpl();
        }
        return new AuthzResultReplServiceImpl();
    }

    /**
     * Overrides only the step that builds the final decision and logs it; policy lookup and
     * evaluation stay with the parent implementation.
     */
    protected class AuthzResultReplServiceImpl extends PolicyCachingAuthzServiceModule.PolicyCachingAuthzServiceImpl {

        protected AuthzResultReplServiceImpl() {
            super();
        }

        /**
         * Receives the already evaluated result and returns either it or a replacement.
         */
        protected UamsAuthorizationResult createDecisionAndLogCheckAccess(UamsAuthorizationContext authzCtx, UamsPolicy policy, UamsPolicyOperationalContext policyCtx, UamsAuthorizationResult authzRes) throws UamsException {
            Object caller = authzCtx.getCaller();
            // A null caller counts as non-system, so its INDIFFERENT results are replaced too. A
            // String caller is exempt only on an exact, case-sensitive match.
            boolean	isSystemCaller = (caller != null) ? caller.equals("UamsSystem") : false;
            
            // decision 0 is replaced by decision 2 for non-system callers when indifferent.disabled is set
            if((authzRes.getDecision() == UamsAuthorizationResult.INDIFFERENT) && onlyDeny && !isSystemCaller)
            {
            	// A fresh object is built rather than editing authzRes, so the original result is
            	// left as it was.
            	UamsAuthorizationResult newResult = new UamsAuthorizationResultImpl(UamsAuthorizationResult.DENY);
            	
            	// Copied only when present, so a null context is not passed to the setter.
            	UamsAccessContext	accessContext = authzRes.getAccessContext();
				if(accessContext != null)
					newResult.setAccessContext(accessContext);
				
				// Access level and expiration carry over so that later consumers, such as a result
				// cache keyed on expiration, treat the DENY like the original decision.
				newResult.setAccessLevel(authzRes.getAccessLevel());
				newResult.setExpiration(authzRes.getExpiration());
				
				// One-time status is kept, so a replaced one-time decision stays one-time.
				if(authzRes.isOnetime())
					newResult.setOneTime();
				
				// Done last, after every field has been copied.
				newResult.setReadOnly();
            	
            	// Called instead of auditCheckAccess, so a replaced decision is recorded as an
            	// access-deny event rather than a normal audit entry.
            	logIndifferentChanged(authzCtx, policy, policyCtx, newResult);
            	return newResult;
            }
            
            // Reached for every decision that was not replaced, including INDIFFERENT results from
            // the system caller or with the flag off.
            auditCheckAccess(authzCtx, policy, policyCtx, authzRes);
            
            return authzRes;
        }
        
        /**
         * Gathers the fields of a deny event from the authorization and policy contexts, using
         * "N/A" for each one that is missing.
         */
        private void logIndifferentChanged(UamsAuthorizationContext authzCtx, UamsPolicy policy, UamsPolicyOperationalContext policyCtx, UamsAuthorizationResult newAuthzRes) throws UamsException
        {
        	// With no log service the method writes nothing, but the caller still returns the DENY
        	// result.
        	if(logService == null)
        		return;
        	
            // The session id is always reported as "N/A".
            String sessionId = "N/A";
            String subject = (authzCtx.getSubject() != null) ? authzCtx.getSubject().toString() : "N/A";
            String policyName = (policy == null) ? "N/A" : policy.getName();			
            // These policy-context properties are cast to String; when absent they fall back to
            // "N/A".
            String actionOwner = (String) policyCtx.getProperty(UamsAuthorizationConstants.AUTHZ_OWNER_RULE, "N/A");
            String firedRule = (String) policyCtx.getProperty(UamsAuthorizationConstants.AUTHZ_FIRED_RULE, "N/A");
            String actionName = (authzCtx.getAction() == null) ? "N/A" : authzCtx.getAction();
            // The subject string is passed as is, including "N/A" when no subject is present.
            String physicalHostAddress = UamsSessionHelper.getClientHost(subject);
            
            // The direction is reported as its hashCode, and the service tag is the fixed "UAMS".
            logEvents.reportAUTHZ_ACCESS_DENY_IEvent(
        			sessionId, subject, "UAMS", actionName, authzCtx.getDirection().hashCode(), firedRule, actionOwner, 
        			policyName, authzCtx.getResource().getName(), physicalHostAddress, logService 
        			);
        }
    }
    
    /**
     * Logs method entry and exit under the debug level and login-service facility around the
     * parent's logic.
     */
    protected class TraceAuthzResultReplServiceImpl extends AuthzResultReplServiceImpl {

        protected TraceAuthzResultReplServiceImpl() {
            super();
        }
        protected UamsAuthorizationResult createDecisionAndLogCheckAccess(UamsAuthorizationContext authzCtx, UamsPolicy policy, UamsPolicyOperationalContext policyCtx, UamsAuthorizationResult authzRes) throws UamsException {
            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("authzCtx", (authzCtx == null) ? "null" : authzCtx);
                paramTable.put("policy", (policy == null) ? "null" : policy);
                paramTable.put("policyCtx", (policyCtx == null) ? "null" : policyCtx);
                paramTable.put("authzRes", (authzRes == null) ? "null" : authzRes);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", paramTable);
            }

            // ..... delegate .....//
            UamsAuthorizationResult returnObject = super.createDecisionAndLogCheckAccess(authzCtx, policy, policyCtx, authzRes);

            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("returnObject", (returnObject == null) ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", paramTable);
            }
            return returnObject;
        }
        
        /**
         * Wraps the parent's logIndifferentChanged with debug entry and exit records.
         */
        private void logIndifferentChanged(UamsAuthorizationContext authzCtx, UamsPolicy policy, UamsPolicyOperationalContext policyCtx, UamsAuthorizationResult authzRes) throws UamsException
        {
         // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("authzCtx", (authzCtx == null) ? "null" : authzCtx);
                paramTable.put("policy", (policy == null) ? "null" : policy);
                paramTable.put("policyCtx", (policyCtx == null) ? "null" : policyCtx);
                paramTable.put("authzRes", (authzRes == null) ? "null" : authzRes);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", paramTable);
            }

            // ..... delegate .....//
            super.logIndifferentChanged(authzCtx, policy, policyCtx, authzRes);

            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                // The exit record carries an empty parameter table because the method returns
                // nothing.
                Hashtable paramTable = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", paramTable);
            }
        }
    }
}
