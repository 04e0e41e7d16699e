/*
 * Serves role-based authorization decisions: a module resolves four named services from
 * configuration, caches a resource type id when activated, and builds either a plain or a tracing
 * service instance. The service finds the nearest stored resource for the requested one by walking
 * its parent chain, reads the role names stored on it, and grants access as soon as the subject
 * holds any of them, copying the matched role into the caller's access context. Calls must go
 * init, then activate, before the service is used, because both steps fill fields that the inner
 * classes read; terminate clears the service references.
 */
package mellano.uamsimpl.shared.authz.pdp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsContextEntry;
import mellano.uams.obj.UamsResource;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

public class RoleAuthorizationServiceModule extends UamsAbstractModule
{
    /**
     * Collaborators looked up by name in init; all four are required, and the inner service
     * classes read them directly.
     */
    protected UamsObjectManager res_manager;
    protected UamsObjectManager user_manager;
    protected UamsRoleHierarchyService role_hier;
    protected UamsObjectFactory object_factory;
    /**
     * Type id of UamsResource taken from the object factory; it stays -1 until activate succeeds,
     * and newResourceInstance passes it on.
     */
    protected int resourceType;

	/**
	 * Configuration keys whose values are the service names looked up in the module context.
	 */
	public static final String PN_RES_MANAGER = "res.manager";
    public static final String PN_USER_MANAGER = "user.manager";

	public static final String PN_ROLE_HIERARCHY = "role.hierarchy";

    public static final String PN_OBJECT_FACTORY = "object.factory";

