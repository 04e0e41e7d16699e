/*
 * Builds the rejection shown for an invalid native token: the message comes from the inherited
 * lookup under TOKENAUTH.message for the given locale, falling back to a fixed default text when
 * that lookup returns null, and the rejection is not fatal.
 */
package mellano.uamsimpl.server.login.external;

import mellano.uamsimpl.shared.login.RejectReason;

import java.util.Locale;

public class InvalidNativeTokenReason extends RejectReason {
	public static final String TOKEN_AUTH_MSG_KEY = "TOKENAUTH.message";
	
	protected String DEFAULT_MSG = "Invalid security token";
	public String getMessage() {
		return getMessage(null);
	}

	public String getDefaultMessage() {
		return DEFAULT_MSG;
	}

	public String getMessage(Locale locale) {
		String result = getMessage(TOKEN_AUTH_MSG_KEY, null, locale);
		if (result == null)
			result = getDefaultMessage();
		return result;
	}
	public boolean isFatal() {
		return false;
	}
}
