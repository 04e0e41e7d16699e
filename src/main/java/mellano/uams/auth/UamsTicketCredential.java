/*
 * Credential wrapping a single ticket string whose checks are delegated to the shared ticket
 * helper from UamsAuthentication, always passing a null caller.
 */
package mellano.uams.auth;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;

import java.io.Serializable;

/**
 * This is a UAMS credential implementation based on a single ticket credential.
 * 
 */
public class UamsTicketCredential implements UamsCredential, Serializable
{
	private String m_ticket;

	public UamsTicketCredential(String ticket)
	{
		m_ticket = ticket;
	}
	
	public String getTicket() { return m_ticket; }
	
	// -------------------------- UamsCredential interface
	
	public int check(UamsCredential cred)
	{
		try 
		{
			// The credential argument is ignored; only this object's ticket is checked. With the
			// default stub helper this always yields REJECTED.
			return UamsAuthentication.getTicketHelper(null).isValid(
				null, m_ticket) ? CHECKED : REJECTED;
		} 
		catch(UamsException e) 
		{
			throw new Error(UamsException.getNestedMessage(e));
		}
	}
	
	public boolean isExpired()
	{
		try
		{
			return !UamsAuthentication.getTicketHelper(null).isValid(null
					, m_ticket);
		}
		catch (UamsException ex)
		{
			throw new Error(UamsException.getNestedMessage(ex));
		}
	}
	
	public boolean isExpiring() { return false; }

	public String getDN()
	{
		try
		{
			return UamsAuthentication.getTicketHelper(null).getPrincipalName(
					null, m_ticket);
		}
		catch (UamsException ex)
		{
			// Unlike check and isExpired, a helper failure here is swallowed and reported as no
			// principal name.
			return null;
		}
	}
	
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			String msg = UamsException.getNestedMessage(null, ex);
			throw new InternalError(msg);
		}
	}
}
