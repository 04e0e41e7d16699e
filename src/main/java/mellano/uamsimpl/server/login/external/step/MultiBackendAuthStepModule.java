/*
 * Logs a user in to each backend named in an ordered list of configured security callbacks and
 * records each backend's native token in the uams session. init resolves the session control and
 * callback management services and reads the callback list and per-callback login types. activate
 * fails if any listed callback has no handler. login walks the handlers from an index kept in the
 * login context's shared state, so a callback that answers with status 2 suspends the step and a
 * later call resumes at that same callback. Tokens and profiles flow into the shared state, the
 * stored session and an accumulated map passed to later callbacks; rollback and logout use the
 * recorded tokens to end backend logins.
 */
package mellano.uamsimpl.server.login.external.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.external.MultiBackendUtils;
import mellano.uamsimpl.server.login.external.WrapperRejectReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.UamsAdditionalLoginData;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.object.UamsObjectHelper;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.login.ChangePasswordAdditionalLoginData;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This step-module is responsible for login operation among all registered callbacks Its implementation
 * does following:
 * <ul>
 * <li>Generates array of security callback handlers required for implementing multi-backend</li>
 * <li>For each handler within the array</li>
 * <ol>
 * <li>invokes login method for corresponding callback</li>
 * <li>based on the Login Status returned</li>
 * <ul>
 * <li>if SUCCESS adds token and profile to proper session's fields and proceeds to next handler</li>
 * <li>if REJECTED then login of a mandatory callback should fail and error info set into returned SP response</li>
 * <li>if FAILED then login of a mandatory callback should fail and error info set into returned SP response</li>
 * <li>if CONTINUE returns sp response with proper additional data</li>
 * <li>if others leads to UamsOperationException as login result</li>
 * </ul>
 * </ol> <li>If no more callback handlers then single-backend am flow is continued, otherwise returns
 * sp response with proper additional data</li>
 * </ul>
 */
public class MultiBackendAuthStepModule extends AbstractStepModule
{
	// ***************************************************
	// OPTIONS
	// ***************************************************

	/**
	 * property name for session control service option. Determines what session control service to use
	 */
	public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

	/**
	 * property name for Security callback management service. Used to get login Security callback handlers
	 */
	public static final String PN_MULTI_BACKEND_MANAGER = "multi.backend.manager";

	/**
	 * property name for ordered list of login callbacks entry.
	 */
	public static final String PN_CALLBACK_LOGIN_LIST = "callback.login.list";

	/**
	 * property determines if login callback is mandatory. Consider using lazy option for optional login
	 * callbacks
	 */
	public static final String PN_CALLBACK_LOGIN_TYPES = "callback.login.types";

	// ***************************************************
	// APPLICATION data
	// ***************************************************
	protected UamsSessionCtrlService m_sessionService = null;
	/**
	 * Resolves callback names to handlers for activate, login and rollback, and one name at a time
	 * for logout.
	 */
	protected SecurityCallbackManagementService m_multiBackendManager = null;


	// ***************************************************
	// TEMPORARY data
	// ***************************************************
	protected Properties m_callbackLoginTypes = null;
	/**
	 * The array order sets the order of login attempts, and the same positions index the handler
	 * array that getHandlers returns. The index saved under "current.callback.idx" is a position
	 * in this array. With the empty default, login attempts no callback.
	 */
	protected String[] m_callbackLoginList = null;
	/**
	 * Passed as the credential on every session read and write made by the login, logout and store
	 * helpers.
	 */
	protected Object m_secret = null;


