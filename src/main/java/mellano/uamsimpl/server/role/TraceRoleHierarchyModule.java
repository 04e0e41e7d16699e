/*
 * Exposes another role-hierarchy service as this module's service. That service is looked up by an
 * id taken from configuration, and every query is forwarded to it unchanged. When the inherited
 * toTrace flag is set, the module builds a subclass instead: it forwards the same way, then logs
 * the arguments and the result under the authorization-service facility, if trace logging is
 * enabled. init must resolve the delegate before any query runs. terminate sets it back to null,
 * so a later forwarded call fails with a NullPointerException.
 */
package mellano.uamsimpl.server.role;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

public class TraceRoleHierarchyModule extends UamsAbstractModule {
	/**
	 * Configuration key whose value is the lookup id of the role-hierarchy service that calls are
	 * forwarded to.
	 */
	public static final String PN_DELEGATE_SERVICE = "delegate.service";
	protected UamsRoleHierarchyService delegate = null; // initialized in init

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
		super.init(ctx, props);

		// With null as the default, a missing key fails init with a configuration error instead of
		// leaving the delegate unset.
		String delegateId = props.getString(PN_DELEGATE_SERVICE, null);
		if (delegateId == null)
			throw new UamsConfigurationException("Service " + PN_DELEGATE_SERVICE + " was not configured.");
		// The cast throws ClassCastException if the object found is not a
		// UamsRoleHierarchyService; a null result is caught by the check below.
		delegate = (UamsRoleHierarchyService) ctx.lookup(delegateId);
		if (delegate == null)
			throw new UamsConfigurationException("Service " + delegateId + " was not found.");
	}

	public void terminate() throws UamsOperationException {
		super.terminate();
		delegate = null;
	}

	protected UamsService createService() throws UamsOperationException {
		// The flag is read once, when the service is created, so changing it later does not switch
		// between the plain and the tracing service.
		if (toTrace)
			return new TraceDelegateRoleHierarchyService();
		else
			return new DelegateRoleHierarchyService();
	}

	/**
	 * Each method reads the outer delegate field at call time, so an instance created before init
	 * finishes still sees the delegate that init sets.
	 */
	protected class DelegateRoleHierarchyService implements UamsRoleHierarchyService {

		public boolean isInRole(Object session, UamsRolePlayer owner, String role) throws UamsException {
			return delegate.isInRole(session, owner, role);
		}

		public UamsEnumeration getRoles(Object session, UamsRolePlayer owner) throws UamsException {
			return delegate.getRoles(session, owner);
		}

		public UamsEnumeration getRoles(Object session, String ticket) throws UamsException {
			return delegate.getRoles(session, ticket);
		}

		public boolean isInRole(Object session, String ticket, String role) throws UamsException {
			return delegate.isInRole(session, ticket, role);
		}
	}

	/**
	 * Each override calls super first, so the result is known before logging. If the delegate
	 * throws, the exception passes up and nothing is logged.
	 */
	protected class TraceDelegateRoleHierarchyService extends DelegateRoleHierarchyService {

		protected TraceDelegateRoleHierarchyService() {
		}

		public boolean isInRole(Object session, String ticket, String role) throws UamsException {
			boolean returnValue = super.isInRole(session, ticket, role);
			// Checking isLoggable first avoids building the parameter table when trace output for
			// this facility is off.
			if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable params = new Hashtable();
				// Null arguments are replaced by the string "null" because Hashtable.put throws
				// NullPointerException on a null value.
				params.put("session", session == null ? "null" : session);
				params.put("ticket", ticket == null ? "null" : ticket);
				params.put("role", role == null ? "null" : role);
				// The primitive result is boxed because Hashtable stores only objects.
				params.put("returnObject", new Boolean(returnValue));
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", params);
			}
			return returnValue;
		}

		public boolean isInRole(Object session, UamsRolePlayer owner, String role) throws UamsException {
			boolean returnValue = super.isInRole(session, owner, role);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable params = new Hashtable();
				params.put("session", session == null ? "null" : session);
				params.put("owner", owner == null ? "null" : owner);
				params.put("role", role == null ? "null" : role);
				params.put("returnObject", new Boolean(returnValue));
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", params);
			}
			return returnValue;
		}

		public UamsEnumeration getRoles(Object session, String ticket) throws UamsException {
			UamsEnumeration returnValue = super.getRoles(session, ticket);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable params = new Hashtable();
				params.put("session", session == null ? "null" : session);
				params.put("ticket", ticket == null ? "null" : ticket);
				// An enumeration result is logged as the object itself, not its elements, so
				// logging does not consume it before it is returned.
				params.put("returnObject", returnValue == null ? "null" : returnValue);
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", params);
			}
			return returnValue;
		}

		public UamsEnumeration getRoles(Object session, UamsRolePlayer owner) throws UamsException {
			UamsEnumeration returnValue = super.getRoles(session, owner);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable params = new Hashtable();
				params.put("session", session == null ? "null" : session);
				params.put("owner", owner == null ? "null" : owner);
				params.put("returnObject", returnValue == null ? "null" : returnValue);
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", params);
			}
			return returnValue;
		}
	}
}
