/*
 * Second login step: lets a user replace a password when the login context reports it expired or
 * rejected by policy, or when the user asked for a change on the credentials form. doPre reads the
 * shared HTTP session to decide whether to show an error message, show the form plainly, or mark
 * the step and form as skipped. doPost then checks the three submitted fields and builds a
 * LoginInputData that carries the current password and puts the new credential in its metadata.
 * The username comes from the session, where CredentialsStep stored it.
 */
package mellano.uamsimpl.client.login.sso.servlet.ip.step;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;

import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ChangePasswordStep implements UamsLoginStep {
	public static final String USERNAME = UamsServletUtil.USERNAME;
	public static final String CREDENTIAL = "credential";
	public static final String NEW_CREDENTIAL = "newCredential";
	public static final String CONFIRM_NEW_CREDENTIAL = "confirmNewCredential";
	
	private String jsp = "/UamsForms/LoginStep2";
    private UamsPasswordCredentialService pwd_service = null;

	public ChangePasswordStep() {
        try {
            // Looked up once per instance. If the lookup throws, the error is logged and
            // pwd_service stays null, so doPost builds the new credential directly.
            pwd_service = (UamsPasswordCredentialService) UamsSystem.getService(null, "UamsPasswordService");
        } catch (UamsException e) {
            DebugLog.log("ChangePasswordStep", e);
        }
	}

	public String getJsp() {
		if (UamsServletUtil.getFullUrlPrefix() == null) {
			return jsp;
		}
		return UamsServletUtil.getFullUrlPrefix().concat(jsp);
	}

	/**
	 * doPost reads the username from the session under this key; a subclass can override it to use
	 * another attribute.
	 */
	protected String getLoginUsernameKey() {
		return USERNAME;
	}

	public void doPre(ServletRequest request, ServletResponse response)
			throws UamsOperationException {
		HttpSession session = ((HttpServletRequest) request).getSession();
		String changePasswd = (String) session.getAttribute(UamsServletUtil.CHANGE_PASSWD_IND);
		// A change the user asked for (flagged by CredentialsStep) needs no prompt: the login
		// context is removed from the session and the step goes on without a message or skip
		// flags.
		if (changePasswd != null) {
			session.setAttribute(UamsServletUtil.LOGIN_CTX, null);
			return;
		}
		
		// Assumes a login context is already in the session; the interaction data in its profile
		// picks which message, if any, the form shows.
		UamsLoginContext ctx = (UamsLoginContext) session.getAttribute(UamsServletUtil.LOGIN_CTX);
		Object interaction = ctx.getProfile().get(UamsServletUtil.INTERACTION_DATA);
		if (interaction instanceof CredExpiredRespAdditionalData) {
			String msg = UamsLanguageResource.getString(
					"UAMSSERVLETUTIL.password_expired", UamsServletUtil.getLocale());
			if (msg == null)
				msg = "Your password has expired and must be replaced.";
			session.setAttribute(UamsServletUtil.ERROR_MESSAGE, msg);
		}
		else if (interaction instanceof CredChangeNotVerifiedAdditionalData) {
			String msg = UamsLanguageResource.getString(
					"UAMSSERVLETUTIL.invalid_new_password", UamsServletUtil.getLocale());
			if (msg == null)
				msg = "Invalid new password. Password does not apply to password validation policy.";
			session.setAttribute(UamsServletUtil.ERROR_MESSAGE, msg);
		}
		else {
			// No password change is required: skip this step and its form
			session.setAttribute(UamsServletUtil.SKIP_FORM, "true");
			session.setAttribute(UamsServletUtil.SKIP_STEP, "true");
		}
	}

	public UamsLoginStepResponse doPost(ServletRequest request,
			ServletResponse response) throws UamsOperationException {
		UamsLoginStepResponse stepResponse = new UamsLoginStepResponse();
		HttpSession session = ((HttpServletRequest) request).getSession();
		String skip = (String) session.getAttribute(UamsServletUtil.SKIP_FORM);
		// When doPre marked the form skipped, an empty response goes back, with no error and no
		// input data.
		if (skip != null && skip.equalsIgnoreCase("true")) {
			return stepResponse;
		}
		// Clears the user-requested change flag so a later doPre no longer treats the change as
		// one the user asked for.
		session.removeAttribute(UamsServletUtil.CHANGE_PASSWD_IND);
		
		String username = (String) session.getAttribute(getLoginUsernameKey());
		String password = request.getParameter(CREDENTIAL);
		String newPassword = request.getParameter(NEW_CREDENTIAL);
		String newPassword2 = request.getParameter(CONFIRM_NEW_CREDENTIAL);
		
		// Each field must be non-null and non-blank after trimming, but the untrimmed values are
		// used afterwards; e.g. a new password of three spaces fails here.
		if (username == null || password == null || password.trim().length() == 0 || newPassword == null
				|| newPassword.trim().length() == 0 || newPassword2 == null
				|| newPassword2.trim().length() == 0) {
			String msg = UamsLanguageResource.getString(
					"UAMSSERVLETUTIL.mandatory_input_missing", UamsServletUtil.getLocale());
			if (msg == null)
				msg = "Please fill in all the mandatory fields.";
			stepResponse.setErrorMessage(msg);
		} else if (!newPassword.equals(newPassword2)) {
			String msg = UamsLanguageResource.getString(
					"UAMSSERVLETUTIL.invalid_new_password", UamsServletUtil.getLocale());
			if (msg == null)
				msg = "Invalid new password. Password does not apply to password validation policy.";
			stepResponse.setErrorMessage(msg);
		} else {
			UamsPasswordCredential pwd = new UamsPasswordCredential(password);
			UamsCredential new_cred = null;
			// The new credential comes from the password service when it is available; if the
			// service is missing or throws, a plain UamsPasswordCredential wraps the raw new
			// password instead.
			if (pwd_service != null) {
				try {
					new_cred = pwd_service.createPasswordCredential(null, newPassword);
				}
				catch (UamsException e) {
					new_cred = new UamsPasswordCredential(newPassword);
				}
			}
			else new_cred = new UamsPasswordCredential(newPassword);

			// The current password goes in as the login credential and the new one under the
			// "new_credential" metadata key, with SET_CREDENTIALS as the requested operation.
			Hashtable metaData = new Hashtable();
			metaData.put("new_credential", new_cred);
			stepResponse.setLoginInputData(new LoginInputData(username, pwd, null,
					UamsLoginInputData.SET_CREDENTIALS,
					UamsServletUtil.getServiceProviderHost(request), UamsServletUtil
							.getIdentityProviderHost(), metaData));
		}
		return stepResponse;
	}

}
