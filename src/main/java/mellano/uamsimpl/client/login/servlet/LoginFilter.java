/*
 * A servlet filter that gates HTTP requests on a login ticket read through loginService. Requests
 * for form resources pass straight through, logout URLs end the ticket and session and redirect to
 * a logout page, and requests with no ticket run the login flow, whose context status picks a
 * redirect. A partly finished login context is parked in ctxHistoryLRU under a random hex key that
 * travels back in the "ctx" parameter, and it is removed on success or reject. The session carries
 * the app id and profile, and the request gets the ticket with an appId attribute attached. Both
 * the constructor and init(FilterConfig) call init(), which logs a message and throws an Error.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsProfileService;
import mellano.uams.login.servlet.ServletLoginService;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * LoginFilter - servlet filter to provide Mellano login.
 * Filter assumes that javax.servlet.http.HttpSession is supported by the container.
 * The session is invalidated on logout.
 * PROFILE attribute value is user profile, set to the HttpSession.
 * APP_ID that is passed in the request is saved into HttpSession.
 * This filter is deprecated: its initialization always fails.
 */

public class LoginFilter implements Filter {

	/**
	 * Set by init(FilterConfig) or setFilterConfig and cleared by destroy.
	 */
	protected FilterConfig config = null;

	/**
	 * Request attribute that doFilter fills with the ticket after ticketAttrHelper attaches the
	 * appId attribute.
	 */
	protected String TICKET_ATT="UAMS_SESSION";
	/**
	 * Session attribute holding the profile Hashtable from the login context or from
	 * profileService.
	 */
	protected String PROFILE_ATT="PROFILE";

	/**
	 * Any request URL containing this substring, matched case-sensitively anywhere in the URL, is
	 * routed to logout.
	 */
	protected String UAMS_LOGOUT="Logout";
	/**
	 * Parameter name that getParams and getUserParams drop, so a repeated redirect does not carry
	 * an old message forward.
	 */
	protected String errorMessage="errorMessage";
	protected String UAMS_ID="UAMS_ID";

	/**
	 * URLs containing either substring skip all ticket checks, so the login, reject, failure and
	 * logout pages can load without a ticket.
	 */
	protected String UAMS_FORMS_DIR="UamsForms";
	protected String UAMS_FORMS_IMAGES="form_images";

    // constant identifier of the app id session attribute
    public static final String APP_ID = "app_id";

	/**
	 * Page names appended to infoCollector.getUamsFormsUrl(request) to build redirect targets.
	 */
	public static final String PN_UAMS_FAILURE_PAGE_NAME = "/FailurePage.jsp";
	public static final String PN_UAMS_REJECT_PAGE_NAME  = "/RejectPage.jsp";
	public static final String PN_UAMS_LOGOUT_PAGE_NAME  = "/LogoutPage.jsp";

	/**
	 * These are recomputed before each redirect rather than kept from an earlier request.
	 */
	protected String failurePage;
	protected String rejectPage;
	protected String logoutPage;

	/**
	 * Parameter that carries a saveCtx key; doFilter reads the literal "ctx", which has the same
	 * value.
	 */
	protected String CTX_KEY  = "ctx";

	protected ServletLoginService loginService = null;
	protected UamsProfileService profileService =null;
	protected UamsSystemPropertiesReader propsReaderService = null;
	protected UamsTicketAttrHelper ticketAttrHelper = null;



	public static final String PN_INFO_COLLECTOR = "info.collector.class";
	public static final String DEFAULT_INFO_COLLECTOR = null;
	protected LoginInfoCollector infoCollector = null;

	/**
	 * Property name and default for the size of ctxHistoryLRU.
	 */
	public static final String PN_CTX_HISTORY_SIZE = "ctx.histories.size";
	protected static int DEFAULT_CTX_HISTORY_SIZE = 10000;

	public static final String PN_CTX_HISTORY_TTL  = "ctx.histories.ttl";
	protected static int DEFAULT_CTX_HISTORY_TTL  = 3000;
	/**
	 * Maps hex keys from saveCtx to UamsLoginContext objects; all access synchronizes on this
	 * filter.
	 */
	protected LRUTable ctxHistoryLRU = null;

	public static final String PN_SECURITURY_FLAG  = "servlet.login.disable";
	public static final String DEFAULT_PN_SECURITURY_FLAG  = "false";
	/**
	 * When false, doFilter hands every request to the chain without any checks.
	 */
	protected boolean securityOn;