	public RoleAuthorizationServiceModule()
	{
		res_manager = null;
        user_manager = null;
		role_hier = null;
		object_factory = null;
        resourceType = -1;
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException
	{
		super.init(context, config);
		// Each key is read and resolved in turn; a missing key or a name the context cannot
		// resolve throws a configuration error, so once an earlier key fails the later keys are
		// never read.
		String res_manager_name = config.getString(PN_RES_MANAGER, null);
        if(res_manager_name == null)
            throw new UamsConfigurationException("Service res.manager was not configured.");
        res_manager = (UamsObjectManager)context.lookup(res_manager_name);
        if(res_manager == null)
            throw new UamsConfigurationException("Service " + res_manager_name + " was not found.");
        String object_factory_name = config.getString(PN_OBJECT_FACTORY, null);
        if(object_factory_name == null)
            throw new UamsConfigurationException("Service object.factory was not configured.");
        object_factory = (UamsObjectFactory)context.lookup(object_factory_name);
        if(object_factory == null)
            throw new UamsConfigurationException("Service " + object_factory_name + " was not found.");
        String role_hier_name = config.getString(PN_ROLE_HIERARCHY, null);
        if(role_hier_name == null)
            throw new UamsConfigurationException("Service role.hierarchy was not configured.");
        role_hier = (UamsRoleHierarchyService)context.lookup(role_hier_name);
        if(role_hier == null)
            throw new UamsConfigurationException("Service " + role_hier_name + " was not found.");
        String user_manager_name = config.getString(PN_USER_MANAGER, null);
        if(user_manager_name == null)
            throw new UamsConfigurationException("Service user.manager was not configured.");
        user_manager = (UamsObjectManager)context.lookup(user_manager_name);
        if(user_manager == null)
            throw new UamsConfigurationException("Service " + user_manager_name + " was not found.");
	}

    public void activate() throws UamsOperationException
    {
        super.activate();
        try
        {
            // Needs object_factory, so activate only works after a successful init.
            resourceType = object_factory.getTypeId(UamsResource.class.getName());
        }
        catch(UamsOperationException exc)
        {
            // Operation errors pass through unchanged; any other Uams error is wrapped with code
            // 400002 and logged as fatal, so activate only throws UamsOperationException.
            throw exc;
        }
        catch(UamsException exc)
        {
            UamsOperationException opExc = new UamsOperationException(400002, exc);
            DebugLog.log(UamsLog.S_UAMS_FATAL, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, opExc);
            throw opExc;
        }
    }

	public void terminate() throws UamsOperationException
	{
		super.terminate();
		res_manager = null;
		object_factory = null;
		role_hier = null;
        user_manager = null;
	}

	protected UamsService createService() throws UamsOperationException
	{
		// toTrace comes from the base module and selects the subclass that logs entry and exit of
		// each service method at debug level.
		if(toTrace)
			return new TraceRoleAuthorizationServiceImpl();
		else
			return new RoleAuthorizationServiceImpl();
	}

	protected class RoleAuthorizationServiceImpl implements UamsAuthorizationService
	{
		public UamsAuthorizationResult checkAccess(UamsAuthorizationContext ctx) throws UamsSecurityException, UamsException
		{
			// The decision is based on the nearest stored resource on the parent chain, not
			// necessarily the requested resource itself.
			UamsResource resource = getProtectedResource(ctx.getCaller(), ctx.getResource());
			// No stored resource anywhere on the chain means this service takes no position.
			if(resource == null)
				return new UamsAuthorizationResultImpl(UamsAuthorizationResult.INDIFFERENT);
			String roles[] = (String[])resource.getProperty("roleList");
			// A stored resource that lists no roles is protected but reachable by nobody.
			if(roles == null || roles.length == 0)
				return new UamsAuthorizationResultImpl(UamsAuthorizationResult.DENY);
            UamsRolePlayer subject = null;
            // A session is used directly as the role player, a string is treated as a user name
            // and loaded from the user manager, and any other subject type fails with code 400004
            // carrying its text form.
            if(ctx.getSubject() instanceof UamsSession)
            {
                subject = (UamsRolePlayer)ctx.getSubject();
            }
            else
            if(ctx.getSubject() instanceof String)
            {
                subject = (UamsRolePlayer)user_manager.getObject(ctx.getCaller(), ctx.getSubject().toString());
            }
            else
            {
                String params[] = new String[1];
                params[0] = ctx.getSubject().toString();
                UamsOperationException exc = new UamsOperationException(400004, params);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, exc);
                throw exc;
            }
            // Roles are tried in stored order and the first one held wins; for example, with roles
            // {"admin","viewer"} and a subject holding only viewer, admin fails, viewer matches,
            // and entry 0 is set to {"viewer"} before GRANT is returned.
            for(int i = 0; i < roles.length; i++)
            {
                String r = roles[i];
                if(role_hier.isInRole(ctx.getCaller(), subject, r))
                {
                    UamsAccessContext acctx = ctx.getAccessContext();
                    if(acctx != null)
                    {
                        // Both entries are requested in one call; entry 0 receives only the
                        // matched role name, and entry 1 receives the resource's WeblogicRoleList
                        // property when the resource has one.
                        UamsContextEntry entry[] = acctx.getValues(new String[] {
                            "roleList", "WeblogicRoleList"
                        });
                        if(entry != null && entry[0] != null)
                            entry[0].setValue(new String[] {
                                r
                            });
                        String weblogicRoles[] = (String[])resource.getProperty("WeblogicRoleList");
                        if(weblogicRoles != null)
                        {
                            if(entry != null && entry.length > 1 && entry[1] != null)
                                entry[1].setValue(weblogicRoles);
                        }
                    }
                    // The grant carries the same access context object that was just updated, or
                    // null when the request had none.
                    return new UamsAuthorizationResultImpl(UamsAuthorizationResult.GRANT, acctx);
                }
            }

			// Reached only when none of the listed roles is held by the subject.
			return new UamsAuthorizationResultImpl(UamsAuthorizationResult.DENY);
		}

		public boolean isProtectedResource(Object session, UamsResource resource) throws UamsSecurityException, UamsException
		{
			// True when the resource or any ancestor is stored, using the same walk as
			// checkAccess.
			return getProtectedResource(session, resource) != null;
		}

		// Walks up the parent chain until a stored resource is found.
		protected UamsResource getProtectedResource(Object session, UamsResource ur) throws UamsException
		{
			// Only a not-found error moves on to the parent; other errors from the manager
			// propagate. If neither the resource nor its parent is stored but the grandparent is,
			// two not-found errors are caught and the grandparent's stored object is returned; if
			// the chain ends first, null is returned.
			UamsResource found = null;
			while(found == null && ur != null)
				try
				{
					found = (UamsResource)res_manager.getObject(session, ur.getName());
				}
				catch(UamsNotFoundException exc)
				{
					found = null;
					ur = ur.getParentResource();
				}

			return found;
		}

        public UamsResource newResourceInstance(Object session, UamsObjectSpec spec) throws UamsSecurityException, UamsException
        {
            // Creates the instance through the object factory with a null third argument and the
            // type id cached by activate.
            return (UamsResource)object_factory.newObject(session, null, spec, resourceType);
        }

		protected RoleAuthorizationServiceImpl()
		{
		}
	}

