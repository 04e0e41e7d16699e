/*
 * Checks and changes a user's password in the UAMS credential database, in a configured list of
 * security callbacks, or in both, as chosen by two boolean settings. init looks up the four
 * services the module needs and reads the settings. When callbacks are enabled, activate checks
 * that each named callback resolves to a handler. createService hands out the inner service, whose
 * methods read those module fields on every call. On the multi-backend path a change first checks
 * the session's ticket, then validates in each enabled backend, and only then changes each one, so
 * a rejection during validation stops the call before anything is changed.
 */
package mellano.uamsimpl.external.cred;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.external.sess.UamsNativeSessionService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.sess.SessionValidationException;

/**
 * This module supports password change and validation in a multi providers environment.
 * Depending on the configuration, the request is performed:
 * <br>
 * (1) In the UAMS's cred DB.
 * <br>
 * (2) In all the configured Security Callbacks.
 * <br>
 * <br>
 *
 * <PRE>
 * Configuration properties
 * ========================
 *  'multi.backend.manager' - The name of the multi backend management service.
 *  
 *  'native.session.service' - The Native Session service.
 *  
 *  'cred.service' - The UAMS internal Password Credential Service.
 *  
 *  'callback.list' - List of Security Callback handlers that will be notified when password change requested. 
 *  
 *  'ticket.helper' - The ticket helper module, used for authentication ticket validation.
 *  
 *  'change.in.uams' - 'true' if the password change/validation should be performed in the UAMS credential database. (default is 'true')
 *  
 *  'change.in.callbacks' - 'true' if password change should be performed for all the callbacks defined in the 'callback.list'. (default is 'false')
 *</PRE>
 *
 */
public class MultiBackendPasswordModule extends UamsAbstractModule {

	public static final String PN_MULTI_BACKEND_MANAGER = "multi.backend.manager";
	public static final String PN_NATIVE_SESS_SERVICE = "native.session.service";
	public static final String PN_MASTER_PASSWD_SERVICE = "cred.service";
	public static final String PN_TICKET_HELPER = "ticket.helper";
	/**
	 * callback.list is read as a string array. Wherever the code walks the handlers,
	 * m_callbacksList[i] is used as the name of handlers[i].
	 */
	public static final String PN_PWD_CHANGE_CALLBACK_LIST = "callback.list";
	public static final String PN_CHANGE_IN_UAMS = "change.in.uams";
	/**
	 * With neither flag property set, the module works on the UAMS credential database only: UAMS
	 * is on and callbacks are off.
	 */
	public static final boolean DEFAULT_CHANGE_IN_UAMS = true;
	public static final String PN_CHANGE_IN_CALLBACKS = "change.in.callbacks";
	public static final boolean DEFAULT_CHANGE_IN_CALLBACKS = false;
	
	/**
	 * Set by init and cleared by terminate. The inner service dereferences them on every call, so
	 * calls made after terminate reach null references.
	 */
	protected UamsTicketHelper m_ticketHelper = null;
	protected SecurityCallbackManagementService m_multiBackendManager = null;
	protected UamsNativeSessionService m_nativeSessService = null;
	protected UamsPasswordCredentialService m_credService = null;
	protected boolean m_changeInUams = DEFAULT_CHANGE_IN_UAMS;
	protected boolean m_changeInCallbacks = DEFAULT_CHANGE_IN_CALLBACKS;
	/**
	 * Holds the names from callback.list, or an empty array when the property is missing. It is
	 * consulted only when m_changeInCallbacks is true.
	 */
	protected String[] m_callbacksList = null;
	
