/*
 * Reject reason with a fixed text and no arguments. The text is looked up under "format", as in
 * InvalidEnvReason. Unlike there, it is returned as is, without MessageFormat.
 */
package mellano.uamsimpl.shared.login;

import java.util.Locale;

public class NoEnvAvailableReason extends RejectReason {

	static final long serialVersionUID = 4516767283514625427L;
	public static final String MSG_FORMAT = "format";
	public static final String DEFAULT_MESSAGE = "No environments available";
	public static final String NOENVAVAILABLEREASON_PREFIX = "NOENVAVAILABLEREASON" + '.';

	public NoEnvAvailableReason() {
		super();
	}

	public String getMessage() {
		return getMessage((Locale)null);
	}

	public String getDefaultMessage() {
		return DEFAULT_MESSAGE;
	}

	public String getMessage(Locale l) {
		// Not passed through MessageFormat, so quotes or braces in a localized text show
		// literally.
		return getMessage(NOENVAVAILABLEREASON_PREFIX + MSG_FORMAT, DEFAULT_MESSAGE, l);
	}

	protected static LocalizedResourceEntry[] getLocalizedResources() {
		try {
			// The single entry's description is the default text in single quotes.
			return new LocalizedResourceEntry[] { new LocalizedResourceEntry(MSG_FORMAT, "'" + DEFAULT_MESSAGE + "' message"), };
		} catch (Exception ex) {
			throw new Error("not expected");
		}
	}
}
