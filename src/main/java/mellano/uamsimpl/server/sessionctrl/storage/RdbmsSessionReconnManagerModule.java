package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * Session storage module whose service repeats each storage call when it fails with an operation
 * error of type 5, up to max.reconnect attempts in total.
 */
public class RdbmsSessionReconnManagerModule extends
		BaseRdbmsSessionStorageModule {

	/**
	 * reconnect number configuration property name, used for connecting to Data
	 * Base errors. This is used only when we are working with Oracle RAC. <br>
	 * UAMS running Oracle DB can be configured to work with Oracle RAC &ndash;
	 * connection to one of many hosts.
	 * <P>
	 * 
	 * This property defines how many times we try to reconnect to Data Base
	 * when we have a lost of connection.
	 */
	protected final static String PN_RECONNECT_NUMBER = "max.reconnect";

	/**
	 * number of reconnect when lost connection to Data Base (Oracle RAC).
	 */
	protected final static int DEFAULT_RECONNECT_NUMBER = 1;

	/**
	 * number of reconnect when lost connection to Data Base (Oracle RAC).
	 */
	protected int maxReconnect = DEFAULT_RECONNECT_NUMBER;

	/**
	 * service exposing access to RDBMS session storage
	 */
	protected UamsService m_manager = null;

	/**
	 * creates session storage manager
	 */
	public RdbmsSessionReconnManagerModule() {
		super();
	}

	/**
	 * init session storage manager module
	 */
	public void init(UamsModuleManagmentContext a_context, UamsConfigProperties a_properties)
			throws UamsOperationException {

		// Base initialisation runs first because the service created below extends the base
		// single-pool storage.
		super.init(a_context, a_properties);

		// The value counts attempts, not retries: 1 (the default) means one call and no retry, and
		// 3 means the first call plus two more. Zero or a negative value lets no attempt run, so
		// every operation fails at once with a null cause.
		maxReconnect = a_properties.getInt(PN_RECONNECT_NUMBER, DEFAULT_RECONNECT_NUMBER);

		// The inner service reads maxReconnect on every call, so it is created only after the
		// limit is loaded.
		m_manager = new ReconnPoolSessionStorage();
	}

	/**
	 * terminates module
	 */
	public void terminate() throws UamsOperationException {

		// Between terminate and the next init, calls on the existing service make a single
		// attempt.
		maxReconnect = DEFAULT_RECONNECT_NUMBER;

		super.terminate();
	}

	/**
	 * returns service
	 */
	public UamsService getService() {
		// Null before the first init; after terminate the same instance is still returned.
		return m_manager;
	}

	/**
	 * Defines reconnect pool session storage service that is registered in
	 * module registry and used internally by modules in container
	 */
	protected class ReconnPoolSessionStorage extends
			BaseRdbmsSessionStorageModule.SinglePoolSessionStorage {

		/**
		 * creates session storage service
		 */
		protected ReconnPoolSessionStorage() {
			super();
		}

		// UamsSessionStorageService
		
		/**
		 * method to add new object to the session storage.
		 * 
		 * @param a_secret
		 *            secret.
		 * @param a_object
		 *            UamsObject to be added.
		 * 
		 * @exception UamsDuplicationException
		 *                if UamsObject with same name already exist.
		 * @exception UamsVerificationException
		 *                a missing property or wrong property type.
		 * @exception UamsNotActiveException
		 *                if admin not logged-in (add to session).
		 * @exception UamsException
		 *                General errors.
		 **/
		public void addObject(Object a_secret, UamsObject a_object)
				throws UamsDuplicationException, UamsVerificationException,
				UamsNotActiveException, UamsException {

			// All eight operations follow this pattern. The loop stops at the first success, tries
			// again only while each failure is a UamsOperationException of error type 5, and
			// rethrows any other operation error at once. Exceptions of other types are not caught
			// and leave the loop directly.
			boolean addSuccess = false;
			// Despite its name, this holds the most recent type-5 failure, which becomes the cause
			// of the final exception.
			UamsOperationException initialException = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
						"addObject: " + a_object.toString()
								+ ". In case of Oracle RAC trying "
								+ maxReconnect + " times.");
			}

			// Each attempt repeats the full call with the same arguments.
			for (int al = 0; al < maxReconnect && !addSuccess; al++) {
				try {
					super.addObject(a_secret, a_object);
					addSuccess = true;
				}

				catch (UamsOperationException e) {

					// Only this error type leads to another attempt; every other operation error
					// ends the call.
					if (e.getErrorType() == 5) {
						initialException = e;
					}

					else {
						throw e;
					}
				}
			}

			// Reached only when every attempt failed with error type 5, or when no attempt ran.
			// With maxReconnect 3, that means three failed calls.
			if (!addSuccess) {
				throw new UamsOperationException(
						"Using Oracle RAC connection, tried to re-establish connection to DB for:"
								+ maxReconnect + " times.", initialException);
			}
		}

		/**
		 * Returns list of names of stored objects related to current session,
		 * matching the given filter. You can provide limit, in order to limit
		 * the number of sessions to be returned.
		 * 
		 * @param a_secret
		 *            secret.
		 * @param a_filter
		 *            filter to be applied to session we get list of.
		 * @param a_limit
		 *            maximum number of items to be in the returned list.
		 * 
		 * @return UamsEnumeration object, containing names of stored objects.
		 * 
		 * @exception UamsNotActiveException
		 *                if user not logged-in or session have expired.
		 * @exception UamsException
		 *                General errors.
		 * 
		 **/
		public UamsEnumeration getNames(Object a_secret, String a_filter,
				long a_limit) throws UamsNotActiveException, UamsException {

			boolean success = false;
			UamsOperationException initialException = null;
			UamsEnumeration retVal = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
						"getNames: filter " + a_filter
								+ ". In case of Oracle RAC trying "
								+ maxReconnect + " times.");
			}

			for (int al = 0; al < maxReconnect && !success; al++) {
				try {
					// retVal is returned only after success is set, because an exhausted loop
					// always throws below.
					retVal = super.getNames(a_secret, a_filter, a_limit);
					success = true;
				}

				catch (UamsOperationException e) {
					if (e.getErrorType() == 5) {
						initialException = e;
					}

					else {
						throw e;
					}
				}
			}

			if (!success) {
				throw new UamsOperationException(
						"Using Oracle RAC connection, tried to re-establish connection to DB for:"
								+ maxReconnect + " times.", initialException);
			}

			return retVal;
		}

		/**
		 * Returns UamsObject by its name from current session.
		 * 
		 * @param a_secret
		 *            UamsSession session from which we get an object.
		 * @param a_name - name of the object we are looking for.
		 * 
		 * @return UamsObject object to be retrieved.
		 * 
		 * @exception UamsNotFoundException
		 *                if no such object was not found.
		 * @exception UamsNotActiveException
		 *                if session have expired.
		 * @exception UamsException
		 *                General errors.
		 **/
		public UamsObject getObject(Object a_secret, String a_name)
				throws UamsNotFoundException, UamsNotActiveException,
				UamsException {

			boolean success = false;
			UamsOperationException initialException = null;
			UamsObject retVal = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
						"getObject: " + a_name
								+ ". In case of Oracle RAC trying "
								+ maxReconnect + " times.");
			}

			for (int al = 0; al < maxReconnect && !success; al++) {
				try {
					retVal = super.getObject(a_secret, a_name);
					success = true;
				}

				catch (UamsOperationException e) {
					if (e.getErrorType() == 5) {
						initialException = e;
					}

					else {
						throw e;
					}
				}
			}

			if (!success) {
				throw new UamsOperationException(
						"Using Oracle RAC connection, tried to re-establish connection to DB for:"
								+ maxReconnect + " times.", initialException);
			}

			return retVal;
		}

		/**
		 * Returns list of stored objects related to current session, matching
		 * the filter. The returned list can be limited by the caller.
		 * 
		 * @param a_secret
		 *            secret.
		 * @param a_filter
		 *            filter to be applied to session we get list of.
		 * @param a_limit
		 *            maximum number of items to be in the returned list.
		 * 
		 * @return UamsEnumeration object, containing stored objects related to
		 *         current session, matching the filter.
		 * 
		 * @exception UamsNotActiveException
		 *                if user not logged-in or session have expired.
		 * @exception UamsException
		 *                General errors.
		 *                
		 **/
		public UamsEnumeration getObjects(Object a_secret, String a_filter,
				long a_limit) throws UamsNotActiveException, UamsException {

			boolean success = false;
			UamsOperationException initialException = null;
			UamsEnumeration retVal = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
						"getObjects: filter " + a_filter
								+ ". In case of Oracle RAC trying "
								+ maxReconnect + " times.");
			}

			for (int al = 0; al < maxReconnect && !success; al++) {
				try {
					retVal = super.getObjects(a_secret, a_filter, a_limit);
					success = true;
				}

				catch (UamsOperationException e) {
					if (e.getErrorType() == 5) {
						initialException = e;
					}

					else {
						throw e;
					}
				}
			}

			if (!success) {
				throw new UamsOperationException(
						"Using Oracle RAC connection, tried to re-establish connection to DB for:"
								+ maxReconnect + " times.", initialException);
			}

			return retVal;
		}

		/**
		 * Removes the object from current session by its name.
		 * 
		 * @param a_secret
		 *            secret.
		 * @param a_name
		 *            name of UamsObject to be removed.
		 * 
		 * @exception UamsNotFoundException
		 *                if object not found.
		 * @exception UamsNotActiveException
		 *                if session have expired.
		 * @exception UamsException
		 *                General errors.
		 **/
		public void removeObject(Object a_secret, String a_name)
				throws UamsNotFoundException, UamsNotActiveException,
				UamsException {

			boolean success = false;
			UamsOperationException initialException = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
						"removeObject: " + a_name
								+ ". In case of Oracle RAC trying "
								+ maxReconnect + " times.");
			}

			for (int al = 0; al < maxReconnect && !success; al++) {
				try {
					super.removeObject(a_secret, a_name);
					success = true;
				}

				catch (UamsOperationException e) {
					if (e.getErrorType() == 5) {
						initialException = e;
					}

					else {
						throw e;
					}
				}
			}

			if (!success) {
				throw new UamsOperationException(
						"Using Oracle RAC connection, tried to re-establish connection to DB for:"
								+ maxReconnect + " times.", initialException);
			}
		}

		/**
		 * Removes all objects from current session matching the given filter.
		 * 
		 * @param a_secret
		 *            secret.
		 * @param a_filter filter is used to selected objects to be removed.
		 *            
		 * @exception UamsException
		 *                General errors.
		 **/
		public void removeObjects(Object a_secret, String a_filter)
				throws UamsException {

			boolean success = false;
			UamsOperationException initialException = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
						"removeObjects: filter " + a_filter
								+ ". In case of Oracle RAC trying "
								+ maxReconnect + " times.");
			}

			for (int al = 0; al < maxReconnect && !success; al++) {
				try {
					super.removeObjects(a_secret, a_filter);
					success = true;
				}

				catch (UamsOperationException e) {
					if (e.getErrorType() == 5) {
						initialException = e;
					}

					else {
						throw e;
					}
				}
			}

			if (!success) {
				throw new UamsOperationException(
						"Using Oracle RAC connection, tried to re-establish connection to DB for:"
								+ maxReconnect + " times.", initialException);
			}
		}

		/**
		 * Resets idle time of object with the given name.
		 * 
		 * @param a_secret
		 *            secret.
		 * @param a_name name of UamsTransientObject
		 * 
		 * @exception UamsException
		 *                General errors.
		 **/
		public void resetIdleTime(Object a_secret, String a_name)
				throws UamsException {

			boolean success = false;
			UamsOperationException initialException = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
						"resetIdleTime: " + a_name
								+ ". In case of Oracle RAC trying "
								+ maxReconnect + " times.");
			}

			for (int al = 0; al < maxReconnect && !success; al++) {
				try {
					super.resetIdleTime(a_secret, a_name);
					success = true;
				}

				catch (UamsOperationException e) {
					if (e.getErrorType() == 5) {
						initialException = e;
					}

					else {
						throw e;
					}
				}
			}

			if (!success) {
				throw new UamsOperationException(
						"Using Oracle RAC connection, tried to re-establish connection to DB for:"
								+ maxReconnect + " times.", initialException);
			}
		}

		/**
		 * method replace existing object of the session storage.
		 * 
		 * @param a_secret
		 *            secret.
		 * @param a_object
		 *            UamsObject to be replaced.
		 * 
		 * @exception UamsNotFoundException
		 *                object with same name not found.
		 * @exception UamsVerificationException
		 *                a missing property or wrong property type.
		 * @exception UamsNotActiveException
		 *                if admin not logged-in (add to session).
		 * @exception UamsException
		 *                General errors.
		 **/
		public void setObject(Object a_secret, UamsObject a_object)
				throws UamsNotFoundException, UamsVerificationException,
				UamsNotActiveException, UamsException {

			boolean success = false;
			UamsOperationException initialException = null;

			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_SESSION_CONTROL,
						"setObject: " + a_object.toString()
								+ ". In case of Oracle RAC trying "
								+ maxReconnect + " times.");
			}

			for (int al = 0; al < maxReconnect && !success; al++) {
				try {
					super.setObject(a_secret, a_object);
					success = true;
				}

				catch (UamsOperationException e) {
					if (e.getErrorType() == 5) {
						initialException = e;
					}

					else {
						throw e;
					}
				}
			}

			if (!success) {
				throw new UamsOperationException(
						"Using Oracle RAC connection, tried to re-establish connection to DB for:"
								+ maxReconnect + " times.", initialException);
			}
		}

	}
}
