/*
 * Answers access checks by finding a resource's nearest stored ancestor, validating the subject's
 * ticket, locating the nearest policy up the resource tree and evaluating it. init looks up each
 * collaborator service by a configured name and fails on any missing name or failed lookup.
 * activate then resolves the resource type id, so it must run after init. createService returns
 * either a plain or a tracing service; both are inner classes that read the module's collaborator
 * fields. A per-request operational context carries those services plus a property map that
 * policies and the auditor use to pass rule names, and each decision the service returns goes
 * through the audit step.
 */
package mellano.uamsimpl.shared.authz.pdp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uams.obj.UamsResource;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uamsimpl.server.sessionctrl.UamsSessionHelper;
import mellano.uamsimpl.shared.authz.policy.UamsExtendedPolicyContext;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * Implementation of the UAMS Authorization Service.  This
 * implementation queries the policy manager to determine
 * the applicable policy to evaluate.
 */
public class PolicyAuthorizationServiceModule extends UamsAbstractModule {

    /**
     * Configuration keys. The value under each key is a service name that init looks up in the
     * management context. Every key except PN_LOG_SERVICE is required.
     */
    public static final String PN_RES_MANAGER = "res.manager";
    public static final String PN_POLICY_MANAGER = "policy.manager";
    public static final String PN_ROLE_HIERARCHY = "role.hierarchy";
    public static final String PN_OBJECT_FACTORY = "object.factory";
    public static final String PN_RESOURCE_FACTORY = "res.factory";
    public static final String PN_USER_MANAGER = "user.manager";
    public static final String PN_ROLE_MANAGER = "role.manager";
    public static final String PN_NAMESPACE_MANAGER = "namespace.manager";
    public static final String PN_OBJECT_NAME_HELPER = "object.name.helper";
    public static final String PN_TICKET_HELPER = "ticket.helper";
    public static final String PN_TICKET_ATTR_HELPER = "ticket.attr.helper";
    public static final String PN_LOG_SERVICE = "log.service";
    public static final String PN_DATA_MANAGER = "data.manager";
    public static final String PN_SESS_CRTL = "session.ctrl.service";

    /* references to logging framework */
    protected UamsEvents logEvents = null;
    protected UamsLogService logService = null;
    protected UamsObjectManager res_manager = null;
    protected UamsObjectManager policy_manager = null;
    protected UamsObjectManager user_manager = null;
    protected UamsObjectManager role_manager = null;
    protected UamsObjectManager namespace_manager = null;
    protected UamsRoleHierarchyService role_hier = null;
    protected UamsObjectFactory object_factory = null;
    protected UamsSessionCtrlService sessionService = null;
    protected UamsObjectFactory res_factory = null;
    protected UamsObjectNameHelper object_name_helper = null;
    protected UamsTicketHelper ticket_helper = null;
    protected UamsTicketAttrHelper ticket_attr_helper = null;
    protected UamsDataManager data_manager = null;
    /**
     * Stays -1 until activate reads the id from object_factory. newResourceInstance passes this
     * value to res_factory.
     */
    protected int resourceType = -1;


    public PolicyAuthorizationServiceModule() {
    }

