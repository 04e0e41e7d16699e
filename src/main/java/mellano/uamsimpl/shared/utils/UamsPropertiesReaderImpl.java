package mellano.uamsimpl.shared.utils;

import java.util.Hashtable;

import mellano.uams.UamsPropertiesReader;

/**
 * UamsPropertiesReader over a table.
 */
public class UamsPropertiesReaderImpl implements UamsPropertiesReader, java.io.Serializable {

	private Hashtable m_table;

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