	// ***************************************************
	// UamsServiceModule implementation
	// ***************************************************

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties pp) throws UamsOperationException
	{
		// Invoke super class implementation first.
		super.init(ctx, pp);

		// Init session control service
		String sname = pp.getString(PN_SESSCTRL_SERVICE, null);
		// A missing option is a configuration error, while a name that is configured but cannot be
		// looked up is an operation error.
		if (sname == null)
		{
			throw new UamsConfigurationException("Not configured: " + PN_SESSCTRL_SERVICE);
		}
		m_sessionService = (UamsSessionCtrlService) ctx.lookup(sname);
		if (m_sessionService == null)
		{
			throw new UamsOperationException("Service " + sname + " not found");
		}

		String multi = pp.getString(PN_MULTI_BACKEND_MANAGER, null);
		if (multi == null)
		{
			throw new UamsConfigurationException("Not configured: " + PN_MULTI_BACKEND_MANAGER);
		}
		m_multiBackendManager =
			(SecurityCallbackManagementService) ctx.lookup(multi);
		if (m_multiBackendManager == null)
		{
			throw new UamsOperationException("Service " + multi + " not found");
		}

		// Defaults to an empty array, so a module with no list configured logs in to no backend.
		m_callbackLoginList =
			pp.getStringArray(PN_CALLBACK_LOGIN_LIST, new String[] {});

		// Keyed by callback name, with a numeric string value that login parses as the callback's
		// login type.
		m_callbackLoginTypes =
			pp.getPropertyList(PN_CALLBACK_LOGIN_TYPES, new Properties());

	}

	/**
	 * Drops the configuration and service references, so init must run again before the module can
	 * serve logins.
	 */
	public void terminate() throws UamsOperationException
	{
		// Invoke super class implementation first.
		super.terminate();

		m_callbackLoginList = null;
		m_callbackLoginTypes = null;
		m_multiBackendManager = null;
		m_sessionService = null;
	}

	/**
	 * Relies on getHandlers returning an array aligned with m_callbackLoginList, since position i
	 * names the missing callback. The exception is thrown before super.activate, so the module is
	 * not activated when a handler is missing.
	 */
	public void activate() throws UamsOperationException
	{
		// every configured login callback must have a registered handler
		SecurityCallbackHandler[] hh = m_multiBackendManager.getHandlers(m_callbackLoginList);
		for (int i = 0; i < hh.length; i++)
		{
			if (hh[i] == null)
			{
				UamsOperationException e =
					new UamsOperationException("Security Callback " + m_callbackLoginList[i]
						+ " was not found");
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
				throw e;
			}
		}

		super.activate();
	}


	/**
	 * The tracing subclass is chosen once, when the service is created.
	 */
	protected UamsService createService() throws UamsOperationException
	{
		if (toTrace)
			return new TraceMultiBackendAuthStep();
		else
			return new MultiBackendAuthStep();
	}

	/**
	 * Step implementation which cleans up callback tokens on rollback
	 */
	public class MultiBackendAuthStep extends AbstractStepModule.AbstractStep
	{

		public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data)
		{
			try
			{
				//1. Initialize local var
				Hashtable sharedState = getSharedState(ctx);
				// The ticket identifies the session to load and is passed to each callback's input
				// data.
				String loginTicket = ctx.getTicket();

				// getting session from data base for further update
				UamsSession uamsSession = this.getSession(m_secret, ctx);
				// Native tokens are keyed by callback name. A session without a map starts with an
				// empty one.
				Map nativePrincipals = (Map) uamsSession.getProperty("native.tokens");
				if (nativePrincipals == null)
				{
					nativePrincipals = new Hashtable();
				}
				// Kept in the shared state rather than in a local, so profile data gathered before
				// a status 2 answer is still there when the step is resumed.
				Hashtable accumulatedLoginData = (Hashtable) sharedState.get("accumulated.login.data");
				if (accumulatedLoginData == null)
				{
					accumulatedLoginData = new Hashtable();
					sharedState.put("accumulated.login.data", accumulatedLoginData);
				}

				int idx = 0;
				// Set only when a callback answered with status 2, so a fresh login starts at 0
				// and a resumed one starts at the suspended callback.
				Integer cIdx = (Integer) sharedState.get("current.callback.idx");
				if (cIdx != null)
					idx = cIdx.intValue();

				// A callback with this name is skipped by login and by logout.
				String masterCallbackName = (String) sharedState.get("master.name");

				if (toTrace)
					DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
						"Callback list size is " + m_callbackLoginList.length);
				SecurityCallbackHandler[] handlers =
					m_multiBackendManager.getHandlers(m_callbackLoginList);
				if (toTrace)
					DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Found handlers list size is "
						+ handlers.length);
				//2. Processing each handler within array
				SecurityCallback callback = null;
				SecurityLoginContext slc = null;
				for (int i = idx; handlers != null && i < handlers.length; i++)
				{
					// A missing handler is logged and skipped instead of failing the login.
					if (handlers[i] == null)
					{
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, "Handler for Security Callback "
							+ m_callbackLoginList[i] + " was not found");
						continue;
					}

					String callbackName = handlers[i].getName();
					if (toTrace)
						DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
							"Login to callback " + callbackName);
					// No entry or an unparseable value leaves the type at 0, mandatory. For
					// example "2" makes the callback lazy and skips it, "1" makes it optional, and
					// "x" is treated as mandatory.
					String cType = (String) m_callbackLoginTypes.get(callbackName);
					// login type: 0 - mandatory, 2 - lazy, other - optional
					int callbackTypeInt = 0;
					if (cType != null)
					{
						try
						{
							callbackTypeInt = Integer.parseInt(cType);
						}
						catch (Exception ex)
						{
							if (toTrace)
							{
								DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_LOGIN_SERVICE,
									"Failed to parse callback login type:" + cType + ".Callback " + callbackName
										+ " considered as mandatory");
							}
						}
					}
					//2.1 Skip the master callback and, while continuing, every callback but the one in progress.
					if (callbackName.equals(masterCallbackName))
						continue;
					// Context status 2 means the step is being re-entered after a continue answer.
					// Until the callback saved under "callback.name" is reached, every other
					// callback is skipped. Once that callback succeeds, setStatus(ctx, 1) clears
					// status 2, and the callbacks after it are processed normally.
					boolean callbackFound =
						(ctx.getStatus() == 2);
					String contCallbackName = (String) sharedState.get("callback.name");
					if (callbackFound && contCallbackName != null && !callbackName.equals(contCallbackName))
					{
						if (toTrace)
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
								"Continue needed. Looking for callback " + contCallbackName);
						continue;
					}
					// if callback is lazy do not logged in
					if (callbackTypeInt == 2)
					{
						if (toTrace)
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
								"Callback  " + callbackName + " is lazy. Continue.");
						continue;
					}


					//2.1 Get the security callback and check if it implements 'login' activity
					callback = handlers[i].getCallback();
					// A callback that does not report the login activity (flag 1L) fails the whole
					// step with status 3, whatever its login type.
					if (!callback.checkSupportedActivities(1L))
					{

						String[] lb_err_par =
							new String[] { "login",
								callbackName };
						UamsOperationException uoe = new UamsOperationException(
							1800003, lb_err_par);
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
						return new SPResponse(setStatus(ctx, 3), uoe);
					}
					//2.2 create SecurityLoginContext
					slc = new SecurityLoginContext();

					// On resume, the context stored with the continue answer is reused, so the
					// callback receives the state it returned.
					if (callbackFound && sharedState.get("callback.context") != null)
					{
						slc = (SecurityLoginContext) sharedState.get("callback.context");
					}
					//2.3 call login
					SecurityLoginResponse slResponse = null;
					try
					{

						// Builds the callback's input from the ticket, the caller's data and the
						// profile values accumulated so far, limited by the handler's filter and
						// allowed list.
						SecurityLoginInputData slid =
							MultiBackendUtils.convertLoginData(loginTicket,
								data,
								accumulatedLoginData,
								handlers[i].getFilterLoginInputData(),
								handlers[i].getAllowedList());
						slid.setProperty("master.slave.flag", new Boolean(false));
						// Persists the session before calling out, so changes made for earlier
						// callbacks are already stored when this callback runs.
						storeSession(uamsSession, ctx);
						slResponse = callback.login(slc, slid);
					}
					catch (Exception e)
					{
						// A thrown exception fails the step with error 100002 only for a mandatory
						// callback. Optional callbacks are skipped.
						if (callbackTypeInt == 0)
						{
							String[] lb_err_par =
								new String[] { "Login failure" };
							UamsOperationException uoe =
								new UamsOperationException(100002,
										lb_err_par, e);
							DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
							return new SPResponse(setStatus(ctx, 3), uoe);
						}
						if (toTrace)
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
								"Callback " + callbackName + " is not mandatory. Login to calback "
									+ callbackName + " failed . Continue.");
						continue;
					}
					//2.4 process result
					if (slResponse == null)
					{
						// A missing response, and below a missing login context, is reported as
						// error 1800007 naming the missing object. It fails the step only for a
						// mandatory callback.
						String[] lb_err_par =
							new String[] { callbackName,
								"SecurityLoginResponse",
								"login" };
						UamsOperationException uoe =
							new UamsOperationException(1800007,
									lb_err_par);
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
						if (callbackTypeInt == 0)
						{
							return new SPResponse(setStatus(ctx, 3), uoe);
						}
						continue;
					}
					SecurityLoginContext slContext = slResponse.getLoginContext();
					if (slContext == null)
					{
						String[] lb_err_par =
							new String[] { callbackName,
								"SecurityLoginContext",
								"login" };
						UamsOperationException uoe =
							new UamsOperationException(1800007,
									lb_err_par);
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
						if (callbackTypeInt == 0)
						{
							return new SPResponse(setStatus(ctx, 3), uoe);
						}
						continue;
					}
					// Status 1 is success, 2 is continue, 3 is failed and 4 is rejected. Other
					// values fall to the last branch.
					int s = slContext.getStatus();

					if (toTrace)
						DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
							"Callback " + callbackName + ": returned tocken is: "
								+ (slContext.getNativeToken() == null ? "null" : "present"));
					// status: 1 - success, 2 - continue, 4 - rejected, 3 - failed
					if (s == 1)
					{
						// Every successful callback gets an entry. When the backend returns no
						// token, a dummy token is stored, and logout skips tokens whose text
						// starts with "DummyNativeToken".
						if (slContext.getNativeToken() != null)
							nativePrincipals.put(callbackName, slContext.getNativeToken());
						else
							nativePrincipals.put(callbackName,
								MultiBackendUtils.createDummyToken(callbackName));

						// The shared state copy is the one rollback reads to clean up tokens.
						sharedState.put("native.tokens", nativePrincipals);
						Map profile = slContext.getUserProfile();
						if (toTrace)
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
								"Callback " + callbackName + ": returned profile is: "
									+ (profile == null ? "null" : profile.toString()));
						// update session with profile
						this
							.updateSessionWithProfile(uamsSession, UamsObjectHelper.cleanProfileMap(profile));
						// put profile into accumulated map to feed other callbacks during login
						if (profile != null)
						{
							// Later callbacks receive these values through convertLoginData. A
							// later profile overwrites an earlier one on equal keys; for example,
							// a second callback returning mail=b replaces mail=a in this map.
							accumulatedLoginData.putAll(profile);
						}

						// Moves the context off status 2, so callbacks after a resumed one are no
						// longer filtered by the continue check.
						setStatus(ctx, 1);
						uamsSession.setProperty("native.tokens", nativePrincipals);

					}
					else if (s == 2)
					{
						// Saved before the additional data is checked, so the next call resumes at
						// this callback's index.
						sharedState.put("current.callback.idx", new Integer(i));
						Object perform_data = slResponse.getAdditionalData();
						if (perform_data == null)
						{
							String[] lb_err_par =
								new String[] { callbackName,
									"AdditionalLoginData",
									"login" };
							UamsOperationException uoe =
								new UamsOperationException(
									1800007, lb_err_par);
							DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
							if (callbackTypeInt == 0)
							{
								return new SPResponse(setStatus(ctx, 3), uoe);
							}
							continue;
						}
						// A password change request from a backend is reported as error 1800011
						// rather than passed on to the caller.
						if (perform_data instanceof ChangePasswordAdditionalLoginData)
						{
							String[] lb_err_par =
								new String[] { callbackName };
							UamsOperationException uoe =
								new UamsOperationException(
									1800011, lb_err_par);
							DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
							if (callbackTypeInt == 0)
							{
								return new SPResponse(setStatus(ctx, 3), uoe);
							}
							continue;
						}

						// The name and context saved here drive the skip check and the context
						// reuse when the step is re-entered.
						sharedState.put("callback.name", callbackName);
						sharedState.put("callback.context", slContext);
						try
						{
							// The session is stored before returning, because the loop's final
							// store is not reached on a continue answer.
							storeSession(uamsSession, ctx);
						}
						catch (UamsException e)
						{
							if (toTrace)
							{
								DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
									"Failed to store session " + uamsSession.getName());
							}
							return new SPResponse(setStatus(ctx, 3), e);
						}
						// The backend's additional data goes back to the caller with the callback
						// name, and the status 2 left in ctx marks the step as continued.
						return new SPResponse(setStatus(ctx, 2),
							new UamsAdditionalLoginData(slResponse.getAdditionalData(), callbackName));
					}
					else if (s == 4)
					{
						if (toTrace)
						{
							DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
								"Multi backend " + callbackName + " login rejected: "
									+ slContext.getErrorMessage());
						}
						// A rejected mandatory callback ends the step with status 4 and sets the
						// wrong-password flag in the shared state. A rejected optional callback
						// sets status 1 and the loop moves on.
						if (callbackTypeInt == 0)
						{
							sharedState.put("native.tokens", nativePrincipals);
							Hashtable ss = getSharedState(ctx);
							ss.put("login.wrong.password.value", new Boolean(true));
							return new SPResponse(setStatus(ctx, 4),
								new WrapperRejectReason(slContext));
						}
						else
							setStatus(ctx, 1);

					}
					else if (s == 3)
					{
						// A failure carries the callback's own error as the cause of error
						// 1800005. Only a mandatory callback ends the step; an optional one sets
						// status 1 and the loop goes on.
						String[] lb_err_par =
							new String[] { callbackName,
								"Login failure" };
						UamsOperationException uoe =
							new UamsOperationException(1800005,
									lb_err_par, slResponse.getError());
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
						if (callbackTypeInt == 0)
						{
							sharedState.put("native.tokens", nativePrincipals);
							return new SPResponse(setStatus(ctx, 3), uoe);
						}
						else
							setStatus(ctx, 1);
					}
					else
					{
						// An unknown status fails a mandatory callback with error 1800008. An
						// optional callback falls through to the next one without changing the
						// status.
						String[] lb_err_par =
							new String[] { callbackName,
								String.valueOf(s) };
						UamsOperationException uoe =
							new UamsOperationException(1800008,
									lb_err_par);
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
						if (callbackTypeInt == 0)
						{
							return new SPResponse(setStatus(ctx, 3), uoe);
						}
					}
				}
				// Reached once every handler has been processed or skipped, so the tokens of all
				// successful callbacks are persisted together.
				uamsSession.setProperty("native.tokens", nativePrincipals);
				storeSession(uamsSession, ctx);
			}
			catch (UamsException e)
			{
				// Session access and storing errors from anywhere in the loop are wrapped as error
				// 100002 and end the step with status 3.
				String[] lb_err_par =
					new String[] { "Login failure" };
				e = new UamsOperationException(100002, lb_err_par, e);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
				return new SPResponse(setStatus(ctx, 3), e);
			}

			// Returns the context with the status left by the last callback, or unchanged if none
			// ran.
			return new SPResponse(ctx, null);
		}

		/**
		 * stores uams session through the session control service.
		 *
		 * @param uamsSession
		 * @param ctx
		 * @throws UamsException
		 */
		protected void storeSession(UamsSession uamsSession, StepLoginContext ctx) throws UamsException
		{
			// Subclasses can change how the session is stored by overriding putSession.
			if (toTrace)
			{
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Putting session to DB");
			}
			putSession(m_secret, ctx, uamsSession);
		}

		/**
		 * reads the uams session of the login ticket from the session control service.
		 *
		 * @param cred
		 * @param ctx
		 * @throws UamsException
		 */
		protected UamsSession getSession(Object cred, StepLoginContext ctx) throws UamsException
		{

			// Returns whatever the session service gives for the context's ticket.
			return m_sessionService.getSession(cred, ctx.getTicket());

		}

		protected void putSession(Object cred, StepLoginContext ctx, UamsSession session)
			throws UamsException
		{
			// The context is not used; the session object carries its own identity.
			m_sessionService.setSession(cred, session);
		}

		/**
		 * overrides the base step rollback
		 */
		public boolean rollback(StepLoginContext ctx) throws UamsException
		{

			// Tokens come from the shared state, so only callbacks that succeeded before the
			// rollback are cleaned up. The "token.login" flag defaults to false when unset, and
			// the master name is passed so that callback can be treated apart.
			Map nativeTokens = (Map) getSharedState(ctx).get("native.tokens");
			// clean up tokens obtained from the callbacks
			SecurityCallbackHandler[] handlers =
				m_multiBackendManager.getHandlers(m_callbackLoginList);
			Boolean tokenInd = (Boolean) getSharedState(ctx).get("token.login");
			if (tokenInd == null)
				tokenInd = new Boolean(false);
			MultiBackendUtils.cleanTokens(nativeTokens,
				handlers,
				(String) getSharedState(ctx).get("master.name"),
				tokenInd);

			// The base rollback runs after the backend tokens are cleaned.
			return super.rollback(ctx);
		}

		/**
		 * updates session adding profile info if such is not in session yet.
		 * 
		 * @param session
		 * @param profile
		 */
		private void updateSessionWithProfile(UamsSession session,
			Map profile)
		{
			// Only keys absent from the session are added, so existing session properties and
			// earlier callbacks' values win. For example, with cn already set, a profile with cn
			// and mail adds only mail.
			if (profile != null && profile.size() > 0)
			{
				for (Iterator keyIter = profile.keySet().iterator(); keyIter.hasNext();)
				{
					String key = (String) keyIter.next();
					if (session.getProperty(key) == null)
						session.setProperty(key, profile.get(key));
				}

			}

		}


		/**
		 * Logs out of each backend recorded in the session's token map, skipping the master
		 * callback and dummy tokens. The first error stops the remaining logouts; a session error
		 * is logged as 100002, and any other error as 1800003 naming the callback in progress. If
		 * the session has no token map, the loop throws and the generic catch logs it.
		 * super.logout runs in every case.
		 */
		public boolean logout(String ticket, Map state)
		{
			String currentCallbackName = "";
			try
			{
				UamsSession em = m_sessionService.getSession(m_secret, ticket);
				Map nativeTockens = (Map) em.getProperty("native.tokens");
				// Here the master name is read from the session, while login reads it from the
				// shared state.
				String masterCallbackName = (String) em.getProperty("master.name");
				for (Iterator i = nativeTockens.entrySet().iterator(); i.hasNext();)
				{
					Map.Entry e = (Map.Entry) i.next();
					currentCallbackName = (String) e.getKey();
					// Each token value is cast to String, as the dummy prefix check requires.
					String nativeToken = (String) e.getValue();
					//same hook do not perofm logout for the master and dummy tockens
					if (masterCallbackName != null && masterCallbackName.equals(currentCallbackName))
						continue;
					if (nativeToken.startsWith("DummyNativeToken"))
						continue;
					boolean res =
						m_multiBackendManager.getHandler(currentCallbackName).getCallback().logout(
							nativeToken);
					if (toTrace)
						DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Callback "
							+ m_multiBackendManager.getHandler(currentCallbackName).getName() + ": Ticket: "
							+ ticket + " Logout :" + res);
				}
			}
			catch (UamsException e)
			{
				String[] lb_err_params = new String[] { "Logout failure" };
				DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_LOGIN_SERVICE, new UamsOperationException(
					100002, lb_err_params, e));
			}
			catch (Exception e)
			{
				String[] lb_err_params =
					new String[] { "logout",
						currentCallbackName };
				DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_LOGIN_SERVICE,
						new UamsOperationException(1800003,
								lb_err_params, e));
			}
			return super.logout(ticket, state);
		}


	}

	/**
	 * Used when toTrace is set. It adds entry and exit logging at debug level around login,
	 * rollback and logout, and the inherited behaviour is otherwise unchanged.
	 */
	protected class TraceMultiBackendAuthStep extends MultiBackendAuthStep
	{

		protected TraceMultiBackendAuthStep()
		{
			super();
		}

		public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data)
		{
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE))
			{
				Hashtable htbl_params = new Hashtable();
				htbl_params.put("ctx", ctx == null ? "null" : ctx);
				htbl_params.put("data", data == null ? "null" : data);
				DebugLog
					.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", htbl_params);
			}
			// The parent's result is returned unchanged after the exit log.
			UamsLoginSPResponse res = super.login(ctx, data);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE))
			{
				Hashtable htbl_params = new Hashtable();
				htbl_params.put("returnObject", res == null ? "null" : res);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", htbl_params);
			}
			return res;
		}

		/**
		 * overrides the base step rollback
		 */
		public boolean rollback(StepLoginContext ctx) throws UamsException
		{
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE))
			{
				Hashtable htbl_params = new Hashtable();
				htbl_params.put("ctx", ctx == null ? "null" : ctx);
				DebugLog
					.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", htbl_params);
			}
			// The parent's result is logged and returned unchanged.
			boolean res = super.rollback(ctx);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE))
			{
				Hashtable htbl_params = new Hashtable();
				htbl_params.put("returnObject", new Boolean(res));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", htbl_params);
			}
			return res;
		}

		public boolean logout(String ticket, Map state)
		{
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE))
			{
				Hashtable htbl_params = new Hashtable();
				htbl_params.put("ticket", ticket == null ? "null" : ticket);
				htbl_params.put("state", state == null ? "null" : state);
				DebugLog
					.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", htbl_params);
			}
			// The parent's result is logged and returned unchanged.
			boolean res = super.logout(ticket, state);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE))
			{
				Hashtable htbl_params = new Hashtable();
				htbl_params.put("returnObject", new Boolean(res));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", htbl_params);
			}
			return res;
		}

	}
}