    /**
     * Each required collaborator takes two checks. First the name must be present in the
     * configuration, then the lookup must return non-null, and each failure raises
     * UamsConfigurationException. Checks run in order and stop at the first failure, so the fields
     * that follow it stay null.
     */
    public void init(UamsModuleManagmentContext ctx,
            UamsConfigProperties cfgProp) throws UamsOperationException {
        super.init(ctx, cfgProp); 
        String resName = cfgProp.getString(PN_RES_MANAGER, null);
        if (resName == null) {
            throw new UamsConfigurationException("Service " + PN_RES_MANAGER +
                    " was not configured.");
        }

        // The cast uses the language's normal cast rules. A service registered under this name
        // with another type raises ClassCastException, not a configuration exception.
        res_manager = (UamsObjectManager)ctx.lookup(resName);
        if (res_manager == null) {
            throw new UamsConfigurationException("Service " + resName +
                    " was not found.");
        }

        String ofName = cfgProp.getString(PN_OBJECT_FACTORY, null);
        if (ofName == null) {
            throw new UamsConfigurationException("Service " + PN_OBJECT_FACTORY +
                    " was not configured.");
        }

        object_factory = (UamsObjectFactory)ctx.lookup(ofName);
        if (object_factory == null) {
            throw new UamsConfigurationException("Service " + ofName +
                    " was not found.");
        }

        String rfName = cfgProp.getString(PN_RESOURCE_FACTORY, null);
        if (rfName == null) {
            throw new UamsConfigurationException("Service " + PN_RESOURCE_FACTORY +
                    " was not configured.");
        }

        res_factory = (UamsObjectFactory)ctx.lookup(rfName);
        if (res_factory == null) {
            throw new UamsConfigurationException("Service " + rfName +
                    " was not found.");
        }

        String rhName = cfgProp.getString(PN_ROLE_HIERARCHY, null);
        if (rhName == null) {
            throw new UamsConfigurationException("Service " + PN_ROLE_HIERARCHY +
                    " was not configured.");
        }

        role_hier = (UamsRoleHierarchyService)ctx.lookup(rhName);
        if (role_hier == null) {
            throw new UamsConfigurationException("Service " + rhName +
                    " was not found.");
        }

        String sessCtrlName = cfgProp.getString(PN_SESS_CRTL, null);
        if (sessCtrlName == null) {
            throw new UamsConfigurationException("Service " + PN_SESS_CRTL +
                    " was not configured.");
        }

        sessionService = (UamsSessionCtrlService)ctx.lookup(sessCtrlName);
        if (sessionService == null) {
            throw new UamsConfigurationException("Service " + sessCtrlName +
                    " was not found.");
        }

        String polName = cfgProp.getString(PN_POLICY_MANAGER, null);
        if (polName == null) {
            throw new UamsConfigurationException("Service " + PN_POLICY_MANAGER +
                    " was not configured.");
        }

        policy_manager = (UamsObjectManager)ctx.lookup(polName);
        if (policy_manager == null) {
            throw new UamsConfigurationException("Service " + polName +
                    " was not found.");
        }

        String nsName = cfgProp.getString(PN_NAMESPACE_MANAGER, null);
        if (nsName == null) {
            throw new UamsConfigurationException("Service " + PN_NAMESPACE_MANAGER +
                    " was not configured.");
        }

        namespace_manager = (UamsObjectManager)ctx.lookup(nsName);
        if (namespace_manager == null) {
            throw new UamsConfigurationException("Service " + nsName +
                    " was not found.");
        }

        String usrName = cfgProp.getString(PN_USER_MANAGER, null);
        if (usrName == null) {
            throw new UamsConfigurationException("Service " + PN_USER_MANAGER +
                    " was not configured.");
        }

        user_manager = (UamsObjectManager)ctx.lookup(usrName);
        if (user_manager == null) {
            throw new UamsConfigurationException("Service " + usrName +
                    " was not found.");
        }

        String roleName = cfgProp.getString(PN_ROLE_MANAGER, null);
        if (roleName == null) {
            throw new UamsConfigurationException("Service " + PN_ROLE_MANAGER +
                    " was not configured.");
        }

        role_manager = (UamsObjectManager)ctx.lookup(roleName);
        if (role_manager == null) {
            throw new UamsConfigurationException("Service " + roleName +
                    " was not found.");
        }

        String dmName = cfgProp.getString(PN_DATA_MANAGER, null);
        if (dmName == null) {
            throw new UamsConfigurationException("Service " + PN_DATA_MANAGER +
                    " was not configured.");
        }

        data_manager = (UamsDataManager)ctx.lookup(dmName);
        if (data_manager == null) {
            throw new UamsConfigurationException("Service " + dmName +
                    " was not found.");
        }

        String onhName = cfgProp.getString(PN_OBJECT_NAME_HELPER, null);
        if (onhName == null) {
            throw new UamsConfigurationException("Service " + PN_OBJECT_NAME_HELPER +
                    " was not configured.");
        }

        object_name_helper = (UamsObjectNameHelper)ctx.lookup(onhName);
        if (object_name_helper == null) {
            throw new UamsConfigurationException("Service " + onhName +
                    " was not found.");
        }
        
        String ticketName = cfgProp.getString(PN_TICKET_HELPER, null);
        if (ticketName == null) {
            throw new UamsConfigurationException("Service " + PN_TICKET_HELPER +
                    " was not configured.");
        }

        ticket_helper = (UamsTicketHelper)ctx.lookup(ticketName);
        if (ticket_helper == null) {
            throw new UamsConfigurationException("Service " + ticketName +
                    " was not found.");
        }
        
        String attrHelperName = cfgProp.getString(PN_TICKET_ATTR_HELPER, null);
        if (attrHelperName == null) {
            throw new UamsConfigurationException("Service " + PN_TICKET_ATTR_HELPER +
                    " was not configured.");
        }

        ticket_attr_helper = (UamsTicketAttrHelper)ctx.lookup(attrHelperName);
        if (ticket_attr_helper == null) {
            throw new UamsConfigurationException("Service " + attrHelperName +
                    " was not found.");
        }

        // the log service is optional; auditing is skipped when it is not configured
        String loggingServiceName = cfgProp.getString(PN_LOG_SERVICE, null);
        if (loggingServiceName != null) {
            // Unlike the required services, a configured name whose lookup returns null is not an
            // error here. logService stays null, and auditCheckAccess returns without logging.
            logService = (UamsLogService)ctx.lookup(loggingServiceName);
        }
        
        // The event bundle is loaded even when no log service is configured. auditCheckAccess uses
        // it only after checking logService.
        logEvents = (UamsEvents)UamsLogEventBundle.getBundle(UamsEvents.class.getName());
    }

