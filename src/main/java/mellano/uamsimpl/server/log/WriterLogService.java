package mellano.uamsimpl.server.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
* This log service is an implementation of UamsLogService.
* It is composed of several pluggable objects:<br>
* <ul>
* <li> A log formatter factory, used to build a single logRecord.
* <li> A log writer, used to flush formatted records to
*   the physical medium.
* <li> A filter which is used to decide on an event by event basis
*   whether or not a message should be logged.
* </ul>
*
*/

public class WriterLogService implements UamsLogService {

	/**
	* The writer assigned to this service.
	*/
	protected LogWriter          m_writer = null;

	/**
	* The formatters factory assigned to this service.
	*/
	protected LogFormatterFactory          m_formatFactory = null;

	/**
	* A filter interface. It is used to decide whether or not a
	* passing log event should be handled (and logged) by this service
	*/
	protected LogFilter       m_filter = null;

	/**
	* A constructor
	*/
	public WriterLogService() {
	}

	/**
	 *	sets the object's internals. Must be called before service use.
	 */
	public void init(LogWriter writer, LogFormatterFactory fmt, LogFilter f){
		// A null filter is allowed and means every event is logged. The writer and factory are
		// used in reportEvent without checks.
		m_writer = writer;
		m_formatFactory = fmt;
		m_filter = f;
	}

	/* (non-Javadoc)
	 * @see mellano.uams.log.UamsLogService#reportEvent(mellano.uams.log.UamsLogEvent)
	 */
	@Override
	public void reportEvent(UamsLogEvent evt)
		throws UamsIllegalArgumentException, UamsOperationException
	{
		// Verify that the logger is not filtered from display
		if (m_filter == null || m_filter.isLoggable(evt))
		{
			try
			{
				// An event is formatted and written only after verify returns. An
				// UamsOperationException from verify, the formatter lookup or the writer goes to
				// DebugLog and is not rethrown, so the caller is not told the event was dropped.
				evt.verify();
				m_writer.write(m_formatFactory.newFormatter(evt));	
			}
			catch(UamsOperationException e)
			{
				DebugLog.log( UamsLog.S_UAMS_ERROR,
							   UamsLog.F_UAMS_AUDIT_SERVICE, 
							   e );
			}	
		}
	}

}
