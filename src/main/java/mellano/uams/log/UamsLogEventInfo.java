package mellano.uams.log;

import java.io.Serializable;

/**
 * Name, severity, facility, message key and attribute mask of a log event.
 */
public class UamsLogEventInfo implements Serializable {

	public final String name;
	public final int severity;
	public final int facility;
	public final String msg;
	public final long attrMask;

	public UamsLogEventInfo(String name, int severity, int facility, String msg, long attrMask) {
		this.name = name;
		this.severity = severity;
		this.facility = facility;
		this.msg = msg;
		this.attrMask = attrMask;
	}
}
