package mellano.uamsimpl.shared.utils;

import java.util.Hashtable;

import mellano.uams.UamsPropertiesReader;
import mellano.uamscore.io.UamsSerializable;

/**
 * UamsPropertiesReader over a table.
 */
public class UamsPropertiesReaderImpl implements UamsPropertiesReader, java.io.Serializable, UamsSerializable {

	private Hashtable m_table;

	/**
	 * An empty reader; the UAMS object streams create it before they read its table.
	 */
	public UamsPropertiesReaderImpl() {
		this(new Hashtable());
	}

	public UamsPropertiesReaderImpl(Hashtable table) {
		m_table = table;
	}

	public Object getProperty(String key) {
		return m_table.get(key);
	}

	public Object getProperty(String key, Object _default) {
		Object value = m_table.get(key);
		return (value == null) ? _default : value;
	}
}