    /**
     * Reads the resource type id from the object factory. A UamsOperationException passes through
     * unchanged. Any other UamsException is wrapped with code 400002 and written to the debug log
     * before it is thrown.
     */
    public void activate() throws UamsOperationException {
        super.activate();
        try {
            resourceType = object_factory.getTypeId(
                    UamsResource.class.getName());
        } catch (UamsOperationException ue) {
            throw ue;
        } catch (UamsException ex) {
            UamsOperationException opEx = new UamsOperationException(
                    400002,
                    ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR,
                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
                    opEx);
            throw opEx;
        }
    }

    /**
     * Runs the base terminate first, then drops the references taken in init.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        logService = null;
        logEvents = null;
        res_manager = null;
        object_factory = null;
        role_hier = null;
        policy_manager = null;
        user_manager = null;
        namespace_manager = null;
        role_manager = null;
        data_manager = null;
        object_name_helper = null;
        ticket_helper = null;
        ticket_attr_helper = null;
    }
    
    /**
     * The context built here has no storage resource, so getStorageResource returns null.
     */
    protected UamsPolicyOperationalContext createPolicyOperationalContext() {
        return new PolicyOperationalContextImpl();
    }
    
    /**
     * As an inner class, each getter returns the enclosing module's field as it is at call time,
     * not a copy taken at construction. The property map starts empty. setProperties may set it to
     * null, and the property methods handle that case.
     */
    protected class PolicyOperationalContextImpl 
            implements UamsExtendedPolicyContext {

        protected UamsProperties m_properties = new UamsProperties();
        protected UamsResource m_resource = null;

        public PolicyOperationalContextImpl() {
        }
        
        /**
         * checkAccess passes the resolved stored resource here, which may be an ancestor of the
         * requested one.
         */
        public PolicyOperationalContextImpl(UamsResource resource) {
            m_resource = resource;
        }

        public UamsResource getStorageResource() {
            return m_resource;
        }

        public UamsRoleHierarchyService getRoleHierarchyService() {
            return role_hier;
        }
        
        public UamsObjectManager getRoleManagerService() {
            return role_manager;
        }
        
        public UamsObjectManager getUserManagerService() {
            return user_manager;
        }
        
        public UamsObjectManager getNamespaceManagerService() {
            return namespace_manager;
        }

        public UamsObjectManager getResourceManagerService() {
            return res_manager;
        }
        
        public UamsObjectManager getPolicyManagerService() {
            return policy_manager;
        }
        
        public UamsObjectFactory getObjectFactoryService() {
            return object_factory;
        }
        
        public UamsObjectNameHelper getUamsObjectNameHelper() {
            return object_name_helper;
        }

        public UamsDataManager getUamsDataManager() {
            return data_manager;
        }

        public UamsTicketHelper getUamsTicketHelper() {
            return ticket_helper;
        }
        
        public UamsTicketAttrHelper getUamsTicketAttrHelper() {
            return ticket_attr_helper;
        }
        
        public UamsProperties getProperties() {
            return m_properties;
        }
        
        public void setProperties(UamsProperties properties) {
            m_properties = properties;
        }
        
        /**
         * Returns null both when the map is null and when the key is absent.
         */
        public Object getProperty(String key) {
            Object res = null;

            if (m_properties != null) {
                res = m_properties.get(key);
            }

            return res;
        }
        
        /**
         * The default replaces only a null result, so an absent key and a key whose lookup yields
         * null behave the same. For example, the auditor reads "authz.fired.rule" with default
         * "N/A" when no rule was recorded.
         */
        public Object getProperty(String key, Object defaultValue) {
            Object res = getProperty(key);

            if (res == null) {
                res = defaultValue;
            }
            
            return res;
        }

        /**
         * Always returns true. If setProperties left the map null, a fresh map is created before
         * the put.
         */
        public boolean setProperty(String key, Object value) {
            if (m_properties == null) {
                m_properties = new UamsProperties();
            }
            
            m_properties.put(key, value);
            
            return true;
        }

        public Object removeProperty(String key) {
            Object res = null;

            if (m_properties != null) {
                res = m_properties.remove(key);
            }
            
            return res;
        }

        public UamsSessionCtrlService getSessionService() {
            return sessionService;
        }

        /**
         * Reports the module-wide toTrace flag, the same flag createService uses to pick the
         * tracing implementation.
         */
        public boolean isInAuthzTrace() {
            return toTrace;
        }

        /**
         * Prints the property map, or an empty string when the map is null.
         */
        public String toString() {
            String res = "";
            
            if (m_properties != null) {
                res = m_properties.toString();
            }
            
            return res;
        }
    }

