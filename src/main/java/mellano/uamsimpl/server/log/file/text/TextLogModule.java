package mellano.uamsimpl.server.log.file.text;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLog;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventInfo;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.utils.text.ObjectToStringHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class TextLogModule extends UamsAbstractModule {

    /**
     * Defines the property key (dir.name) to retrieve its value from the configuration file.
     */
    public static final String PN_LOG_DIR_NAME = "dir.name";
    /**
     * Defines the property key (file.name) to retrieve its value from the configuration file.
     */
    public static final String PN_LOG_FILE_NAME = "file.name";
    /**
     * Defines the default log file name.
     */
    public static final String DEFAULT_LOG_FILE_NAME = "uams_text";
    /**
     * Defines the property key (file.extension) to retrieve its value from the configuration file.
     */
    public static final String PN_LOG_FILE_EXT = "file.extension";
    /**
     * Defines the default log file extension.
     */
    public static final String DEFAULT_LOG_FILE_EXT = "log";
    /**
     * Defines the property key (file.maxSize) to retrieve its value from the configuration file.
     */
    public static final String PN_LOG_FILE_MAX_SIZE = "file.maxSize";
    /**
     * Defines the default log file maximum size.
     */
    public static final int DEFAULT_LOG_FILE_MAX_SIZE = 2048;
    /**
     * Defines the property key (date.format.pattern) to retrieve its value from the configuration file.
     */
    public static final String PN_DATE_FORMAT_PATTERN = "date.format.pattern";
    /**
     * Defines the default pattern of the date field.
     */
    public static final String DEFAULT_DATE_FORMAT_PATTERN = "yyyy.MM.dd 'at' HH:mm:ss z";
    /**
     * Defines the default flatten pattern of the date field.
     */
    
    public static final String DEFAULT_FLATTEN_DATE_FORMAT_PATTERN = "yyyy.MM.dd-HH:mm:ss";
    
    /**
     * Defines the property key (debug.mode) to retrieve its value from the configuration file.
     */
    public static final String PN_DEBUG_MODE = "debug.mode";
    /**
     * Defines the default value for the debug mode.
     */
    public static final boolean DEFAULT_DEBUG_MODE = true;
    
    /**
     * Defines the property key (use.old.log.format) to retrieve its value from the configuration file.
     */
    public static final String PN_USE_OLD_LOG_FORMAT = "use.old.log.format";
    /**
     * Defines the default value for the log format.
     */
    public static final boolean DEFAULT_USE_OLD_LOG_FORMAT = false;

	
private boolean m_devEnv = false;
    /**
     * Defines the maximum number of log files that can be initialized.
     */
    public static final int MAX_OPEN_TRY = 10000;
    /**
     * Holds the log file name.
     * This variable initializes when {@link TextLogModule#init} is invoked.
     */
    protected String m_fileName = null;
    /**
     * Holds the log file directory path.
     * This variable initializes when {@link TextLogModule#init} is invoked.
     */
    protected String m_dirName = null;
    /**
     * Holds the log file max size (in bytes).
     * This variable initializes when {@link TextLogModule#init} is invoked.
     */
    protected long m_maxSize = 2048;
    /**
     * Holds the log file extension.
     * This variable initializes when {@link TextLogModule#init} is invoked.
     */
    protected String m_extension = null;
    /**
     * Holds the date format.
     * This variable initializes when {@link TextLogModule#init} is invoked.
     */
    protected SimpleDateFormat m_dateFormat = null;
    /**
     * Holds the debug mode flag.
     * This variable initializes when {@link TextLogModule#init} is invoked.
     */
    protected boolean m_debugMode = true;
    /**
     * Only ever increases. openLogFile resumes from it, so a rotation never goes back to a
     * lower-numbered file during this run.
     */
    private int m_index = 0;
    /**
     * Counts characters as returned by String.length() for each record; the line separator written
     * by newLine() is not added. At open it is seeded from the file length.
     */
    private long m_currentSize = 0;
    private BufferedWriter m_outStream = null;

    private boolean m_useOldFormat;

    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]";

    public TextLogModule() {
    }

    /**
     * Initializes this module.
     * Must be called before any other method is called.
     *
     * @param ctx The mellano.uams.module.UamsModuleManagmentContext instance to call when any service is needed.
     * @param props The properties set that was found in the configuration for this module.
     *
     * @throws UamsConfigurationException when an invalid property is found.
     * @throws UamsOperationException when a critical error has occurred during initialization.
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
    	
    	// Only the exact, case-sensitive value "true" enables echoing each record to standard
    	// output.
    	if (System.getProperty("dev.env") != null && System.getProperty("dev.env").equals("true")) {
    		m_devEnv = true;
    	}
    	
        m_dirName = props.getString(PN_LOG_DIR_NAME, ((UamsEnvironmentLoader) ctx
                .lookup("system.environment")).getProperty("mellano.security.home"));
        // A blank directory name skips the directory check; any other value must be an existing
        // directory.
        if (!(m_dirName.trim().equals("")) && !(new File(m_dirName).isDirectory())) {
            throw new UamsConfigurationException("The configured path " + m_dirName + " is not a valid directory.");
        }
        
        m_useOldFormat = props.getBoolean(PN_USE_OLD_LOG_FORMAT, DEFAULT_USE_OLD_LOG_FORMAT);
        
        m_fileName = props.getString(PN_LOG_FILE_NAME, DEFAULT_LOG_FILE_NAME);
        m_extension = props.getString(PN_LOG_FILE_EXT, DEFAULT_LOG_FILE_EXT);
        // The configured value is in kilobytes. Multiplying by 1024L keeps the product in long;
        // the default 2048 gives 2,097,152.
        m_maxSize = props.getInt(PN_LOG_FILE_MAX_SIZE, DEFAULT_LOG_FILE_MAX_SIZE) * 1024L;  // In kilobytes.
        
        // The default pattern depends on the format, so m_useOldFormat has to be read first.
        String datePattern = props.getString(PN_DATE_FORMAT_PATTERN, m_useOldFormat ? DEFAULT_DATE_FORMAT_PATTERN : DEFAULT_FLATTEN_DATE_FORMAT_PATTERN);
        m_dateFormat = new SimpleDateFormat(datePattern);
        m_debugMode = props.getBoolean(PN_DEBUG_MODE, DEFAULT_DEBUG_MODE);
        super.init(ctx, props);
        // For checking write permission to the uams log directory.
        File test = null;
        FileWriter outFile = null;
        try {
            // The probe name has no index, so it never coincides with a rotated file. Any existing
            // file with exactly this name is truncated and then deleted.
            test = new File(m_dirName, m_fileName + "." + m_extension);
            outFile = new FileWriter(test, false);
            outFile.flush();
            outFile.close();
            test.delete();
        } catch (IOException ioe) {
            throw new UamsConfigurationException("The configured path " + m_dirName + " is read only. "
                    + "Please configure another log directory.");
        }
        openLogFile();
    }

    /**
     * Stops this module.
     * Must be called before module is removed.
     *
     * @throws UamsOperationException when a critical error has occurred during termination.
     */
    public void terminate() throws UamsOperationException {
        closeLogFile();
    }

    /**
     * Gets the text log service (old or flatten format)
     * for reporting an event to the log file.
     *
     * @return The UAMS text log service.
     */
    protected UamsService createService() {
        if (m_useOldFormat) {
            return new TextLogService();            
        } else {
            return new FlattenTextLogService();
        }
        
    }

    /**
     * Starts at m_index and takes the first file that is missing, empty or below the limit. An
     * empty file is truncated, a partly filled one is appended to, and a full one is skipped.
     * Example: with files 0 and 1 full and file 2 holding 512,000 bytes, it appends to file 2 with
     * m_currentSize 512000.
     */
    protected void openLogFile() throws UamsOperationException {
        File tmp = null;
        String actualName = null;
        while (m_index < MAX_OPEN_TRY) {
            actualName = m_fileName + m_index + "." + m_extension;
            long size = 0;
            try {
                tmp = new File(m_dirName, actualName);
                if (!(tmp.exists())) {
                    tmp.createNewFile();
                }
                // An existing file that cannot be written stops the scan with an error instead of
                // being skipped.
                if (!(tmp.canWrite())) {
                    throw new UamsOperationException("<<< UAMS >>> Access denined: no " +
                            "write permission for " + tmp.getPath() + " file.");
                }
                if ((size = tmp.length()) == 0) {
                    m_outStream = new BufferedWriter(new FileWriter(tmp, false));
                    m_currentSize = 0;
                    return;
                }
                if (size < m_maxSize) {
                    m_outStream = new BufferedWriter(new FileWriter(tmp, true));
                    m_currentSize = size;
                    return;
                }
            } catch (IOException e) {
                throw new UamsOperationException(UamsException.getNestedMessage(e));
            }
            m_index++;
        }
        // After this, m_outStream is null, and every later write fails inside the catch blocks of
        // reportEvent and is rethrown as UamsOperationException.
        m_outStream = null;
        throw new UamsOperationException("Maximum number of open log files is reached");
    }

    /**
     * Does nothing when no file is open, so repeated calls have no effect.
     */
    protected void closeLogFile() throws UamsOperationException {
        try {
            if (m_outStream != null) {
                m_outStream.flush();
                m_outStream.close();
                m_outStream = null;
            }
        } catch (IOException e) {
            throw new UamsOperationException(UamsException.getNestedMessage(e));
        }
    }

    protected String formatEventTimestamp(UamsLogEvent ev) {
        // The event timestamp is taken as milliseconds since the epoch and formatted with the
        // pattern chosen in init.
        Date d = new Date(ev.getTimestamp());

        String dateAsString;
        synchronized (m_dateFormat) {
            dateAsString = m_dateFormat.format(d);
        }
        return dateAsString;
    }
    
    /**
     * TextLogService is an implementation of the 
     * mellano.uams.log.UamsLogService and mellano.uams.UamsService
     * interfaces for a text log service.
     */

    protected class TextLogService implements UamsLogService, UamsService {

        /**
         * Reports an event to the log file.
         *
         * @param ev The mellano.uams.log.UamsLogEvent to report to the log file.
         *
         * @throws UamsIllegalArgumentException when the given event is null.
         * @throws UamsOperationException when an operational error has occurred during the event report.
         */
        public void reportEvent(UamsLogEvent ev) throws UamsIllegalArgumentException,
                UamsOperationException {

            // The record is built outside the lock, and only the file write is serialized.
            StringBuffer tmp = new StringBuffer();
            tmp.append(TextLogHelper.START_EVENT);
            long time = ev.getTimestamp();
            tmp.append(TextLogHelper.COL1_TIMESTAMP + time);
            // Pads the first-column value to 25 characters so the COL2 labels line up. Example: a
            // 13-digit timestamp gets 12 spaces.
            appendIndent(tmp, Long.toString(time).length());
            tmp.append(TextLogHelper.COL2_DATE + formatEventTimestamp(ev) + "\n");
            tmp.append(TextLogHelper.COL1_EVENT_ID + ev.getEventID());
            appendIndent(tmp, Integer.toString(ev.getEventID()).length());
            tmp.append(TextLogHelper.COL2_EVENT_BUNDLE + ev.getSourceName() + "\n");
            String sev = UamsLog.getSeverityDisplayableName(ev.getSeverity());
            tmp.append(TextLogHelper.COL1_SEVERITY + sev);
            appendIndent(tmp, sev.length());
            tmp.append(TextLogHelper.COL2_FASILITY
                    + UamsLog.getFacilityDisplayableName(ev.getFacility()) + "\n");
            tmp.append(TextLogHelper.COL1_HOST + ev.getHost() + "\n");
            tmp.append(TextLogHelper.COL1_PRINCIPAL + ev.getUser() + "\n");
            tmp.append(TextLogHelper.COL1_SESSION_ID + ev.getSessionID() + "\n");
            tmp.append(TextLogHelper.COL1_PROCESS + ev.getProcess() + "\n");
            tmp.append(TextLogHelper.COL1_SYSTEM + ev.getSystem() + "\n");
            // Write attributes if any.
            setEventAttributes(tmp, ev);
            // The lock is this service object, so it only serializes callers of the same service
            // instance. The size check, padding, rotation, write and size update must run as one
            // step.
            synchronized (this) {
                try {
                	
                	String log = tmp.toString();
                	int logLength = log.length(); 
                    // Rotation pads the rest of the file with spaces up to m_maxSize, so
                    // openLogFile then finds it full and moves to the next index. Without the
                    // padding the same file would be reopened and appended to. Example: limit
                    // 2,097,152, current 2,097,000, record 400 → 152 spaces are written, then the
                    // record goes to the next file. A record longer than the limit still goes
                    // whole into a single file.
                    if (m_currentSize + logLength > m_maxSize) {                    	
                        for (long i = m_currentSize; i < m_maxSize; i++) {
                            m_outStream.write((int) ' ');
                        }
                        closeLogFile();
                        openLogFile();
                    }
                    m_outStream.write(log);
                    if(m_devEnv){
                    	System.out.println(log);
                    }
                    
                    m_outStream.newLine();
                    m_outStream.flush();
                    // The size is updated only after a successful flush, and then counts the
                    // characters of the record.
                    m_currentSize += logLength;
                } catch (Exception e) {
                    throw new UamsOperationException(UamsException
                            .getNestedMessage("Write log record error", e));
                }
            }
        }

        /**
         * Pads with spaces up to a 25-character column.
         */
        protected void appendIndent(StringBuffer b, int n) {
            // A value of 25 characters or more gets no padding, and the second label follows it
            // directly.
            int k = 25 - n;
            if (k > 0) {
                char[] c = new char[k];
                Arrays.fill(c, ' ');
                b.append(c);
            }
        }

        /**
         * Sets an event attribute(s) within the log message.
         *
         * @param log The current log message.
         * @param ev The event from which to the log message.
         */
        protected void setEventAttributes(StringBuffer log, UamsLogEvent ev) {
            UamsLogEventBundle evSource = ev.getSource();
            UamsLogEventInfo evInfo = evSource.getEventInfo(ev.getEventID());
            log.append("\n");
            // Walks the attribute ids set in the event's attrMask; -1 asks for the first id and
            // also marks the end.
            for (int attrId = mellano.uams.log.UamsLogEventBundle.nextAttrId(evInfo.attrMask, -1); attrId != -1; attrId = mellano.uams.log.UamsLogEventBundle
                    .nextAttrId(evInfo.attrMask, attrId)) {
                String attrName = evSource.getAttributeInfo(attrId).name;
                // handleObjectAttribute can only return true for type 16. Type 32 always falls
                // through to the string output below.
                if (evSource.getAttributeInfo(attrId).type == UamsLogEventBundle.ATTR_TYPE_OBJECT
                        || evSource.getAttributeInfo(attrId).type == UamsLogEventBundle.ATTR_TYPE_OBJECT_ARRAY) {
                    if (handleObjectAttribute(log, ev, attrId)) {
                        continue;
                    }
                }

                log.append(TextLogHelper.ATTRIBUTE_TAB + TextLogHelper.ATTRIBUTE_RIGHT_BRACKET
                        + attrName + TextLogHelper.ATTRIBUTE_LEFT_BRACKET + "\n");
                try {
                    // A null value leaves only the bracketed name line for this attribute.
                    String strAttVal = evSource.getStringAttributeValue(ev, attrId);
                    if (strAttVal != null) {
                        // Replaces square brackets with parentheses.
                        strAttVal = strAttVal.replaceAll("\n", "\n"
                                + TextLogHelper.ATTRIBUTE_VALUE_TAB).replaceAll(
                            TextLogHelper.REPLACE_RIGHT_BRACKET, "(").replaceAll("]", ")");
                        log.append(TextLogHelper.ATTRIBUTE_VALUE_TAB + strAttVal + "\n");
                    }
                } catch (UamsIllegalArgumentException e) {
                    // A failing attribute keeps its name line without a value, and the record is
                    // still written.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Handles an internal object attribute (as map).
         *
         * @param b The current log message.
         * @param ev The event from which to get the internal attribute.
         * @param attrId The id of the attribute to get.
         * @return True if the attribute is internal (i.e., a map), otherwise, return false.
         */
        protected boolean handleObjectAttribute(StringBuffer b, UamsLogEvent ev, int attrId) {
            // An empty map is reported as handled, so the attribute is left out entirely. A
            // non-map value or a failed lookup returns false, and the caller prints the string
            // form instead.
            if (ev.getSource().getAttributeInfo(attrId).type == UamsLogEventBundle.ATTR_TYPE_OBJECT) {
                try {
                    Object obj = ev.getObject(attrId);
                    if (obj instanceof Map) {
                        Map<Object, Object> map = (Map<Object, Object>) obj;
                        if (map.isEmpty()) {
                            return true;
                        }
                        for (Map.Entry<Object, Object> aval : ((Map<Object, Object>) obj).entrySet()) {
                            String key = aval.getKey().toString();
                            String value = ObjectToStringHelper.toString(aval.getValue());
                            // Each map entry is written as its own name/value block, in the same
                            // layout as a plain attribute.
                            b.append(TextLogHelper.ATTRIBUTE_TAB + TextLogHelper.ATTRIBUTE_RIGHT_BRACKET
                                    + key + TextLogHelper.ATTRIBUTE_LEFT_BRACKET + "\n");
                            String valToWrite = value.replaceAll("\n", "\n" + TextLogHelper.ATTRIBUTE_VALUE_TAB);
                            b.append(TextLogHelper.ATTRIBUTE_VALUE_TAB + valToWrite + "\n");
                        }
                        return true;
                    } else {
                        return false;
                    }
                } catch (UamsIllegalArgumentException e) {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
    
    
    /**
     * FlattenTextLogService is an implementation of the
     * mellano.uams.log.UamsLogService and mellano.uams.UamsService
     * interfaces for a text log service.
     */

    private class FlattenTextLogService implements UamsLogService, UamsService {

    	/**
    	 * Record layout: "<date> |host|THD:process|facility|caller[|session][|user]", then a line
    	 * " |SEVERITY| " followed by the attributes and an optional stack trace.
    	 */
    	private static final String SEPARATOR = "|";
    	private short SEVERITY_PADDING_LENGTH = 5; 
    	/**
    	 * The platform separator is used for record lines, while the stack trace is preceded by
    	 * "\n". NEW_LINE plus the newLine() call after each write leaves a blank line between
    	 * records.
    	 */
    	private String NEW_LINE = System.getProperty("line.separator");

    	/**
    	 * Keeps the last two dot-separated parts of the system name, then drops everything up to
    	 * the first "$" unless that "$" is within the last three characters. Example:
    	 * "a.b.Outer$Inner" → "b.Outer$Inner" → "Inner"; "x.Outer$1" stays "x.Outer$1"; a name
    	 * without dots stays as it is.
    	 */
    	private String formatCallerClass(UamsLogEvent event) {
    		
    		String systemName = event.getSystem();
    		String caller = "";
    		
		String[] split = systemName.split("\\.");
		if (split.length > 1) {
			caller = split[split.length - 2] + ".";
		}
		if (split.length > 0) {
			caller += split[split.length - 1];
		}
    		int loc = caller.indexOf("$");
    		if (loc != -1 && loc < caller.length() - 3) {
    			caller = caller.substring(caller.indexOf("$")+1, caller.length());
    			
    		} 
    		
    		return caller;
    		
    	}


    	private String formatEventSeverity(UamsLogEvent ev) {
    		// Every "UAMS_" is removed, and shorter names are left-aligned to 5 characters, so a
    		// 4-character name gets one trailing space. Longer names are kept as they are.
    		String name = UamsLog.getSeverityDisplayableName(ev.getSeverity()).replace("UAMS_", "");
    		if (name.length() < SEVERITY_PADDING_LENGTH) {
    			name = String.format("%1$-" + SEVERITY_PADDING_LENGTH + "s", name);
    		}

    		return name;
    	}

    	private String formatEventFacility(UamsLogEvent ev) {
    		// Removes every "F_" occurrence, not only a leading one.
    		return UamsLog.getFacilityDisplayableName(ev.getFacility()).replace("F_", "");
    	}

    	public void reportEvent(final UamsLogEvent ev)
    			throws UamsIllegalArgumentException, UamsOperationException {

    		final StringBuilder data = new StringBuilder();
    		data.append(formatEventTimestamp(ev));
    		data.append(" ");
    		data.append(SEPARATOR);
    		
    		data.append(ev.getHost());
    		data.append(SEPARATOR);
    		data.append("THD:");
    		data.append(ev.getProcess());
    		data.append(SEPARATOR);
    		data.append(formatEventFacility(ev));
    		data.append(SEPARATOR);
    		data.append(formatCallerClass(ev));
    		
    		// The session ID and the user are only added when they are available.
    		if(!ev.getSessionID().startsWith("N/A")){
    			data.append(SEPARATOR);
        		data.append(ev.getSessionID());
    		}
    		
    		if(!ev.getUser().startsWith("N/A")){
    			data.append(SEPARATOR);
        		data.append(ev.getUser());
    		}
    		data.append(NEW_LINE);
    		data.append(" ");
    		data.append(SEPARATOR);
    		data.append(formatEventSeverity(ev));
    		data.append(SEPARATOR);
    		data.append(" ");
    		
    		setEventAttributes(data, ev);
    		data.append(NEW_LINE);
    		synchronized (this) {
    			try {
    				String log = data.toString();
    				int logLength = log.length();
    				if (m_currentSize + logLength > m_maxSize) {
    					for (long i = m_currentSize; i < m_maxSize; i++) {
    						m_outStream.write((int) ' ');
    					}
    					closeLogFile();
    					openLogFile();
    				}
    				m_outStream.write(log);
					if(m_devEnv){
						System.out.println(log);
					}
					
    				m_outStream.newLine();
    				m_outStream.flush();
    				m_currentSize += logLength;
    			} catch (final Exception e) {
    				throw new UamsOperationException(UamsException
    						.getNestedMessage("Write log record error", e));
    			}
    		}
    	}

    	/**
    	 * Sets an event attribute(s) within the log message.
    	 *
    	 * @param log
    	 *            The current log message.
    	 * @param ev
    	 *            The event from which to the log message.
    	 */
    	protected void setEventAttributes(StringBuilder log, UamsLogEvent ev) {
    		// Attributes are collected apart from the stack trace so that the trace can follow all
    		// of them on its own line.
    		final StringBuilder tmp = new StringBuilder();
    		StringBuilder stackTrace = null;
    		UamsLogEventBundle evSource = ev.getSource();
    		UamsLogEventInfo evInfo = evSource.getEventInfo(ev.getEventID());
    		for (int attrId = mellano.uams.log.UamsLogEventBundle.nextAttrId(
    				evInfo.attrMask, -1); attrId != -1; attrId = mellano.uams.log.UamsLogEventBundle
    				.nextAttrId(evInfo.attrMask, attrId)) {
    			final String attrName = evSource.getAttributeInfo(attrId).name;
    			if (evSource.getAttributeInfo(attrId).type == UamsLogEventBundle.ATTR_TYPE_OBJECT
    					|| evSource.getAttributeInfo(attrId).type == UamsLogEventBundle.ATTR_TYPE_OBJECT_ARRAY) {
    				if (handleObjectAttribute(tmp, ev, attrId)) {
    					continue;
    				}
    			}

    			// The receiver is the literal, so this matches any attribute name that is a suffix
    			// of "DEBUG_STACK", not only the full name. If several match, the last one wins.
    			if ("DEBUG_STACK".endsWith(attrName)) { // the stack trace is kept for a separate line
    				try {
    					final String stValue = evSource.getStringAttributeValue(ev, attrId);
    					stackTrace = stValue == null ? null : new StringBuilder(stValue);
    				} catch (UamsIllegalArgumentException e) {
    					// ignore and log, stack attribute will not be printed on
    					// separate line
    					e.printStackTrace();
    				}
    			} else {
    				String attValue = null;
    				try {
    					attValue = evSource.getStringAttributeValue(ev, attrId);
    				} catch (UamsIllegalArgumentException e) {
    					// ignore and log, attribute will not be printed
    					e.printStackTrace();
    				}
    				// Values are separated like the header fields, and a failed lookup appends the
    				// text "null".
    				if (tmp.length() > 0)
    					tmp.append(SEPARATOR);
    				tmp.append(attValue);
    			}
    		}
    		log.append(tmp.toString());
    		// The trace is written only when it is non-empty and is not "N/A" in any letter case.
    		if ((stackTrace != null)
    				&& !"N/A".equalsIgnoreCase(stackTrace.toString())
    				&& stackTrace.length() > 0) {
    			log.append("\n").append(stackTrace); // prints stack on separate line
    		}
    	}

    	/**
    	 * Handles an internal object attribute (as map).
    	 *
    	 * @param b
    	 *            The current log message.
    	 * @param ev
    	 *            The event from which to get the internal attribute.
    	 * @param attrId
    	 *            The id of the attribute to get.
    	 * @return True if the attribute is internal (i.e., a map), otherwise,
    	 *         return false.
    	 */
    	protected boolean handleObjectAttribute(StringBuilder b, UamsLogEvent ev,
    			int attrId) {
    		// A single entry is written inline as "[key := value]". With more entries, each one
    		// starts a new line indented by a tab.
    		if (ev.getSource().getAttributeInfo(attrId).type == UamsLogEventBundle.ATTR_TYPE_OBJECT) {
    			try {
    				final Object obj = ev.getObject(attrId);
    				if (obj instanceof Map) {
    					final Map<Object, Object> map = (Map<Object, Object>) obj;
    					if (map.isEmpty()) {
    						return true;
    					}
    					for (final Map.Entry<Object, Object> aval : ((Map<Object, Object>) obj)
    							.entrySet()) {
    						final String key = aval.getKey().toString();
    						String value = FlattenObjectToStringHelper.toString(aval.getValue());
    						/* With more than one entry, each entry goes on its own line */
    						if(map.size()>1){
    							b.append(NEW_LINE);
    							b.append(TextLogHelper.ATTRIBUTE_TAB);
    						}
    						// This regular expression matches either a newline or a tab, so every
    						// newline and tab in a value becomes a space and the entry stays on
    						// one line.
    						value = value.replaceAll("\n|"
    								+ TextLogHelper.ATTRIBUTE_TAB, " ");
    						b.append(TextLogHelper.ATTRIBUTE_RIGHT_BRACKET).append(key).append(" := ")
    						.append(value).append(TextLogHelper.ATTRIBUTE_LEFT_BRACKET);
    					}
    					return true;
    				} else {
    					return false;
    				}
    			} catch (UamsIllegalArgumentException e) {
    				return false;
    			}
    		} else {
    			return false;
    		}
    	}
    }
    
    
    private static class FlattenObjectToStringHelper {

		/**
		 * Defines the start of a line.
		 */
		public static final String TABBING = "";

		public static String toString(final Object obj) {
			return toString(obj, TABBING);
		}

		public static String toString(final Object obj, final String tabbing) {

			final StringBuffer buf = new StringBuffer();

			buf.append(objToString(obj, tabbing));

			return buf.toString();
		}

		private static String objToString(final Object obj, final String tabbing) {
			if (obj == null) {
				return "[null]";
			}
			final StringBuffer buf = new StringBuffer();
			if (obj instanceof Map) { // handling map type

				for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {

					buf.append("[").append(objToString(e.getKey(), TABBING))
							.append("=")
							.append(objToString(e.getValue(), TABBING))
							.append("]");
				}
				return buf.toString();

			} else if (obj instanceof Object[]) { // handling non-primitive
													// arrays
				buf.append(tabbing);
				final Object[] objs = (Object[]) obj;
				buf.append("[");
				for (int i = 0; i < objs.length; i++) {
					buf.append(objToString(objs[i], tabbing)).append(",");
				}
				buf.append("]");
				return buf.toString();
			} else if (obj.getClass().isArray()) { // handling primitive arrays
				buf.append(tabbing);
				buf.append("[");
				final int length = Array.getLength(obj);
				final int[] ints = new int[0];
				final long[] longs = new long[0];
				final short[] shorts = new short[0];
				final byte[] bytes = new byte[0];
				final boolean[] booleans = new boolean[0];
				final char[] chars = new char[0];
				if (obj.getClass().getComponentType().isAssignableFrom(
						ints.getClass().getComponentType())) {
					for (int i = 0; i < length; i++) {
						buf.append(Array.getInt(obj, i)).append(",");
					}
					return buf.append("]").toString();
				} else if (obj.getClass().getComponentType().isAssignableFrom(
						longs.getClass().getComponentType())) {
					for (int i = 0; i < length; i++) {
						buf.append(Array.getLong(obj, i)).append(",");
					}
					return buf.append("]").toString();
				} else if (obj.getClass().getComponentType().isAssignableFrom(
						booleans.getClass().getComponentType())) {
					for (int i = 0; i < length; i++) {
						buf.append(Array.getBoolean(obj, i)).append(",");
					}
					return buf.append("]").toString();
				} else if (obj.getClass().getComponentType().isAssignableFrom(
						chars.getClass().getComponentType())) {
					for (int i = 0; i < length; i++) {
						buf.append(Array.getChar(obj, i)).append(",");
					}
					return buf.append("]").toString();
				} else if (obj.getClass().getComponentType().isAssignableFrom(
						shorts.getClass().getComponentType())) {
					for (int i = 0; i < length; i++) {
						buf.append(Array.getShort(obj, i)).append(",");
					}
					return buf.append("]").toString();
				} else if (obj.getClass().getComponentType().isAssignableFrom(
						bytes.getClass().getComponentType())) {
					for (int i = 0; i < length; i++) {
						buf.append(Array.getByte(obj, i)).append(",");
					}
					return buf.append("]").toString();
				}
			}

			// in other cases returns toString of obj, assuming that it is
			// overridden
			return obj.toString();

		}

	}

}