	public static final String PN_FAILURE_REASON_FLAG = "servlet.login.presentFailureReason";
	public static final String DEFAULT_PN_FAILURE_REASON_FLAG = "false";
	
	public static final String PN_SERVLT_LOCALE_LANGUAGE   =  "servlet.locale.language";
	public static final String PN_SERVLT_LOCALE_COUNTRY    =  "servlet.locale.country";

	public static final String REJECT_ERROR_MESSAGE    =  "LOGINFILTER.wrong_username_password";

	public static final String REJECT_ERROR_MESSAGE_DEFAULT =  
				"You have entered wrong username or password. Please try again";

	protected  Locale locale = Locale.getDefault();

	/**
	 * When true, the failure redirect carries the profile's FailureErrorMessage after
	 * convertForHtml.
	 */
	protected boolean presentFailureMessage;


	public static final String PN_LOGIN_RAND_ALGORITHM = "servlet.login.random.algorithm";
	public static final String DEFAULT_LOGIN_RAND_ALGORITHM = "SHA1PRNG";
	

	/**
	 * The password parameter name is excluded by getUserParams, so the password is not copied into
	 * a reject redirect URL.
	 */
	protected String username="USERNAME";
	protected String password="PASSWORD";

	/**
	 * Source of the context keys made by saveCtx.
	 */
	protected SecureRandom random;

	protected boolean first = true;

	//======================================================

	public LoginFilter() throws ServletException {
		// Construction runs init(), so it ends in the Error that init() throws.
		init();
	}