    /**
     * The tracing implementation extends the plain one and delegates to it, so both return the
     * same decisions and differ only in debug output.
     */
    protected UamsService createService() 
            throws UamsOperationException {
        return toTrace ? 
                (UamsAuthorizationService)new TracePolicyAuthorizationServiceImpl() :
                                      (UamsAuthorizationService)new PolicyAuthorizationServiceImpl();
    }

    protected class PolicyAuthorizationServiceImpl 
        implements UamsAuthorizationService {
            
        /**
         * Upper bound on the fired-rule text in an audit record. A 300-character rule is cut to
         * its first 237 characters plus "...", giving exactly 240.
         */
        private static final int AUTHZ_FIRED_RULE_COLUMN_LENGTH = 240;
        
        /**
         * The resource passed to evaluation and to the operational context is the resolved stored
         * one, but the audit record names ctx.getResource(), the requested resource. The result is
         * adjusted after evaluation and frozen before it is returned.
         */
        public UamsAuthorizationResult checkAccess(UamsAuthorizationContext ctx)
            throws UamsSecurityException, UamsException {

            Object caller = null;
            UamsResource resource = getProtectedResource(ctx.getCaller(),
                                                         ctx.getResource());
            UamsAuthorizationResult res = 
                        getAuthorizationResult(ctx, 
                                               new PolicyOperationalContextImpl(resource),
                                               resource);

            // A result that carries no access context takes the one from the request.
            if (res.getAccessContext() == null) {
               res.setAccessContext(ctx.getAccessContext());
            }
            
            // decision 1 is "granted"; a granted result always carries a non-zero access level
            if (res.getDecision() == UamsAuthorizationResult.GRANT) {
                if (res.getAccessLevel() == UamsAuthorizationResult.ACCESS_NONE) {
                    res.setAccessLevel(UamsAuthorizationResult.ACCESS_FULL);
                }
            }
            else {
                // Every non-grant decision, INDIFFERENT included, is forced to ACCESS_NONE,
                // whatever the policy returned.
                res.setAccessLevel(UamsAuthorizationResult.ACCESS_NONE);
            }
            
            // Called only after the access context and level are settled.
            res.setReadOnly();
            return res;
        }

        /**
         * Checks run in a fixed order: null subject, unsupported subject type, invalid ticket,
         * then missing resource and missing policy. The first three deny and record a fired-rule
         * text, and the last two return INDIFFERENT. Because the ticket check comes first, an
         * invalid subject is denied even on a resource with no policy. Every return goes through
         * createDecisionAndLogCheckAccess, so each decision is audited.
         */
        protected UamsAuthorizationResult getAuthorizationResult(
                        UamsAuthorizationContext ctx, 
                        UamsPolicyOperationalContext policyCtx, 
                        UamsResource resource) 
                throws UamsSecurityException, UamsException {
            UamsPolicy pol = null;
            Object subj = null;
            
            subj = ctx.getSubject();
            if (subj == null) {
                policyCtx.setProperty("authz.fired.rule", "Authorization Null Subject");
                return createDecisionAndLogCheckAccess(
                        ctx, pol, policyCtx, 
                        new UamsAuthorizationResultImpl(UamsAuthorizationResult.DENY));
            }
            String sessId = null;

            // A String subject is used directly as the ticket id, and a UamsSession contributes
            // its name. Any other type leaves sessId null and is denied below.
            if (subj instanceof String) {
                sessId = (String)subj;
            } else if (subj instanceof UamsSession) {
                sessId = ((UamsSession)subj).getName();
            }
            

            if (sessId == null) {
                policyCtx.setProperty("authz.fired.rule", "Authorization Invalid Subject Type " + 
                                      subj.getClass().getName());
                return createDecisionAndLogCheckAccess(
                        ctx, pol, policyCtx, 
                        new UamsAuthorizationResultImpl(UamsAuthorizationResult.DENY));
            }

            // The ticket is checked on behalf of the caller that made the request.
            if (!ticket_helper.isValid(ctx.getCaller(), sessId)) {
                policyCtx.setProperty("authz.fired.rule", "Authorization Invalid Subject");
                return createDecisionAndLogCheckAccess(
                        ctx, pol, policyCtx, 
                        new UamsAuthorizationResultImpl(UamsAuthorizationResult.DENY));
            }

            // no protected resource or no policy: the decision is left indifferent
            if (resource == null) {
                return createDecisionAndLogCheckAccess(
                        ctx, pol, policyCtx, 
                        new UamsAuthorizationResultImpl(UamsAuthorizationResult.INDIFFERENT));
            }

            // Walks up again from the resolved resource, so the policy may be attached to an
            // ancestor of it.
            pol = getAccessPolicy(ctx.getCaller(), resource);
            if (pol == null) {
                return createDecisionAndLogCheckAccess(
                        ctx, pol, policyCtx, 
                        new UamsAuthorizationResultImpl(UamsAuthorizationResult.INDIFFERENT));
            }
            // Runs only on the policy path, so "subject.fullname" is set just before pol.check.
            // Here the subject is already known to be a String or a UamsSession.
            updatePolicyContext(ctx, policyCtx);
            return createDecisionAndLogCheckAccess(ctx, pol, policyCtx, pol.check(ctx, policyCtx));
        }
        
        /**
         * The audit happens before the result is returned. An exception raised while auditing
         * propagates and replaces the decision.
         */
        protected UamsAuthorizationResult createDecisionAndLogCheckAccess(
                UamsAuthorizationContext ctx,
                UamsPolicy policy,
                UamsPolicyOperationalContext policyCtx,
                UamsAuthorizationResult res) throws UamsException {
            
            auditCheckAccess(ctx, policy, policyCtx, res); 
            return res;
        }
        
        /**
         * principal starts as the subject's toString. For a String subject that is a ticket,
         * sssionId is filled with the principal name the ticket helper resolves; otherwise it
         * stays "N/A".
         */
        protected void auditCheckAccess(
                UamsAuthorizationContext ctx,
                UamsPolicy policy,
                UamsPolicyOperationalContext policyCtx,
                UamsAuthorizationResult res) throws UamsException {
         
            if (logService == null) {
                return;
            }
            
            String sssionId = "N/A";
            String principal = ctx.getSubject() != null ? ctx.getSubject().toString() : "N/A";
            if (ctx.getSubject() instanceof String) {
                principal = (String)ctx.getSubject();
                if (ticket_helper.isTicket(ctx.getCaller(), principal)) {
                    try {
                        sssionId = ticket_helper.getPrincipalName(ctx.getCaller(), principal);
                    } catch (UamsNotFoundException e) {
                        // an unknown or closed session: the denial is audited with "N/A"
                    }
                }
            }
            
            String policyStr = policy == null ? "N/A" : policy.getName();
            String ownerRule = (String)policyCtx.getProperty("authz.owner.rule", "N/A");
            String firedRule = (String)policyCtx.getProperty("authz.fired.rule", "N/A");
            // Only the audit record is truncated. The value stored in the context keeps its full
            // length.
            if (firedRule.length() > AUTHZ_FIRED_RULE_COLUMN_LENGTH) {
                firedRule = firedRule.substring(0, AUTHZ_FIRED_RULE_COLUMN_LENGTH - 3) + "...";
            }
            // Concatenating with "" turns any action object into its string form.
            String action = "" + (ctx.getAction() == null ? "N/A" : ctx.getAction());
            
            String client = UamsSessionHelper.getClientHost(principal);
            
            // Each known decision maps to its own report method, and the direction is passed as
            // its hashCode. Any other decision value produces only a debug warning and no audit
            // event.
            switch (res.getDecision()) {
            case UamsAuthorizationResult.GRANT:
            {
                logEvents.reportAUTHZ_ACCESS_GRANTEvent(sssionId, principal, 
                        "UAMS", action, ctx.getDirection().hashCode(), 
                        firedRule, ownerRule, policyStr, 
                        ctx.getResource().getName(), client, logService);
                break;
            }
            case UamsAuthorizationResult.DENY:
            {
                logEvents.reportAUTHZ_ACCESS_DENYEvent(sssionId, principal, 
                        "UAMS", action, ctx.getDirection().hashCode(),  
                        firedRule, ownerRule, policyStr, 
                        ctx.getResource().getName(), client, logService);
                break;
            }
            case UamsAuthorizationResult.INDIFFERENT:
            {
                logEvents.reportAUTHZ_ACCESS_INDIFFERENTEvent(sssionId, principal, 
                        "UAMS", action, ctx.getDirection().hashCode(), 
                        firedRule, ownerRule, policyStr, 
                        ctx.getResource().getName(), client, logService);
                break;
            }
            default:
            {
                DebugLog.log(UamsLog.S_UAMS_WARNING,
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
                             "Invalid authorization decision for resource " + 
                             ctx.getResource().getName() +
                             " by policy " + policyStr,
                             false,
                             sssionId,
                             null,
                             null);
            }
            }
        }
        
        /**
         * Stores the subject's principal name under "subject.fullname". The name comes from the
         * context's ticket helper, called with a null caller.
         */
        protected void updatePolicyContext(UamsAuthorizationContext ctx,
                UamsPolicyOperationalContext policyCtx)
            throws UamsSecurityException, UamsException {
            
                   Object subj = null;
                    subj = ctx.getSubject();
                    // A UamsSession stands for its ticket, as in getAuthorizationResult. Any
                    // other type but String raises error 400003.
                    if (subj instanceof UamsSession) {
                        subj = ((UamsSession)subj).getName();
                    }
                    if (subj instanceof String) {
                        String sessId = (String)subj;
                        policyCtx.setProperty("subject.fullname", 
                              policyCtx.getUamsTicketHelper().getPrincipalName(null, sessId));
                    }
                    else {
                        // Error 400003 carries the subject's class name and is written to the
                        // debug log before it is thrown.
                        UamsOperationException exe = 
                            new UamsOperationException(
                                    400003,
                                    new String[] {subj.getClass().getName()});
                       DebugLog.log(UamsLog.S_UAMS_ERROR, 
                               UamsLog.F_UAMS_AUTHORIZATION_SERVICE, exe);
                       throw exe;
                    }
        }

        /**
         * True exactly when getAccessPolicy finds a policy somewhere on the resource's ancestor
         * chain.
         */
        public boolean isProtectedResource(Object caller, UamsResource resource)
            throws UamsSecurityException, UamsException {

            UamsPolicy pol = getAccessPolicy(caller, resource);
            return pol == null ? false : true;
        }

        /**
         * Returns the stored object for the first resource on the ancestor chain, starting with
         * the resource itself, that res_manager knows, rather than the argument. If the resource
         * is not stored but its parent is, the parent's stored object is returned. Returns null
         * for a null resource or when no ancestor is stored.
         */
        protected UamsResource getProtectedResource(Object caller, 
                                                    UamsResource resource)
            throws UamsException {
            UamsResource rs = null;

            rs = resource;

            // walk up the resource tree until a stored resource is found
            while (rs != null) {
                try {
                    // Only UamsNotFoundException moves the walk to the parent. Any other exception
                    // from the manager propagates.
                    rs = (UamsResource)res_manager.getObject(caller,
                                                             rs.getName());
                    return rs;
                } catch (UamsNotFoundException ne) {
                    rs = rs.getParentResource();
                }
            }

            return null;
        }

        /**
         * A stored resource with no policy name continues from its parent, and a resource that is
         * not stored is skipped the same way. The first named policy is returned.
         */
        protected UamsPolicy getAccessPolicy(Object caller, 
                                             UamsResource resource)
            throws UamsException {
            UamsResource rs = resource;
            UamsPolicy pol = null;
            
            // walk up the resource tree until a resource with a policy is found
            while (rs != null) {

                try {
                    // rs becomes the stored object, so the parent step below uses the stored
                    // resource's parent.
                    rs = (UamsResource)res_manager.getObject(caller,
                                                             rs.getName());
                    String polName = rs.getPolicy();
                    if (polName == null) {
                        rs = rs.getParentResource();
                        continue;
                    }

                    // If the policy manager throws UamsNotFoundException for this name, the catch
                    // below continues the walk from the stored resource's parent. A policy name
                    // that cannot be found therefore makes an ancestor's policy apply.
                    pol = (UamsPolicy)policy_manager.getObject(caller, polName);
                    return pol;
                } catch (UamsNotFoundException ne) {
                    rs = rs.getParentResource();
                }
            }

            return null;
        }

        /**
         * The factory call passes resourceType and a null second argument. Before activate has
         * run, resourceType is still -1.
         */
        public UamsResource newResourceInstance(Object caller, 
                                                UamsObjectSpec storageSpec)
            throws UamsSecurityException, UamsException {
            Object obj = null;
            obj = res_factory.newObject(caller, null, storageSpec, resourceType);

            return (UamsResource)obj;
        }
    }
    
