package mellano.uamsimpl.client.login.sso.servlet;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.property.UamsSystemPropertiesReaderUtil;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;
import mellano.uamsimpl.tools.protection.DataProtectionToolKit;
import mellano.uamsimpl.tools.protection.coder.CodingEntity;
import mellano.uamsimpl.tools.protection.coder.EncodingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * general constants and attributes used on all servlet classes.<br>
 * 
 */

public final class UamsServletUtil {

	// Used for building query parameters when the user is redirected back to
	// target context from the authn service.
	public static final String QUESTION_MARK = "?";
	public static final String AMPERSAND = "&";
	public static final String EQUALS = "=";

	// session attribute prefix.
	public static final String HTTP_SESSION_ATTRIBUTE_PREFIX = "uams_sso_";

	// session attributes.
	public static final String ERROR_MESSAGE = HTTP_SESSION_ATTRIBUTE_PREFIX + "error_message";

	public static final String TICKET = HTTP_SESSION_ATTRIBUTE_PREFIX + "ticket";
	public static final String USERNAME = HTTP_SESSION_ATTRIBUTE_PREFIX + "username";
	public static final String PASSWORD = HTTP_SESSION_ATTRIBUTE_PREFIX + "password";
	public static final String CHANGE_PASSWD_IND = HTTP_SESSION_ATTRIBUTE_PREFIX + "change_passwd_ind";
	public static final String TARGET_URL = HTTP_SESSION_ATTRIBUTE_PREFIX + "target";
	public static final String TARGET_CONTEXT = HTTP_SESSION_ATTRIBUTE_PREFIX + "context";
	public static final String TARGET_PARAMETERS = HTTP_SESSION_ATTRIBUTE_PREFIX + "target_params";
	public static final String AUTHN_STEP = HTTP_SESSION_ATTRIBUTE_PREFIX + "authn_step";

	public static final String INTERACTION_DATA = HTTP_SESSION_ATTRIBUTE_PREFIX + "interact_data";
	public static final String LOGIN_CTX = HTTP_SESSION_ATTRIBUTE_PREFIX + "login_context";
	public static final String LOGIN_INPUT_DATA = HTTP_SESSION_ATTRIBUTE_PREFIX
			+ "login_input_data";
	public static final String APPLICATION_ID = HTTP_SESSION_ATTRIBUTE_PREFIX + "app_id";
	public static final String PROFILE = HTTP_SESSION_ATTRIBUTE_PREFIX + "profile";
	public static final String EXCEPTION = HTTP_SESSION_ATTRIBUTE_PREFIX + "exception";
	public static final String SKIP_FORM = HTTP_SESSION_ATTRIBUTE_PREFIX + "skip_form";
	// Save the last step that was skipped
	public static final String SKIP_STEP = HTTP_SESSION_ATTRIBUTE_PREFIX + "skip_step";
	// Save the list of name spaces retrieved while skipping the environment
	// form
	public static final String NAME_SPACE_LIST = HTTP_SESSION_ATTRIBUTE_PREFIX + "namespace_list";
	// Save the name space of the environment selected by the user when there
	// are more than one possible environment.
	public static final String NAME_SPACE_TAG = HTTP_SESSION_ATTRIBUTE_PREFIX + "namespace_tag";
	// Save the full user name
	public static final String FULL_USERNAME = HTTP_SESSION_ATTRIBUTE_PREFIX + "full_username";

	// resource bundle keys.
	public static final String SESSION_EXPIRED = "UAMSSERVLETUTIL.session_expired";
	public static final String MANDATOTY_INPUT_IS_MISSING = "UAMSSERVLETUTIL.mandatory_input_missing";
	public static final String ENVIRONMENT_IS_MISSING = "UAMSSERVLETUTIL.env_is_missing";
	public static final String PASSWORD_EXPIRED = "UAMSSERVLETUTIL.password_expired";
	public static final String INVALID_NEW_PASSWORD = "UAMSSERVLETUTIL.invalid_new_password";
	public static final String ENCODING_FAILED = "ENCODINGFAILEDREASON.message";