	/**
	 * Each service is resolved by reading its name property and looking that name up in the
	 * context. A missing property throws UamsConfigurationException, and so does a name that
	 * resolves to null, so init either sets all four services or stops at the first gap.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)	throws UamsOperationException {
		super.init(context, properties);

		String serviceName = properties.getString(PN_MULTI_BACKEND_MANAGER, null);
		if (serviceName == null) {
			throw new UamsConfigurationException("Not configured: "+PN_MULTI_BACKEND_MANAGER);
		}
		
		// The cast assumes the looked-up object has this type. An object of another type fails
		// with ClassCastException instead of the not-found message.
		m_multiBackendManager = (SecurityCallbackManagementService)context.lookup(serviceName);
		if (m_multiBackendManager == null) {
			throw new UamsOperationException("Service " + serviceName + " not found");
		}
		
		serviceName = properties.getString(PN_NATIVE_SESS_SERVICE, null);
		if (serviceName == null) {
			throw new UamsConfigurationException("Not configured: "+PN_NATIVE_SESS_SERVICE);
		}
		
		m_nativeSessService = (UamsNativeSessionService)context.lookup(serviceName);
		if (m_nativeSessService == null) {
			throw new UamsOperationException("Service " + serviceName + " not found");
		}
		
		serviceName = properties.getString(PN_MASTER_PASSWD_SERVICE, null);
		if (serviceName == null) {
			throw new UamsConfigurationException("Not configured: "+PN_MASTER_PASSWD_SERVICE);
		}
		
		m_credService = (UamsPasswordCredentialService)context.lookup(serviceName);
		if (m_credService == null) {
			throw new UamsOperationException("Service " + serviceName + " not found");
		}
		
		serviceName = properties.getString(PN_TICKET_HELPER, null);
		if (serviceName == null) {
			throw new UamsConfigurationException("Not configured: "+PN_TICKET_HELPER);
		}
		
		m_ticketHelper = (UamsTicketHelper)context.lookup(serviceName);
		if (m_ticketHelper == null) {
			throw new UamsConfigurationException("Service " + serviceName + " not found");
		}
		
		m_changeInUams = properties.getBoolean(PN_CHANGE_IN_UAMS, DEFAULT_CHANGE_IN_UAMS);
		m_changeInCallbacks = properties.getBoolean(PN_CHANGE_IN_CALLBACKS, DEFAULT_CHANGE_IN_CALLBACKS);
		
		m_callbacksList = properties.getStringArray(PN_PWD_CHANGE_CALLBACK_LIST, new String[0]);
		
		// Rejects only the setup where callbacks are the sole backend yet none are named, for
		// example change.in.uams=false, change.in.callbacks=true and no callback.list. With
		// change.in.uams=true the same empty list passes, and the callback steps then have no
		// names to process.
		if (!m_changeInUams && m_changeInCallbacks && m_callbacksList.length == 0) {
			throw new UamsConfigurationException("There is no Security Callbacks defined for password change. " +
					"Disable callbacks pwd change or re-check your configuration");
		}
	}
	
	/**
	 * Drops the service references after super.terminate. The flags and m_callbacksList keep their
	 * values.
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		m_credService = null;
		m_multiBackendManager = null;
		m_nativeSessService = null;
		m_ticketHelper = null;
	}
	
	public void activate() throws UamsOperationException {
		// Resolves the configured names once so that activation fails early: if any name has no
		// handler, the error is logged and thrown and super.activate is never reached. Handlers
		// are looked up again on every validate and change, so this check covers only the state at
		// activation.
		if (m_changeInCallbacks && m_callbacksList != null) {
			SecurityCallbackHandler[] handlers = m_multiBackendManager.getHandlers(m_callbacksList);
			
			// The message pairs handlers[i] with m_callbacksList[i], which relies on getHandlers
			// returning one entry per name in the same order.
			for (int i = 0; i < handlers.length; i++) {
				if (handlers[i] == null) {
					UamsOperationException e = new UamsOperationException("Security Callback "+m_callbacksList[i]+" was not found");
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, e);
					throw e;
				}
			}
		}
		
		super.activate();
	}
		
	/**
	 * The service is a non-static inner class that reads this module's fields, so init must have
	 * run before it is used.
	 */
	protected UamsService createService() throws UamsOperationException {
		return new MultiBackendPasswordServiceImpl();
	}

