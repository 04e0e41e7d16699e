/*
 * Non-fatal reject reason with a fixed text that a language resource or class bundle entry can
 * replace per locale.
 */
package mellano.uamsimpl.shared.login;

import java.util.Locale;

public class ImpersonationCheckReason extends RejectReason
{
	public static final String IMPERSON_CHK_MSG_KEY = "IMPERSONCHECKREASON" + ".message";
	
	protected String DEFAULT_MSG = "Illegal impersonation attempt";
	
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
		// The bundle is searched under "message", the part after the first dot.
		String msg = getMessage(IMPERSON_CHK_MSG_KEY, null, loc);
		
		if (msg == null) {
			msg = getDefaultMessage();
		}
		
		return msg;
	}
	
	/**
	 * Overrides the fatal default of RejectReason.
	 */
	public boolean isFatal()
	{
		return false;
	}
}
