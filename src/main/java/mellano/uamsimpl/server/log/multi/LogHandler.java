package mellano.uamsimpl.server.log.multi;

import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.server.log.LogFilter;

/**
 * One sub-logger of a MultiLogService and the filter in front of it (null passes every event).
 */
public class LogHandler {

	public final UamsLogService service;
	public final LogFilter filter;

	public LogHandler(UamsLogService service, LogFilter filter) {
		this.service = service;
		this.filter = filter;
	}
}
