/*
 * Completes a login round after each step or on entry, using a Login SP and a marker service that
 * init resolves from system properties and that service then relies on. If the marker finds a
 * ticket that the Login SP accepts, the request is sent straight to the login-complete servlet
 * with the ticket appended. Otherwise the step index kept in the session decides whether to start
 * at step 0, skip the current step, or call the Login SP with the session's login context and
 * input data. The returned status is handled in four ways. Success sets the ticket and redirects
 * to completion. An interaction stores its data and returns to the pre-login servlet. A failure
 * goes to the failure page. A rejection goes to the reject page or restarts at step 0.
 */
package mellano.uamsimpl.client.login.sso.servlet.ip;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.FailureReason;
import mellano.uamsimpl.shared.login.RejectReason;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.property.UamsSystemPropertiesReaderUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The AuthnServlet completes the authentication process. It processes the parameters from the request object, calls the
 * Login SP for login, and receives the results of the login.
 */
public final class UamsAuthnServlet implements Servlet {

  /**
   * Property names whose values name the services that init looks up through
   * UamsSystem.getService.
   */
  private static final String PN_LOGINSP_SERVICE = "authn.servlet.loginsp.service";
  private static final String PN_MARKER_SERVICE = "authn.servlet.marker.service";

  /**
   * Both services are set only by init, and service uses them without null checks.
   */
  private UamsMarker marker = null;
  private UamsLoginSP loginSP = null;
  private ServletConfig servletConfig = null;

  @Override
  public void init(ServletConfig servletConfig)
      throws ServletException {

    this.servletConfig = servletConfig;

    // A null default means a missing property makes init throw, so the servlet never runs without
    // a Login SP.
    String loginSPServiceName = UamsSystemPropertiesReaderUtil.getString(null, PN_LOGINSP_SERVICE, null);
    if (loginSPServiceName == null) {
      throw new ServletException("UAMS IP Service error: UAMS Login SP is not configured.");
    }
    try {
      // The service found is cast to UamsLoginSP; a lookup failure is logged with its nested cause
      // and rethrown as ServletException.
      this.loginSP = (UamsLoginSP) UamsSystem.getService(null, loginSPServiceName);
    }
    catch (UamsException e) {
      DebugLog
          .log("N/A", this, "init", UamsException.getNestedMessage("failed to get service: " + loginSPServiceName, e));
      throw new ServletException("UAMS IP Service error: UAMS Login SP " + loginSPServiceName + " is not found.");
    }

    // The marker service is resolved the same way as the Login SP, and a missing name or lookup
    // failure also fails init.
    String markerServiceName = UamsSystemPropertiesReaderUtil.getString(null, PN_MARKER_SERVICE, null);
    if (markerServiceName == null) {
      throw new ServletException("UAMS IP Service error: UAMS Marker Service is not configured.");
    }
    try {
      this.marker = (UamsMarker) UamsSystem.getService(null, markerServiceName);
    }
    catch (UamsException e) {
      DebugLog
          .log("N/A", this, "init", UamsException.getNestedMessage("failed to get service: " + markerServiceName, e));
      throw new ServletException("UAMS IP Service error: UAMS Marker Service " + markerServiceName + " is not found.");
    }
  }

  @Override
  public void service(ServletRequest request, ServletResponse response)
      throws ServletException, IOException {

    Logger logger = Logger.getLogger("uams.forms");
    logger.log(Level.FINEST, "New request to Authenticate:");
    logger.log(Level.FINEST, "Remote address:" + request.getRemoteAddr() + ":" + request.getRemotePort());
    logger.log(Level.FINEST, "Local address:" + request.getLocalAddr() + ":" + request.getLocalPort());
    // Set before anything reads parameters, because the servlet API ignores the encoding once
    // parameters have been read.
    request.setCharacterEncoding("UTF-8");
    // getSession() creates a session if none exists; all step state used below lives in its
    // attributes.
    HttpSession session = ((HttpServletRequest) request).getSession();
    logger.log(Level.FINEST, "SessionID:" + session.getId());

    String ticket = marker.getTicket(request);
    String skipStep;
    String targetParameters;
    String targetUrl;
    // isValidTicket is only called for a non-null ticket; a valid one skips the Login SP entirely.
    if (ticket != null && loginSP.isValidTicket(ticket)) {
      targetParameters = UamsServletUtil.getTargetParameters(request);
      logger.log(Level.FINEST, "Ticket exists and valid form cookie. TargetParameters " + targetParameters);
      targetUrl = UamsServletUtil.getLoginCompleteServlet(request);
      if (targetUrl == null) {
        DebugLog.log("N/A", this, "service", "ERROR - LoginCompleteServlet is null !!!");
        // The exception is kept under EXCEPTION in the session, which outlives the redirect to the
        // error page.
        session.setAttribute(UamsServletUtil.EXCEPTION, new UamsOperationException("LoginCompleteServlet is null !!!"));
        ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getErrorPage());
        return;
      }
      else {
        // The logged URL leaves out the ticket, so the ticket never reaches the log.
        String logUrl = targetUrl.concat(targetParameters);
        targetUrl = targetUrl.concat(targetParameters).concat("&").concat(UamsServletUtil.TICKET).concat("=").concat(
            URLEncoder.encode(ticket, "UTF-8"));
        // The UAMS attributes are removed before the redirect that leaves the login flow, as in
        // the success, failure and fatal-rejection paths.
        UamsServletUtil.removeUamsAttributes(session);
        logger.log(Level.FINEST, "Redirecting " + logUrl);
        ((HttpServletResponse) response).sendRedirect(targetUrl);
        return;
      }
    }

