/*
 * Turns a SecurityLoginContext rejection into a RejectReason by copying the context's plain error
 * message and, in the constructor, any localized messages it returns for the locale or locales
 * held in its "Locale" property. Later lookups by locale return the copied text or fall back to
 * the plain message.
 */
package mellano.uamsimpl.server.login.external;

import mellano.uamsimpl.shared.login.RejectReason;
import mellano.uamsx.external.login.SecurityLoginContext;

import java.util.Hashtable;
import java.util.Locale;

public class WrapperRejectReason extends RejectReason {
	protected String m_errorMessage;
	protected Hashtable m_localizedErrorMessages;
	
	public WrapperRejectReason(SecurityLoginContext ctx) {
		m_errorMessage = ctx.getErrorMessage();
		m_localizedErrorMessages = new Hashtable();
		// The "Locale" property may hold either one Locale or an array of them; both checks test
		// the same object, so at most one branch adds entries, and only locales with a non-null
		// message are stored.
		Object localeProp = ctx.getProperties().get("Locale");
		Locale currentLocale = localeProp instanceof Locale ? (Locale) localeProp : null;
		if(currentLocale!=null)
		{
			if(ctx.getErrorMessage(currentLocale)!= null)
				m_localizedErrorMessages.put(currentLocale,ctx.getErrorMessage(currentLocale));
		}
		Locale[] localeList = localeProp instanceof Locale[] ? (Locale[]) localeProp : null; 
		if (localeList!=null)
			for(int i=0;i<localeList.length;i++){
				Locale localeTemp =localeList[i];
				if(ctx.getErrorMessage(localeTemp)!= null)
					m_localizedErrorMessages.put(localeTemp,ctx.getErrorMessage(localeTemp));
			}
	}
	
	public String getMessage() {
		return m_errorMessage;
	}

	public String getMessage(Locale locale) {
		String temp =(String)m_localizedErrorMessages.get(locale);
		if (temp!=null) return temp;
		return getMessage();
	}

}
