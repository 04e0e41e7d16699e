package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;
import mellano.uamsx.external.login.AdditionalLoginData;
import mellano.uamsx.external.login.AdditionalLoginParameter;

import java.io.EOFException;
import java.io.IOException;
import java.util.Locale;

/**
 * Implementation of <code>LoginAdditionalData</code> interface to manage login additional data.
 * @see LoginAdditionalData
 */
public class UamsAdditionalLoginData implements LoginAdditionalData 
{
	String m_message;
	UamsAdditionalLoginParameter[] m_additionalParams = null;
	String m_callbackName;
	
	public static final String ADDITIONALLOGINDATA_PREFIX = "ADDITIONALLOGINDATA.";
	public static final String ADDITIONALPARAM_PREFIX = "PARAM.";
	public static final String SEPARATOR = ".";
	public static final String MESSAGE = "message";
	
	public UamsAdditionalLoginData()
	{
	}
	
	/**
	 * Each parameter name is used both as its id and as its display name. The options array is
	 * passed on as getOptions returns it. ald and its parameter array must not be null.
	 */
	public UamsAdditionalLoginData(AdditionalLoginData ald, String callbackName)
	{
		m_message = ald.getMessage();
		m_additionalParams = new UamsAdditionalLoginParameter[ald.getParameters().length];
		for (int i = 0;i<ald.getParameters().length;i++)
		{
			AdditionalLoginParameter alp = ald.getParameters()[i];
			m_additionalParams[i]=new UamsAdditionalLoginParameter(alp.getName(),
										alp.getName(),
										alp.getType(),
										alp.getOptions());
		}
		m_callbackName=callbackName;
	}
	
	/**
	 * m_callbackName stays null, so getMessage(Locale) builds keys with the literal text "null",
	 * for example "ADDITIONALLOGINDATA.null.message".
	 */
	public UamsAdditionalLoginData(String message, UamsAdditionalLoginParameter[] additionalParams) 
	{
		m_message=message;
		m_additionalParams=additionalParams;
		m_callbackName=null;
		
	}
	/**
	 * Returns the message of this additional login data.
	 * @return The message.
	 */
	public String getMessage()
	{
		return m_message;
	}
	/**
	 * returns localized message from resource bundle
	 * resource keys for message: ADDITIONALLOGINDATA.<callbackHandlerName>.message
	 * or ADDITIONALLOGINDATA.message
	 * or m_message as default
	 * @param locale
	 * @return The localized message.
	 */
	
	public String getMessage(Locale locale)
	{
		String keyPrefix = ADDITIONALLOGINDATA_PREFIX+m_callbackName+SEPARATOR;
		String retValStr = null;
		
		//check if it is a key from the lanaguage resource
		retValStr = getLocalizedMessage(keyPrefix + m_message.replace(' ','_'), m_message.replace(' ','_'), locale);
		
		//check in log in additional bundle if not found get from message bundle				
		if (retValStr==null)
		{
			retValStr = getLocalizedMessage(keyPrefix+MESSAGE,
												m_message,
												locale);
		}
		// try with default prefix "ADDITIONALLOGINDATA."+MESSAGE to save space in the resource bundle file
		if (retValStr==null)
		{
			retValStr = getLocalizedMessage(ADDITIONALLOGINDATA_PREFIX+MESSAGE,
												m_message,
												locale);
		}
		
		// has no traslation! return default
		if (retValStr==null)
			return m_message;
		
		return retValStr; 
	}
	/**
	 * Returns all the additional login params of this additional login data
	 * @return The additional login params.
	 */
	public UamsAdditionalLoginParameter[] getParameters()
	{
		return m_additionalParams;
	}	
	
	/**
	 * creates a new array of AdditionalLoginParameter and localizing if - first the names and then the options
	 * from the resource bundle
	 * @param locale
	 * @return The new array of parameters.
	 */
	public UamsAdditionalLoginParameter[] getParameters(Locale locale)
	{		
		if (m_additionalParams == null) // empty record - nothing to localize
			return null;
		UamsAdditionalLoginParameter[] localizedParams = new UamsAdditionalLoginParameter[m_additionalParams.length];
		String retValStr = ""; // a buffer
		String[] options=null;
		
		String keyPrefix = ADDITIONALLOGINDATA_PREFIX+ADDITIONALPARAM_PREFIX;
		UamsAdditionalLoginParameter alp = null;
		String name = null;
		
		for (int i = 0;i<m_additionalParams.length;i++)
		{
			alp = m_additionalParams[i];
			// check if names has key in language resource
			name = alp.getName();
			
			retValStr = getLocalizedMessage(keyPrefix + name,
												name,
												locale);
			if (retValStr==null) // name is not a key in language resource return the name itself
				retValStr = name;
			
			// check if options exists as keys in language resource
			options = alp.getOptions();
			if  (options!=null) // there are options
			{
				String[] localizedOptions = new String[options.length];
				for (int j=0; j<options.length; j++)
				{
					localizedOptions[j] = getLocalizedMessage(keyPrefix + name + SEPARATOR + alp.getOptions()[j],
																alp.getOptions()[j],
																locale);
					if (localizedOptions[j]==null) // not translated - return the original value
						localizedOptions[j] = alp.getOptions()[j];
				}
				options = localizedOptions;
				
			}
			localizedParams[i]= new UamsAdditionalLoginParameter(name, retValStr, alp.getType(), options);
		}
		return localizedParams;
	}
	
	

	/**
	 * With parameters present the layout is 'r', the message, the count, then each parameter. A
	 * null parameter array is written as '{' alone, and the message is not written. The callback
	 * name is never part of the stream.
	 */
	public void writeExternal(UamsObjectOutput out) throws IOException 
	{
		if (m_additionalParams != null) {
			out.writeCode('r');
			out.writeUTF(m_message);
			
			out.writeInt(m_additionalParams.length);
			for (int i=0; i<m_additionalParams.length; i++) {
				out.writeObject(m_additionalParams[i]);
			}
		}
		else {
			out.writeCode('{');	
		}		
	}

	public Object readExternal(UamsObjectInput in) throws IOException 
	{
		byte code = in.readCode();
		switch (code) {
			case 'r':  
				m_message = in.readUTF();
				// The count is taken from the stream as is. A negative value makes the array
				// allocation throw NegativeArraySizeException.
				int length = in.readInt();
				m_additionalParams = new UamsAdditionalLoginParameter[length];
				for (int i=0; i<length; i++) {
					m_additionalParams[i] = (UamsAdditionalLoginParameter)in.readObject();
				}
				
				break;
			case '{':
				// An empty message rather than null, so m_message.replace in getMessage(Locale)
				// still works after reading an empty record.
				m_message = "";
				m_additionalParams = null;
				break;
			default: 
				throw new EOFException( "Unexpected code : "+ code );
		}
		return this;
	}
	 /**
     * Returns the localized String for the given key, or null if there is none.<br>
     *  Dervied classes may override this method in order to return localized string.<br>
     *  
     * @param baseLangKey The key to search a localized message with.
     * @param paramValue A value available to derived classes; not used here.
     * @param locale 	The locale with which the search for a localized String should be done.
     * @return A localized String using the key given as parameters and a locale.
     */
	protected String getLocalizedMessage(
			String baseLangKey,
			String paramValue, 
			Locale locale)
	{
		return UamsLanguageResource.getString(baseLangKey, locale);
	}
}
