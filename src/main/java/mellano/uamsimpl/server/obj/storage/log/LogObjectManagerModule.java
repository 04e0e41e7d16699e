/*
 * Wraps the object storage service so that every add, set, remove, get and list call goes to the
 * inherited delegate manager and its outcome is then passed to a pluggable log handler. During
 * init the module loads the handler class named in its properties by reflection, and it may load
 * none. createService picks either a plain reporting service or a tracing subclass, based on the
 * inherited toTrace flag. Each service method calls the delegate first, reports success or failure
 * to the shared logObjectHandler, and rethrows any UamsException unchanged. The tracing subclass
 * also writes entry and exit records of its parameters and results through DebugLog.
 */
package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * Module whose services add handler reporting, and optionally debug tracing, on top of the
 * delegation behaviour of its parent.
 */
public class LogObjectManagerModule extends DelegationObjectManagerModule {

	/**
	 * Property key whose value is the fully qualified class name of the LogObjectHandler to load;
	 * without it the module reports nothing.
	 */
	protected static final String LOG_OBJECT_HANDLER = "log.object.handler";

	/**
	 * Set at most once, in init, and shared by every service this module creates. It stays null
	 * when no handler class is configured, and every report helper checks for that before calling
	 * it.
	 */
	protected LogObjectHandler logObjectHandler = null;

	/**
	 * Loads and initialises the configured handler. The handler gets the same context and
	 * properties object as the module, so its own settings can sit in the module configuration.
	 */
	public void init(UamsModuleManagmentContext a_moduleManagmentContext, UamsConfigProperties a_moduleProperties) throws UamsOperationException {

		// The inherited setup runs first, so if it fails, init stops before any handler class is
		// loaded.
		super.init(a_moduleManagmentContext, a_moduleProperties);

		// A null default means a missing key leaves the handler unset; it is not an error.
		String l_className = a_moduleProperties.getString(LOG_OBJECT_HANDLER, null);
		// Only a configured class name triggers loading; otherwise the method ends with the
		// handler still null.
		if (l_className != null) {
			try {
				// Needs a public no-argument constructor. If the class is absent, cannot be
				// created, or does not implement LogObjectHandler, the exception (including
				// ClassCastException) is caught below.
				logObjectHandler = (LogObjectHandler) Class.forName(l_className).newInstance();
			} catch (Exception l_exception) {
				// Every loading failure becomes one UamsOperationException carrying the cause's
				// nested message, so module start-up fails instead of running without the
				// configured handler.
				throw new UamsOperationException(UamsException.getNestedMessage(l_exception));
			}
			// initialize the handler with the module context and properties
			logObjectHandler.init(a_moduleManagmentContext, a_moduleProperties);
		}

	}

	/**
	 * Called by the parent module to build the service it exposes. The choice depends only on the
	 * inherited toTrace flag at the moment of the call.
	 */
	protected UamsService createService() throws UamsOperationException {
		UamsService l_service;

		// With tracing on, the returned service logs method entry and exit around the same
		// reporting behaviour; with tracing off, it only reports to the handler.
		if (toTrace) {
			l_service = new TraceLogObjectManager();
		} else {
			l_service = new LogObjectManager();
		}

		return l_service;
	}

	/**
	 * Service that forwards each object operation to the inherited delegateManager and reports the
	 * result to logObjectHandler. Every public method follows the same order: delegate, report
	 * success, or on UamsException report failure and rethrow.
	 */
	protected class LogObjectManager extends DelegationManagerService {

		protected LogObjectManager() {
			super();
		}

		/**
		 * Success is reported only after the delegate returns normally, so the handler never
		 * records an add that did not complete.
		 */
		public void addObject(Object a_session, UamsObject a_object) throws UamsException {
			try {
				delegateManager.addObject(a_session, a_object);
				// Runs inside the try but cannot itself raise a UamsOperationException, because
				// the helper catches and logs it.
				reportAddObjectSuccess(a_session, a_object);
			} catch (UamsException e) {
				// The failure is reported before rethrowing, and the exception passed on is the
				// same instance the delegate threw, so callers see the original error.
				reportAddObjectFailure(a_session, a_object, e);
				throw e;
			}
		}

