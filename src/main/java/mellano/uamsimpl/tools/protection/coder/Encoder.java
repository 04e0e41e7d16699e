package mellano.uamsimpl.tools.protection.coder;

/**
 * this is the top level interface of the encoder. the operations exposed here will be applied by the requested  
 * {@link Codec} implementation based on the input {@link CodingEntity}
 */
public interface Encoder
{

    /**
     * this method will do safe processing based on previous algorithm used to encode the source string<p/>
     * <b>in case any assertions fail it will fail in order to prevent security threats.</b>
     * @param src
     *            the source string to be decoded (been encoded using the previous algorithm)
     * @param codingEntity the coding entity of the source string
     * @return decoded string
     * @throws EncodingException
     */
    public String decode(String src, CodingEntity codingEntity) throws EncodingException;

    /**
     * this method will encode the source string<p/>
     * <b>in case any assertions fail it will fail in order to prevent security threats.</b>
     * @param src
     *            the source string to be encoded using the new algorithm
     * @param codingEntity the coding entity of the source string
     * @return encoded string
     * @throws EncodingException
     */
    public String encode(String src, CodingEntity codingEntity) throws EncodingException;
}
