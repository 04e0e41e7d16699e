package mellano.uamsimpl.server.sum.authentication.sec21;

import mellano.uams.auth.UamsAuthenticationContext;

/**
 * This class implements the <code>UamsAuthenticationContext</code> interface
 * for the SUM system, version 21.
 * 
 */

public class SumAuthContextImpl implements UamsAuthenticationContext {

	// Authentication results and variables
	int m_status = 3;
	/**
	 * These fields have no setters; SumAuthImpl.setAuthenticationContext, in the same package,
	 * writes all four together.
	 */
	long m_userStatus = 0;
	String m_ticket = null;
	Object m_data = null;

	/**
	 * Returns the value of the 'status' variable (from
	 * <code>IUamsAuthenticationManager</code>) that reflects the result of the
	 * last <code>authenticate()</code> operation. Default value is 3.
	 * Overrides the superclass method.
	 * 
	 * @return The last result of the <code>authenticate</code> operation.
	 */
	public int getStatus() {
		// Stays 3 until setAuthenticationContext runs, so a context read before then reports this
		// initial value.
		return m_status;
	}

	/**
	 * Returns the value of the 'userStatus' variable that contains various
	 * information about the user who attempted to authenticate. Default value is
	 * 0L (null). Overrides the superclass method.
	 * 
	 * @return The status of the authenticated user.
	 */
	public long getUserStatus() {
		return m_userStatus;
	}

	/**
	 * Returns the value of the 'ticket' variable that is set by the
	 * <code>authenticate()</code> operation, or, if it succeeded, by the
	 * <code>extendTicket()</code> or <code>setUserCredentials()</code>
	 * operation. Default value is <code>null</code>. Overrides the superclass
	 * method.
	 * 
	 * @return The client's ticket.
	 */
	public String getTicket() {
		return m_ticket;
	}

	/**
	 * Return the out data variable that is set by successfull
	 * <code>setAuthenticationContext()</code> call. The content of the variable
	 * is authentication scheme specific.
	 * 
	 * @return out Data
	 */
	public Object getOutData() {
		return m_data;
	}
}
