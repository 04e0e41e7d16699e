/*
 * Writes each reported event as an XML uams_log_event fragment into a series of size-limited,
 * numbered files in a configured directory. init reads the configuration and writes a companion
 * .xml and .xsl pair that also serves as a write-permission check. It then opens the first file
 * with room and only then creates the service. The inner XmlLogService formats an event outside
 * any lock, then under its own monitor appends it to the shared writer, rolling over to the next
 * index when the limit would be exceeded. terminate closes the current file and drops the service.
 */
package mellano.uamsimpl.server.log.file.xml;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventInfo;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class XmlLogModule extends UamsAbstractModule {
	/**
	 * Each PN_ key is read in init with its DEFAULT_ as fallback, except the directory, whose
	 * fallback comes from system properties.
	 */
	public static final String PN_LOG_DIR_NAME = "dir.name";
	public static final String PN_LOG_FILE_NAME = "file.name";
	public static final String DEFAULT_LOG_FILE_NAME = "uams_dbg";
	public static final String PN_LOG_FILE_EXT = "file.extension";
	public static final String DEFAULT_LOG_FILE_EXT = "log";
	public static final String PN_LOG_FILE_MAX_SIZE = "file.maxSize";
	/**
	 * In kilobytes; init multiplies by 1024, so the default allows 2,097,152 per file.
	 */
	public static final int DEFAULT_LOG_FILE_MAX_SIZE = 2048;
	public static final String PN_DATE_FORMAT_PATTERN = "date.format.pattern";
	public static final String DEFAULT_DATE_FORMAT_PATTERN = "yyyy.MM.dd 'at' HH:mm:ss z";	
	public static final String PN_DEBUG_MODE = "debug.mode";
	public static final boolean DEFAULT_DEBUG_MODE = true;	
	
	public static final int MAX_OPEN_TRY = 10000;

	protected String m_fileName = null;
	protected String m_dirName = null;
	protected long m_maxSize = DEFAULT_LOG_FILE_MAX_SIZE;
	protected String m_extension = null;
	protected SimpleDateFormat m_dateFormat = null;
	protected boolean m_debugMode = true;
	
	/**
	 * Only ever grows, so a rollover scan restarts at the file just closed, finds it full and
	 * moves on.
	 */
	private int m_index = 0;
	/**
	 * Characters written to the current file, checked against m_maxSize before each record.
	 */
	private long m_currentSize = 0;
	private BufferedWriter m_outStream = null;

	protected UamsService service = null;

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config)
		throws UamsOperationException {
		// The directory defaults to mellano.security.home, or to mellano.system.home when that is
		// unset or blank.
		String uamsHome = System.getProperty("mellano.security.home");
		if (uamsHome == null || uamsHome.trim().equals(""))
			uamsHome = System.getProperty("mellano.system.home");

		m_dirName = config.getString(PN_LOG_DIR_NAME, uamsHome);
		File d = new File(m_dirName);
		if (!d.isDirectory())
			throw new UamsConfigurationException("The configured path " + m_dirName + " is not a valid directory.");

		m_fileName = config.getString(PN_LOG_FILE_NAME, DEFAULT_LOG_FILE_NAME);
		m_extension = config.getString(PN_LOG_FILE_EXT, DEFAULT_LOG_FILE_EXT);
		// The 1024L makes the product long, so a large kilobyte setting cannot overflow int.
		m_maxSize = config.getInt(PN_LOG_FILE_MAX_SIZE, DEFAULT_LOG_FILE_MAX_SIZE) * 1024L;
		String pattern = config.getString(PN_DATE_FORMAT_PATTERN, DEFAULT_DATE_FORMAT_PATTERN);
		m_dateFormat = new SimpleDateFormat(pattern);
		m_debugMode = config.getBoolean(PN_DEBUG_MODE, DEFAULT_DEBUG_MODE);
			
		
		//checking write permissions
		FileWriter xmlOut = null;
		FileWriter xlstOut = null;		
		try{
			// Both files are truncated and rewritten on every init; the .xml links to the .xsl by
			// bare name, so they share the directory.
			File xmlFile = new File(m_dirName, m_fileName.concat(".xml"));
			xmlOut = new FileWriter(xmlFile, false);
			xmlOut.write(XmlLogHelper.getXmlWrapping(m_fileName));
			xmlOut.flush();
			xmlOut.close();
	        
	        File xslFile = new File(m_dirName, m_fileName.concat(".xsl"));
		    xlstOut = new FileWriter(xslFile, false);
			xlstOut.write(XmlLogHelper.getXslt(null, null));
			xlstOut.flush();
			xlstOut.close();
			
		} catch (IOException x) {
			// Whichever writer was opened is closed before the failure is reported as a read-only
			// directory.
			closeQuietly(xmlOut);
			closeQuietly(xlstOut);
			throw new UamsConfigurationException("The configured path " + m_dirName + " is read only. Please configure another log directory.");
		}
		
		// The log file must be open before the service exists, since reportEvent writes straight
		// to m_outStream.
		openLogFile();
		service = createService();
	}

	private static void closeQuietly(FileWriter w) {
		if (w == null)
			return;
		try {
			w.close();
		} catch (IOException e) {
			// ignored, the configuration error is reported instead
		}
	}

	public void terminate() throws	UamsOperationException {
		closeLogFile();
		service = null;
	}

	public UamsService getService() {
		return service;
	}

	protected UamsService createService() {
		return new XmlLogService();
	}

	/**
	 * Tries names of the form m_fileName + index + "." + m_extension from m_index upward, e.g.
	 * uams_dbg0.log then uams_dbg1.log.
	 */
	protected void openLogFile() throws UamsOperationException {
		while (m_index < MAX_OPEN_TRY) {
			String fileName = m_fileName + m_index + "." + m_extension;
			try {
				File f = new File(m_dirName, fileName);
				
				// A missing file is created so the permission and length checks apply to it.
				if (!f.exists())
					f.createNewFile();

				if (!f.canWrite())
					throw new UamsOperationException("<<< UAMS >>> Access denined: no write permission for " + f.getPath() + " file.");

				long fileSize = f.length();
				// An empty file is opened truncating, a partly filled one appending with
				// m_currentSize set to its length, and one at or past the limit is skipped by
				// advancing m_index.
				if (fileSize == 0) {
					m_outStream = new BufferedWriter(new FileWriter(f, false));
					m_currentSize = 0;
					return;
				} else if (fileSize < m_maxSize) {
					m_outStream = new BufferedWriter(new FileWriter(f, true));
					m_currentSize = fileSize;
					return;
				}
			} catch (IOException e) {
				throw new UamsOperationException(UamsException.getNestedMessage(e));
			}
			m_index++;
		}
		
		// Reached once MAX_OPEN_TRY indices are all full, leaving no writer open.
		m_outStream = null;
		throw new UamsOperationException("Maximum number of open log files is reached");
	}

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

	/**
	 * The shared SimpleDateFormat keeps mutable state while formatting, so concurrent reports are
	 * serialized on it.
	 */
	protected String getFormattedDate(long timestamp) {
		Date date = new Date(timestamp);
		synchronized (m_dateFormat) {
			return m_dateFormat.format(date);
		}
	}

	/**
	 * Replaces the five XML special characters so text fits in element content and in the
	 * double-quoted name attribute, e.g. a<b&c becomes a&lt;b&amp;c; newlines pass through. A null
	 * argument throws NullPointerException, so callers wrap values in String.valueOf, turning null
	 * into the text null.
	 */
	private static String escapeXml(String s) {
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	protected class XmlLogService implements UamsLogService, UamsService {

		/**
		 * The record is built without a lock; only the size check, rollover and write run under
		 * the service's monitor, which guards the module's writer and size fields.
		 */
		public void reportEvent(UamsLogEvent event) throws
				UamsIllegalArgumentException, UamsOperationException {
			StringBuffer buf = new StringBuffer();
			buf.append("<uams_log_event>").append('\n');
			long tmstmp = event.getTimestamp();

			buf.append("\t<date>").append(escapeXml(getFormattedDate(tmstmp))).append("</date>").append('\n');
			buf.append("\t<timestamp>").append(tmstmp).append("</timestamp>").append('\n');
			buf.append("\t<event_bundle>").append(escapeXml(String.valueOf(event.getSourceName()))).append("</event_bundle>").append('\n');
			buf.append("\t<event_id>").append(event.getEventID()).append("</event_id>").append('\n');
			// Pads to four digits so the stylesheet's string tests match: 8 passes all three
			// checks and becomes 0008, 16 passes two and becomes 0016, 1000 and above stay as they
			// are. Facility is padded the same way below.
			int severity = event.getSeverity();
			String severity_str = Integer.toString(severity);
			if (severity < 1000)
				severity_str = "0".concat(severity_str);
			if (severity < 100)
				severity_str = "0".concat(severity_str);
			if (severity < 10)
				severity_str = "0".concat(severity_str);
				
			buf.append("\t<severity>").append(severity_str).append("</severity>").append('\n');
			int facility = event.getFacility();
			String facility_str = Integer.toString(facility);
			if (facility < 1000)
				facility_str = "0".concat(facility_str);
			if (facility < 100)
				facility_str = "0".concat(facility_str);
			if (facility < 10)
				facility_str = "0".concat(facility_str);

			buf.append("\t<facility>").append(facility_str).append("</facility>").append('\n');
			buf.append("\t<process>").append(escapeXml(String.valueOf(event.getProcess()))).append("</process>").append('\n');
			buf.append("\t<system>").append(escapeXml(String.valueOf(event.getSystem()))).append("</system>").append('\n');
			buf.append("\t<host>").append(escapeXml(String.valueOf(event.getHost()))).append("</host>").append('\n');
			buf.append("\t<session_id>").append(escapeXml(String.valueOf(event.getSessionID()))).append("</session_id>").append('\n');
			buf.append("\t<principal>").append(escapeXml(String.valueOf(event.getUser()))).append("</principal>").append('\n');

			setEventAttributes(buf, event);

			buf.append("</uams_log_event>").append('\n');
			synchronized (this) {
				try {
					String s = buf.toString();
					int len = s.length();
					// If the record would push the file past m_maxSize, the file is first filled
					// with spaces up to the limit so the next scan treats it as full; e.g. at
					// 2,097,000 characters with a 300-character record, 152 spaces are written
					// before rolling over.
					if (m_currentSize + len > m_maxSize) {
						// pad the current file up to the maximum size before rolling over
						for (long i=m_currentSize; i < m_maxSize; i++)
							m_outStream.write(' ');
						closeLogFile();
						openLogFile();
					}
					m_outStream.write(s);
					m_outStream.newLine();
					// Flushing after every record puts each event on disk as soon as it is
					// reported.
					m_outStream.flush();
					m_currentSize += len;
				} catch (Exception e) {
					throw new UamsOperationException(
					UamsException.getNestedMessage("Write log record error", e));
				}
			}
		}

		/**
		 * Visits the attributes set in the event info's mask, walked with nextAttrId from -1 until
		 * it returns -1.
		 */
		protected void setEventAttributes(StringBuffer buf, UamsLogEvent event) {
			UamsLogEventBundle src = event.getSource();
			UamsLogEventInfo info = src.getEventInfo(event.getEventID());
			
			buf.append("\t<attributes>\n");
			int i = UamsLogEventBundle.nextAttrId(info.attrMask, -1);
			while (i != -1) {
				String name = src.getAttributeInfo(i).name;
				
				// Object and object-array attributes go to handleObjectAttribute first; true means
				// it already wrote or chose to omit the output, otherwise the string form below is
				// used.
				if ((src.getAttributeInfo(i).type == UamsLogEventBundle.ATTR_TYPE_OBJECT ||
					src.getAttributeInfo(i).type == UamsLogEventBundle.ATTR_TYPE_OBJECT_ARRAY) && 
					handleObjectAttribute(buf, event, i)) {
					//do nothing - just go to next attribute
				} else {
					buf.append("\t\t<attribute name=\"" + escapeXml(String.valueOf(name)) + "\">\n");
					StringBuffer stringedTxt = new StringBuffer();
					stringedTxt.append("\t\t\t<line>");
						try {
							String attributeValue = src.getStringAttributeValue(event, i);
							if (attributeValue != null) {
								attributeValue = escapeXml(attributeValue);
								// Escaping leaves newlines intact, and each one then closes the
								// current line element and opens another, e.g. "a\nb" becomes
								// <line>a</line> then <line>b</line>.
								attributeValue = attributeValue.replaceAll("\n", "</line>\n\t\t\t<line>");								
								stringedTxt.append(attributeValue);
							}
						} catch (UamsIllegalArgumentException e) {
							// A failed lookup is printed and leaves an empty line element, so the
							// attribute still appears.
							e.printStackTrace();
						}
						stringedTxt.append("</line>\n");					
					String attributeText = stringedTxt.toString();
					buf.append(attributeText).append("\t\t</attribute>\n");
				}
				
				i = UamsLogEventBundle.nextAttrId(info.attrMask, i);
			}
			buf.append("\t</attributes>\n");
		}

		
		/**
		 * Returns true only for a single object attribute whose value is a Map: a non-empty map
		 * writes one attribute element per entry named by its key, an empty map writes nothing.
		 * Object arrays, non-Map values and lookup failures return false so the caller falls back
		 * to the string form.
		 */
		protected boolean handleObjectAttribute(StringBuffer buf, UamsLogEvent event, int attrIndex) {
			if (event.getSource().getAttributeInfo(attrIndex).type == UamsLogEventBundle.ATTR_TYPE_OBJECT) {
				try { 
					Object attrObj = event.getObject(attrIndex);
					if (!(attrObj instanceof Map))
						return false;
					
					Map attrMap = (Map)attrObj;
					if (attrMap.isEmpty())
						return true;
					
					Set entries = attrMap.entrySet();
					Iterator iter = entries.iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry)iter.next();
						// Each entry becomes its own attribute element named by its key. A null
						// key throws NullPointerException here; a null value is written as null.
						String key = (entry.getKey()).toString();
						String val = String.valueOf(entry.getValue());
						buf.append("\t\t<attribute name=\"" + escapeXml(key) + "\">\n");
						StringBuffer stringedTxt = new StringBuffer();
						stringedTxt.append("\t\t\t<line>");
						stringedTxt.append(escapeXml(val).replaceAll("\n", "</line>\n\t\t\t<line>"));
						stringedTxt.append("</line>\n");
						String attributeText = stringedTxt.toString();
						buf.append(attributeText).append("\t\t</attribute>\n");
					}
					return true;
				} catch (UamsIllegalArgumentException e) {
					return false;
				}
			}
			return false;
		}
	}
}
