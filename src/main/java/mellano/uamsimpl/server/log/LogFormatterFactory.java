package mellano.uamsimpl.server.log;

import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLogEvent;

/**
 * Builds the formatter that lays one event out as a log storage record.
 */
public interface LogFormatterFactory {

	public LogFormatter newFormatter(UamsLogEvent evt) throws UamsOperationException;
}
