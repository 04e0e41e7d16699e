package mellano.uamsimpl.external;

import java.util.Hashtable;
import java.util.Map;

import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.callback.SecurityCallbackBase;
import mellano.uamsx.external.cred.PwdExternalCredentials;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;

/**
 * A back-end writer's callback for the tests: a mail system that accepts the passwords starting
 * with "Secret", names its token after the user, and hands the user's mail credentials on in its
 * login profile (external.credentials.map).
 */
public class MailSecurityCallback extends SecurityCallbackBase {

	protected String createNativeToken(SecurityLoginContext slc, SecurityLoginInputData sli) {
		return "mail:" + sli.getUsername();
	}

	public Object getSessionObject(String token) {
		return token;
	}

	protected String authenticate(SecurityLoginContext slc, String username, char[] password, Map parameters)
		throws SecurityViolationException {
		if (password == null || !new String(password).startsWith("Secret"))
			throw new SecurityViolationException("wrong mail password");
		return "mail:" + username;
	}

	protected Map getNativeUserProfile(SecurityLoginContext slc, SecurityLoginInputData sli) {
		Hashtable credentials = new Hashtable();
		credentials.put("mail", new PwdExternalCredentials(sli.getUsername() + "@mail", sli.getPassword()));
		Hashtable profile = new Hashtable();
		profile.put("external.credentials.map", credentials);
		return profile;
	}
}
