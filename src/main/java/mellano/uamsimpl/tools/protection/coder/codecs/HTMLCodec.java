package mellano.uamsimpl.tools.protection.coder.codecs;

import mellano.uamsimpl.tools.protection.coder.Codec;
import mellano.uamsimpl.tools.protection.coder.EncodingException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * HTML {@link Codec} implementation which supports only encoding. for decoding exceptions will be thrown at run time (most
 * cases its not a good idea to decode HTML - use it with caution!)
 * 
 */
public class HTMLCodec implements Codec
{
	/**
	 * Characters replaced during encoding. Every other character is copied unchanged.
	 */
	private static Map< Character, String >	conversionMap	= new HashMap< Character, String >();

	static
	{
		// '&' sits in the same single-pass map, so entities made for other characters are never
		// escaped again. For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		conversionMap.put('&', "&amp;");
		conversionMap.put('<', "&lt;");
		conversionMap.put('>', "&gt;");
		conversionMap.put('"', "&quot;");
		conversionMap.put('\'', "&#x27;");
		conversionMap.put('/', "&#x2F;");
		
		// Read-only once filled. The static block is the only place that adds entries.
		conversionMap = Collections.unmodifiableMap(conversionMap);
	}

    /* (non-Javadoc)
     * @see mellano.uamsimpl.tools.protection.coder.Codec#decode(java.lang.String)
     */
    @Override
    public String decode(String src) throws EncodingException
    {
        // Decoding always fails, so this codec can only be used to encode.
        throw new EncodingException("HTML decoding is not implemented!!!");
    }

    /* (non-Javadoc)
     * @see mellano.uamsimpl.tools.protection.coder.Codec#encode(java.lang.String)
     */
    @Override
    public String encode(String src) throws EncodingException
    {
        StringBuilder sb = new StringBuilder();
        Set<Character> chars = conversionMap.keySet();
        
        // An empty src yields an empty string. A null src throws NullPointerException here.
        for (char c : src.toCharArray())
        {
            if(chars.contains(c))
                sb.append(conversionMap.get(c));
            else
                sb.append(c);
        }
        
        return sb.toString();
    }
}
