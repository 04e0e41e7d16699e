package mellano.uamsimpl.server.audit.log;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsOperationException;

/**
 * Reads the log events that match a filter back from a log storage.
 */
public interface LogReader {

	public UamsEnumeration read(String filter, long max) throws UamsOperationException;
}
