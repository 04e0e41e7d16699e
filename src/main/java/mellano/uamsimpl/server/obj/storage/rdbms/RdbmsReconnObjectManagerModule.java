/*
 * Extends the relational object manager module with a manager that repeats each operation while it
 * fails with a RAC_ERROR operation exception. Each override calls the matching base method up to
 * maxReconnect times; the base method has already released its connection flagged broken, so the
 * next attempt borrows again from the pool. Any other UamsOperationException is rethrown at once,
 * and other UamsException types are not caught here, so they leave on the first failure. When all
 * attempts fail, a new operation exception wraps the last RAC_ERROR one. init runs the base init,
 * reads the attempt count and replaces the base manager.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * This object manager should be used with Oracle RAC,
 * it tries each call up to the configured number of times (default 1)
 * as long as it fails with a UamsOperationException of error type 5
 * (broken storage connection).
 *
 */


public class RdbmsReconnObjectManagerModule extends RdbmsObjectManagerModule {

	/**
	 * Configuration key for the number of attempts per call.
	 */
	protected static final String PN_QUERY_MAX_ITERATIONS = "max.reconnect";

	/**
	 * One attempt means the call is made once with no repeat.
	 */
	protected static final int DEFAULT_QUERY_MAX_ITERATIONS = 1;

	/**
	 * Total attempts per call, not extra retries; stays 0 until init reads it.
	 */
	protected int maxReconnect = 0;

	/**
	 * Each super call runs the base pooling, logging and exception wrapping, so every attempt
	 * borrows and releases its own connection.
	 */
	protected class MyRacObjectManager extends MyObjectManager {

		protected MyRacObjectManager() {
			super();
		}

		//-- UamsObjectManager interface implementation
		public void addObject(Object authenticationContext, UamsObject obj) throws UamsException {
			boolean success = false;
			UamsOperationException savedEx = null;
			
			// toTrace is inherited from the module base; the message is built only when it is set.
			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL, "addObject: " + obj.toString() + ". In case of Oracle RAC trying " + maxReconnect + " times.");
			}
			