	/**
	 * Makes the same decisions as its parent; each override only wraps the super call in debug log
	 * entries.
	 */
	protected class TraceRoleAuthorizationServiceImpl extends RoleAuthorizationServiceImpl
	{
		public UamsAuthorizationResult checkAccess(UamsAuthorizationContext ctx) throws UamsSecurityException, UamsException
		{
			UamsAuthorizationResult result = null;
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE))
			{
				Hashtable hashtable = new Hashtable();
				// Null values are replaced by the text "null" because Hashtable rejects null
				// values.
				hashtable.put("authzCtx", ctx == null ? "null" : ctx);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", hashtable);
			}
			// If the super call throws, no exit entry is logged. Because checkAccess calls
			// getProtectedResource virtually, a traced access check also logs the resource walk.
			result = super.checkAccess(ctx);
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE))
			{
				Hashtable hashtable = new Hashtable();
				hashtable.put("returnObject", result == null ? "null" : result);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", hashtable);
			}
			return result;
		}

		public boolean isProtectedResource(Object session, UamsResource resource) throws UamsSecurityException, UamsException
		{
			boolean retVal = false;
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE))
			{
				Hashtable hashtable = new Hashtable();
				hashtable.put("session", session == null ? "null" : session);
				hashtable.put("resource", resource == null ? "null" : resource);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", hashtable);
			}
			retVal = super.isProtectedResource(session, resource);
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE))
			{
				Hashtable hashtable = new Hashtable();
				// The boolean is boxed because Hashtable stores only objects.
				hashtable.put("returnObject", new Boolean(retVal));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", hashtable);
			}
			return retVal;
		}

		protected UamsResource getProtectedResource(Object session, UamsResource resource) throws UamsException
		{
			UamsResource retVal = null;
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE))
			{
				Hashtable hashtable = new Hashtable();
				hashtable.put("session", session == null ? "null" : session);
				hashtable.put("resource", resource == null ? "null" : resource);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", hashtable);
			}
			retVal = super.getProtectedResource(session, resource);
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE))
			{
				Hashtable hashtable = new Hashtable();
				hashtable.put("returnObject", retVal == null ? "null" : retVal);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", hashtable);
			}
			return retVal;
		}

        public UamsResource newResourceInstance(Object session, UamsObjectSpec spec) throws UamsSecurityException, UamsException
        {
            UamsResource retVal = null;
            if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE))
            {
                Hashtable hashtable = new Hashtable();
                hashtable.put("session", session == null ? "null" : session);
                hashtable.put("spec", spec == null ? "null" : spec);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", hashtable);
            }
            retVal = super.newResourceInstance(session, spec);
            if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE))
            {
                Hashtable hashtable = new Hashtable();
                hashtable.put("returnObject", retVal == null ? "null" : retVal);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", hashtable);
            }
            return retVal;
        }

		protected TraceRoleAuthorizationServiceImpl()
		{
            super();
		}
	}

}
