/*
 * Builds a MultiLogService from the module configuration when init is called, and hands it out
 * through getService. The "loggers" property lists entries of the form name[:filter] or
 * name:min[:max]. Each name is looked up in the module context as a UamsLogService, and the
 * optional part becomes a LogFilter, either built from numbers or looked up by name. One
 * LogHandler is made per entry, in list order. getService returns null before init and again after
 * terminate.
 */
package mellano.uamsimpl.server.log.multi;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.log.LogFilter;
import mellano.uamsimpl.shared.utils.Tracer;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Module providing a <code>MultiLogService</code> that logs into more than
 * one logger.
 */
public class MultiLogModule 
    extends UamsAbstractModule
    implements UamsModule
{
    /**
     * Configuration key for the string array of logger entries; there is no default, so an absent
     * key makes init fail.
     */
    protected static final String PN_LOGGER_CLASSES = "loggers";

    protected MultiLogService  m_service = null;

    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void init(UamsModuleManagmentContext an_uamsContext, UamsConfigProperties an_configProps)
        throws UamsOperationException
    {
        String[] loggers = an_configProps.getStringArray(PN_LOGGER_CLASSES, null);

        // A missing list raises an Error rather than the declared UamsOperationException, so
        // callers catching only the declared exception do not see it.
        if(loggers == null)
        {
            throw new Error("MultiLogModule: could not find a sub-loggers list.");
        }

        LogHandler[] handlers = new LogHandler[loggers.length];

		for (int i = 0; i < loggers.length; i++)
		{
		    try
			{
				StringTokenizer tokenizer = new StringTokenizer(loggers[i], ":", false);
                LogFilter filter = null;
            
                // An entry that yields no token, such as an empty string, throws
                // NoSuchElementException here, which the outer catch turns into an argument format
                // error.
                String loggerToLookFor = tokenizer.nextToken().trim();

                UamsLogService service = (UamsLogService)an_uamsContext.lookup(loggerToLookFor);
				// A null lookup result stops init with a configuration exception before any
				// service is built.
				if (service == null)
				{
					Tracer.TRACE(
						"MultiLogService: Failed to obtain logger: " + loggerToLookFor);
					throw new UamsConfigurationException(
						"MultiLogService: Failed to obtain logger: " + loggerToLookFor);
				}
                if (tokenizer.hasMoreTokens())
                {
                    String logName = tokenizer.nextToken().trim(); 

                    if (logName.length() > 0)
                    {
                        // A leading digit selects a numeric filter: "audit:2:8" gives LogFilter(2,
                        // 8), while "audit:2" or "audit:2:x" leaves the max at -1.
                        if (Character.isDigit(logName.charAt(0)))
                        {
                            // min severity given as a decimal number
                            int minSev = Integer.parseInt(logName);
                            
                            int maxSev = -1;
                            if (tokenizer.hasMoreTokens())
                            {
                                // we have max one too
                                String maxSevStr = tokenizer.nextToken().trim();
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
			                    // Otherwise the token names a context entry that must be a
			                    // LogFilter; a failed lookup or cast is rethrown as an Error.
			                    filter = (LogFilter)(an_uamsContext.lookup(logName));
			                }
			                catch (Exception e)
			                {
			                    throw new Error(
				                    UamsException.getNestedMessage(
					                    "MultiLogService: Failed to obtain filter: " + logName,
					                    e));
			                }
                        }
                    }
                }
			
		        // filter stays null when the entry has no second part or that part is blank, e.g.
		        // "audit:" or "audit: ".
		        handlers[i] = new LogHandler(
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
        }
        
        m_service = new MultiLogService(handlers);
    }

    public void terminate() throws UamsOperationException
    {
        // Dropping the reference makes getService return null until init runs again.
        m_service = null;
    }

    public UamsService getService() 
    {
        return m_service;
    }
}
