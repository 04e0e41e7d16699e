package mellano.uamsimpl.shared.utils.debug;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventImpl;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.shared.log.UamsEvents;

import java.util.Hashtable;
import java.util.Map;

/**
 * A utility for logging debug messages to the debug log service.
 */

public class DebugLog {
	public static final String DEBUG_HEADER = ">>>> UAMS DEBUG >>>> ";
	public static final String TRACE_HEADER = ">>>> UAMS_TRACE >>>> ";
	public static final String DEBUG_NA = "N/A ";
	public static final String PN_RUN_TIME_TRACE = "mellano.uams.trace";
	private static UamsLogService debug_log = null;
	
	/**
	 * Platform line separator, placed after each stack frame in the traces built below.
	 */
	private static String NEW_LINE = System.getProperty("line.separator");

	public static UamsEvents debugBundle = null;
	static {
				try {
					debugBundle= (UamsEvents) UamsLogEventBundle.getBundle(UamsEvents.class.getName());
						}
				catch (Exception e)
						{
						System.out.println(" No Configuration for DebugLog Bundle in DEBUG_MODE");
				}
	}
	/**
	 *
	 * @param uamslogservice UamsLogService
	 */
	public static void setDebugLogService(UamsLogService uamslogservice) {
		debug_log = uamslogservice;
	}
 	
	/**
	 *
	 * @return UamsLogService
	 * @throws UamsException
	 */

	public static UamsLogService getDebugLogService() throws UamsException {
		// The service is looked up lazily and cached. A value from setDebugLogService takes
		// precedence, and a null lookup result is retried on the next call.
		if (debug_log == null) {
			debug_log = (UamsLogService) UamsSystem.getService(null, "UamsDebugLog");
		}
		return debug_log;
	}

	/**
	 * Logs a debug event.
	 *
	 * @param severity     the severity
	 * @param facility     the facility
	 * @param text_message the debug message
	  */
	public static void log(int severity, int facility, String text_message) {
		reportMessage(severity, facility, text_message, false, DEBUG_NA, DEBUG_NA, new Hashtable());
	}

	/**
	 * Logs a debug event.
	 *
	 * @param severity     the severity
	 * @param facility     the facility
	 * @param text_message the debug message
	 * @param params the parameters name value pair
   */
	public static void log(int severity, int facility, String text_message, Map params) {
		reportMessage(severity, facility, text_message, false, DEBUG_NA, DEBUG_NA, params);
	}

	/**
	 * Logs a debug event.
	 *
	 * @param severity     the severity
	 * @param facility     the facility
	 * @param text_message the debug message
	 * @param with_stack_trace flag for stack trace printing.
	 * @param email   the email for reporting errors
	 * @param locale
	 * @param params the parameters name value pair
   */
	public static void log(int severity, int facility, String text_message,  boolean with_stack_trace, String email, String locale, Map params) {
		reportMessage(severity, facility, text_message, with_stack_trace, email, locale, params);
	}

	/**
	 * Every exception raised while building or reporting the event is caught and printed to
	 * stdout, so logging never throws to its caller.
	 */
	private static void reportMessage(int severity, int facility, String text_message, boolean with_stack_trace, String email, String locale, Map params) {
		String source = null;
		try {
			// Called only to fill debug_log, which reportEvent below uses directly.
			getDebugLogService();
			if (email == null) {
				email = DEBUG_NA;
			} else {
				email = email.trim();
			}

			if (locale == null) {
				locale = DEBUG_NA;
			} else {
				locale = locale.trim();
			}

			StringBuffer stackTrace = new StringBuffer();
			// Frame 0 is reportMessage and frame 1 its direct caller, so frame 2 is two levels up.
			// Through writeDebug it is the log(String, ...) overload. Adding another wrapper level
			// shifts the reported source.
			Exception ex = new Exception("Debug Stack");      // Generate Stack Trace to get the source
			StackTraceElement[] trace = ex.getStackTrace();
			source = trace[2].getClassName().concat(".").concat(trace[2].getMethodName());

			if (with_stack_trace) {
				// The full trace includes the logging frames themselves.
				for (int i = 0; i < trace.length; i++) {
					StackTraceElement traceElement = trace[i];
					stackTrace.append("\t");
					stackTrace.append(traceElement.toString());
					stackTrace.append(NEW_LINE);
				}
			}

			UamsLogEvent event = new UamsLogEventImpl(38, UamsLogEventBundle.getBundle(UamsEvents.class
				.getName()), locale, email, severity, facility, source);
			event.setString(13, text_message);
			if (with_stack_trace) {
				event.setString(14, stackTrace.toString());
			} else {
				event.setString(14, "N/A");
			}

			// A null params map is replaced by an empty table.
			if(params==null){
				event.setObject(15, new Hashtable());
			}
			else{
				event.setObject(15, params);
			}

			debug_log.reportEvent(event);
		} catch (Exception e) {
			System.out.println(DebugLog.DEBUG_HEADER + " Failed to report: " + text_message + ", source: " + source);
			e.printStackTrace();
		}
	}

