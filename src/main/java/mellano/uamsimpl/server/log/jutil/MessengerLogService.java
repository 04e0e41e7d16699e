package mellano.uamsimpl.server.log.jutil;

import mellano.jutil.message.Messenger;
import mellano.uams.log.UamsLog;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogService;

/**
 * Only the message text reaches the Messenger; other event fields, such as the user, are dropped.
 */
public class MessengerLogService
	extends Messenger
	implements UamsLogService
{

	public void reportEvent(UamsLogEvent logEvent)
	{
		// severity 2 is reported as an error, 32 as a trace, anything else as a log line
		switch (logEvent.getSeverity())
		{
			case UamsLog.S_UAMS_ERROR :
				ERROR(logEvent.getEventMessage());
				break;
			case UamsLog.S_UAMS_DEBUG :
				TRACE(logEvent.getEventMessage());
				break;
			default :
				LOG(logEvent.getEventMessage());
				break;
		}
	}
}
