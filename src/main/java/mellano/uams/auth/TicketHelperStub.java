/*
 * Ticket helper that treats every string as a non-ticket: both checks answer false, lookups and
 * conversions return null, and the idle-time operations do nothing.
 */
package mellano.uams.auth;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;

/**
 * Stub ticket helper. It recognizes no tickets and reports none as valid.
 * 
 */
class TicketHelperStub implements UamsTicketHelper
{
	public boolean isTicket(Object caller, String ticket) { return false; }
	public boolean isValid(Object caller, String ticket) { return false; }
	public String getPrincipalName(Object caller, String ticket) { return null; }
	public String wrap(Object caller, byte[] data) { return null; }
	public byte[] unwrap(Object caller, String ticket) { return null; }
	public void resetIdleTime(Object caller, String ticket)
		throws UamsSecurityException, UamsOperationException
	{}
	public void refresh(Object caller, String ticket)
		throws UamsSecurityException, UamsOperationException
	{
		// Refreshing is defined as resetting idle time, so a subclass that overrides resetIdleTime
		// changes refresh too.
		resetIdleTime(caller, ticket);
	}
}
