/*
 * Holds the outcome of one authentication, filled through its package-private fields by
 * CredAuthImpl.setAuthenticationContext and read back through the getters.
 */
package mellano.uamsimpl.server.authentication.cred;

import mellano.uams.auth.UamsAuthenticationContext;

public class CredAuthContextImpl implements UamsAuthenticationContext
{
	/**
	 * Starts at 3 until the scheme stores the actual result.
	 */
	int m_status = 3;
	long m_userStatus = 0L;
	String m_ticket = null;
	Object m_data = null;
	
	public int getStatus()
	{
		return m_status;
	}

	public long getUserStatus()
	{
		return m_userStatus;
	}

	public String getTicket()
	{
		return m_ticket;
	}

	public Object getOutData()
	{
		return m_data;
	}
}
