/*
 * Shared base for the pre- and post-login servlets. init loads the configured step class names.
 * initAuthnStep then uses the session's AUTHN_STEP value as an index into that list and creates a
 * fresh instance of that step class by reflection on every call. Subclasses supply service and
 * call initAuthnStep per request.
 */
package mellano.uamsimpl.client.login.sso.servlet.ip;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.client.login.sso.servlet.ip.step.UamsLoginStep;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Base class of the pre- and post-login servlets. It reads the configured login step classes and instantiates the
 * currently active authentication step (identified in an HttpSession attribute).
 */
public abstract class UamsLoginServlet implements Servlet {

  protected ServletConfig servletConfig = null;
  /**
   * Step class names in order; the step with index i is the class named by loginSteps[i].
   */
  protected String[] loginSteps = null;

  @Override
  public void init(ServletConfig servletConfig)
      throws ServletException {

    this.servletConfig = servletConfig;
    this.loginSteps = UamsServletUtil.getLoginSteps();
  }

  @Override
  public ServletConfig getServletConfig() {

    return servletConfig;
  }

  @Override
  public String getServletInfo() {

    // Returns the runtime class name, so each subclass reports its own name.
    return getClass().getName();
  }

  @Override
  public void destroy() {

    servletConfig = null;
    this.loginSteps = null;
  }

  /**
   * A missing or non-numeric AUTHN_STEP throws error 100030 with the value or "null"; a bad index
   * or a failed instantiation throws with a nested message.
   */
  protected UamsLoginStep initAuthnStep(ServletRequest request, ServletResponse response)
      throws UamsOperationException {

    String authnStepValue = (String) ((HttpServletRequest) request).getSession()
        .getAttribute(UamsServletUtil.AUTHN_STEP);
    int i;

    try {
      // Integer.parseInt(null) throws NumberFormatException, so a missing attribute also ends up
      // in the catch.
      i = Integer.parseInt(authnStepValue);
    }
    catch (NumberFormatException ex) {
      String step;

      if (authnStepValue == null) {
        step = "null";
      }
      else {
        step = authnStepValue;
      }
      UamsOperationException oe = new UamsOperationException(100030, new String[] { step }, ex);
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, oe);
      throw oe;
    }

    try {
      // A new step object is made per request and needs an accessible no-argument constructor for
      // newInstance.
      return (UamsLoginStep) Class.forName(loginSteps[i]).newInstance();
    }
    catch (Exception ex) {
      String msg;

      // For example, with three configured steps an AUTHN_STEP of "3" lands here.
      if (ex instanceof java.lang.ArrayIndexOutOfBoundsException) {
        msg = UamsException.getNestedMessage("out of bounds indicator for login step array: " + i, ex);
      }
      else {
        msg = UamsException.getNestedMessage(
            "failed to instantiate authnentication step implementation class: " + loginSteps[i], ex);
      }
      DebugLog.log("N/A", this, "initAuthnStep", msg);
      throw new UamsOperationException(msg);
    }
  }
}