    /**
     * Each override wraps the plain implementation with debug or trace logging and then delegates
     * to it, so decisions and audit events are unchanged. The parameter maps are built only when
     * the matching level is loggable.
     */
    protected class TracePolicyAuthorizationServiceImpl 
        extends PolicyAuthorizationServiceImpl {
        protected TracePolicyAuthorizationServiceImpl() {
            super();
        }
        
        /**
         * The record is built only when debug level is loggable but is written at trace level.
         * super.auditCheckAccess runs in every case, so the audit event is still produced.
         */
        protected void auditCheckAccess(UamsAuthorizationContext authzCtx,
                                        UamsPolicy policy,
                                        UamsPolicyOperationalContext policyCtx,
                                        UamsAuthorizationResult authzResult) 
            throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, 
                                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable pars = new Hashtable();
                String sssionId = "N/A";
                String principal = authzCtx.getSubject() != null ? authzCtx.getSubject().toString() : "N/A";
                if (authzCtx.getSubject() instanceof String) {
                    principal = (String)authzCtx.getSubject();
                    if (ticket_helper.isTicket(authzCtx.getCaller(), principal)) {
                        try {
                            sssionId = ticket_helper.getPrincipalName(authzCtx.getCaller(), principal);
                        } catch (UamsNotFoundException e) {
                            // an unknown or closed session: traced with "N/A"
                        }
                    }
                }
                
                String policyStr = policy == null ? "N/A" : policy.getName();
                String ownerRule = (String)policyCtx.getProperty("authz.owner.rule", "N/A");
                // Unlike the audit record, the traced fired rule is not truncated.
                String firedRule = (String)policyCtx.getProperty("authz.fired.rule", "N/A");
                String action = "" + (authzCtx.getAction() == null ? "N/A" : authzCtx.getAction());

                // Here the direction is traced with toString, while the audit record uses its
                // hashCode.
                pars.put("direction", authzCtx.getDirection().toString());
                pars.put("resource", authzCtx.getResource().getName());
                pars.put("result", authzResult.toString());
                pars.put("policyName", policyStr);
                pars.put("ownerRule", ownerRule);
                pars.put("firedRule", firedRule);
                pars.put("action", action);

                DebugLog.log(UamsLog.S_UAMS_TRACE, 
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
                             "Authorization Check Access",
                             false, 
                             principal, 
                             sssionId,
                             pars);
            }
            
