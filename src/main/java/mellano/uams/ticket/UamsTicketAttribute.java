/*
 * Ticket attribute named by a DN that can hold several values.
 */
package mellano.uams.ticket;

import java.io.Serializable;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsIllegalArgumentException;

/**
 * A named, multi-valued ticket attribute.
 */
public interface UamsTicketAttribute extends Cloneable, Serializable {

	public String getDN();

	/** @return the first value */
	public Object get();

	/**
	 * getAll enumerates every value, while get returns only the first.
	 */
	public UamsEnumeration getAll();

	/**
	 * May refuse a value with UamsIllegalArgumentException.
	 */
	public void add(Object value) throws UamsIllegalArgumentException;

	public Object clone() throws CloneNotSupportedException;
}
