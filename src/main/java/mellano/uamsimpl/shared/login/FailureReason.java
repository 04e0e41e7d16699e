/*
 * Builds a reject reason from a throwable, keeping only the nested message text taken at
 * construction. getMessage formats that text into a pattern from the language resources or class
 * bundle, or into DEFAULT_MSG_FORMAT when neither has one.
 */
package mellano.uamsimpl.shared.login;

import mellano.uams.UamsException;

import java.text.MessageFormat;
import java.util.Locale;

public class FailureReason extends RejectReason
{
	public static final String FAILURE_MSG_KEY = "FAILUREREASON";
		
	protected String DEFAULT_MSG_FORMAT = "Server side failure reported: {0}";
	
	protected String exceptmsg = null;
	
	public FailureReason (Throwable t) {
		super();
		
		exceptmsg = UamsException.getNestedMessage(t);
	}
	
	public String getMessage()
	{
		return getMessage(null);
	}
	
	public String getDefaultMessage()
	{
		return MessageFormat.format(DEFAULT_MSG_FORMAT, exceptmsg);
	}
	
	public String getMessage(Locale loc)
	{
		// The key has no dot, so the bundle is searched under the whole key; the null fallback
		// lets the test below choose the default pattern.
		String pattern = getMessage(FAILURE_MSG_KEY, null, loc);
		
		if (pattern == null) {
			return getDefaultMessage();
		}
		else {
			return MessageFormat.format(pattern, exceptmsg);
		}
	}
	
}
