package mellano.uamsimpl.server.log.file.elff;

import mellano.uamsimpl.server.log.LogRecordFieldInfo;

/**
 * One field of an ELFF record: its name in the #Fields line and its ELFF type, as written by
 * ElffFileWriter (1 integer, 2 float, 3 string, 4 date, 5 time, 6 text, 7 unstructured, 8 uri,
 * 9 datetime).
 */
public class ElffEntryInfo implements LogRecordFieldInfo {

	/**
	 * The type names of the storage.scheme property, indexed by type.
	 */
	public static final String[] TYPE_NAMES = { null, "integer", "float", "string", "date", "time",
		"text", "unstructured", "uri", "datetime" };

	protected String m_name;
	protected int m_type;

	public ElffEntryInfo(String name, int type) {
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
	 * Converts a type name (any case) to its type, or -1 when unknown.
	 */
	public static int strToType(String name) {
		for (int i = 1; i < TYPE_NAMES.length; i++)
			if (TYPE_NAMES[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}
}