	public static final String SESSION_EXPIRED_DEFAULT = "Your session has expired.";
	public static final String MANDATOTY_INPUT_IS_MISSING_DEFAULT = "Please fill in all the mandatory fields.";
	public static final String ENVIRONMENT_IS_MISSING_DEFAULT = "Please select an environment from the list.";
	public static final String PASSWORD_EXPIRED_DEFAULT = "Your password has expired and must be replaced.";
	public static final String INVALID_NEW_PASSWORD_DEFAULT = "Invalid new password. Password does not apply to password validation policy.";

	// Static constants.
	public static final String RELOGIN_TOOLTIP = "start again the Login process";

	/** optional - if true, additional input parameter list would be required. */
	public static final String PN_ADD_PARAMS = "servlet.additional.params";

	/**
	 * single env - if true, the user is not asked for the env but one is taken automatically
	 */
	public static final String PN_SINGLE_ENV = "servlet.single.env";

	/** locale language */
	private static final String PN_SERVLET_LOCALE_LANGUAGE = "servlet.locale.language";

	/** locale country */
	private static final String PN_SERVLET_LOCALE_COUNTRY = "servlet.locale.country";

	/** login steps configured */
	private static final String PN_LOGIN_STEPS = "servlet.login.steps";

	/** authn servlet URL */
	private static final String PN_AUTHN_SERVLET = "servlet.authn.servlet";

	/** pre login servlet URL */
	private static final String PN_PRE_STEP_SERVLET = "servlet.pre.step.servlet";

	/** post login servlet URL */
	private static final String PN_POST_STEP_SERVLET = "servlet.post.step.servlet";

	/** login complete servlet URL */
	private static final String PN_COMPLETE_STEP_SERVLET = "servlet.complete.step.servlet";

	/** prefix for all UAMS servlets URLs */
	private static final String PN_FULL_URL_PREFIX = "servlet.full.url.prefix";

	/** failure page full URL */
	private static final String PN_UAMS_FAILURE_PAGE = "servlet.failure.page";

	/** reject page full URL */
	private static final String PN_UAMS_REJECT_PAGE = "servlet.reject.page";

	/** error page full URL */
	private static final String PN_UAMS_ERROR_PAGE = "servlet.error.page";

	/** whether to present message sent by UAMS indicating login failure */
	private static final String PN_FAILURE_REASON_FLAG = "present.authn.failure.reason";

	/** UAMS gateway page. */
	public static final String PN_UAMS_GATEWAY_PAGE = "./Gateway";

	/** login steps configured */
	private static String[] loginSteps = null;

	/** authn servlet URL */
	private static String authnServlet = null;

	/** pre login servlet URL */
	private static String preLoginServlet = null;

	/** post login servlet URL */
	private static String postLoginServlet = null;

	/** login complete servlet URL */
	private static String loginCompleteServlet = null;

	/** reject page full URL */
	private static String rejectPage = null;

	/** failure page full URL */
	private static String failurePage = null;

	/** error page full URL */
	private static String errorPage = null;

	/** locale. */
	private static Locale locale = null;

	/** present failure messages. */
	private static Boolean presentFailureMessage = null;

	/** the identity provider host. */
	private static String identityProviderHost = null;

	/** the service provider host. */
	private static String serviceProviderHost = null;

	/** prefix for all servlets URLs, if configured */
	private static String fullUrlPrefix = null;

	/**
	 * Get the full URL prefix added to all UAMS servlets URLs.
	 * 
	 * @return String the full URL prefix added to all UAMS servlets URLs, or null if not configured.
	 */
	public static final String getFullUrlPrefix() {
		if (fullUrlPrefix == null) {
			fullUrlPrefix = UamsSystemPropertiesReaderUtil.getString(null, PN_FULL_URL_PREFIX, null);
		}
		return fullUrlPrefix;
	}

	/**
	 * gets the pre login servlet URL as configured in the properties file.<br>
	 * 
	 * @return the pre login servlet URL.<br>
	 */
	public static final String getPreLoginServlet() {
		if (preLoginServlet == null) {
			String url = UamsSystemPropertiesReaderUtil.getString(null, PN_PRE_STEP_SERVLET, null);
			if (url == null) {
				throw new java.lang.Error("not configured: " + PN_PRE_STEP_SERVLET);
			} else {
				String fullPrefix = getFullUrlPrefix();
				if (fullPrefix != null) {
					url = fullPrefix + url;
				}
			}
			preLoginServlet = url;
		}

		return preLoginServlet;
	}

