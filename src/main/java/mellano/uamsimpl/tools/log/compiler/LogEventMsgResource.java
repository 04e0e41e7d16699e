package mellano.uamsimpl.tools.log.compiler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <pre>
 * This class manage the multi-language resource of event message.
 * The name of the key is according to the file name, like java resource bundle convention.
 * 
 *
 */
class LogEventMsgResource 
{
	public static final String RESOURCE_ID = "_res";
	
	/**
	 * Maps each locale to a Vector of its EventMessage entries, kept in insertion order.
	 */
	protected Hashtable resource = new Hashtable();
	/**
	 * add the resource key and its resource string.
	 * @param key the locale of the message
	 * @param subkey the event name
	 * @param resStr the message text
	 */
	void addMessage(String key, String subkey, String resStr)
	{
		Vector tmpSet = null;
		if(resource.containsKey(key))
		{
			tmpSet = (Vector)resource.get(key);
		}
		else
		{
			tmpSet = new Vector();
			resource.put(key, tmpSet);
		}
					
		tmpSet.add(new EventMessage(subkey, resStr));
	}
	
	class EventMessage
	{
		String event;
		String msg;
		
		EventMessage(String event, String msg)
		{
			this.event = event;
			this.msg = msg;			
		}
	}
	
	/**
	 * Escapes backslashes and line breaks so the value stays on one properties line.
	 */
	private static String escapeValue(String value)
	{
		if(value == null)
		{
			return value;
		}
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '\\': buf.append("\\\\"); break;
				case '\n': buf.append("\\n"); break;
				case '\r': buf.append("\\r"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Writes one file per locale: "default" gives "<name>_res.properties", and any other locale,
	 * for example "de", gives "<name>_res_de.properties".
	 */
	public void writeResourceBundles(String eventResName, String path)throws IOException,IllegalArgumentException
	{
		if(eventResName == null || eventResName.trim().equals(""))
		{
			throw new IllegalArgumentException("Null argument");
		}
		
		Enumeration locales = resource.keys();
		
		while(locales.hasMoreElements())
		{
			Object objLocale = locales.nextElement();
			if(path == null)
			{
				path = "";
			}
			if(!path.trim().equals(""))
			{
				// append the path separator to make a legal path.
				if(!path.endsWith(File.separator))
				{
					path = path + File.separator;
				}
			}
			File localeMessageFile = null;
			if(objLocale.toString().equals("default"))
			{
				localeMessageFile = new File(path + 
						eventResName + 
						RESOURCE_ID + 
						".properties");
			}
			else
			{
				localeMessageFile = new File(path + 
						eventResName + 
						RESOURCE_ID + 
						"_" + 
						objLocale.toString() + 
						".properties");
			}
			
			Vector msgVect = (Vector)resource.get(objLocale);
			
			FileOutputStream  fOS  = null;
			OutputStreamWriter isoOS = null;
			BufferedWriter writer = null;
			
			fOS  = new FileOutputStream(localeMessageFile);
			isoOS = new OutputStreamWriter(fOS,"utf-8");
			writer = new BufferedWriter(isoOS);
				
			for(int i = 0; i < msgVect.size(); i++)
			{
				EventMessage eventMessage = (EventMessage)msgVect.elementAt(i);
				
				// Each line holds the event name as key and the translated message as value.
				writer.write(eventMessage.event + "=" + escapeValue(eventMessage.msg) + "\n");
			}
			writer.close();
		}
	}
}
