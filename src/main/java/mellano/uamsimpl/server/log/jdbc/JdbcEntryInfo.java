package mellano.uamsimpl.server.log.jdbc;

import mellano.uamsimpl.server.log.LogRecordFieldInfo;

/**
 * One column of a JDBC log table: its name and its type, as written by JdbcWriter and read by
 * JdbcReader (6 binary, 7 timestamp, 8 double, 10 integer, 11 long, 12 object, 14 string, 16 date
 * kept as epoch milliseconds).
 */
public class JdbcEntryInfo extends LogRecordFieldInfo {

	/**
	 * The type names of the storage.scheme property, indexed by type.
	 */
	public static final String[] TYPE_NAMES = { null, null, null, null, null, null, "binary",
		"timestamp", "double", null, "integer", "long", "object", null, "string", null, "date" };

	public JdbcEntryInfo(String name, int type) {
		super(name, type);
	}

	/**
	 * Converts a type name (any case) to its type, or -1 when unknown.
	 */
	public static int strToType(String name) {
		return typeOf(TYPE_NAMES, name);
	}
}