    /*
     * redirect back to LoginServlet to continue, if more steps are required for authenticating the user
     */
    int step = getAuthnStepInd(request, response);
    // -1 means AUTHN_STEP is unset or blank; ++step stores "0", so the pre-login servlet starts
    // with the first configured step.
    if (step == -1) {
      session.setAttribute(UamsServletUtil.AUTHN_STEP, String.valueOf(++step));
      ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getPreLoginServlet());
      return;
    }

    // A SKIP_STEP of "true", in any case, is consumed once and moves to the next step without
    // calling the Login SP, e.g. step 1 stores "2".
    skipStep = (String) session.getAttribute(UamsServletUtil.SKIP_STEP);
    if (skipStep != null && skipStep.equalsIgnoreCase("true")) {
      session.removeAttribute(UamsServletUtil.SKIP_STEP);
      session.setAttribute(UamsServletUtil.AUTHN_STEP, String.valueOf(++step));
      ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getPreLoginServlet());
      return;
    }

    UamsLoginInputData loginInputData =
        (UamsLoginInputData) session.getAttribute(UamsServletUtil.LOGIN_INPUT_DATA);
    // UamsPostLoginServlet stores this attribute only when its step returned input data, so
    // reaching here without it is treated as an error.
    if (loginInputData == null) {
      DebugLog.log("N/A", this, "service", "ERROR - UamsLoginInputData is null !!! Returned by step: " + step);
      session.setAttribute(UamsServletUtil.EXCEPTION,
          new UamsOperationException("UamsLoginInputData is null. Returned by step: " + step));
      ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getErrorPage());
      return;
    }

    // This is whatever the session holds under LOGIN_CTX, possibly null, and it is passed to login
    // as is.
    UamsLoginContext loginCtx = (UamsLoginContext) session.getAttribute(UamsServletUtil.LOGIN_CTX);

    /*
     * calling the login method of LoginSP
     */
    logger.log(Level.FINEST, "Logging in");
    UamsLoginSPResponse loginSPResponse = loginSP.login(loginCtx, loginInputData);
    // The returned context replaces the previous one, and its status picks the branch below.
    loginCtx = loginSPResponse.getLoginCtx();
    Object interactionData;
    // Statuses are plain ints named by the comments; any other value is only logged, and no
    // redirect is sent.
    switch (loginCtx.getStatus()) {
    /*
     * SUCCESS
     */
    case 1:
      ticket = loginSPResponse.getLoginCtx().getTicket();
      logger.log(Level.FINEST, "Gut Ticket");
      // The marker writes the ticket to the response before sendRedirect commits it.
      marker.setTicket(response, ticket);

      // From here on, success follows the same completion path as the valid-ticket case above.
      targetUrl = UamsServletUtil.getLoginCompleteServlet(request);
      if (targetUrl == null) {
        DebugLog.log("N/A", this, "service", "ERROR - LoginCompleteServlet is null !!!");
        session
            .setAttribute(UamsServletUtil.EXCEPTION, new UamsOperationException("LoginCompleteServlet is null !!!"));
        ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getErrorPage());
        return;
      }

      targetParameters = UamsServletUtil.getTargetParameters(request);
      String logUrl = targetUrl.concat(targetParameters);
      targetUrl =
          targetUrl.concat(targetParameters).concat("&").concat(UamsServletUtil.TICKET).concat("=").concat(URLEncoder.encode(ticket, "UTF-8"));

      UamsServletUtil.removeUamsAttributes(session);
      logger.log(Level.FINEST, "Sending redirect " + logUrl);
      ((HttpServletResponse) response).sendRedirect(targetUrl);
      return;

      /*
       * INTERACTION_REQUIRED
       */
    case 2:
      interactionData = loginSPResponse.getInteractionData();
      // The interaction data is put in the context profile under INTERACTION_DATA, which carries
      // it into the next step through the saved context.
      loginCtx.getProfile().put(UamsServletUtil.INTERACTION_DATA, interactionData);

      /*
       * CredChangeNotVerifiedAdditionalData repeats the current step; any other interaction data moves on to the
       * next authentication step.
       */
      if (!(interactionData instanceof CredChangeNotVerifiedAdditionalData)) {
        // For example, step 0 becomes "1"; for CredChangeNotVerifiedAdditionalData, AUTHN_STEP is
        // left unchanged, so the same step runs again.
        session.setAttribute(UamsServletUtil.AUTHN_STEP, String.valueOf(++step));
      }

      // The updated context is saved so the next login call continues from it rather than from the
      // old one.
      session.setAttribute(UamsServletUtil.LOGIN_CTX, loginCtx);
      ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getPreLoginServlet());
      break;

      /*
       * FAILED
       */
    case 3:
      // Without presentFailureMessage the bare failure page is used, with no query string.
      String errorPage = UamsServletUtil.getFailurePage();

      if (UamsServletUtil.presentFailureMessage()) {
        // A failed response carries a FailureReason, or the exception that it stands for.
        interactionData = loginSPResponse.getInteractionData();
        // The interaction data is either a Throwable, which is wrapped, or is cast to
        // FailureReason; its locale message is URL-encoded into an ERROR_MESSAGE query parameter.
        FailureReason failureReason = interactionData instanceof Throwable
            ? new FailureReason((Throwable) interactionData) : (FailureReason) interactionData;
        String encodedMessage = URLEncoder.encode(failureReason.getMessage(UamsServletUtil.getLocale()), "UTF-8");
        errorPage = errorPage.concat("?").concat(UamsServletUtil.ERROR_MESSAGE).concat("=").concat(encodedMessage);
      }

      UamsServletUtil.removeUamsAttributes(session);
      logger.log(Level.FINEST, "Login Failed  redirecting " + errorPage);
      ((HttpServletResponse) response).sendRedirect(errorPage);
      break;

      /*
       * REJECTED
       */
    case 4:
      // On rejection the interaction data is cast to RejectReason.
      RejectReason rejectReason = (RejectReason) loginSPResponse.getInteractionData();
      logger.log(Level.FINEST, "Login rejected " + rejectReason.getMessage());
      String encodedMessage = URLEncoder.encode(rejectReason.getMessage(UamsServletUtil.getLocale()), "UTF-8");

      // If rejection is fatal, show a "rejection" page to the user. Otherwise, retry login.
      if (rejectReason.isFatal()) {
        // A fatal rejection builds the reject page URL from the target parameters plus the encoded
        // message, and clears the UAMS session state.
        targetUrl = UamsServletUtil.getRejectPage().concat(UamsServletUtil.getTargetParameters(request)).concat("&")
            .concat(UamsServletUtil.ERROR_MESSAGE).concat("=").concat(encodedMessage);
        UamsServletUtil.removeUamsAttributes(session);
      }
      else {
        // A non-fatal rejection resets to step "0" and drops the context and input data, so login
        // restarts fresh; the message goes in the query string, which UamsPreLoginServlet prefers
        // over a session message.
        session.setAttribute(UamsServletUtil.AUTHN_STEP, "0");
        session.removeAttribute(UamsServletUtil.LOGIN_CTX);
        session.removeAttribute(UamsServletUtil.LOGIN_INPUT_DATA);
        targetUrl = UamsServletUtil.getPreLoginServlet().concat("?").concat(UamsServletUtil.ERROR_MESSAGE).concat("=")
            .concat(encodedMessage);
      }
      ((HttpServletResponse) response).sendRedirect(targetUrl);
      break;

    default:
      // Only logged, and the response is left without a redirect.
      DebugLog.log("N/A", this, "service", "illegal login status");
    }
  }

  @Override
  public void destroy() {

    loginSP = null;
    servletConfig = null;
  }

  @Override
  public ServletConfig getServletConfig() {

    return servletConfig;
  }

  @Override
  public String getServletInfo() {

    return null;
  }

  /**
   * Reads AUTHN_STEP from the session and returns it as an int. A null or blank value gives -1. A
   * non-numeric value is logged, stored as EXCEPTION, and triggers a redirect to the error page.
   */
  protected int getAuthnStepInd(ServletRequest request, ServletResponse response)
      throws ServletException, IOException {

    HttpSession session = ((HttpServletRequest) request).getSession();
    int authnStepInd = -1;
    String stepValue = null;

    try {
      stepValue = (String) session.getAttribute(UamsServletUtil.AUTHN_STEP);
      // A whitespace-only value is treated like an unset one, e.g. "  " yields -1.
      if (stepValue != null && stepValue.trim().length() != 0) {
        authnStepInd = Integer.parseInt(stepValue);
      }
    }
    catch (java.lang.NumberFormatException nfe) {
      String msg = UamsException.getNestedMessage(
          "invalid value for HttpSession attribute (" + UamsServletUtil.AUTHN_STEP + "): " + stepValue, nfe);
      DebugLog.log("N/A", this, "getAuthnStepInd", msg);
      ((HttpServletRequest) request).getSession()
          .setAttribute(UamsServletUtil.EXCEPTION, new UamsOperationException(msg));
      ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getErrorPage());
    }
    return authnStepInd;
  }
}
