package mellano.uamsimpl.server.log.jutil;

import mellano.jutil.message.Messenger;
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
			case 2 :
				ERROR(logEvent.getEventMessage());
				break;
			case 32 :
				TRACE(logEvent.getEventMessage());
				break;
			default :
				LOG(logEvent.getEventMessage());
				break;
		}
	}
}