	/**
	 * return <code>true</code> if the optional field should be sent.
	 * 
	 * @return <code>boolean</code> <code>true</code> if the optional field should be sent.<br>
	 */
	public static final boolean getAdditionalParams() {
		return UamsSystemPropertiesReaderUtil.getBoolean(null, PN_ADD_PARAMS, false);
	}

	/**
	 * return <code>true</code> if the user shouldn't be asked to select environment a one is taken automatically.
	 * 
	 * @return <code>boolean</code> <code>true</code> if the user shouldn't be asked to select environment.<br>
	 */
	public static final boolean getSingleEnv() {
		return UamsSystemPropertiesReaderUtil.getBoolean(null, PN_SINGLE_ENV, false);
	}

	/**
	 * gets the post login servlet URL as configured in the properties file.<br>
	 * 
	 * @return the post login servlet URL.<br>
	 */
	public static final String getPostLoginServlet() {
		if (postLoginServlet == null) {
			String url = UamsSystemPropertiesReaderUtil.getString(null, PN_POST_STEP_SERVLET, null);
			if (url == null) {
				throw new java.lang.Error("not configured: " + PN_POST_STEP_SERVLET);
			} else {
				String fullPrefix = getFullUrlPrefix();
				if (fullPrefix != null) {
					url = fullPrefix + url;
				}
			}
			postLoginServlet = url;
		}

		return postLoginServlet;
	}

	/**
	 * gets the reject page full URL as configured in the properties file.<br>
	 * 
	 * @return the reject page full URL.<br>
	 */
	public static final String getRejectPage() {
		if (rejectPage == null) {
			String url = UamsSystemPropertiesReaderUtil.getString(null, PN_UAMS_REJECT_PAGE, null);
			if (url == null) {
				throw new java.lang.Error("not configured: " + PN_UAMS_REJECT_PAGE);
			} else {
				String fullPrefix = getFullUrlPrefix();
				if (fullPrefix != null) {
					url = fullPrefix + url;
				}
			}
			rejectPage = url;
		}

		return rejectPage;
	}

	/**
	 * gets the failure page full URL as configured in the properties file.<br>
	 * 
	 * @return the failure page full URL.<br>
	 */
	public static final String getFailurePage() {
		if (failurePage == null) {
			String url = UamsSystemPropertiesReaderUtil.getString(null, PN_UAMS_FAILURE_PAGE, null);
			if (url == null) {
				throw new java.lang.Error("not configured: " + PN_UAMS_FAILURE_PAGE);
			} else {
				String fullPrefix = getFullUrlPrefix();
				if (fullPrefix != null) {
					url = fullPrefix + url;
				}
			}
			failurePage = url;
		}

		return failurePage;
	}

	/**
	 * gets the error page full URL as configured in the properties file.<br>
	 * 
	 * @return the error page full URL.<br>
	 */
	public static final String getErrorPage() {
		if (errorPage == null) {
			String url = UamsSystemPropertiesReaderUtil.getString(null, PN_UAMS_ERROR_PAGE, null);
			if (url == null) {
				throw new java.lang.Error("not configured: " + PN_UAMS_ERROR_PAGE);
			} else {
				String fullPrefix = getFullUrlPrefix();
				if (fullPrefix != null) {
					url = fullPrefix + url;
				}
			}
			errorPage = url;
		}

		return errorPage;
	}

	/**
	 * gets the login complete servlet URL as configured in the properties file.<br>
	 * 
	 * @return the login complete servlet URL.<br>
	 */
	public static final String getLoginCompleteServlet() {
		if (loginCompleteServlet == null) {
			loginCompleteServlet = UamsSystemPropertiesReaderUtil.getString(null, PN_COMPLETE_STEP_SERVLET, null);
			if (loginCompleteServlet == null) {
				throw new java.lang.Error("not configured: " + PN_COMPLETE_STEP_SERVLET);
			}

			// the full URL prefix is not added to this URL
		}

		return loginCompleteServlet;
	}

