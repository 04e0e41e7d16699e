package mellano.uamsimpl.shared.utils.text;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;

import java.util.StringTokenizer;

/**
 * String formatting utilities.
 * 
 */
public class PropertiesFormatter {
	/**
	 * Delimiter for tokenizing complex strings.
	 */
	public static final String DELIMITER = ";";
	/**
	 * Delimiter to separate keys from values.
	 */
	public static final String EQUAL = "=";
	
	/**
	* Converts <code>UamsProperties</code> to string format.
	* 
	* @param properties UamsProperties to format
	*/
	public static String formatProperties(UamsProperties properties) throws UamsOperationException {
		StringBuffer str = new StringBuffer();
		// Output is "k1=v1;k2=v2;" with keys and values trimmed and a trailing delimiter; a key or
		// value containing ";" or "=" cannot be parsed back.
		for (java.util.Iterator i = properties.entrySet().iterator(); i.hasNext(); ) {
			java.util.Map.Entry entry = (java.util.Map.Entry)i.next();
				str.append(entry.getKey().toString().trim());
				str.append(EQUAL);				
				str.append(entry.getValue().toString().trim());
				str.append(DELIMITER);
			}
		return str.toString();
	}

	/**
	 * Parses the string as <code>UamsProperties</code> object.
	 * 
	 *  @param properties String to parse.
	 *  @throws UamsOperationException 
	 */
	public static UamsProperties unformatProperties(String properties) throws UamsOperationException {
		UamsProperties uamsProperties = new UamsProperties();
		// Consecutive delimiters produce no empty tokens, so "a=1;;b=2;" yields two entries.
		StringTokenizer prop = new StringTokenizer(properties, DELIMITER, false);
		while (prop.hasMoreTokens()) {
			String str = prop.nextToken();
			int off = str.indexOf(EQUAL);

			// Each token needs a non-empty key before "=", so "=1" and a token without "=" are
			// rejected.
			if (off < 1 || off > properties.length() - 1) {

				throw new UamsOperationException(1700001);
			}
			
			// A second "=" in a token is rejected, e.g. "a=b=c".
			if (str.indexOf(EQUAL, off + 1) > 0) {
		
				throw new UamsOperationException(1700001);
			}
			
			// An empty value is allowed, e.g. "a=" maps a to ""; nothing is trimmed when parsing.
			uamsProperties.put(str.substring(0, off), str.substring(off + 1, str.length()));			
		}
		return uamsProperties;
	}
}