	/**
	 * Credential creation goes straight to the UAMS credential service whatever the flags say.
	 * Only changeCredentials, changePassword and validatePassword apply the multi-backend logic.
	 */
	public class MultiBackendPasswordServiceImpl implements UamsPasswordCredentialService {
		public UamsCredential createPasswordCredential(Object session,
				String credName) throws UamsSecurityException,
				UamsVerificationException, UamsOperationException {
			return m_credService.createPasswordCredential(session, credName);
		}

		public UamsCredential createPasswordCredential(Object session,
				String credName, long timeout) throws UamsSecurityException,
				UamsVerificationException, UamsOperationException {
			return m_credService.createPasswordCredential(session, credName, timeout);
		}

		public void changeCredentials(Object session, String credName,
				UamsCredential oldCredential, UamsCredential newCredential)
				throws UamsSecurityException, UamsNotFoundException,
				UamsVerificationException, UamsOperationException {
			// Both credentials must be UamsPasswordCredential because their passwords are read
			// below. A null credential also fails this instanceof test and is reported as "null"
			// in the message parameters.
			if (!(oldCredential instanceof UamsPasswordCredential)) {
				String msgParams[] = new String[] {
					oldCredential == null ? "null" : oldCredential.getClass().getName(),
					UamsPasswordCredential.class.getName()
				};
				UamsOperationException e =
					new UamsOperationException(700001, msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, e);
				throw e;
			}
			
			if (!(newCredential instanceof UamsPasswordCredential)) {
				String msgParams[] = new String[] {
					newCredential == null ? "null" : newCredential.getClass().getName(),
					UamsPasswordCredential.class.getName()
				};
				UamsOperationException e =
					new UamsOperationException(700001, msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, e);
				throw e;
			}
			
			String oldPwd = ((UamsPasswordCredential)oldCredential).getPassword();
			String newPwd = ((UamsPasswordCredential)newCredential).getPassword();
			
			// With UAMS enabled and callbacks disabled, the whole change is handed to the credential
			// service. Otherwise it goes through the ticket check and the validate/change path,
			// which covers UAMS (when enabled) and the callbacks.
			if (m_changeInUams && !m_changeInCallbacks) {
				m_credService.changeCredentials(session, credName, oldCredential, newCredential);
			} else {
				// When both flags are false, this path still checks the ticket, but validateAll
				// and changeAll then do nothing.
				changePassword(session, credName, oldPwd, newPwd);
			}
		}

		public void changePassword(Object session, String credName,	String oldPassword, String newPassword) 
				throws UamsSecurityException, UamsNotFoundException, UamsVerificationException, UamsOperationException {
			// A String session is taken as the user name itself and a UamsSession gives getName().
			// Any other object, including null, leaves the name null.
			String username = null;
		
			if (session instanceof String) {
				username = (String)session;
			} else if (session instanceof UamsSession) {
				username = ((UamsSession)session).getName();
			}
			
			//Validate the session's ticket for the user
			if (username != null && !m_ticketHelper.isValid(session, username)) {
				// This is reached only for a known user whose ticket fails. A null username skips
				// the check entirely, so an unidentified session goes on to validateAll, which
				// rejects it only when callbacks are enabled.
				String msgParams[] = new String[] {
					username
				};
				UamsSecurityException e =
					new UamsSecurityException(1700004, msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, e);
				throw e;
			}
			
			// Every enabled backend is validated before any is changed, so a validation failure in
			// UAMS or in any callback leaves all backends unchanged.
			validateAll(session, credName, oldPassword, newPassword, username);
			changeAll(session, credName, oldPassword, newPassword, username);
		}

