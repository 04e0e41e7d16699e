package mellano.uamsimpl.client.login.sso.servlet.ip;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.client.login.sso.servlet.ip.step.UamsLoginStep;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is reached by a redirect from the AuthnServlet. It calls the <code>doPre</code> method for the
 * currently active authentication step (identified in an HttpSession attribute). If this call is successful, it then
 * sends the user to the login page of the step, which prompts the user for input. See {@link #service service()} for
 * the decision process to decide the url of the login page.
 */
public final class UamsPreLoginServlet extends UamsLoginServlet {

  @Override
  public void service(ServletRequest request, ServletResponse response)
      throws ServletException, IOException {

    // The encoding must be set before any parameter is read, or it has no effect.
    request.setCharacterEncoding("UTF-8");
    UamsLoginStep loginStep;

    try {
      loginStep = initAuthnStep(request, response);
    }
    catch (UamsOperationException e) {
      DebugLog.log("N/A", this, "service", UamsException.getNestedMessage(e));
      ((HttpServletRequest) request).getSession().setAttribute(UamsServletUtil.EXCEPTION, e);
      ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getErrorPage());
      return;
    }

    try {
      // doPre runs before SKIP_FORM is read, so a step can set SKIP_FORM in doPre to bypass its
      // own form.
      loginStep.doPre(request, response);
    }
    catch (UamsOperationException e) {
      DebugLog.log("N/A", this, "service", UamsException.getNestedMessage(
          "error was thrown from " + loginStep.getClass().getName() + ".doPre()", e));
      ((HttpServletRequest) request).getSession().setAttribute(UamsServletUtil.EXCEPTION, e);
      ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getErrorPage());
      return;
    }

    /*
     * if the HttpSession variable UamsServletUtil.SKIP_FORM has the value "true", the login form is skipped and the
     * user is sent straight to the PostLoginServlet. Otherwise, the next login form is displayed.
     */
    String skipForm = (String) ((HttpServletRequest) request).getSession().getAttribute(UamsServletUtil.SKIP_FORM);

    String targetUrl;
    // The flag matches "true" in any case. The post-login servlet removes it again after doPost.
    if (skipForm != null && skipForm.equalsIgnoreCase("true")) {

      /*
       * skip the form
       */
      targetUrl = UamsServletUtil.getPostLoginServlet();
      ((HttpServletResponse) response).sendRedirect(targetUrl);
      return;
    }

    /*
     * Determine the url of the next login page. If the request has an error message, this takes precedence over one
     * that is stored as a HttpSession attribute.
     */
    targetUrl = loginStep.getJsp();

    // A message in the request wins. In that case the session message is left untouched and can
    // still appear on a later page.
    String errorMessage = UamsServletUtil.getErrorMessage(request);
    if (errorMessage != null && errorMessage.trim().length() != 0) {

      /*
       * The error message is taken from the request.
       */
      errorMessage = URLEncoder.encode(errorMessage, "UTF-8");
      // The message is URL-encoded and appended after "?", so it becomes the first query parameter
      // of the step's page URL.
      targetUrl = targetUrl.concat("?").concat(UamsServletUtil.ERROR_MESSAGE).concat("=").concat(errorMessage);
    }
    else {

      /*
       * The error message is taken from the session attribute and is removed from the session.
       */
      errorMessage = (String) ((HttpServletRequest) request).getSession().getAttribute(UamsServletUtil.ERROR_MESSAGE);
      ((HttpServletRequest) request).getSession().removeAttribute(UamsServletUtil.ERROR_MESSAGE);
      // The session message has already been removed, so it is shown on one page only.
      if (errorMessage != null && errorMessage.trim().length() != 0) {
        errorMessage = URLEncoder.encode(errorMessage, "UTF-8");
        targetUrl = targetUrl.concat("?").concat(UamsServletUtil.ERROR_MESSAGE).concat("=").concat(errorMessage);
      }
    }
    ((HttpServletResponse) response).sendRedirect(targetUrl);
  }
}