			// With maxReconnect 3, two RAC_ERROR failures followed by a success return normally
			// after the third call; a third RAC_ERROR ends the loop and the throw below wraps it.
			// With 0 or less, the body never runs and the exception is thrown with a null cause.
			for (int i = 0; i < maxReconnect && success == false; i++) {
				try {
					super.addObject(authenticationContext, obj);
					success = true; // call succeeded
				} catch (UamsOperationException storageError) {
					if (storageError.getErrorType() == UamsOperationException.RAC_ERROR) {
						// Only the latest RAC_ERROR is kept; earlier ones were already logged by
						// the base method and are dropped here.
						savedEx = storageError;
					} else {
						throw storageError;
					}
				}
			}
			if (success == false) {
				// The message reports the configured count, which equals the attempts made
				// whenever the count is positive.
				throw new UamsOperationException("Using Oracle RAC connection, tried to re-establish connection to DB for:" + maxReconnect + " times.", savedEx);
			}
		}

		public void removeObject(Object authenticationContext, String name) throws UamsException {

			boolean success = false;
			UamsOperationException savedEx = null;
			
			
			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL, "removeObject: " + name + ". In case of Oracle RAC trying " + maxReconnect + " times.");
			}
			
			// Same loop as addObject; a not-found failure is a different exception type and leaves
			// on the first attempt.
			for (int i = 0; i < maxReconnect && success == false; i++) {
				try {
					super.removeObject(authenticationContext, name);
					success = true; // call succeeded
				} catch (UamsOperationException storageError) {
					if (storageError.getErrorType() == UamsOperationException.RAC_ERROR) {
						savedEx = storageError;
					} else {
						throw storageError;
					}
				}
			}
			if (success == false) {
				throw new UamsOperationException("Using Oracle RAC connection, tried to re-establish connection to DB for:" + maxReconnect + " times.", savedEx);
			}
		}

		public UamsObject getObject(Object authenticationContext, String name) throws UamsException {

			boolean success = false;
			UamsOperationException savedEx = null;
			UamsObject retObject = null;
			
			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL, "getObject: " + name + ". In case of Oracle RAC trying " + maxReconnect + " times.");
			}
			
			for (int i = 0; i < maxReconnect && success == false; i++) {
				try {
					// retObject is assigned only by a successful attempt, so a failed one leaves
					// it null until a later try succeeds.
					retObject = super.getObject(authenticationContext, name);
					success = true; // call succeeded
				} catch (UamsOperationException storageError) {
					if (storageError.getErrorType() == UamsOperationException.RAC_ERROR) {
						savedEx = storageError;
					} else {
						throw storageError;
					}
				}
			}
			if (success == false) {
				throw new UamsOperationException("Using Oracle RAC connection, tried to re-establish connection to DB for:" + maxReconnect + " times.", savedEx);
			}
			return retObject;
		}

		public void setObject(Object authenticationContext, UamsObject obj) throws UamsException {

			boolean success = false;
			UamsOperationException savedEx = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL, "setObject: " + obj + ". In case of Oracle RAC trying " + maxReconnect + " times.");
			}
			
			// A not-found failure is not retried, so an update of a missing object fails on the
			// first attempt.
			for (int i = 0; i < maxReconnect && success == false; i++) {
				try {
					super.setObject(authenticationContext, obj);
					success = true; // call succeeded
				} catch (UamsOperationException storageError) {

					if (storageError.getErrorType() == UamsOperationException.RAC_ERROR) {
						savedEx = storageError;
					} else {
						throw storageError;
					}
				}
			}
			if (success == false) {
				throw new UamsOperationException("Using Oracle RAC connection, tried to re-establish connection to DB for:" + maxReconnect + " times.", savedEx);
			}

		}

		public UamsEnumeration getObjects(Object authenticationContext, String queryFilter, long expectedSize) throws UamsException {

			boolean success = false;
			UamsOperationException savedEx = null;
			UamsEnumeration retEnum = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL, "getObjects: filter " + queryFilter + ". In case of Oracle RAC trying " + maxReconnect + " times.");
			}
			
			for (int i = 0; i < maxReconnect && success == false; i++) {
				try {
					// The enumeration comes from the base method, which has already released its
					// connection before returning.
					retEnum = super.getObjects(authenticationContext, queryFilter, expectedSize);
					success = true; // call succeeded
				} catch (UamsOperationException storageError) {

					if (storageError.getErrorType() == UamsOperationException.RAC_ERROR) {
						savedEx = storageError;

					} else {
						throw storageError;
					}

				}
			}
			if (success == false) {
				throw new UamsOperationException("Using Oracle RAC connection, tried to re-establish connection to DB for:" + maxReconnect + " times.", savedEx);
			}
			return retEnum;
		}

		public UamsEnumeration getNames(Object authenticationContext, String queryFilter, long expectedSize) throws UamsException {
			boolean success = false;
			UamsOperationException savedEx = null;
			UamsEnumeration retEnum = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL, "getNames: filter " + queryFilter + ". In case of Oracle RAC trying " + maxReconnect + " times.");
			}
			
			for (int i = 0; i < maxReconnect && success == false; i++) {
				try {
					// Names are already wrapped in an enumeration by the base method, so the
					// result is returned unchanged.
					retEnum = super.getNames(authenticationContext, queryFilter, expectedSize);
					success = true; // call succeeded
				} catch (UamsOperationException storageError) {

					if (storageError.getErrorType() == UamsOperationException.RAC_ERROR) {
						savedEx = storageError;

					} else {
						throw storageError;
					}

				}
			}
			if (success == false) {
				throw new UamsOperationException("Using Oracle RAC connection, tried to re-establish connection to DB for:" + maxReconnect + " times.", savedEx);
			}
			return retEnum;
		}

	}

	/**
	 * Returns no descriptor, like the base module.
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext moduleManagmentContext,
			UamsConfigProperties moduleConfiguration) throws UamsOperationException {
		super.init(moduleManagmentContext, moduleConfiguration);
		// Read after the base init, so a failing base init leaves maxReconnect untouched.
		maxReconnect = moduleConfiguration.getInt(PN_QUERY_MAX_ITERATIONS, DEFAULT_QUERY_MAX_ITERATIONS);
		// Replaces the manager the base init just created, so getService hands out the repeating
		// manager.
		m_manager = new MyRacObjectManager();
	}

	public void terminate() throws UamsOperationException {
		// Reset first, then the base clears the shared fields, including the manager.
		maxReconnect = 0;
		super.terminate();
	}

	/**
	 * Returns the same field as the base does, which holds the repeating manager after init.
	 */
	public UamsService getService() {
		return m_manager;
	}

}