		/**
		 * Reads the stored version before overwriting it, so the handler receives both the new and
		 * the old object. Handlers use this pair to compute which attributes changed.
		 */
		public void setObject(Object a_session, UamsObject a_object) throws UamsException {
			// Starts as null so the failure report still has a value when the read itself fails.
			UamsObject oldObject = null;
			try {
				// This must come before the write; reading afterwards would return the new object
				// and the handler would see no change. If this read throws, the write is skipped
				// and the failure report carries a null old object.
				oldObject = delegateManager.getObject(a_session, a_object.getName());
				delegateManager.setObject(a_session, a_object);
				// Receives the object read before the write, not the stored result, so the pair
				// reflects the state before and after.
				reportSetObjectSuccess(a_session, a_object, oldObject);
			} catch (UamsException e) {
				reportSetObjectFailure(a_session, a_object, oldObject, e);
				throw e;
			}

		}

		/**
		 * Removal is identified only by name, so the handler sees the name and never the removed
		 * object.
		 */
		public void removeObject(Object a_session, String a_oid) throws UamsException {
			try {
				delegateManager.removeObject(a_session, a_oid);
				reportRemoveObjectSuccess(a_session, a_oid);
			} catch (UamsException e) {
				reportRemoveObjectFailure(a_session, a_oid, e);
				throw e;
			}
		}

		/**
		 * Returns the delegate's object unchanged; the handler is told only the requested name,
		 * not what was found.
		 */
		public UamsObject getObject(Object a_session, String a_oid) throws UamsException {
			UamsObject l_object;

			try {
				l_object = delegateManager.getObject(a_session, a_oid);
				// A null result from the delegate still counts as success here, because only an
				// exception leads to the failure report.
				reportGetObjectSuccess(a_session, a_oid);
			} catch (UamsException e) {
				reportGetObjectFailure(a_session, a_oid, e);
				throw e;
			}

			return l_object;
		}

		/**
		 * The filter and the a_itterator value go to the delegate unchanged and are forwarded as
		 * they are to the handler in both outcomes.
		 */
		public UamsEnumeration getObjects(Object a_session, String a_filter, long a_itterator) throws UamsException {
			UamsEnumeration l_enums;

			try {
				l_enums = delegateManager.getObjects(a_session, a_filter, a_itterator);
				reportGetObjectsSuccess(a_session, a_filter, a_itterator);
			} catch (UamsException e) {
				reportGetObjectsFailure(a_session, a_filter, a_itterator, e);
				throw e;
			}

			return l_enums;
		}

		/**
		 * Same pattern as getObjects, but lists names instead of objects.
		 */
		public UamsEnumeration getNames(Object a_session, String a_filter, long a_itterator) throws UamsNotActiveException, UamsException {
			UamsEnumeration l_enums;

			try {
				l_enums = delegateManager.getNames(a_session, a_filter, a_itterator);
				reportGetNamesSuccess(a_session, a_filter, a_itterator);
			} catch (UamsException e) {
				reportGetNamesFailure(a_session, a_filter, a_itterator, e);
				throw e;
			}

			return l_enums;
		}