            // Delegating last keeps the audit event, and any exception it raises, identical to the
            // plain implementation.
            super.auditCheckAccess(authzCtx, policy, policyCtx, authzResult);
        }

        /**
         * Logs entry and exit at debug level around the plain step. If super throws, no exit line
         * is logged.
         */
        protected void updatePolicyContext(UamsAuthorizationContext authzCtx,
                                           UamsPolicyOperationalContext policyCtx)
            throws UamsSecurityException, UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, 
                                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable params = new Hashtable();
                
                params.put("authzCtx", (authzCtx == null ? "null" : authzCtx));
                params.put("policyCtx", (policyCtx == null ? "null" : policyCtx));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, 
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
                             "method entry",
                             params);
            }
            
            super.updatePolicyContext(authzCtx, policyCtx);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, 
                                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                DebugLog.log(UamsLog.S_UAMS_DEBUG, 
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
                             "method exit",
                             new Hashtable());
            }
        }

        /**
         * Gated on trace level rather than debug, and logged after the result is known so the flag
         * is included.
         */
        public boolean isProtectedResource(Object caller, UamsResource resource)
            throws UamsSecurityException, UamsException {
            boolean res = false;

            res = super.isProtectedResource(caller, resource);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, 
                                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable pars = new Hashtable();

                pars.put("session", (caller == null ? "null" : caller));
                pars.put("resource", (resource == null ? "null" : resource));
                pars.put("protected", new Boolean(res));

                DebugLog.log(UamsLog.S_UAMS_TRACE, 
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
                             "Authorization Check Protected", 
                             pars);
            }

            return res;
        }

        /**
         * Logs entry, then the resolved stored resource or "null" on exit.
         */
        protected UamsResource getProtectedResource(Object caller, 
                                                    UamsResource resource)
            throws UamsException {
            UamsResource res = null;

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, 
                                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable params = new Hashtable();
                
                params.put("session", (caller == null ? "null" : caller));
                params.put("resource", (resource == null ? "null" : resource));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, 
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
                             "method entry",
                             params);
            }
            
            res = super.getProtectedResource(caller, resource);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, 
                                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable params = new Hashtable();
                
                params.put("returnObject", (res == null ? "null" : res));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, 
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
                             "method exit",
                             params);
            }

            return res;
        }

        /**
         * Logs entry, then the policy found or "null" on exit.
         */
        protected UamsPolicy getAccessPolicy(Object caller, 
                                             UamsResource resource)
            throws UamsException {
            UamsPolicy pol = null;

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, 
                                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable params = new Hashtable();
                
                params.put("session", (caller == null ? "null" : caller));
                params.put("resource", (resource == null ? "null" : resource));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, 
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
                             "method entry",
                             params);
            }
            
            pol = super.getAccessPolicy(caller, resource);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, 
                                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable params = new Hashtable();
                
                params.put("returnObject", (pol == null ? "null" : pol));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, 
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
                             "method exit",
                             params);
            }

            return pol;
        }

        /**
         * Logs entry with the storage spec, then the created instance on exit.
         */
        public UamsResource newResourceInstance(Object caller, 
                                                UamsObjectSpec storageSpec)
            throws UamsSecurityException, UamsException {
            UamsResource res = null;

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, 
                                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable params = new Hashtable();
                
                params.put("session", (caller == null ? "null" : caller));
                params.put("spec", (storageSpec == null ? "null" : storageSpec));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, 
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
                             "method entry",
                             params);
            }
            
            res = super.newResourceInstance(caller, storageSpec);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, 
                                    UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable params = new Hashtable();
                
                params.put("returnObject", (res == null ? "null" : res));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, 
                             UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
                             "method exit",
                             params);
            }

            return res;
        }
    }
}
