package mellano.uamsimpl.server.log;

/**
 * Name and storage type of one field of a log storage record.
 */
public abstract class LogRecordFieldInfo {

	protected String m_name;
	protected int m_type;

	protected LogRecordFieldInfo(String name, int type) {
		m_name = name;
		m_type = type;
	}

	public String getName() {
		return m_name;
	}

	public int getType() {
		return m_type;
	}

	/**
	 * Converts a type name (any case) to its index in the storage's type names, or -1 when
	 * unknown.
	 */
	protected static int typeOf(String[] typeNames, String name) {
		for (int i = 0; i < typeNames.length; i++)
			if (typeNames[i] != null && typeNames[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}
}
