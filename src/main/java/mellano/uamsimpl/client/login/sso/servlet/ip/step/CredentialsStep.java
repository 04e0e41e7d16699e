/*
 * First login step: reads the username and password from the request and turns them into
 * LoginInputData, or turns to a password change when the request carries the change indicator. The
 * username is kept in the HTTP session so the change-password step can read it later.
 */
package mellano.uamsimpl.client.login.sso.servlet.ip.step;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CredentialsStep implements UamsLoginStep {
	public static final String USERNAME = UamsServletUtil.USERNAME;
	public static final String PASSWORD = UamsServletUtil.PASSWORD;
	public static final String CHANGE_PASSWD_IND = UamsServletUtil.CHANGE_PASSWD_IND;

	private final String jsp = "/UamsForms/LoginStep1";

	/**
	 * Returns the form path, prefixed by the full URL prefix when one is set; e.g. prefix P gives
	 * P/UamsForms/LoginStep1.
	 */
	public String getJsp() {
		if (UamsServletUtil.getFullUrlPrefix() == null) {
			return jsp;
		}
		return UamsServletUtil.getFullUrlPrefix().concat(jsp);
	}

	public void doPre(ServletRequest request, ServletResponse response)
			throws UamsOperationException {
	}

	public UamsLoginStepResponse doPost(ServletRequest request,
			ServletResponse response) throws UamsOperationException {
		UamsLoginStepResponse stepResponse = new UamsLoginStepResponse();
		String password = request.getParameter(PASSWORD);
		String username = request.getParameter(USERNAME);
		// Stored before the change-password check so that ChangePasswordStep, which reads the
		// username from the session, finds it there too.
		if (username != null) {
			((HttpServletRequest) request).getSession().setAttribute(USERNAME, username);
		}
		String changePwd = request.getParameter(CHANGE_PASSWD_IND);
		// Any value of the indicator, even an empty one, starts a change: it is kept in the
		// session, the step is flagged as skipped, and an empty response goes back.
		if  (changePwd != null) {
			HttpSession session = ((HttpServletRequest) request).getSession();
			session.setAttribute(CHANGE_PASSWD_IND, changePwd);
			session.setAttribute(UamsServletUtil.SKIP_STEP, "true");
			return stepResponse;
		}
		((HttpServletRequest) request).getSession().removeAttribute(CHANGE_PASSWD_IND);
		// Only null is rejected here; empty strings pass through into LoginInputData.
		if (password == null || username == null) {
			String msg = UamsLanguageResource.getString(
					"UAMSSERVLETUTIL.mandatory_input_missing", UamsServletUtil.getLocale());
			if (msg == null)
				msg = "Please fill in all the mandatory fields.";
			stepResponse.setErrorMessage(msg);
		} else {
			UamsPasswordCredential pwd = new UamsPasswordCredential(password);
			stepResponse.setLoginInputData(new LoginInputData(username, pwd, 
					null, 0L,
					UamsServletUtil.getServiceProviderHost(request), UamsServletUtil
							.getIdentityProviderHost(), null));
		}
		return stepResponse;
	}

}