		/**
		 * Uses the same user name and ticket handling as changePassword, but runs only
		 * validateAll. A ticket failure still throws, a verification failure from any backend
		 * becomes false, and every other backend exception propagates.
		 */
		public boolean validatePassword(Object session, String credName, String oldPassword,
				String newPassword) throws UamsSecurityException,
				UamsNotFoundException, UamsOperationException {
			String username = null;
			
			if (session instanceof String) {
				username = (String)session;
			} else if (session instanceof UamsSession) {
				username = ((UamsSession)session).getName();
			}
			
			//Validate the session's ticket for the user
			if (username != null && !m_ticketHelper.isValid(session, username)) {
				String msgParams[] = new String[] {
					username
				};
				UamsSecurityException e =
					new UamsSecurityException(1700004, msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, e);
				throw e;
			}
			
			try {
				validateAll(session, credName, oldPassword, newPassword, username);
			} catch (UamsVerificationException e) {
				// For example, a callback whose validatePassword returns false makes the private
				// validatePassword throw UamsVerificationException, which ends up here as a false
				// result.
				return false;
			}
			
			return true;
		}

		/**
		 * UAMS is changed before the callbacks, and the callbacks are changed in list order. An
		 * exception from any step propagates at once, after the earlier backends have already been
		 * changed.
		 */
		private void changeAll(
			Object session,
			String credName, 
			String oldPassword,
			String newPassword,
			String username)
			throws UamsSecurityException, UamsNotFoundException,
			UamsOperationException, UamsVerificationException 
		{
			if (m_changeInUams) {
				//change in UAMS
				m_credService.changePassword(session, credName, oldPassword, newPassword);
			}
			
			//change in the callbacks
			if (m_changeInCallbacks) {
				// Callbacks are addressed by user name. A session that yielded none is rejected
				// here, with its class name and the accepted types as the message parameters.
				if (username == null) {
					String msgParams[] = new String[] {
						session == null ? "null" : session.getClass().getName(),
						String.class.getName() + " or " + UamsSession.class.getName()
					};
					UamsOperationException e =
						new UamsOperationException(700001, msgParams);
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, e);
					throw e;
				}
				
				// Handlers are fetched again on each call rather than kept from activate. The loop
				// stops at the first null handler, so names after it are skipped. A handler whose
				// callback fails checkSupportedActivities(16L) is passed over, and the loop
				// continues.
				SecurityCallbackHandler[] handlers = m_multiBackendManager.getHandlers(m_callbacksList);
				
				for (int i = 0; i < handlers.length; i++){
					if (handlers[i] != null) {
						SecurityCallback callback = handlers[i].getCallback();
						
						if (callback.checkSupportedActivities(16L)) {
							updatePassword(username, credName, oldPassword, newPassword, callback, m_callbacksList[i]);
						}
					} else {
						break;
					}
				}
			}
		}

