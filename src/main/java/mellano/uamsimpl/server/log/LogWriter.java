package mellano.uamsimpl.server.log;

import mellano.uams.UamsOperationException;

/**
 * Flushes one formatted log record to the physical medium (a file, a table).
 */
public interface LogWriter {

	public void write(LogFormatter formatter) throws UamsOperationException;
}