	/**
	 * Always fails, since this filter is deprecated.
	 */
	public void init() throws ServletException {
      final String err = "UamsSystem error: mellano.uamsimpl.client.login.servlet.LoginFilter is deprecated. "+
                         "Reference UAMS documentation for new Filter configuration";
		DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,err);
		System.out.println(err);
		// Error is unchecked, so it passes callers that catch only ServletException.
		throw new Error(err);
	}




	/**
	 * Stores the filter configuration and initializes the filter.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// The config is stored before init() runs, so the field is already set when init() throws.
		this.config = filterConfig;
		init();
	}



	/**
	 * Destroy filter.
	 */
	public void destroy() {
		config = null;
	}

	/**
	 * Return the filter configuration object for this filter.
	 */
	public FilterConfig getFilterConfig() {
		return config;
	}

	/**
	 * Set the filter configuration object for this filter.
	 *
	 * @param filterConfig The filter configuration object
	 */
	public void setFilterConfig(FilterConfig filterConfig) {
		this.config = filterConfig;
	}


	/**
	 * The filter checks if a valid ticket is associated with the request.
	 * Without a ticket the login flow is run; with an invalid ticket the user is logged out.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{

		((HttpServletResponse)response).setContentType("text/html; charset=UTF-8");
		((HttpServletResponse)response).addHeader("Cache-Control", "no-cache");
		// getSession() creates a session when none exists, so even pass-through requests get one.
		HttpSession session = ((HttpServletRequest)request).getSession();

		if (!securityOn){ // servlet filter is disabled
			chain.doFilter(request,response);
			return;
		}
		// getRequestURL excludes the query string, so every substring test below sees only the
		// scheme, host and path.
		String requestUrl = ((HttpServletRequest)request).getRequestURL().toString();

		// if request concern Forms directory - let it be
		if ((requestUrl.indexOf(UAMS_FORMS_DIR)!=-1)||(requestUrl.indexOf(UAMS_FORMS_IMAGES)!=-1)) {
			chain.doFilter(request,response);
			return;
		}

		// if request is to logout
		if (requestUrl.indexOf(UAMS_LOGOUT)!=-1) {
			// The message is null here; logout derives any message from the URL itself.
			logout(request, response, requestUrl,null);
			return;
		}

		String ctx =  request.getParameter("ctx");

		// Validity is asked only when a ticket exists, and an operation failure becomes an Error.
		String ticket = loginService.getTicket(request);
		boolean isValid = false;
		if (ticket !=null) {
			try {

				isValid = loginService.isValidTicket(request,response);
			} catch (UamsOperationException e) {
				e.printStackTrace();
				throw new Error(UamsException.getNestedMessage("UAMS Login Filter Internal error",e));
			}
		}
		// A ticket that is present but invalid means the session is no longer valid, so the user
		// is logged out with an explanatory message.
		if ((ticket != null) && (!isValid)) {
			// ticket exists but is not valid - session is expired
			logout(request, response, requestUrl,"Your user session is not valid, probably due to user session expiration");
			return;
		}

		if (ticket == null) {
			int            status;
			UamsLoginContext   context;
			Hashtable      profile = null;

			// get APP_ID
			String appId = request.getParameter("APP_ID");
			// Check APP_ID, if null reject
			if ((appId == null) || (appId.equals(""))) {
				// Falls back to the app id kept in the session; if neither the request nor the
				// session has one, the user is sent to the reject page.
				appId = (String)session.getAttribute(APP_ID);
				if ((appId == null) || (appId.equals(""))) {
					//reject
					String error = "Application Id was not received in url";
            try {
					rejectPage = infoCollector.getUamsFormsUrl(request) + PN_UAMS_REJECT_PAGE_NAME ;
            } catch (UamsOperationException e) {
               throw new Error("Url to reject page is not configured ");
            }
					((HttpServletResponse)response).sendRedirect(rejectPage + "?error=" + error);
					return;
				}
			}
			else {
				// A non-empty APP_ID parameter replaces the session value.
				session.setAttribute(APP_ID, appId);
			}
			// With a ctx key, getCtx returns the parked context, or null if the key is unknown or
			// was evicted.
			if (ctx == null)
				context = loginService.login(request, response);//call login from login module
			else
				context = loginService.login(getCtx(ctx), request, response);//call login from login module

			// A null context means loginService has already handled the response itself, so the
			// filter stops.
			if (context == null) // authentication taken place
				return;

			status = context.getStatus();
			switch (status) {
				case 1: // success
					// The key is removed so a finished login cannot be resumed with it.
					ctx = request.getParameter("ctx");
					if (ctx != null) {
						synchronized (this) {
							ctxHistoryLRU.remove(ctx);
						}
						Tracer.TRACE(ctx+" was removed from hashTable");
					}
					// The ticket gets an appId attribute and is exposed to later code as the
					// TICKET_ATT request attribute.
					ticket = context.getTicket();
					try {
						UamsTicketAttribute ext = new UamsTicketAttributeImpl("appId");
						ext.add(appId);
						request.setAttribute(TICKET_ATT,
								ticketAttrHelper.setAttributes(null, ticket, new UamsTicketAttribute[]{ext}, null));
					} catch (UamsException e) {
						e.printStackTrace();
						throw new Error(UamsException.getNestedMessage("UAMS Login Filter Internal error ,couldn't get extendedTkt",e));
					}
					profile = context.getProfile();
					// The profile's appId overwrites the session value; setting a null value
					// removes the attribute.
					String appId1 = (String)profile.get("appId");
					session.setAttribute(PROFILE_ATT, profile);
					session.setAttribute(APP_ID, appId1);
					((HttpServletResponse)response).sendRedirect(requestUrl);

					break;

				case 2: // more user data required
					// Parks the context and redirects to the same URL with the current parameters
					// plus the key. For example, /app/p?APP_ID=7&USERNAME=u becomes
					// /app/p?APP_ID=7&USERNAME=u&ctx=1f3a… (parameter order depends on the
					// container).
					String ctxKey = saveCtx(context);
					String params = getParams(request);
					((HttpServletResponse)response).sendRedirect(requestUrl + params + "&" + CTX_KEY + "=" + ctxKey);
					break;

				case 3: // failure
               try {
					   failurePage = infoCollector.getUamsFormsUrl(request) + PN_UAMS_FAILURE_PAGE_NAME;
               } catch (UamsOperationException e) {
                  throw new Error("Url to failure page is not configured ");
               }
					// Either passes the failure text to the failure page or redirects to the page
					// with no parameters.
					if (presentFailureMessage) {
						profile = context.getProfile();
						String failureMessage = (String)profile.get("FailureErrorMessage");
						failureMessage = convertForHtml(failureMessage);
						((HttpServletResponse)response).sendRedirect(failurePage + "?failureMessage=" + failureMessage);
					}
					else
					   ((HttpServletResponse)response).sendRedirect(failurePage);
					break;

				case 4: // reject
					ctx = request.getParameter("ctx");
					if (ctx != null) {
						synchronized (this) {
							ctxHistoryLRU.remove(ctx);
						}
						Tracer.TRACE(ctx+" was removed from hashTable");
					}
					profile = context.getProfile();

					// IsFatal selects a hard reject to the reject page; otherwise the user returns
					// to the same URL with the reason attached.
					String reason = (String)profile.get("RejectErrorMessage");
					Boolean mustReject = (Boolean)profile.get("IsFatal");
					if (mustReject.booleanValue()) {
      				try {
   						rejectPage = infoCollector.getUamsFormsUrl(request) + PN_UAMS_REJECT_PAGE_NAME ;
                  } catch (UamsOperationException e) {
                     throw new Error("Url to reject page is not configured ");
                  }
						((HttpServletResponse)response).sendRedirect(rejectPage + "?error=" + reason);
					}
					else {
						String userParams = getUserParams(request);
						String authSign = "&";
						// getUserParams returns "" when no parameters remain, so the separator
						// becomes "?", giving /app/p?errorMessage=reason. Otherwise the URL reads
						// like /app/p?APP_ID=7&errorMessage=reason.
						if(userParams.equals("")) authSign = "?";
						((HttpServletResponse)response).sendRedirect(requestUrl + userParams + authSign + "errorMessage=" + reason);
					}
					break;

				// Any other status sends no redirect and does not continue the chain.
				default:
					break;
			}
		}
		else if (isValid) { // ticket is valid , go on working
			String uamsTicket = loginService.getTicket(request);

			// addition for multi-application
			String appId = request.getParameter("APP_ID");
			// A new APP_ID on a valid ticket starts a fresh session for that app; if
			// profileService throws, a null profile is stored.
			if(appId != null && !appId.equals("") ) {
				// new application
				session.invalidate();
				session = ((HttpServletRequest)request).getSession(true);
				Hashtable profile = null;
				try {
					profile = profileService.getProfile(uamsTicket, appId);
				} catch (UamsException e) {
				}
				session.setAttribute(PROFILE_ATT, profile);
				session.setAttribute(APP_ID, appId);
			}
			else {
				// Without an APP_ID parameter, the app id comes from the current session.
				appId = (String) session.getAttribute(APP_ID);
			}
			// end of multi-application addition

			// add APP-ID as extended ticket parameter
			if(appId != null && !appId.equals("")){
				try {
					UamsTicketAttribute ext = new UamsTicketAttributeImpl("appId");
					ext.add(appId);
					request.setAttribute(TICKET_ATT,
							ticketAttrHelper.setAttributes(null, uamsTicket, new UamsTicketAttribute[]{ext}, null));
				} catch (UamsException e) {
					e.printStackTrace();
					throw new Error(UamsException.getNestedMessage("UAMS Login Filter Internal error, couldn't get extendedTkt",e));
				}
			}
			// end of adding APP-ID as extended ticket parameter


			chain.doFilter(request,response);
		}
	}


	/**
	 * Ends the ticket at loginService if one exists, resets the session and redirects to the
	 * logout page, passing on the app id and message when they are found.
	 */
	protected void logout(ServletRequest request, ServletResponse response, String requestUrl,String presentMessage) throws IOException {
		String uamsTicket = loginService.getTicket(request);

		if (uamsTicket != null)
			loginService.logout(request, response, uamsTicket);

      try {
		   logoutPage = infoCollector.getUamsFormsUrl(request) + PN_UAMS_LOGOUT_PAGE_NAME ;
      } catch (UamsOperationException e) {
         throw new Error("Url to logout page is not configured ");
      }

		String app_id = null;
		// first, try find in session, then among request parameters
		HttpSession session = ((HttpServletRequest) request).getSession();
		// The session value takes priority over the request parameter and is then formatted as
		// "APP_ID=value".
		app_id = (String) session.getAttribute(APP_ID);
		if (app_id == null){
			app_id = ((HttpServletRequest) request).getParameter("APP_ID");
		}
		if(app_id != null){
			app_id = "APP_ID=" + app_id;
		}
		// reinitialize session
		session.invalidate();
		session = ((HttpServletRequest)request).getSession(true);

		// second , try to get message, that may be presented upon logout
		String uamsPresentMessage = presentMessage;
		// first, get parameter before amersand
		int paramIndexStart = requestUrl.indexOf("APP_ID");
		int paramIndexEnd  = requestUrl.indexOf("&");
		if(paramIndexStart != -1){
			if(paramIndexEnd != -1) {
				app_id = requestUrl.substring(paramIndexStart,paramIndexEnd);
			} else {
				app_id = requestUrl.substring(paramIndexStart);
			}
		}
		// following parameter - the message, after "&message="
		if(paramIndexEnd != -1 ){
			uamsPresentMessage = requestUrl.substring(paramIndexEnd + "&message=".length());
		}


		try {
			// Exactly one of the four null/non-null combinations of message and app id matches,
			// and it selects the query string.
			if ((uamsPresentMessage != null) && (app_id != null)){
				((HttpServletResponse)response).sendRedirect(logoutPage + "?message=" + uamsPresentMessage + "&" +app_id);
			}
			else if ((uamsPresentMessage != null) && (app_id == null)){
				((HttpServletResponse)response).sendRedirect(logoutPage + "?message=" + uamsPresentMessage );
			}
			else if ((uamsPresentMessage == null) && (app_id != null)){
				((HttpServletResponse)response).sendRedirect(logoutPage + "?" +app_id);
			}
			else if ((uamsPresentMessage == null) && (app_id == null)){
				((HttpServletResponse)response).sendRedirect(logoutPage);
			}
		} catch(IOException ex) {
				throw ex;
		}
	}

	/**
	 * The key is the hex form of a random long, with up to 16 digits (toHexString treats the value
	 * as unsigned). It synchronizes on the same monitor as the removals in doFilter.
	 */
	protected synchronized String saveCtx(UamsLoginContext context) {
		String ctx = Long.toHexString(random.nextLong());
		ctxHistoryLRU.put(ctx,context);
		return ctx;
	}

	/**
	 * Returns null when the LRU table has no entry for the key.
	 */
	protected synchronized UamsLoginContext getCtx(String ctx) {
		CacheResult res = ctxHistoryLRU.get(ctx);
		return(res != null ? (UamsLoginContext)res.getObject():null);
	}

	/**
	 * Rebuilds a query string with a leading "?" from every parameter except ctx and errorMessage.
	 * getParameter yields only the first value of a repeated parameter, and the result is "" when
	 * nothing is left.
	 */
	protected String getParams(ServletRequest request) {
		String           paramName;
		String           paramValue;
		boolean          first = true;
		StringBuffer     buf = new StringBuffer();
		Enumeration      names = request.getParameterNames();

		while (names.hasMoreElements()) {
			paramName = (String)names.nextElement();
			paramValue = request.getParameter(paramName);
			if (paramName.equals(CTX_KEY) || paramName.equals(errorMessage))
				continue;
			if (first) {
				buf.append("?").append(paramName).append("=").append(paramValue);
				first = false;
			}
			else
				buf.append("&").append(paramName).append("=").append(paramValue);
		}

		return buf.toString();
	}


	/**
	 * Works the same as getParams but also drops the password parameter; doFilter's reject branch
	 * relies on "" meaning nothing was added.
	 */
	protected String getUserParams(ServletRequest request) {
		String           paramName;
		String           paramValue;
		boolean          first = true;
		StringBuffer     buf = new StringBuffer();
		Enumeration      names = request.getParameterNames();

		while (names.hasMoreElements()) {
			paramName = (String)names.nextElement();
			paramValue = request.getParameter(paramName);
			if (paramName.equals(password) || paramName.equals(CTX_KEY) || paramName.equals(errorMessage))
				continue;
			if (first) {
				buf.append("?").append(paramName).append("=").append(paramValue);
				first = false;
			}
			else
				buf.append("&").append(paramName).append("=").append(paramValue);
		}

		return buf.toString();
	}


	/**
	 * Splits on CR and LF and ends every non-empty line with "<br>", so blank lines vanish. For
	 * example, "a\r\n\r\nb" gives "a<br>b<br>".
	 */
	protected String convertForHtml(String strToConvert) {
		StringTokenizer tk = new StringTokenizer(strToConvert,"\n\r");
		StringBuffer sb    = new StringBuffer();
		while (tk.hasMoreTokens()) {
			sb.append(tk.nextToken()).append("<br>");
		}

		return sb.toString();
	}


}