		/**
		 * Each report helper below has the same shape. It skips the call when no handler is
		 * configured, and it swallows a UamsOperationException from the handler after writing it
		 * to DebugLog, so a reporting problem never replaces the result of the storage operation.
		 * a_reason receives the UamsException caught by the calling method.
		 */
		private void reportAddObjectFailure(Object a_session, UamsObject a_object, Object a_reason) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logAddObjectFailure(a_session, a_object, a_reason);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportAddObjectFailure", "Failed to report: " + e);
				}
			}

		}

		/**
		 * Called only after the delegate added the object.
		 */
		private void reportAddObjectSuccess(Object a_session, UamsObject a_object) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logAddObjectSuccess(a_session, a_object);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportAddObjectSuccess", "Failed to report: " + e);
				}
			}
		}

		/**
		 * Passes the old object, which is null when reading it failed, together with the failure
		 * reason.
		 */
		private void reportSetObjectFailure(Object a_session, UamsObject a_object, UamsObject a_oldObject, Object a_reason) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logSetObjectFailure(a_session, a_object, a_oldObject, a_reason);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportSetObjectFailure", "Failed to report: " + e);
				}
			}

		}

		/**
		 * The handler gets the new object first and the old second, the same order the object
		 * handlers' bringHistory expects.
		 */
		private void reportSetObjectSuccess(Object a_session, UamsObject a_object, UamsObject a_oldObject) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logSetObjectSuccess(a_session, a_object, a_oldObject);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportSetObjectSuccess", "Failed to report: " + e);
				}
			}

		}

		/**
		 * Reports a removal that failed, by name and reason.
		 */
		private void reportRemoveObjectFailure(Object a_session, String a_oid, Object a_reason) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logRemoveObjectFailure(a_session, a_oid, a_reason);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportRemoveObjectFailure", "Failed to report: " + e);
				}
			}

		}

		/**
		 * Reports a removal that succeeded, by name.
		 */
		private void reportRemoveObjectSuccess(Object a_session, String a_oid) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logRemoveObjectSuccess(a_session, a_oid);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportRemoveObjectSuccess", "Failed to report: " + e);
				}
			}

		}

		/**
		 * Reports a failed lookup with the name and the exception.
		 */
		private void reportGetObjectFailure(Object a_session, String a_oid, Object a_reason) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logGetObjectFailure(a_session, a_oid, a_reason);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportGetObjectFailure", "Failed to report: " + e);
				}
			}

		}

		/**
		 * Only the name is reported; the fetched object is not passed on.
		 */
		private void reportGetObjectSuccess(Object a_session, String a_oid) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logGetObjectSuccess(a_session, a_oid);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportGetObjectSuccess", "Failed to report: " + e);
				}
			}

		}

		/**
		 * Forwards the filter and a_itterator exactly as the caller gave them.
		 */
		private void reportGetObjectsFailure(Object a_session, String a_filter, long a_itterator, Object a_reason) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logGetObjectsFailure(a_session, a_filter, a_itterator, a_reason);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportGetObjectsFailure", "Failed to report: " + e);
				}
			}

		}

		/**
		 * Reports a listing of objects that succeeded.
		 */
		private void reportGetObjectsSuccess(Object a_session, String a_filter, long a_itterator) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logGetObjectsSuccess(a_session, a_filter, a_itterator);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportGetObjectsSuccess", "Failed to report: " + e);
				}
			}

		}

		/**
		 * Reports a failed name listing.
		 */
		private void reportGetNamesFailure(Object a_session, String a_filter, long a_itterator, Object a_reason) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logGetNamesFailure(a_session, a_filter, a_itterator, a_reason);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportGetNamesFailure", "Failed to report: " + e);
				}
			}

		}

		/**
		 * Reports a successful name listing.
		 */
		private void reportGetNamesSuccess(Object a_session, String a_filter, long a_itterator) {

			if (logObjectHandler != null) {
				try {
					logObjectHandler.logGetNamesSuccess(a_session, a_filter, a_itterator);
				} catch (UamsOperationException e) {
					DebugLog.log("N/A", this, "reportGetNamesSuccess", "Failed to report: " + e);
				}
			}

		}

	}

	/**
	 * Tracing variant chosen when toTrace is set. Its public methods write a "method entry" record
	 * with the parameters, call the reporting logic of the parent class, then write a "method
	 * exit" record. Each record is written only when the debug level for the audit service
	 * category is enabled.
	 */
	protected class TraceLogObjectManager extends LogObjectManager {

		protected TraceLogObjectManager() {
			super();
		}

		/**
		 * Traces a lookup under the keys "session" and "name", and traces the returned object
		 * under "returnObject".
		 */
		public UamsObject getObject(Object a_session, String a_oid) throws UamsException {
			UamsObject l_object;

			// The check avoids building the parameter map when this category is not logged.
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				// Hashtable throws NullPointerException on a null value, so each null argument is
				// stored as the string "null" instead.
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("name", (a_oid == null) ? "null" : a_oid);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			// If this throws, the exit record is skipped because there is no finally block; only
			// the entry record and the handler's failure report remain.
			l_object = super.getObject(a_session, a_oid);

			// Checked again rather than cached, so a level change during the call is respected.
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodOutputParametersMap = new Hashtable();
				// A missing object appears as the string "null", the same convention used for
				// inputs.
				l_methodOutputParametersMap.put("returnObject", (l_object == null) ? "null" : l_object);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodOutputParametersMap);
			}

			return l_object;
		}

		/**
		 * Traces a name listing; the a_itterator value is recorded under the key "max".
		 */
		public UamsEnumeration getNames(Object a_session, String a_filter, long a_itterator) throws UamsNotActiveException, UamsException {
			UamsEnumeration l_enums;

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("filter", (a_filter == null) ? "null" : a_filter);
				// A primitive long cannot be stored in a Hashtable, so it is boxed first.
				l_methodInputParametersMap.put("max", new Long(a_itterator));

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			// The parent's version delegates and reports to the handler, so the handler sees one
			// call per traced call.
			l_enums = super.getNames(a_session, a_filter, a_itterator);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodOutputParametersMap = new Hashtable();
				// Records the enumeration object itself, not the names it will produce.
				l_methodOutputParametersMap.put("returnObject", (l_enums == null) ? "null" : l_enums);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodOutputParametersMap);
			}

			return l_enums;
		}

		/**
		 * Traces an update; the new object is recorded under "newObject", while the old one read
		 * by the parent is not traced here.
		 */
		public void setObject(Object a_session, UamsObject a_object) throws UamsException {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("newObject", (a_object == null) ? "null" : a_object);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.setObject(a_session, a_object);

			// The method returns nothing, so the exit record carries an empty map.
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		/**
		 * Traces an add under the keys "session" and "object".
		 */
		public void addObject(Object a_session, UamsObject a_object) throws UamsException {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("object", (a_object == null) ? "null" : a_object);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			// The handler is notified inside this call, between the entry and exit records.
			super.addObject(a_session, a_object);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		/**
		 * Traces a removal under "session" and "name".
		 */
		public void removeObject(Object a_session, String a_oid) throws UamsException {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("name", (a_oid == null) ? "null" : a_oid);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.removeObject(a_session, a_oid);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		/**
		 * Traces an object listing, with the same keys as getNames.
		 */
		public UamsEnumeration getObjects(Object a_session, String a_filter, long a_itterator) throws UamsException {
			UamsEnumeration l_enums;

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("filter", (a_filter == null) ? "null" : a_filter);
				l_methodInputParametersMap.put("max", new Long(a_itterator));

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			// On an exception only the entry record is written, the same as in the other traced
			// methods.
			l_enums = super.getObjects(a_session, a_filter, a_itterator);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodOutputParametersMap = new Hashtable();
				l_methodOutputParametersMap.put("returnObject", (l_enums == null) ? "null" : l_enums);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodOutputParametersMap);
			}

			return l_enums;
		}

		/**
		 * Records the session, object and failure reason, then calls the parent class helper with
		 * the same arguments, and ends with an empty exit record.
		 */
		private void reportAddObjectFailure(Object a_session, UamsObject a_object, Object a_reason) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("object", (a_object == null) ? "null" : a_object);
				l_methodInputParametersMap.put("reason", (a_reason == null) ? "null" : a_reason);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportAddObjectFailure(a_session, a_object, a_reason);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		private void reportAddObjectSuccess(Object a_session, UamsObject a_object) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("object", (a_object == null) ? "null" : a_object);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportAddObjectSuccess(a_session, a_object);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		/**
		 * Records the new and old objects and the reason under "newObject", "oldObject" and
		 * "reason" before calling the parent class helper.
		 */
		private void reportSetObjectFailure(Object a_session, UamsObject a_object, UamsObject a_oldObject, Object a_reason) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("newObject", (a_object == null) ? "null" : a_object);
				l_methodInputParametersMap.put("oldObject", (a_oldObject == null) ? "null" : a_oldObject);
				l_methodInputParametersMap.put("reason", (a_reason == null) ? "null" : a_reason);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportSetObjectFailure(a_session, a_object, a_oldObject, a_reason);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		/**
		 * Same as the failure variant above, but without a reason.
		 */
		private void reportSetObjectSuccess(Object a_session, UamsObject a_object, UamsObject a_oldObject) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("newObject", (a_object == null) ? "null" : a_object);
				l_methodInputParametersMap.put("oldObject", (a_oldObject == null) ? "null" : a_oldObject);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportSetObjectSuccess(a_session, a_object, a_oldObject);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		/**
		 * Records the name and reason, then calls the parent class removal report.
		 */
		private void reportRemoveObjectFailure(Object a_session, String a_oid, Object a_reason) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("name", (a_oid == null) ? "null" : a_oid);
				l_methodInputParametersMap.put("reason", (a_reason == null) ? "null" : a_reason);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportRemoveObjectFailure(a_session, a_oid, a_reason);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		private void reportRemoveObjectSuccess(Object a_session, String a_oid) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("name", (a_oid == null) ? "null" : a_oid);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportRemoveObjectSuccess(a_session, a_oid);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		/**
		 * Records the lookup name and reason, then calls the parent class helper.
		 */
		private void reportGetObjectFailure(Object a_session, String a_oid, Object a_reason) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("name", (a_oid == null) ? "null" : a_oid);
				l_methodInputParametersMap.put("reason", (a_reason == null) ? "null" : a_reason);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportGetObjectFailure(a_session, a_oid, a_reason);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		private void reportGetObjectSuccess(Object a_session, String a_oid) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("name", (a_oid == null) ? "null" : a_oid);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportGetObjectSuccess(a_session, a_oid);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		/**
		 * Records the filter, the boxed "max" value and the reason before calling the parent class
		 * helper.
		 */
		private void reportGetObjectsFailure(Object a_session, String a_filter, long a_itterator, Object a_reason) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("filter", (a_filter == null) ? "null" : a_filter);
				l_methodInputParametersMap.put("max", new Long(a_itterator));
				l_methodInputParametersMap.put("reason", (a_reason == null) ? "null" : a_reason);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportGetObjectsFailure(a_session, a_filter, a_itterator, a_reason);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		private void reportGetObjectsSuccess(Object a_session, String a_filter, long a_itterator) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("filter", (a_filter == null) ? "null" : a_filter);
				l_methodInputParametersMap.put("max", new Long(a_itterator));

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportGetObjectsSuccess(a_session, a_filter, a_itterator);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		/**
		 * Same key set as the getObjects failure trace, for a failed name listing.
		 */
		private void reportGetNamesFailure(Object a_session, String a_filter, long a_itterator, Object a_reason) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("filter", (a_filter == null) ? "null" : a_filter);
				l_methodInputParametersMap.put("max", new Long(a_itterator));
				l_methodInputParametersMap.put("reason", (a_reason == null) ? "null" : a_reason);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportGetNamesFailure(a_session, a_filter, a_itterator, a_reason);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

		/**
		 * Records the filter and the boxed "max" value, calls the parent class helper, and ends
		 * with an empty exit record.
		 */
		private void reportGetNamesSuccess(Object a_session, String a_filter, long a_itterator) {

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();
				l_methodInputParametersMap.put("session", (a_session == null) ? "null" : a_session);
				l_methodInputParametersMap.put("filter", (a_filter == null) ? "null" : a_filter);
				l_methodInputParametersMap.put("max", new Long(a_itterator));

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", l_methodInputParametersMap);
			}

			super.reportGetNamesSuccess(a_session, a_filter, a_itterator);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE)) {
				Hashtable l_methodInputParametersMap = new Hashtable();

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", l_methodInputParametersMap);
			}

		}

	}

}
