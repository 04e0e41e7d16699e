/*
 * Reject reason for a refused NTLM authentication, wrapping a caller-given summary into a pattern
 * from the language resources, the class bundle or DEFAULT_MSG_FORMAT.
 */
package mellano.uamsimpl.shared.login;

import java.text.MessageFormat;
import java.util.Locale;

public class NTLMAuthRejectReason extends RejectReason
{
	static final long serialVersionUID = -2324543753415385718L;

	/**
	 * The leading space belongs to the default text and to every message built from it.
	 */
	public static final String DEFAULT_MSG_FORMAT = " NTLM Authentication has been rejected: {0}";
	
	public static final String NTLMAUTHREJECTREASON_NTLM_AUTH_REJECTED = "NTLMAUTHREJECTREASON" + '.' + "Ntlm_auth_rejected";
	
	
	protected String sum_msg=null;
		
	public NTLMAuthRejectReason(String summarym)
	{
		super();
		
		sum_msg=summarym;
	}
	
	public String getMessage()
	{
		return getMessage(null);
	}
	
	public String getDefaultMessage()
	{
		return MessageFormat.format(DEFAULT_MSG_FORMAT, sum_msg);
	}
	
	public String getMessage(Locale l)
	{
		// Bundle key is "Ntlm_auth_rejected", the text after the first dot; with the default as
		// fallback, fmt is never null.
		String fmt = getMessage(NTLMAUTHREJECTREASON_NTLM_AUTH_REJECTED, DEFAULT_MSG_FORMAT, l);
		return MessageFormat.format(fmt, sum_msg);
	}
	
	
	
}
