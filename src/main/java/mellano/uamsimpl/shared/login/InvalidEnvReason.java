/*
 * Reject reason that names an environment and fills that name into a message pattern. The pattern
 * comes from the language resources or the class bundle under "format", else DEFAULT_MSG_FORMAT.
 * The static resource list describes that single key for ResourceLocalizer, which finds it by
 * reflection on this exact class.
 */
package mellano.uamsimpl.shared.login;

import mellano.uams.UamsIllegalArgumentException;

import java.text.MessageFormat;
import java.util.Locale;

public class InvalidEnvReason extends RejectReason
{
	static final long serialVersionUID = -5915756284129011637L;
	public static final String MSG_FORMAT = "format";
	public static final String DEFAULT_MSG_FORMAT = "Invalid environment : {0}";
	public static final String INVALIDENVREASON_PREFIX = "INVALIDENVREASON" + '.';
	
	/**
	 * Stays null after the no-argument constructor until the stream sets it; MessageFormat then
	 * prints "null" for {0}.
	 */
	protected String m_env = null;
	
	/**
	 * For the UAMS object streams, which create the reason before they read its fields.
	 */
	public InvalidEnvReason() {
	}

	public InvalidEnvReason(String envname)
	{
		super();
		m_env = envname;
	}
	
	public String getMessage()
	{
		return getMessage((Locale)null);
	}
	
	public String getDefaultMessage()
	{
		return MessageFormat.format(DEFAULT_MSG_FORMAT, m_env);
	}
	
	public String getMessage(Locale l)
	{
		// DEFAULT_MSG_FORMAT is the fallback, so fmt cannot be null when it reaches MessageFormat.
		String fmt = getMessage( INVALIDENVREASON_PREFIX + MSG_FORMAT,  DEFAULT_MSG_FORMAT, l);
		return MessageFormat.format(fmt, m_env);
	}
	
	protected static LocalizedResourceEntry[] getLocalizedResources()
	{
		try {
		return new LocalizedResourceEntry[] {
			
            new LocalizedResourceEntry(MSG_FORMAT, "Message format. 1 argument is used. " + "Default: " + DEFAULT_MSG_FORMAT), 
        };
	
	
		}
		catch (UamsIllegalArgumentException ex) {
			// A UamsIllegalArgumentException from the entry constructor surfaces as an Error
			// instead of an empty or null list.
			throw new Error("not expected");
		}

	}
	
}
