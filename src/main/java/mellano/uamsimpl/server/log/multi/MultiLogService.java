/*
 * Fans each log event out to an ordered list of LogHandlers, each pairing a UamsLogService with an
 * optional LogFilter. The handlers come either from the caller or, with the no-argument
 * constructor, from the multi.logging.classes system property. In that property, each
 * comma-separated entry is a class name, optionally followed by a filter class or by numeric
 * severity bounds. reportEvent walks the handlers in order and skips those whose filter rejects
 * the event, so one event can reach several loggers.
 */
package mellano.uamsimpl.server.log.multi;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.server.log.LogFilter;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Calls other loggers with the same message from a definite number of
 * predefined Logging classes.
 */

public class MultiLogService
	implements UamsLogService
{
	protected final static String PN_LOGGER_CLASSES =
		"multi.logging.classes";
	/**
	 * There is no default, so an unset property makes the no-argument constructor throw an Error.
	 */
	protected final static String DEFAULT_LOGGERR_CLASSES =
		null;

	private final LogHandler[] m_handlers;

	/**
	 * Allocates a <code>MultiLogService</code> instance with given <code>handlers</code>
	 *
	 */
	public MultiLogService(LogHandler[] handlers)
	{
		// The array is kept by reference, so later changes by the caller to its elements affect
		// which handlers run.
		m_handlers = handlers;
	}
	
	/**
	 * Allocates a <code>MultiLogService</code> service with loggers defined
	 * in <code>multi.logging.classes</code> property.
	 * 
	 */
	public MultiLogService()
	{

		String loggers =
			UamsSystem.getProperty(PN_LOGGER_CLASSES, DEFAULT_LOGGERR_CLASSES);

		if (loggers == null)
		{
			throw new Error("MultiLogService: could not find a sub-loggers list.");
		}

		// Empty entries between commas are skipped: "a,,b" counts as two tokens.
		StringTokenizer tokenizer = new StringTokenizer(loggers, ",");

		// The array size matches the token count. A property that is empty or only commas gives
		// length 0, and the first nextToken then throws NoSuchElementException, which is reported
		// as an argument format error.
		m_handlers = new LogHandler[tokenizer.countTokens()];

		// The loop has no bound of its own; it ends at the break below once the last entry has
		// filled its slot.
		for (int i = 0; true; i++)
		{
			try
			{
				StringTokenizer tokenizer2 = new StringTokenizer(tokenizer.nextToken(), ":", false);
                LogFilter filter = null;
            
                String loggerToLookFor = tokenizer2.nextToken().trim();

                UamsLogService service = null;

                try
				{
					// The class needs an accessible no-argument constructor. A missing class, a
					// failed construction, or a class that is not a UamsLogService is wrapped in
					// an Error.
					service =
						(UamsLogService) (Class.forName(loggerToLookFor).newInstance());
				}
				catch(Exception e)
				{
					throw new Error(
						UamsException.getNestedMessage(
							"MultiLogService: could not create instance of logger: "
								+ loggerToLookFor,
							e));
				}
                
                if (tokenizer2.hasMoreTokens())
                {
                    String logName = tokenizer2.nextToken().trim(); 

                    if (logName.length() > 0)
                    {
                        // The entry format matches the module's: "log:2:8" gives LogFilter(2, 8),
                        // while a max that is missing or does not start with a digit leaves -1.
                        if (Character.isDigit(logName.charAt(0)))
                        {
                            // min severity given as a decimal number
                            int minSev = Integer.parseInt(logName);
                            
                            int maxSev = -1;
                            if (tokenizer2.hasMoreTokens())
                            {
                                // we have max one too
                                String maxSevStr = tokenizer2.nextToken().trim();
                                if ((maxSevStr.length() != 0) && (Character.isDigit(maxSevStr.charAt(0))))
                                {
                                    // real max
                                    maxSev = Integer.parseInt(maxSevStr);
                                }
                            }
                            
                            filter = new LogFilter(minSev, maxSev);
                        }
                        else
                        {
		                    try
			                {
			                    // A non-numeric token is taken as a LogFilter class name and
			                    // instantiated the same way as the logger.
			                    filter = (LogFilter)(Class.forName(logName).newInstance());
			                }
			                catch (Exception e)
			                {
			                    throw new Error(
				                    UamsException.getNestedMessage(
					                    "MultiLogService: could not create instance of filter: " + logName,
					                    e));
			                }
                        }
                    }
                }
			
		        m_handlers[i] = new LogHandler(
                    service,
                    filter);
            }
			
            catch (NoSuchElementException e)
			{
				throw new Error(
					UamsException.getNestedMessage(
						"MultiLogService: argument format error",
						e));
			}

			if (tokenizer.hasMoreTokens() == false)
			{
				break;
			}
		}
	}
	
	/**
	 * Executes corresponding call on the given
	 * <code>UamsLogService</code> implementations with the same message.
	 * @param logEvent structure that holds the information of a logging event.
	 * @exception 	UamsIllegalArgumentException 	if <code>logEvent</code> content is illegal.
	 */
	public void reportEvent(UamsLogEvent logEvent)
		throws UamsIllegalArgumentException
	{
		for (int i = 0; i < m_handlers.length; i++)
		{
			try
			{
				LogHandler handler = m_handlers[i];
                
                // A null filter passes every event to its service.
                if (handler.filter != null)
                {
                    // there is a filter
                    if (handler.filter.isLoggable(logEvent) == false)
                    {
                        // filter does not need to log
                        continue;
                    }
                }
                
				handler.service.reportEvent(logEvent);          
            }
			catch(UamsOperationException e)
			{
				// A UamsOperationException from one logger is recorded under the event's user and
				// the loop goes on, so later handlers still receive the event; other exceptions
				// end the loop.
				DebugLog.log(logEvent.getUser(), e);
			}
		}
	}
}