	/**
	 * gets the locale to use as configured in the properties file.<br>
	 * 
	 * @return the locale to use.<br>
	 */
	public static final Locale getLocale() {
		if (locale == null) {
			String language = UamsSystemPropertiesReaderUtil.getString(null, PN_SERVLET_LOCALE_LANGUAGE, null);
			String country = UamsSystemPropertiesReaderUtil.getString(null, PN_SERVLET_LOCALE_COUNTRY, null);

			if (!UamsLanguageResource.isValidLocale(language, country)) {
				DebugLog.log("N/A", "UamsServletUtil",
						"getLocale", "WARNING! " + language + " and " + country
								+ " do not match any valid locale.");
			}

			if (language != null && country != null) {
				locale = new Locale(language, country);
			} else if (language != null) {
				locale = new Locale(language, "");
			} else {
				locale = Locale.getDefault();

			}
		}

		return locale;
	}
	
	/** 
	 * whether to present message sent by UAMS indicating login failure.
	 * @return <code>boolean</code> <code>true</code> if UAMS should present failure messages, <code>false</code> otherwise.
	 */
	public static final boolean presentFailureMessage(){
		
		if (presentFailureMessage == null){
			String present = UamsSystemPropertiesReaderUtil.getString(null, PN_FAILURE_REASON_FLAG, "false");
			presentFailureMessage = new Boolean(!present.equalsIgnoreCase("false"));
		}
		
		return presentFailureMessage.booleanValue();
	}

	/**
	 * gets the login steps configured for the mellano.uamsimpl.client.login.sso module.<br>
	 * 
	 * @return the login steps configured for the mellano.uamsimpl.client.login.sso module.<br>
	 */
	public static final String[] getLoginSteps() {
		if (loginSteps == null) {
			loginSteps = UamsSystemPropertiesReaderUtil.getStringArray(null, PN_LOGIN_STEPS, null);
			if (loginSteps == null || loginSteps.length == 0) {
				throw new java.lang.Error("not configured: " + PN_LOGIN_STEPS);
			}
		}

		return loginSteps;
	}

	/**
	 * gets the authentication servlet URL as configured in the properties file.<br>
	 * 
	 * @return the authentication servlet URL.<br>
	 */
	public static final String getAuthnServlet() {
		if (authnServlet == null) {
			String url = UamsSystemPropertiesReaderUtil.getString(null, PN_AUTHN_SERVLET, null);
			if (url == null) {
				throw new java.lang.Error("not configured: " + PN_AUTHN_SERVLET);
			} else {
				String fullPrefix = getFullUrlPrefix();
				if (fullPrefix != null) {
					url = fullPrefix + url;
				}
			}
			authnServlet = url;
		}

		return authnServlet;
	}

	/**
	 * return the host name of the identity provider (the local host).
	 * 
	 * @return <code>String</code> the identity provider host.<br>
	 * @throws UamsOperationException
	 *             in case of "unknown host" exception.<br>
	 */
	public static final String getIdentityProviderHost() throws UamsOperationException {
		if (identityProviderHost == null) {
			try {
				identityProviderHost = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				UamsOperationException uoe = new UamsOperationException(100027, e);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
				throw uoe;
			}
		}

		return identityProviderHost;
	}

	/**
	 * return the host of the service provider: the remote host of the request, or the host of the target URL
	 * kept in the session.
	 * 
	 * @param req
	 *            the servlet request.
	 * @return <code>String</code> the service provider host.<br>
	 * @throws UamsOperationException
	 *             in case the target URL is malformed.<br>
	 */
	public static final String getServiceProviderHost(ServletRequest req) throws UamsOperationException {
		if (req != null){
			return req.getRemoteHost();
			
		} else {
			if (serviceProviderHost == null) {
				String strUrl = (String) ((HttpServletRequest) req).getSession().getAttribute(UamsServletUtil.TARGET_URL);
				URL url;
				try {
					url = new URL(strUrl);
					serviceProviderHost = url.getHost();
				} catch (MalformedURLException e) {
					UamsOperationException uoe = new UamsOperationException(100028, new String[] { strUrl }, e);
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
					throw uoe;
				}
			}
			return serviceProviderHost;
		}
	}

