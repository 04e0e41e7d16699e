/*
 * Declares per-ticket attribute access keyed by dn strings, plus the init ticket; remove and
 * toArray may report UamsNotImplementedException.
 */
package mellano.uamsimpl.shared.ticket;

import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.ticket.UamsTicketAttribute;

/**
 * The attributes kept with one ticket.
 */
public interface TicketAttributeData extends Cloneable {

	public String getInitTicket() throws UamsOperationException;

	public UamsTicketAttribute get(String dn) throws UamsOperationException;

	public void set(UamsTicketAttribute attr) throws UamsOperationException;

	public void remove(String dn) throws UamsOperationException, UamsNotImplementedException;

	public UamsTicketAttribute[] toArray() throws UamsOperationException, UamsNotImplementedException;

	/**
	 * Redeclared public so callers can copy through the interface; the checked
	 * CloneNotSupportedException stays.
	 */
	public Object clone() throws CloneNotSupportedException;
}
