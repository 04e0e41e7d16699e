/*
 * Reject reason for colliding simultaneous object updates; isFatal returns false, and the fixed
 * text can be replaced per locale.
 */
package mellano.uamsimpl.shared.login;

import java.util.Locale;

public class OptimisticLockReason extends RejectReason
{
	public static final String OPT_LOCK_MSG_KEY = "OPTIMISTICLOCKREASON" + ".message";
	
	protected String DEFAULT_MSG = "Simultaneous object updates collision. Try a few seconds later.";
	
	public String getMessage()
	{
		return getMessage(null);
	}
	
	public String getDefaultMessage()
	{
		return DEFAULT_MSG;
	}
	
	public String getMessage(Locale loc)
	{
		// Falls back through getDefaultMessage, so overriding that method also changes this
		// result.
		String msg = getMessage(OPT_LOCK_MSG_KEY, null, loc);
		
		if (msg == null) {
			msg = getDefaultMessage();
		}
		
		return msg;
	}
	
	public boolean isFatal()
	{
		return false;
	}
}
