package mellano.uamsimpl.server.log;

import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLog;
import mellano.uams.log.UamsLogEvent;

/**
 * Passes an event when its severity bit is in the severity mask and its facility bit is in the
 * facility mask (UamsLog.S_* and UamsLog.F_* flags; -1 passes all).
 */
public class LogFilter {

	protected int m_severity;
	protected int m_facility;

	/**
	 * Takes the masks from the system properties log.filter.severity and log.filter.facility.
	 */
	public LogFilter() {
		this(UamsSystem.getPropertyInt(UamsLog.PN_LOGSERVICE_FILTER_SEVERITY, UamsLog.DEFAULT_LOGSERVICE_FILTER_SEVERITY),
			UamsSystem.getPropertyInt(UamsLog.PN_LOGSERVICE_FILTER_FACILITY, UamsLog.DEFAULT_LOGSERVICE_FILTER_FACILITY));
	}

	public LogFilter(int severity, int facility) {
		m_severity = severity;
		m_facility = facility;
	}

	public boolean isLoggable(UamsLogEvent evt) {
		return (evt.getSeverity() & m_severity) != 0 && (evt.getFacility() & m_facility) != 0;
	}
}
