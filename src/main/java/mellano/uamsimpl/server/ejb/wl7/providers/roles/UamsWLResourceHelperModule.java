/*
 * Keeps role data inside the properties of stored UamsResource objects. init resolves a resource
 * object manager and an object factory by configured name. activate then resolves the UamsResource
 * type id. createService hands out a WLResourceHelper, or a TraceWLResourceHelper when tracing is
 * on. Each helper call first has the factory build a resource from the WebLogic Resource, only to
 * get its storage name, then loads the stored copy through the manager and reads or rewrites four
 * property entries: a Vector of role names under "wlroles", a String[] of principals per role
 * under "wlrole.<role>", and flat arrays under "WeblogicRoleList" and "roleList". Helper calls
 * depend on init and activate having run first.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.ejb.wl7.util.UamsEjbWL7ResourceSpec;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import weblogic.security.spi.Resource;

public class UamsWLResourceHelperModule extends UamsAbstractModule {

    /**
     * Key of the Vector listing every role name defined on a resource; setRole appends to it,
     * removeRole deletes from it, and roleExists and getRoles read it.
     */
    public static final String KEY_RESOURCE_WLROLES = "wlroles";

    /**
     * Prefix of the per-role key; role "Admin" keeps its String[] of principal names under
     * "wlrole.Admin".
     */
    public static final String KEY_RES_WLROLE_PREFIX = "wlrole.";
    /**
     * Configuration keys whose values are the service names that init looks up through the
     * management context.
     */
    public static final String PN_RESOURCE_MANAGER = "resource.manager";
    public static final String PN_OBJECT_FACTORY = "object.factory";
    protected UamsObjectManager res_manager = null;
    protected UamsObjectFactory object_factory = null;
    /**
     * Type id of UamsResource, -1 until activate resolves it; every helper method passes it to
     * object_factory.newObject.
     */
    protected int resourceType = -1;
    /**
     * Passed as the first argument of every factory and manager call; nothing in this file assigns
     * it.
     */
    protected Object m_secret = null;

    /**
     * Both names are required, and both lookups must return a service; otherwise
     * UamsConfigurationException is thrown, so a finished init leaves res_manager and
     * object_factory non-null.
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException {
        super.init(ctx, config);

        String resManagerName = config.getString(PN_RESOURCE_MANAGER, null);
        if (resManagerName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_RESOURCE_MANAGER);
        }
        res_manager = (UamsObjectManager) ctx.lookup(resManagerName);
        if (res_manager == null) {
            throw new UamsConfigurationException("Service not found: " + resManagerName);
        }

        String resObjFactName = config.getString(PN_OBJECT_FACTORY, null);
        if (resObjFactName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_OBJECT_FACTORY);
        }
        object_factory = (UamsObjectFactory) ctx.lookup(resObjFactName);
        if (object_factory == null) {
            throw new UamsConfigurationException("Service not found: " + resObjFactName);
        }
    }

    /**
     * Needs object_factory from init; a factory failure is wrapped in UamsOperationException with
     * code 1400002 and the module name as argument.
     */
    public void activate() throws UamsOperationException {
        super.activate();

        try {
            resourceType = object_factory.getTypeId(UamsResource.class.getName());
        } catch (UamsException e) {
            throw new UamsOperationException(1400002, new String[]{getName()}, e);
        }
    }

    /**
     * Only res_manager is cleared; a helper call after this still builds its probe object but
     * fails with NullPointerException at res_manager.getObject.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        res_manager = null;
    }

    /**
     * toTrace is inherited from the base module; the tracing subclass adds entry and exit logging
     * around each call but keeps the same behaviour.
     */
    protected UamsService createService() throws UamsOperationException {
        if (toTrace)
            return new TraceWLResourceHelper();
        return new WLResourceHelper();
    }

    /**
     * Inner class that reads the outer module's res_manager, object_factory, resourceType and
     * m_secret on every call, so it only works once the module is activated.
     */
    protected class WLResourceHelper implements UamsWLResourceHelper {

        /**
         * Loads the stored resource, or keeps the freshly built one and marks it for creation when
         * the manager reports not found. Then it adds the role name to wlroles without duplicates,
         * replaces that role's principal array, merges the principals into roleList, refreshes
         * WeblogicRoleList, and saves.
         */
        public void setRole(Resource p_resource, String p_role, String[] p_principals) throws UamsException {
            boolean _createNew = false;

            // The built object mainly supplies getName() for the lookup; when the resource is
            // stored, res is replaced by the stored copy.
            UamsResource res = (UamsResource) object_factory.newObject(m_secret, null, new UamsEjbWL7ResourceSpec(p_resource), resourceType);
            try {
                res = (UamsResource) res_manager.getObject(m_secret, res.getName());
            } catch (UamsNotFoundException e_) {
                _createNew = true;
            }

            // The trimmed name serves both as the Vector entry and as the key suffix, so " Admin "
            // and "Admin" address the same role; a null p_role throws NullPointerException here.
            String desiredRole = p_role.trim();

            // get properties of resource object
            UamsProperties resProps = res.getProperties();

            // if no repository => new one
            if (resProps == null) {
                // The new properties object is attached to res at once, so the puts below land in
                // the object that gets saved.
                resProps = new UamsProperties();
                res.setProperties(resProps);
            }

            // get Vector of roles
            Vector resWLRoles = (Vector) resProps.get(KEY_RESOURCE_WLROLES);

            // if no resRoles vector yet => create one
            if (resWLRoles == null) {
                // Not attached yet; the put just below stores it into the properties.
                resWLRoles = new Vector();
            }

            // check if desired role is already defined
            if (!resWLRoles.contains(desiredRole)) {
                // doesn't contain desired role 
                resWLRoles.add(desiredRole);
            }

            // set resRoles vector  to property repository
            resProps.put(KEY_RESOURCE_WLROLES, resWLRoles);

            // create property key for this role
            String key = KEY_RES_WLROLE_PREFIX + desiredRole;
            // set role members to property repository
            resProps.put(key, p_principals);

            // get current members
            String[] oldMembers = (String[]) resProps.get("roleList");

            // The merged list keeps existing members first, then new principals, skipping repeats.
            // Example: old {"a","b"} and principals {"b","c","c"} give {"a","b","c"}. roleList is
            // one union for all roles on the resource and does not record which role a member came
            // from.
            ArrayList _mem_ = new ArrayList();

            // copy members
            for (int i = 0; oldMembers != null && i < oldMembers.length; i++) {
                if (_mem_.contains(oldMembers[i]))
                    continue; // check for duplicates

                _mem_.add(oldMembers[i]); // add single, unique member
            }

            // p_principals must be non-null, since its length is read here.
            for (int i = 0; i < p_principals.length; i++) {
                if (_mem_.contains(p_principals[i]))
                    continue; // check for duplicates
                _mem_.add(p_principals[i]); // add single, unique member                   
            }

            // store the role names and the merged member list
            resProps.put("WeblogicRoleList", resWLRoles.toArray(new String[resWLRoles.size()]));
            // Both flat arrays are rebuilt on every call, so they mirror the wlroles Vector and
            // the merged member list.
            resProps.put("roleList", _mem_.toArray(new String[_mem_.size()]));

            // The not-found result of the lookup decides between inserting a new entry and
            // updating the existing one.
            if (_createNew) {
                // create new resource entry
                res_manager.addObject(m_secret, res);
            } else {
                // change the resource entry
                res_manager.setObject(m_secret, res);
            }
        }

        /**
         * Returns silently when the resource, its properties, its role Vector or the role itself
         * is missing, so removing an unknown role is not an error. Otherwise it drops the role
         * name and its principal key, removes that role's members from roleList, refreshes
         * WeblogicRoleList, and saves.
         */
        public void removeRole(Resource p_resource, String p_role) throws UamsException {
            UamsResource res = (UamsResource) object_factory.newObject(m_secret, null, new UamsEjbWL7ResourceSpec(p_resource), resourceType);
            try {
                res = (UamsResource) res_manager.getObject(m_secret, res.getName());
            } catch (UamsNotFoundException e_) {
                traceException("Resource not found: " + res.getName(), e_);
                // traceException is an empty hook here; only the tracing subclass logs the
                // not-found case.
                return; // ignore the error - the role does not exist
            }

            String desiredRole = p_role.trim();

            // get properties of resource object
            UamsProperties resProps = res.getProperties();

            if (resProps == null)
                return; // no properties - no role - ok

            // get Vector of roles
            Vector resRoles = (Vector) resProps.get(KEY_RESOURCE_WLROLES);

            if (resRoles == null)
                return; // no Vector of roles => ok

            // check if desired role is defined
            if (!resRoles.contains(desiredRole))
                return; // does not contain defined role => ok

            // remove role
            resRoles.remove(desiredRole);

            // create property key for this role
            String key = KEY_RES_WLROLE_PREFIX + desiredRole;

            // get current roles to be deleted
            String[] rem_roles = (String[]) resProps.get(key);

            // store remaining roles and drop the role members
            resProps.put(KEY_RESOURCE_WLROLES, resRoles);
            // The member array was already read into rem_roles above, so removing the key does not
            // lose the members that must be taken out of roleList.
            resProps.remove(key);

            // remove from role list
            key = "roleList";
            String[] oldMembers = (String[]) resProps.get(key);

            ArrayList _mem_ = new ArrayList();

            // Drops every roleList entry listed for the removed role. Example: roleList
            // {"a","b","c"} and removed members {"b"} give {"a","c"}; "b" is dropped even if a
            // remaining role also lists it. When rem_roles is null, all members are kept.
            for (int i = 0; oldMembers != null && i < oldMembers.length; i++) {
                boolean removed = false;
                for (int j = 0; rem_roles != null && j < rem_roles.length; j++)
                    if (oldMembers[i].equals(rem_roles[j]))
                        removed = true;
                if (!removed)
                    _mem_.add(oldMembers[i]); // keep members of the removed role only if not listed there
            }

            // store the role names and the remaining member list
            resProps.put("WeblogicRoleList", resRoles.toArray(new String[resRoles.size()]));
            // The resource was found above, so it is updated rather than added.
            resProps.put("roleList", _mem_.toArray(new String[_mem_.size()]));

            // change the resource entry
            res_manager.setObject(m_secret, res);
        }

        /**
         * Empty hook that runs on each not-found path; TraceWLResourceHelper overrides it to log
         * the message and the exception.
         */
        protected void traceException(String string, UamsNotFoundException e_) {
        }

        /**
         * The answer comes only from the wlroles Vector, not from whether a wlrole.<role> entry
         * exists; a missing resource, properties object or Vector gives false.
         */
        public boolean roleExists(Resource p_resource, String p_role) throws UamsException {
            UamsResource res = (UamsResource) object_factory.newObject(m_secret, null, new UamsEjbWL7ResourceSpec(p_resource), resourceType);
            try {
                res = (UamsResource) res_manager.getObject(m_secret, res.getName());
            } catch (UamsNotFoundException e_) {
                traceException("Resource not found: " + res.getName(), e_);
                return false;
            }

            String desiredRole = p_role.trim();

            // get properties of resource object
            UamsProperties resProps = res.getProperties();

            if (resProps == null)
                return false; // no properties so no role

            // get Vector of roles
            Vector resRoles = (Vector) resProps.get(KEY_RESOURCE_WLROLES);

            if (resRoles == null)
                return false; // no Vector of roles so no role

            // return role presence
            return resRoles.contains(desiredRole);
        }

        /**
         * Returns an empty enumeration, never null, whenever the resource, its properties or the
         * role's members are missing. The wlrole.<role> key is read directly, without checking
         * wlroles.
         */
        public UamsEnumeration getPrincipalsForRole(Resource p_resource, String p_role) throws UamsException {
            // Empty enumeration returned on every early exit: hasMore is always false.
            UamsEnumeration result = new UamsEnumeration() {
                public boolean hasMore() throws UamsException {
                    return false;
                }

                public Object next() throws UamsException {
                    return null;
                }
            };

            UamsResource res = (UamsResource) object_factory.newObject(m_secret, null, new UamsEjbWL7ResourceSpec(p_resource), resourceType);
            try {
                res = (UamsResource) res_manager.getObject(m_secret, res.getName());
            } catch (UamsNotFoundException e_) {
                traceException("Resource not found: " + res.getName(), e_);
                return result;
            }

            String desiredRole = p_role.trim();

            // get properties of resource object
            UamsProperties resProps = res.getProperties();

            if (resProps == null)
                return result;  // no properties

            // create property key for this role
            String key = KEY_RES_WLROLE_PREFIX + desiredRole;

            // get role members from property repository
            String[] members = (String[]) resProps.get(key);

            // A zero-length member array is treated the same as a missing one.
            if (members == null || members.length == 0)
                return result;

            return new UamsArrayEnumeration(members);
        }

        /**
         * A null resource returns the empty enumeration before any lookup, unlike the other
         * methods, which pass the resource straight to UamsEjbWL7ResourceSpec.
         */
        public UamsEnumeration getRoles(Resource p_resource) throws UamsException {
            UamsEnumeration result = new UamsEnumeration() {
                public boolean hasMore() throws UamsException {
                    return false;
                }

                public Object next() throws UamsException {
                    return null;
                }
            };

            if (p_resource == null)
                return result;

            UamsResource res = (UamsResource) object_factory.newObject(m_secret, null, new UamsEjbWL7ResourceSpec(p_resource), resourceType);

            try {
                res = (UamsResource) res_manager.getObject(m_secret, res.getName());
            } catch (UamsNotFoundException e_) {
                traceException("Resource not found: " + res.getName(), e_);
                return result;
            }

            // get properties of resource object
            UamsProperties resProps = res.getProperties();

            if (resProps == null)
                return result;  // no properties

            // get Vector of roles
            Vector resRoles = (Vector) resProps.get(KEY_RESOURCE_WLROLES);

            if (resRoles == null)
                return result;  // no Vector of roles

            // build result enumeration
            String[] roles = new String[resRoles.size()];
            int i = 0;

            // Copies the Vector in iteration order; a Vector ["Admin","Monitor"] enumerates Admin,
            // then Monitor.
            for (Iterator it = resRoles.iterator(); it.hasNext(); ) {
                roles[i] = (String) it.next();
                i++;
            }

            return new UamsArrayEnumeration(roles);
        }
    }

    /**
     * Wraps each base method: it logs the arguments on entry and, where there is one, the return
     * value on exit. Each record is written only when connectivity debugging is loggable.
     */
    protected class TraceWLResourceHelper extends WLResourceHelper {
        protected TraceWLResourceHelper() {
            super();
        }

        public void setRole(Resource p_resource, String p_role, String[] p_principals) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable inf = new Hashtable();

                // Hashtable rejects null values, so null arguments are logged as the string
                // "null".
                inf.put("resource", p_resource == null ? "null" : (Object) p_resource);
                inf.put("role", p_role == null ? "null" : (Object) p_role);
                inf.put("principalNames", p_principals == null ? "null" : (Object) p_principals);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", inf);
            }
            // If the base call throws, the exit record is not written.
            super.setRole(p_resource, p_role, p_principals);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable outInf = new Hashtable();

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", outInf);
            }
        }

        public void removeRole(Resource p_resource, String p_role) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable inf = new Hashtable();

                inf.put("resource", p_resource == null ? "null" : (Object) p_resource);
                inf.put("role", p_role == null ? "null" : (Object) p_role);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", inf);
            }
            super.removeRole(p_resource, p_role);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable outInf = new Hashtable();

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", outInf);
            }
        }

        /**
         * The base hook is empty, so the entry record holding the message and the exception is the
         * only useful output here.
         */
        protected void traceException(String string, UamsNotFoundException e) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable inf = new Hashtable();

                inf.put("string", string == null ? "null" : (Object) string);
                inf.put("e", e == null ? "null" : (Object) e);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", inf);
            }
            super.traceException(string, e);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable outInf = new Hashtable();

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", outInf);
            }
        }

        public boolean roleExists(Resource p_resource, String p_role) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable inf = new Hashtable();

                inf.put("resource", p_resource == null ? "null" : (Object) p_resource);
                inf.put("role", p_role == null ? "null" : (Object) p_role);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", inf);
            }
            boolean _return_ = super.roleExists(p_resource, p_role);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable outInf = new Hashtable();
                // Boxed because Hashtable stores only objects.
                outInf.put("returnObject", new Boolean(_return_));

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", outInf);
            }
            return _return_;
        }

        public UamsEnumeration getPrincipalsForRole(Resource p_resource, String p_role) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable inf = new Hashtable();

                inf.put("resource", p_resource == null ? "null" : (Object) p_resource);
                inf.put("role", p_role == null ? "null" : (Object) p_role);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", inf);
            }
            UamsEnumeration _return_ = super.getPrincipalsForRole(p_resource, p_role);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable outInf = new Hashtable();
                outInf.put("returnObject", _return_ == null ? "null" : (Object) _return_);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", outInf);
            }
            return _return_;
        }

        public UamsEnumeration getRoles(Resource p_resource) throws UamsException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable inf = new Hashtable();

                inf.put("resource", p_resource == null ? "null" : (Object) p_resource);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", inf);
            }
            UamsEnumeration _return_ = super.getRoles(p_resource);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable outInf = new Hashtable();
                outInf.put("returnObject", _return_ == null ? "null" : (Object) _return_);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", outInf);
            }
            return _return_;
        }
    }
}
