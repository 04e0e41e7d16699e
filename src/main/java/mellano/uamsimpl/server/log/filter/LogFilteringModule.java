package mellano.uamsimpl.server.log.filter;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLog;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.log.LogFilter;
import mellano.uamsimpl.shared.utils.UamsStringHelper;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This UAMS module implements Log Filtering Service that wraps a UAMS Log Service and 
 * filters log records before passing them to the wrapped log service. 
 *  
 */
public class LogFilteringModule extends UamsAbstractModule {

	/**
	 * Configuration property name defining name of the wrapped log service.
	 */
	public static final String PN_LOGGER = "logger";

	/**
	 * Configuration property name defining LogFilter class to be used by the 
	 * LogFilteringService. 
	 * If not specified a LogFilter class initialized with severity/facility 
	 * parameters described below is used by this UAMS module.
	 */
	public static final String PN_FILTER = "filter";

	/**
	 * Configuration property defining level of logging severity to be accepted by the Log Filter.
	 */
	public static final String PN_FILTER_SEVERITY = "filter.severity";

	/**
	 * Configuration property defining logging message categories to be accepted by the Log Filter.
	 */
	public static final String PN_FILTER_FACILITY = "filter.facility";

	/**
	 * Wrapped Log Service.
	 */
	private UamsLogService logger = null;

	/**
	 * LogFilter used by this Module.
	 */
	private LogFilter filter = null;

	//Severity needed for debug of this module
	private static int severity;
	/**
	 * Both fields are static, so every instance shares them and the most recent init wins. Before
	 * any init they are 0, so the Mask overload turns off any logger whose mask is nonzero.
	 */
	private static int facility;

	/*
	 * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	@Override
	public void init(UamsModuleManagmentContext moduleContext, UamsConfigProperties configProps)
		throws UamsOperationException {

		super.init(moduleContext, configProps);

		// A missing logger name or an unknown service fails init before any filter or Java logger
		// is set up.
		String loggerName = configProps.getString(PN_LOGGER, null);
		if (loggerName == null) {
			throw new UamsConfigurationException("Service logger was not configured.");
		}
		logger = (UamsLogService) moduleContext.lookup(loggerName);
		if (logger == null) {
			throw new UamsConfigurationException("Service " + loggerName + " was not found.");
		}

		//Get severity from config - needed for java log
		severity = configProps.getInt(PN_FILTER_SEVERITY, Integer.MAX_VALUE);
		// An unset value defaults to Integer.MAX_VALUE (0x7FFFFFFF), which has every bit from 0 to
		// 30 set, so with no config the S_UAMS_DEBUG test below passes and the forms log starts.
		facility = configProps.getInt(PN_FILTER_FACILITY, Integer.MAX_VALUE);

		// A custom filter class needs a public no-arg constructor and must extend LogFilter. It is
		// not given the severity or facility. Any failure is reported only with the class name.
		String filterClass = configProps.getString(PN_FILTER, null);
		if (filterClass == null) {
			filter = new LogFilter(severity, facility);
		} else {
			// Create specified LogFilter class instance
			try {
				filter = (LogFilter) Class.forName(filterClass).newInstance();
			} catch (Exception e) {
				throw new UamsConfigurationException("Failed to create " + filterClass + " log filter.");
			}
		}
		//Initiate java log to file - by this convention for uams forms
		String formsLogger = "uams.forms";
		// This local java.util.logging Logger hides the wrapped log service field for the rest of
		// init.
		Logger logger = Logger.getLogger(formsLogger);

		//if severity for debug of forms is ON then start forms log, else turn off forms logger
		if ((severity & UamsLog.S_UAMS_DEBUG) == UamsLog.S_UAMS_DEBUG) {
			initiateJavaLogger(formsLogger, "uamsForms.log");
		} else {
			logger.setLevel(Level.OFF);
		}
	}

	/**
	 * Every bit of Mask must be set in the shared static severity. A Mask of 0 always passes.
	 */
	public static void initiateJavaLogger(String logName, String fileName, final boolean showCodeOrigin, int Mask) {
		Logger logger = Logger.getLogger(logName);

		//if severity for debug is ON then start log
		if ((severity & Mask) == Mask) {
			initiateJavaLogger(logName, fileName, showCodeOrigin);
		} else {
			logger.setLevel(Level.OFF);
		}
	}

