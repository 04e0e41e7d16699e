package mellano.uamsimpl.shared.login.sum;

import mellano.uamsimpl.shared.login.RejectReason;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Indicates that the Change Password operation failed.
 * The SUM message is saved in the sum_msg and is printed as it is.
 */
public class SumCngPwdReason extends RejectReason {

	/**
	 * Support for Java serialization. 
	 */
	static final long serialVersionUID = 3338378028954846605L;

	/**
	 * Default message format
	 */
	public final static String DEFAULT_MSG_FORMAT = " The change password is failed: {0}";

	/**
	 * SUM message
	 */
	protected String sum_msg = null;

	/**
	 * Construct new instance
	 */
	public SumCngPwdReason(String sum_msg) {
		this.sum_msg = sum_msg;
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
		// MessageFormat puts sum_msg in place of {0}, so a null message prints as "null". The
		// format has no single quotes, which MessageFormat would treat as escapes.
		return MessageFormat.format(DEFAULT_MSG_FORMAT, new Object[] { sum_msg });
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
