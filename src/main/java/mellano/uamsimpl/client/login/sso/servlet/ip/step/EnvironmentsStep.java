/*
 * Environment selection step: doPre takes the environment names offered in the login context's
 * interaction data, strips their LE_ prefix, and either gives them to the form as one delimited
 * string or, for a single environment with single-environment mode on, preselects it and skips the
 * form. doPost takes the chosen name from the request or the session, puts the LE_ prefix back and
 * returns it as metadata. doPre fetches the namespace delimiter into a static field that doPost
 * reads, so doPre must run first.
 */
package mellano.uamsimpl.client.login.sso.servlet.ip.step;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;

import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class EnvironmentsStep implements UamsLoginStep {
	/**
	 * Session attribute that holds the delimited environment list for the form.
	 */
	public static final String ENVS_LIST = "uams_sso_".concat("envList");
	public static final String ENVS_DELIMITER = "$";
	public static final String ENV_TAG = "env";
	public static final String LE_PREF = "LE_";

	protected static UamsObjectNameHelper nameSPHelper;
	public static String NM_SP_DELIMITER;
	
	private final String jsp = "/UamsForms/LoginStep3";

	public String getJsp() {
		if (UamsServletUtil.getFullUrlPrefix() == null) {
			return jsp;
		}
		return UamsServletUtil.getFullUrlPrefix().concat(jsp);
	}

	public void doPre(ServletRequest request, ServletResponse response)
			throws UamsOperationException {
		try {
			// Any lookup failure is logged and rethrown as UamsOperationException, which ends
			// doPre before the session is touched.
			nameSPHelper = (UamsObjectNameHelper) UamsSystem.getService(null, "UamsObjectNameHelper");
		} catch (Exception e) {
			DebugLog.log("N/A", this, "doPre - get NameSpace Helper service ", e.getMessage());
			throw new UamsOperationException(e.getMessage());
		}
		NM_SP_DELIMITER = nameSPHelper.getNamespaceNameDelimiter(null);
		
		HttpSession session = ((HttpServletRequest) request).getSession();
		session.removeAttribute(UamsServletUtil.CHANGE_PASSWD_IND);
		UamsLoginContext ctx = (UamsLoginContext) session.getAttribute(UamsServletUtil.LOGIN_CTX);
		Object interaction = ctx.getProfile().get(UamsServletUtil.INTERACTION_DATA);
		if (interaction instanceof EnvironmentAdditionalData) {
			String[] environments = ((EnvironmentAdditionalData)interaction).getEnvironments();
			// strip the LE_ prefix from each logical environment and join them with the delimiter
			String env = null;
			StringBuffer filteredList = new StringBuffer();
			for (int i = 0; i < environments.length; i++) {
				env = environments[i];
				if (env.startsWith(LE_PREF)) {
					env = env.substring(LE_PREF.length());
				}
				else {
					DebugLog.log("N/A", this, "doPre", "The logical environment "+env+
							"does not begin with LE prefix"); 
				}
				// E.g. ["LE_PROD", "TEST"] yields "PROD$TEST$": every entry, the last included, is
				// followed by the delimiter, and names without the prefix are logged and kept
				// unchanged.
				filteredList = filteredList.append(env).append(ENVS_DELIMITER);
			}
			// Here env still holds the single stripped entry, which doPost picks up from the
			// session under ENV_TAG when the request has none.
			if (environments.length == 1 && UamsServletUtil.getSingleEnv()) {
				session.setAttribute(UamsServletUtil.SKIP_FORM, "true");
				session.setAttribute(ENV_TAG, env);
			}
			else {
				session.setAttribute(ENVS_LIST, filteredList.toString());
			}
		}
		else {
			// Any other interaction data, null included, is a hard error that names the class
			// found.
			String errMsg = "UamsLoginContext.getProfile().get(" + UamsServletUtil.INTERACTION_DATA
					+ ") did not return an instanceof EnvironmentAdditionalData: ";
			if (interaction != null) {
				errMsg = errMsg.concat(interaction.getClass().getName());
			}
			else {
				errMsg = errMsg.concat("object is null");
			}
			DebugLog.log("N/A", this, "doPre", errMsg);
			throw new UamsOperationException(errMsg);
		}
	}

	public UamsLoginStepResponse doPost(ServletRequest request,
			ServletResponse response) throws UamsOperationException {
		UamsLoginStepResponse stepResponse = new UamsLoginStepResponse();
		String userSelectedEnv = request.getParameter(ENV_TAG);
		// Falls back to the environment that doPre preselected.
		if (userSelectedEnv == null) {
			userSelectedEnv = (String) ((HttpServletRequest) request).getSession().getAttribute(ENV_TAG);
		}
		if (UamsServletUtil.getAdditionalParams()) {
			UamsServletUtil.setTargetParameters(request);
		}
		if (userSelectedEnv == null
				|| userSelectedEnv.trim().length() == 0) {
			String msg = UamsLanguageResource.getString(
					"UAMSSERVLETUTIL.env_is_missing", UamsServletUtil.getLocale());
			if (msg == null)
				msg = "Please select an environment from the list.";
			stepResponse.setErrorMessage(msg);
		} else {
			Hashtable metaData = new Hashtable(1);
			String ns = null;
			// With ':' as an example delimiter, "ns:PROD" becomes "ns:LE_PROD", and a name without
			// it, "PROD", becomes "LE_PROD" below. Every occurrence of the delimiter gets the
			// prefix, not just the first.
			if (userSelectedEnv.indexOf(NM_SP_DELIMITER) != -1) {
				// namespace present: the prefix goes after the delimiter
				ns = userSelectedEnv.trim().replaceAll(
						NM_SP_DELIMITER, 
						NM_SP_DELIMITER.concat(LE_PREF) 
				);
			}
			else {
				ns = LE_PREF.concat(userSelectedEnv.trim());
			}
			metaData.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, ns);
			// Only the metadata is set; the username, credential and operation are null or 0L.
			stepResponse.setLoginInputData(new LoginInputData(null,
					null,
					null,
					0L, UamsServletUtil
							.getServiceProviderHost(request), UamsServletUtil
							.getIdentityProviderHost(), metaData));
		}
		return stepResponse;
	}

}