		/**
		 * Gets the native token that the native session service holds for this user and callback
		 * name, then passes the passwords as char arrays, so a null password throws
		 * NullPointerException at toCharArray. Each callback exception is mapped to a UAMS
		 * exception that names the callback and, where present, the token and user.
		 */
		private void updatePassword(
			String username,
			String credName, 
			String oldPassword,
			String newPassword,
			SecurityCallback callback,
			String callbackName
			)
			throws UamsOperationException, UamsSecurityException, UamsNotFoundException
		{
			String nativeSession = m_nativeSessService.getNativeToken(username, callbackName);
			
			try {
				callback.changePassword(nativeSession, credName, oldPassword.toCharArray(), newPassword.toCharArray());
				if (toTrace) {
					DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CREDENTIAL_SERVICE, "Password successfully validated in the Security Callback " + callbackName);
				}
			} catch (SessionValidationException e) {
				String msgParams[] = new String[] {
					nativeSession,
					callbackName,
					username
				};
				UamsOperationException x = new UamsOperationException(
					1800006,
					msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, x);
				throw x;
			} catch (SecurityViolationException e) {
				// This is the only mapping that yields UamsSecurityException, with the callback's
				// own message as the last parameter. Session, unsupported-activity and general
				// operation failures all become UamsOperationException with different codes.
				String msgParams[] = new String[] {
					"changePassword",
					callbackName,
					nativeSession,
					username,
					e.getMessage()
				};
				UamsSecurityException x = new UamsSecurityException(
					1800009,
					msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, x);
				throw x;
			} catch (ActivityNotSupportedException e) {
				String msgParams[] = new String[] {
					"changePassword",
					callbackName
				};
				UamsOperationException x = new UamsOperationException(
					1800003,
					msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, x);
				throw x;
			} catch (OperationException e) {
				String msgParams[] = new String[] {
					callbackName,
					e.getMessage()
				};
				UamsOperationException x = new UamsOperationException(
					1800005,
					msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, x);
				throw x;
			}
		}

		/**
		 * Mirrors changeAll step for step with validation calls. The same user name rule, handler
		 * order and stop at a null handler therefore decide which backends take part in both
		 * phases. That match is what lets a passed validation cover every backend the change will
		 * touch.
		 */
		private void validateAll(
			Object session,
			String credName, 
			String oldPassword,
			String newPassword,
			String username)
			throws UamsSecurityException, UamsNotFoundException,
			UamsOperationException, UamsVerificationException 
		{
			//validate in UAMS
			if (m_changeInUams) {
				m_credService.validatePassword(session, credName, oldPassword, newPassword);
			}
			
			//validate in the callbacks
			if (m_changeInCallbacks) {
				if (username == null) {
					String msgParams[] = new String[] {
							session == null ? "null" : session.getClass().getName(),
									String.class.getName() + " or " + UamsSession.class.getName()
					};
					UamsOperationException e =
						new UamsOperationException(700001, msgParams);
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, e);
					throw e;
				}
				
				SecurityCallbackHandler[] handlers = m_multiBackendManager.getHandlers(m_callbacksList);
				
				for (int i = 0; i < handlers.length; i++){
					if (handlers[i] != null) {
						SecurityCallback callback = handlers[i].getCallback();
						
						if (callback.checkSupportedActivities(16L)) {
							validatePassword(username, credName, oldPassword, newPassword, callback, m_callbacksList[i]);
						}
					} else {
						break;
					}
				}
			}
		}

		/**
		 * Unlike updatePassword, the callback here returns a boolean. A false result is turned
		 * into UamsVerificationException after the try block, and the public validatePassword
		 * converts that exception into false.
		 */
		private void validatePassword(
			String username,
			String credName, 
			String oldPassword,
			String newPassword,
			SecurityCallback callback,
			String callbackName
			)
			throws UamsOperationException, UamsVerificationException, UamsSecurityException, UamsNotFoundException
		{
			String nativeSession = m_nativeSessService.getNativeToken(username, callbackName);
			boolean result;
			
			try {
				result = callback.validatePassword(nativeSession, credName, oldPassword.toCharArray(), newPassword.toCharArray());
				if (toTrace) {
					DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CREDENTIAL_SERVICE, "Password successfully validated in the Security Callback " + callbackName);
				}
			} catch (SessionValidationException e) {
				String msgParams[] = new String[] {
					nativeSession,
					callbackName,
					username
				};
				UamsOperationException x = new UamsOperationException(
					1800006,
					msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, x);
				throw x;
			} catch (SecurityViolationException e) {
				String msgParams[] = new String[] {
					"validatePassword",
					callbackName,
					nativeSession,
					username,
					e.getMessage()
				};
				UamsSecurityException x = new UamsSecurityException(
					1800009,
					msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, x);
				throw x;
			} catch (ActivityNotSupportedException e) {
				String msgParams[] = new String[] {
						"validate password",
						callbackName
				};
				UamsOperationException x = new UamsOperationException(
						1800003,
						msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, x);
				throw x;
			} catch (OperationException e) {
				String msgParams[] = new String[] {
					callbackName,
					e.getMessage()
				};
				UamsOperationException x = new UamsOperationException(
					1800005,
					msgParams);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, x);
				throw x;
			}
			
			// result is definitely assigned here because every catch block above throws.
			if (!result) {
				UamsVerificationException e =
					new UamsVerificationException(700018, new String[]{callbackName});
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, e);
				throw e;
			}
		}
	}
}
