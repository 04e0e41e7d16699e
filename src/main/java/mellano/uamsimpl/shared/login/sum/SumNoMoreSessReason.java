package mellano.uamsimpl.shared.login.sum;

import mellano.uamsimpl.shared.login.RejectReason;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Indicates that since no more SUM sessions are allocated to user,
 * the user can not login at this type. 
 */
public class SumNoMoreSessReason extends RejectReason {

	/**
	 * Support for Java serialization. 
	 */
	static final long serialVersionUID = -6247480766548718514L;

	/**
	 * Default message format
	 */
	public final static String DEFAULT_MSG_FORMAT = "No more available SUM sessions for user {0}";

	/**
	 * User name
	 */
	protected String user_name = null;

	/**
	 * Construct new instance
	 */
	public SumNoMoreSessReason(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * Returns message of reason. 
	 * 
	 * @return the default message of this reason.
	 */
	public String getMessage() {
		// Passing null is fine because the locale-taking overload ignores its argument.
		return getMessage(null);
	}

	/**
	 * Returns the default message of this reason.
	 * 
	 * @return The default message of this reason.
	 */
	public String getDefaultMessage() {
		// MessageFormat puts user_name in place of {0}, so a null name prints as "null". The
		// format has no single quotes, which MessageFormat would treat as escapes.
		return MessageFormat.format(DEFAULT_MSG_FORMAT, new Object[] { user_name });
	}

	/**
	 * Returns message of reason. 
	 * The locale is not used; the default message is returned.
	 * 
	 * @param in_locale The specific locale for message.
	 * @return the default message of this reason.
	 */
	public String getMessage(Locale in_locale) {
		// Every locale gives the same text as getDefaultMessage.
		return getDefaultMessage();
	}

}
