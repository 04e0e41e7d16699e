package mellano.uamsimpl.server.log.file.elff;

import mellano.uamsimpl.server.log.LogRecordFieldInfo;

/**
 * One field of an ELFF record: its name in the #Fields line and its ELFF type, as written by
 * ElffFileWriter (1 integer, 2 float, 3 string, 4 date, 5 time, 6 text, 7 unstructured, 8 uri,
 * 9 datetime).
 */
public class ElffEntryInfo extends LogRecordFieldInfo {

	/**
	 * The type names of the storage.scheme property, indexed by type.
	 */
	public static final String[] TYPE_NAMES = { null, "integer", "float", "string", "date", "time",
		"text", "unstructured", "uri", "datetime" };

	public ElffEntryInfo(String name, int type) {
		super(name, type);
	}

	/**
	 * Converts a type name (any case) to its type, or -1 when unknown.
	 */
	public static int strToType(String name) {
		return typeOf(TYPE_NAMES, name);
	}
}