	/**
	 * gets the login complete servlet URL based on the protocol, host and port of the URL passed as target.
	 * 
	 * @param req
	 *            the servlet request object.
	 * @return the servlet URL based on the protocol, host and port of the URL passed as target.
	 */
	public static final String getLoginCompleteServlet(ServletRequest req) {
		String ret;

		HttpSession session = ((HttpServletRequest) req).getSession();
		String strUrl = null;

		Logger l = Logger.getLogger("uams.forms");
		URL url;
		try {
			strUrl = (String) session.getAttribute(TARGET_URL);

			if (strUrl != null) { 
				l.log(Level.FINEST, "Target URL Found in sessionAttribute " + strUrl);
			}

			url = new URL(strUrl);
		} catch (IOException e) {
			UamsOperationException uoe = new UamsOperationException(100029, new String[] { strUrl }, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, uoe);
			((HttpServletRequest) req).getSession().setAttribute(UamsServletUtil.EXCEPTION, uoe);
			return null;
		}

		ret = url.getProtocol() + "://";
		ret += url.getHost();
		int port = url.getPort();
		if (port != -1)
			ret += ":" + String.valueOf(port);
		String context = (String) session.getAttribute(UamsServletUtil.TARGET_CONTEXT);
		if (context != null)
			ret = ret.concat(context);
		ret += getLoginCompleteServlet();

		return ret;

	}

