/*
 * Reports log events to the log service.
 */
package mellano.uams.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

/**
 * Reports log events.
 */
public interface UamsLogService extends UamsService {

	/**
	 * A refused event comes back as UamsIllegalArgumentException, the type UamsLogEvent.verify
	 * throws; any other failure comes back as UamsOperationException.
	 */
	public void reportEvent(UamsLogEvent event)
		throws UamsIllegalArgumentException, UamsOperationException;
}
