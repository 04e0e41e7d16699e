package mellano.uams.log;

/**
 * Default implementation of the UamsLogService. Does nothing
 * @see UamsLogService
 * @see UamsLog
 */
 
class LogServiceStub implements UamsLogService
{
	/**
	 * Discards every event. This is the class named by DEFAULT_LOGSERVICE_CLASS and is created
	 * reflectively, so it needs its no-argument constructor.
	 */
	public void reportEvent(UamsLogEvent event)
	{
	}
}