	/**
	 * Returns an error message encoded and protected against Cross Site Scripting.
	 * 
	 * @param req
	 *            A servlet request that holds an error message to be protected
	 * @return A protected string
	 */
	public static String getErrorMessage(ServletRequest req) {
		String parameterValue;
		StringBuffer sb = new StringBuffer();
		try {
			req.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.log("N/A", "UamsServletUtil",
					"getErrorMessage", UamsException
							.getNestedMessage("Unsupported encoding UTF-8", e));
		}
		String value = req.getParameter(ERROR_MESSAGE);

		if (value == null) {
			parameterValue = "";
		} else {
			parameterValue = escape(value, CodingEntity.HTML, null);
			if (parameterValue == null) {
				parameterValue = UamsLanguageResource.getString(
						ENCODING_FAILED, getLocale());
			}
		}

		if (parameterValue != null) {
			StringTokenizer errorMsgToken = new StringTokenizer(
					parameterValue, "\n\r");
			while (errorMsgToken.hasMoreTokens()) {
				sb.append(errorMsgToken.nextToken());
				if (errorMsgToken.hasMoreTokens()) {
					sb.append("<br>");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns an encoded and protected version of the text passed as a parameter
	 * 
	 * @param input
	 *            The input text to be protected
	 * @param coding
	 *            The method of coding to be applied to the input. (e.g. coding of text to be sent in a URL is
	 *            CodingEntity.URL )
	 * @param defaultValue
	 *            A value to return whenever the input is not eligible for the coding operation (like null, not supported
	 *            etc...). Can be left as null
	 * @return An encoded and protected version of the input
	 */
	static public String escape(String input, CodingEntity coding,
			String defaultValue) {
		if (input == null) {
			return defaultValue;
		}
		try {
			// The input is used as it is: request parameters come already decoded by the container.
			return DataProtectionToolKit.encoder().encode(input, coding);
		} catch (EncodingException e) {
			DebugLog.log("N/A", "UamsServletUtil",
					"escape", "failed escaping messgae[" + input
							+ "], cause: " + e.getMessage());
			return defaultValue;
		}
	}

	/**
	 * Gets the request parameters, and sets them to the session.<br>
	 * 
	 * @param req
	 *            the servlet request.<br>
	 */
	public static void setTargetParameters(ServletRequest req) { 
		// Originating request log start
		Logger l = Logger.getLogger("uams.forms");
		String url = ((HttpServletRequest) req).getRequestURL().toString();
		l.log(Level.FINEST, "Gateway request:" + url);
		l.log(Level.FINEST, "Remote address:" + req.getRemoteAddr() + ":"
				+ req.getRemotePort());
		l.log(Level.FINEST, "Local address:" + req.getLocalAddr() + ":"
				+ req.getLocalPort());
		// Orginating request log stop	

		HttpSession session = ((HttpServletRequest) req).getSession();
		l.log(Level.FINEST, "SessionID:" + session.getId());

		Object strTargetParameters = null;
		Hashtable params;
		strTargetParameters = session.getAttribute(TARGET_PARAMETERS);
		
		if (strTargetParameters != null && strTargetParameters instanceof Hashtable) {
			params = (Hashtable)strTargetParameters;
		} else {
		
			params = new Hashtable();
		}

		Enumeration enumParams = req.getParameterNames();
		String paramName = null;
		String paramValue = null;
		while (enumParams.hasMoreElements()) {
			paramName = (String) enumParams.nextElement();
			paramValue = req.getParameter(paramName);
			l.log(Level.FINEST, "Setting Session Attribute: " + paramName
					+ " Value: " + (paramName.equals(UamsServletUtil.PASSWORD) ? "****" : paramValue));
			if (paramName.equals(UamsServletUtil.TARGET_URL)) {
				session.setAttribute(UamsServletUtil.TARGET_URL, paramValue);
				params.put(paramName, paramValue);
			} else if (paramName.equals(UamsServletUtil.TARGET_CONTEXT)) {
				session.setAttribute(UamsServletUtil.TARGET_CONTEXT, paramValue);
				params.put(paramName, paramValue);
			}
			// the password is not kept with the target parameters
			else if (paramName.equals(UamsServletUtil.PASSWORD)) {
				continue;
			}
			else {
				params.put(paramName, paramValue);
			}
		}

		// save the list of parameters in the session
		session.setAttribute(UamsServletUtil.TARGET_PARAMETERS, params);
		
		l.log(Level.FINEST, "Gateway.jsp Posting To AuthnServlet: "
				+ UamsServletUtil.getAuthnServlet());

		return;
	}

	/**
	 * Retrieves the targetparameter if exists and build a String from that represents the path string.<br>
	 * 
	 * @param req
	 *            the HttpservletRequest.<br>
	 * @return a String which represents the path string.<br>
	 */
	public static String getTargetParameters(ServletRequest req) {
		String targetParameters = QUESTION_MARK;
		HttpSession session = ((HttpServletRequest) req).getSession();
		Hashtable params = (Hashtable) session.getAttribute(TARGET_PARAMETERS);
		if (params != null) {
			String paramName = null;
			String paramValue = null;
			Enumeration paramNames = params.keys();
			while (paramNames.hasMoreElements()) {
				paramName = (String) paramNames.nextElement();
				paramValue = (String) params.get(paramName);
				targetParameters = targetParameters + AMPERSAND + paramName
						+ EQUALS + encodeParamValue(paramValue);
			}
		}
		return targetParameters;
	}

	private static String encodeParamValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Removes all UAMS session attributes from the specified http session.
	 * 
	 * @param session
	 *            the http session to remove all the UAMS session attributes from.
	 */
	public static void removeUamsAttributes(HttpSession session) {
		Enumeration enumAttributes = session.getAttributeNames();

		String attribute = null;
		while (enumAttributes.hasMoreElements()) {
			attribute = (String) enumAttributes.nextElement();

			if (attribute.startsWith(HTTP_SESSION_ATTRIBUTE_PREFIX)) {
				session.removeAttribute(attribute);
			}
		}
	}

	/**
	 * Function to analyze an URL and check the validity of connection to this URL
	 * 
	 * @param debugLevel
	 *            Debug level
	 * @param url
	 *            The URL to be checked
	 * @return True if the URL is checked to be valid, false if the url failed the check
	 */
	static public boolean debugUrl(int debugLevel, String url) {
		boolean res = false;
		HashMap structuredMessage = new HashMap();

		structuredMessage.put("URL", url);
		try {
			// URLs are checked only if they are absolute
			URI uri = new URI(url);
			if (uri.isAbsolute()) {
				URL callUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) callUrl
						.openConnection();

				int resCode = connection.getResponseCode();

				structuredMessage.put("Response code", new Integer(resCode));
				structuredMessage.put("Response message", connection
						.getResponseMessage());

				if (resCode == 200) {
					res = true;
					DebugLog.log(32, debugLevel,
							"The URL is accessible", structuredMessage);
				} else {
					res = false;
					DebugLog.log(4, debugLevel,
							"Failed to access the URL", structuredMessage);
				}
				connection.disconnect();
			} else {
				DebugLog.log(4, debugLevel,
						"The URL is relative and cannot be checked",
						structuredMessage);
			}
		} catch (Exception e) {
			res = false;
			structuredMessage.put("Exception", e.getClass().getName());
			structuredMessage.put("Error message", e.getMessage());
			DebugLog.log(4, debugLevel,
					"Failed to check connection to the URL", structuredMessage);
		}
		return res;
	}

}
