package mellano.uamsimpl.server.log;

/**
 * Name and storage type of one field of a log storage record.
 */
public interface LogRecordFieldInfo {

	public String getName();

	public int getType();
}
