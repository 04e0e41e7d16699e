package mellano.uamsimpl.tools.protection.coder;

/**
 * coding is the logic of converting data in a way that will make it safe in different scenarios such as persisting, presentation
 * and further processing. 
 */
public interface Codec
{
    /**
     * this method will encode the source string<p/>
     * <b>in case any assertions fail it will fail in order to prevent security threats.</b>
     * @param src
     *            the source string to be encoded
     * @return encoded string
     * @throws EncodingException
     */
    public String encode(String src)
            throws EncodingException;

    /**
     * this method will do safe processing based on previous algorithm used to encode the source string<p/>
     * <b>in case any assertions fail it will fail in order to prevent security threats.</b>
     * @param src
     *            the source string to be decoded (been encoded using the new algorithm)
     * @return decoded string
     * @throws EncodingException
     */
    public String decode(String src)
            throws EncodingException;
}
