/*
 * Reads back audit events for the caller of a session.
 */
package mellano.uams.audit;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * Reads back the audit events.
 */
public interface UamsAuditService extends UamsService {

	/**
	 * The filter narrows the events and max limits how many the enumeration yields;
	 * UamsSecurityException marks a session that may not read them.
	 */
	public UamsEnumeration getAuditEvents(Object session, String filter, long max)
		throws UamsSecurityException, UamsOperationException;
}