	/**
	 * Logs a debug event.
	 *
	 * @param severity     the severity
	 * @param facility     the facility
	 * @param throwable    the exception/error thrown
	 */
	public static void log(int severity, int facility, Throwable throwable) {
		reportError(severity, facility, throwable);
	}

	private static void reportError(int severity, int facility, Throwable throwable) {
		String source = null;
		try {
			getDebugLogService();
			StringBuffer stackTrace = new StringBuffer();
			// The source is the top frame of the throwable's own trace, where it was created. An
			// empty trace raises an exception that the catch below handles.
			StackTraceElement[] trace = throwable.getStackTrace();
			source = trace[0].getClassName().concat(".").concat(trace[0].getMethodName());

			for (int i = 0; i < trace.length; i++) {
				StackTraceElement traceElement = trace[i];
				stackTrace.append("\t");
				stackTrace.append(traceElement.toString());
				stackTrace.append(NEW_LINE);
			}

			// The chain of causes is appended after the throwable's own frames.
			reportedNestedException(stackTrace, throwable);

			UamsLogEventBundle bundle = UamsLogEventBundle.getBundle(UamsEvents.class.getName());
			UamsLogEvent event = bundle.getEvent(38, DEBUG_NA, DEBUG_NA, source, severity, facility);
			event.setString(13, throwable.getMessage());
			event.setString(14, stackTrace.toString());
			event.setObject(15, new Hashtable());
			debug_log.reportEvent(event);
		} catch (Exception e) {
			System.out.println(DebugLog.DEBUG_HEADER + " Failed to report: " + throwable.getMessage() + ", source: " + source);
			throwable.printStackTrace();
			e.printStackTrace();
		}
	}

	/**
	 * Recurses down the cause chain. Each cause's frames come before its own causes, and the end
	 * markers close in reverse order.
	 */
	private static void reportedNestedException(StringBuffer stackTrace, Throwable throwable) {
		if (throwable.getCause() != null) {
			stackTrace.append("\nNested Exception/Error:\n\n");
			stackTrace.append(throwable.getCause()).append("\n");
			StackTraceElement[] tempTrace = throwable.getCause().getStackTrace();
			for (int i = 0; i < tempTrace.length; i++) {
				StackTraceElement traceElement = tempTrace[i];
				stackTrace.append("\t");
				stackTrace.append(traceElement.toString());
				stackTrace.append(NEW_LINE);
			}

			reportedNestedException(stackTrace, throwable.getCause());
			stackTrace.append("\nEnd of Nested Exception/Error.\n\n");
		}
	}

	/**
	 * Indicates the debug mode for a particular severity and facility.
	 *
	 * @param severity  the severity
	 * @param facility  the facility
	 * @return a boolean indicating if the severity and facility indicate the debug mode
	 */

	public static boolean isLoggable(int severity, int facility) {
		// Always returns true, whatever the severity and facility.
		return true;
	}
	
	private static void writeDebug(String source, String message) {
		try {
			// A null or blank source becomes N/A. The same value fills both the email and the
			// locale arguments.
			if(source==null || source.trim().length()==0) {
				source = DebugLog.DEBUG_NA;
			}
			
			reportMessage(
				32,
				4096,
				message,
				false,
				source,
				source, 
				new Hashtable()
			);
		} catch (Exception e) {
			System.out.println(source + "\t" + message);
		}
	}
	
	/**
	 * Logs a debug event.
	 *
	 * @param component the component name
	 * @param object the object
	 * @param message  the debug message
	 * @param value the value   
 	 */
	public static void log(String component, Object object, String message, Object value) {
		// object must be non-null. Only its runtime class name is logged.
		DebugLog.log(component, object.getClass().getName(), message, value);
	}
	
	/**
	 * Logs a debug event.
	 *
	 * @param component	the component name
	 * @param className the class name 
	 * @param message   the debug message
	 * @param value 	the value
 	 */
	public static void log(String component, String className, String message, Object value) {
		// value must be non-null, because toString is called on it here.
		writeDebug(
			component, 
			TRACE_HEADER+className+" :: "+message+" >>>"+"\n"+value.toString()
		);
	}

	/**
	 * Logs a debug event.
	 *
	 * @param component    the component name
	 * @param text_message the debug message
 	 */
	public static void log(String component, String text_message) {
		writeDebug(component, TRACE_HEADER+text_message);
	}

	/**
	 * Logs a debug event.
	 *
	 * @param component	the component name
	 * @param throwable    the exception/error thrown
 	 */
	public static void log(String component, Throwable throwable) {
		writeDebug(component, TRACE_HEADER+"Thrown: "+UamsException.getNestedMessage(throwable));
	}
	
	/**
	 * True only when a service was set or found. A lookup failure is reported as false, and a
	 * successful lookup stays cached.
	 */
	public static boolean isEnabled() {
		try {
			if (getDebugLogService() != null) {
				return true;
			} else {
				return false;
			}		
		 } catch (UamsException e) {
		 	return false;
		 }		
	}	
}
