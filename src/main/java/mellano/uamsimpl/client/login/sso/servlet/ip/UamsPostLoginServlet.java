package mellano.uamsimpl.client.login.sso.servlet.ip;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.login.UamsLoginInputData;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.client.login.sso.servlet.ip.step.UamsLoginStep;
import mellano.uamsimpl.client.login.sso.servlet.ip.step.UamsLoginStepResponse;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet calls the <code>doPost</code> method for the currently active authentication step (identified in an
 * HttpSession attribute).
 * <p>
 * If this method returns an error, the error page is displayed. Otherwise the login input data returned by the step is
 * stored in the session and the user is sent to the AuthnServlet, where the login is validated.
 */
public final class UamsPostLoginServlet extends UamsLoginServlet {

  @Override
  public void service(ServletRequest request, ServletResponse response)
      throws ServletException, IOException {

    UamsLoginStep loginStep;
    String authnServlet;
    UamsLoginInputData loginInputData;
    request.setCharacterEncoding("UTF-8");
    HttpSession session = ((HttpServletRequest) request).getSession();

    try {
      loginStep = initAuthnStep(request, response);
    }
    catch (UamsOperationException e) {
      DebugLog.log("N/A", this, "service", UamsException.getNestedMessage(e));
      session.setAttribute(UamsServletUtil.EXCEPTION, e);
      ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getErrorPage());
      return;
    }

    UamsLoginStepResponse stepResponse;
    try {
      // Only UamsOperationException is caught here. The step stays unchanged, and AuthnServlet
      // decides whether to advance.
      stepResponse = loginStep.doPost(request, response);
    }
    catch (UamsOperationException e) {
      DebugLog.log("N/A", this, "service", UamsException.getNestedMessage(
          "error thrown from " + loginStep.getClass().getName() + ".doPost()", e));
      ((HttpServletRequest) request).getSession().setAttribute(UamsServletUtil.EXCEPTION, e);
      ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getErrorPage());
      return;
    }
    finally {
      // SKIP_FORM is removed whether doPost returns or throws, so a skip set for this step never
      // carries over to the next step's pre-login pass.
      session.removeAttribute(UamsServletUtil.SKIP_FORM);
    }
    if (stepResponse.getErrorMessage() != null) {
      session.setAttribute(UamsServletUtil.EXCEPTION, new UamsOperationException(stepResponse.getErrorMessage()));
      ((HttpServletResponse) response).sendRedirect(UamsServletUtil.getErrorPage());
      return;
    }
    authnServlet = UamsServletUtil.getAuthnServlet();

    loginInputData = stepResponse.getLoginInputData();
    // A null result keeps any earlier LOGIN_INPUT_DATA in the session, and AuthnServlet then works
    // with that earlier data.
    if (loginInputData != null) {
      session.removeAttribute(UamsServletUtil.LOGIN_INPUT_DATA);
      session.setAttribute(UamsServletUtil.LOGIN_INPUT_DATA, loginInputData);
    }
    ((HttpServletResponse) response).sendRedirect(authnServlet);
  }
}
