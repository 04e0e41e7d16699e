/*
 * Provides a ticket-helper service that checks ticket strings against sessions kept by a
 * separately configured session-control service. init must run before the service is used: it
 * resolves the session controller (required), an optional log service and the event bundle, and
 * terminate clears them. createService hands out LoggingTHelperService, which validates a ticket
 * by fetching its session, verifying it and refreshing its idle time. When verification fails it
 * writes trace output and, if a log service is configured, reports an idle-timeout, expiry or
 * not-found event.
 */
package mellano.uamsimpl.server.authentication.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.sessionctrl.UamsSessionExpiredException;
import mellano.uams.sessionctrl.UamsSessionIdleTimeoutException;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.utils.FieldLengthValidator;
import mellano.uamsimpl.shared.utils.PrefixAdder;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Properties;

public class TicketHelperModule extends UamsAbstractModule {

	/**
	 * Configuration key naming the session-control service. Its fallback,
	 * DEFAULT_SESSION_CTRL_SERVICE, is null, so the key must be set or init fails.
	 */
	public static final String PN_SESSION_CTRL_SERVICE = "sess_ctrl.service";
	public static final String PN_LOG_SERVICE = "log.service";

	protected String DEFAULT_SESSION_CTRL_SERVICE = null;
	/**
	 * Passed as the caller argument to every session-controller call made by the inner services.
	 */
	protected Object m_secret = null;
	protected UamsSessionCtrlService sessCtrl = null;
	protected UamsEvents logEvents = null;
	protected UamsLogService logService = null;

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext dir, UamsConfigProperties cfg)
			throws UamsOperationException {

		super.init(dir, cfg);

		// A null result here means neither the configuration nor the default supplied a name, so a
		// configuration exception is thrown instead of a failing lookup.
		String serviceName = cfg.getString(PN_SESSION_CTRL_SERVICE,
				DEFAULT_SESSION_CTRL_SERVICE);
		if (serviceName == null) {
			throw new UamsConfigurationException("Not configured: "
					+ PN_SESSION_CTRL_SERVICE);
		}

		// A name that resolves to nothing is a hard failure, because every ticket operation
		// depends on sessCtrl.
		sessCtrl = (UamsSessionCtrlService) dir.lookup(serviceName);

		if (sessCtrl == null) {
			throw new UamsOperationException("SessCtrl service not found: "
					+ serviceName);
		}

		// Event logging is optional: with no name, logService stays null and the logging branches
		// in isValid are skipped.
		serviceName = cfg.getString(PN_LOG_SERVICE, null);
		if (serviceName != null) {
			logService = (UamsLogService) dir.lookup(serviceName);
		}

		logEvents = (UamsEvents) UamsLogEventBundle.getBundle(UamsEvents.class
				.getName());
	}

	/**
	 * After this, any ticket call would hit a null sessCtrl, so the service must not be used until
	 * init runs again.
	 */
	public void terminate() throws UamsOperationException {
		sessCtrl = null;
		logService = null;
		logEvents = null;
	}

	protected class THelperService implements UamsTicketHelper {

		/**
		 * A ticket is recognised only if FieldLengthValidator does not flag its length and
		 * PrefixAdder accepts its prefix; no session lookup is done.
		 */
		public boolean isTicket(Object creds, String ticket) {
			if (FieldLengthValidator.checkStrMaxLen(ticket))
				return false;
			return PrefixAdder.hasValidPrefix(ticket);
		}

		/**
		 * A verification failure and any other exception both yield false; only the latter is
		 * written to the debug log.
		 */
		public boolean isValid(Object creds, String ticket) {

			if (!isTicket(creds, ticket)) {
				return false;
			}
			boolean result = false;

			try {
				UamsSession sess = sessCtrl.getSession(m_secret, ticket);
				// verify is what rejects idle or expired sessions. Getting the session alone only
				// shows that it exists.
				sess.verify();
				result = true;
			} catch (UamsVerificationException e) {
				result = false;
			} catch (Exception e) {
				DebugLog.log("TicketHelper", e);
				result = false;
			}

			return result;
		}

		/**
		 * Unlike isValid, errors propagate: an over-long ticket raises a verification exception,
		 * and session-controller failures are logged and rethrown unchanged.
		 */
		public String getPrincipalName(Object creds, String ticket)
				throws UamsException {
			UamsSession sess = null;
			String result = null;

			if (FieldLengthValidator.checkStrMaxLen(ticket))
				throw new UamsVerificationException("Ticket string is too long.");

			try {
				sess = sessCtrl.getSession(m_secret, ticket);
				result = sess.getUserName();
			} catch (UamsException e) {
				DebugLog.log("TicketHelper", e);
				throw e;
			}

			return result;
		}

		public String wrap(Object creds, byte[] pubKey) throws UamsException {

			throw new UamsNotImplementedException();
		}

		public byte[] unwrap(Object creds, String ticket) throws UamsException {

			throw new UamsNotImplementedException();
		}

		/**
		 * Operation exceptions pass through as they are. Any other UamsException is flattened to
		 * an operation exception that carries its nested message, matching the declared throws
		 * clause.
		 */
		public void resetIdleTime(Object caller, String ticket)
				throws UamsSecurityException, UamsOperationException {
			try {

				sessCtrl.resetIdleTime(caller, ticket);

			} catch (UamsOperationException e) {
				throw e;
			} catch (UamsException e) {
				throw new UamsOperationException(UamsException
						.getNestedMessage(e));
			}

		}

		/*
		 * makes same as resetIdleTime
		 */
		public void refresh(Object caller, String ticket)
				throws UamsSecurityException, UamsOperationException {
			resetIdleTime(caller, ticket);
		}

	}

	/*
	 * operates the same as base class but logs the event on certain exceptions
	 */
	protected class LoggingTHelperService extends THelperService {

		protected LoggingTHelperService() {
			super();
		}

		/**
		 * The user name is read before verify so that idle and expiry reports can name the
		 * ticket's owner. If getSession itself fails, reports show "N/A".
		 */
		public boolean isValid(Object creds, String ticket) {

			if (!isTicket(creds, ticket)) {
				return false;
			}
			boolean result = false;
			String userName = "N/A";

			try {
				UamsSession sess = sessCtrl.getSession(m_secret, ticket);
				userName = sess.getUserName();
				try {
					sess.verify();
				} catch (UamsSessionIdleTimeoutException e) {
					if (toTrace) {
						Properties props = new Properties();
						props.put("ticket", ticket);
						props.put("username", userName);
						props.put("return", new Boolean(false));
						props.put("return", new Boolean(false));
						props.put("times", e.getMessage());
						DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_TICKET_SERVICE,
								"Ticket " + ticket + " is idled", props);
					}

					// The initiator is derived from creds: a session gives its name as the type
					// and its user as the initiator. Any other object gives only toString as the
					// type, and null leaves both as "N/A".
					if (logService != null) {
						String initiator = "N/A";
						String initiatorType = "N/A";
						if (creds != null) {
							if (creds instanceof UamsSession) {
								UamsSession initSess = (UamsSession) creds;
								initiatorType = initSess.getName();
								initiator = initSess.getUserName();
							} else {
								initiatorType = creds.toString();
							}
						}

						logEvents.reportTICKET_IDLE_TIMEOUTEvent(initiator,
								initiatorType, "UAMS", ticket, userName,
								logService);
					}

					// The idle-timeout path returns directly, so the session is not refreshed.
					return false;
				} catch (UamsSessionExpiredException e) {
					if (toTrace) {
						Properties props = new Properties();
						props.put("ticket", ticket);
						props.put("username", userName);
						props.put("return", new Boolean(false));
						props.put("times", e.getMessage());
						DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_TICKET_SERVICE,
								"Ticket " + ticket + " is expired", props);
					}

					if (logService != null) {
						String initiator = "N/A";
						String initiatorType = "N/A";
						if (creds != null) {
							if (creds instanceof UamsSession) {
								UamsSession initSess = (UamsSession) creds;
								initiatorType = initSess.getName();
								initiator = initSess.getUserName();
							} else {
								initiatorType = creds.toString();
							}
						}

						logEvents.reportTICKET_EXPIREDEvent(initiator,
								initiatorType, "UAMS", ticket, userName,
								logService);
					}

					return false;
				}
				// Only a verified session gets its idle time reset, through refresh and
				// resetIdleTime to the session controller. A failure there lands in the generic
				// catch below and the result is false.
				refresh(m_secret, ticket);
				result = true;
			} catch (UamsNotFoundException e) {
				// A missing session is reported as not found, with "N/A" as the user name, because
				// the lookup failed before any name was read.
				if (toTrace) {
					Properties props = new Properties();
					props.put("ticket", ticket);
					props.put("username", userName);
					props.put("return", new Boolean(false));
					DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_TICKET_SERVICE,
							"Ticket " + ticket + " was not found", props);
				}

				if (logService != null) {
					String initiator = "N/A";
					String initiatorType = "N/A";
					if (creds != null) {
						if (creds instanceof UamsSession) {
							UamsSession initSess = (UamsSession) creds;
							initiatorType = initSess.getName();
							initiator = initSess.getUserName();
						} else {
							initiatorType = creds.toString();
						}
					}

					logEvents.reportTICKET_SESS_NOT_FOUNDEvent(initiator,
							initiatorType, "UAMS", ticket, userName, logService);
				}

				return false;
			} catch (Exception e) {
				// Any other failure is only traced and counts as invalid; no event is reported.
				result = false;
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_TICKET_SERVICE, e);
			}

			return result;
		}

	}

	protected UamsService createService() {

		return new LoggingTHelperService();
	}

}