	public static void initiateJavaLogger(String logName, String fileName, final boolean showCodeOrigin) {
		Logger logger = Logger.getLogger(logName);
		// fileName is appended directly, so the home property must end with a path separator.
		String logFile = UamsSystem.getProperty("mellano.system.home", null) + fileName;
		try {
			// The handler is created before anything else is touched. If the file cannot be
			// opened, the logger keeps its old level and handlers. The argument is a FileHandler
			// pattern, so % sequences in it are expanded.
			Handler handler = new FileHandler(logFile);
			handler.setFormatter(new SimpleLogFormatter(showCodeOrigin));

			logger.setLevel(Level.FINEST);
			Handler[] handlers = logger.getHandlers();
			for (int i = 0; i < handlers.length; i++) {
				// Clearing the old handlers keeps repeated calls from writing each record to
				// several files.
				logger.removeHandler(handlers[i]); //Remove existing handlers
				handlers[i].close();
			}
			logger.addHandler(handler);
			logger.log(Level.FINEST, "Logger " + logName + " initialized");
		} catch (Exception ex) {
			// The failure is only recorded through DebugLog, so callers never see an exception.
			DebugLog.log(
				UamsLog.S_UAMS_ERROR,
				UamsLog.F_UAMS_SYSTEM,
				new Exception("Failed to initiate uams log file " + logFile, ex));
		}
	}

	public static void initiateJavaLogger(String logName, String fileName) {
		//set showCodeOrigin as default true
		initiateJavaLogger(logName, fileName, true);
	}

	/**
	 * @see mellano.uams.module.UamsAbstractModule#createService()
	 */
	@Override
	protected UamsService createService() throws UamsOperationException {
		return new LogFilteringService();
	}

	/**
	 * UAMS Service: Log Filtering.
	 */
	protected class LogFilteringService implements UamsLogService {

		/*
		 * @see mellano.uams.log.UamsLogService#reportEvent(mellano.uams.log.UamsLogEvent)
		 */
		@Override
		public void reportEvent(UamsLogEvent logEvent)
			throws UamsIllegalArgumentException, UamsOperationException {

			// Events the filter rejects are dropped silently. Accepted events go to the service
			// looked up in init.
			if (filter.isLoggable(logEvent)) {
				logger.reportEvent(logEvent);
			}
		}

	}

	/**
	 * Java logging formatter that also logs Exceptions.
	 */
	public static class SimpleLogFormatter extends Formatter {
		private String lineSeparator = System.getProperty("line.separator");
		private SimpleDateFormat m_dateFormater =
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		protected boolean m_printCodeOrigin = true;

		public SimpleLogFormatter(boolean showCodeOrigin) {
			m_printCodeOrigin = showCodeOrigin;
		}

		/**
		 * format is synchronized because the shared SimpleDateFormat is not safe for concurrent
		 * use.
		 */
		@Override
		public synchronized String format(LogRecord lr) {
			StringBuffer message = new StringBuffer();

			// Padding the level to 7 fits the longest standard name, WARNING, so the columns line
			// up.
			message.append(UamsStringHelper.rightPad(lr.getLevel().toString(), 7)).append(" ");
			message.append(m_dateFormater.format(new Date(lr.getMillis())));
			message.append(" ");
			message.append("[");
			// This is the thread that calls format, not the id stored in the LogRecord.
			message.append(UamsStringHelper.rightPad(String.valueOf(Thread.currentThread().getId()), 3));
			if (m_printCodeOrigin) {
				message.append("|");

				if (lr.getSourceClassName() != null) {
					// Only the last dotted segment is kept, so "a.b.Outer$Inner" prints as
					// "Outer$Inner".
					String[] localClassName = lr.getSourceClassName().split("\\.");
					message.append(localClassName[localClassName.length - 1]);
				}
				if (lr.getSourceMethodName() != null) {
					message.append(".");
					message.append(lr.getSourceMethodName());
				}
			}
			message.append("]");
			// formatMessage applies the record's resource bundle and fills in {0}-style
			// parameters.
			String msg = formatMessage(lr);

			message.append("  " + msg);
			message.append(lineSeparator);
			// The stack trace follows the message line. Errors while printing it are swallowed so
			// the line is still returned.
			if (lr.getThrown() != null) {
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					lr.getThrown().printStackTrace(pw);
					pw.close();
					message.append(sw.toString());
				} catch (Exception ex) {
				}
			}
			return message.toString();
		}
	} //SimpleLogFormatter 

}
