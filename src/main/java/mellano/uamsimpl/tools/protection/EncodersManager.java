/*
 * Serves as the single Encoder: it looks up the Codec registered for the requested CodingEntity
 * and hands the string to it. The map is filled once in the private constructor, with HTML mapped
 * to HTMLCodec, and is then made read-only. An entity with no codec gives an EncodingException
 * that names both the entity and the source string.
 */
package mellano.uamsimpl.tools.protection;

import mellano.uamsimpl.tools.protection.coder.Codec;
import mellano.uamsimpl.tools.protection.coder.CodingEntity;
import mellano.uamsimpl.tools.protection.coder.Encoder;
import mellano.uamsimpl.tools.protection.coder.EncodingException;
import mellano.uamsimpl.tools.protection.coder.codecs.HTMLCodec;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * a {@link Encoder} implementation
 */
final class EncodersManager implements Encoder
{
	/**
	 * The holder class is initialized only when getInstance first reads s_instance, and the JVM's
	 * class initialization ensures the instance is built once, even across threads.
	 */
	private static class InstanceHolder
	{
		private static EncodersManager s_instance = new EncodersManager();
	}
	
	private Map<CodingEntity,Codec> m_encoders = new HashMap<CodingEntity,Codec>();

	private EncodersManager()
	{
		m_encoders.put(CodingEntity.HTML, new HTMLCodec());
		// Entries must be added before this wrap, because any later put on the unmodifiable view
		// throws UnsupportedOperationException.
		m_encoders = Collections.unmodifiableMap(m_encoders);
	}
	
	/**
	 * @return singleton instance
	 */
	public static Encoder getInstance()
	{
		return InstanceHolder.s_instance;
	}
	
	@Override
	public String decode(String src, CodingEntity entity)
			throws EncodingException
	{
		Codec  encoder = m_encoders.get(entity);
		// A null entity also ends up here, since HashMap.get(null) returns null when no null key
		// is stored.
		if(null == encoder)
			throw new EncodingException("missing configuration for entity[" + entity + "] while decoding[" +
										src + "]");
		// For HTML this always throws, because HTMLCodec.decode throws on every call.
		return encoder.decode(src);
	}

	@Override
	public String encode(String src, CodingEntity entity)
			throws EncodingException
	{
		Codec  encoder = m_encoders.get(entity);
		if(null == encoder)
			throw new EncodingException("missing configuration for entity[" + entity + "] while encoding[" +
										src + "]");
		return encoder.encode(src);
	}
}
