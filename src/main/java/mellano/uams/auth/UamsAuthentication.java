/*
 * Holds one process-wide authentication service and one ticket helper, each created on first
 * request. A getter asks UamsSystem for a service registered under a fixed name and, if none is
 * found, instantiates the class named by a system property, defaulting to a stub in this package.
 */
package mellano.uams.auth;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSystem;

public class UamsAuthentication
{
	protected  static final String PN_AUTH_SERVICE_CLASS = "authentication.service.class";
	protected  static final String DEFAULT_AUTH_SERVICE_CLASS = "mellano.uams.auth.AuthenticationServiceStub";
	protected static final String PN_TICKET_HELPER_CLASS = "authentication.tickethelper.class";
	protected static final String DEFAULT_TICKET_HELPER_CLASS = "mellano.uams.auth.TicketHelperStub";

	/**
	 * Volatile so the unlocked null check sees a fully built instance under double-checked
	 * locking.
	 */
	protected static volatile UamsAuthenticationService m_service;
	protected static volatile UamsTicketHelper m_ticketHelper;

	/**
	 * Lazily looks up the authentication service, falling back to the configured class.
	 */
	public static final UamsAuthenticationService getAuthenticationService(Object caller)
	{
		if (m_service == null)
		{
			synchronized (UamsAuthentication.class)
			{
				// Checked again under the lock because another thread may have set the field while
				// this one waited.
				if (m_service == null)
				{
					try
					{
						try
						{
							m_service = (UamsAuthenticationService)UamsSystem.getService(
									caller, "UamsAuthentication");
					    } 
					    catch(UamsNotFoundException ex)
					    {
							// Only a not-found lookup falls back; the class needs a public
							// no-argument constructor and must implement the interface.
							m_service = (UamsAuthenticationService)Class.forName(
									UamsSystem.getProperty(PN_AUTH_SERVICE_CLASS
									, DEFAULT_AUTH_SERVICE_CLASS)).newInstance();
						}
					} 
					catch (Exception e) 
					{
						String msg = UamsException.getNestedMessage(
								"Failed to load authentication service.", e);
						// Every checked or runtime exception, including a failed cast, becomes an
						// Error carrying the nested message.
						throw new Error(msg);
					}
				}
			}
		}
		return m_service;
	}
	/**
	 * Lazily looks up the ticket helper, falling back to the configured class.
	 */
	public static final UamsTicketHelper getTicketHelper(Object caller)
	{
		if (m_ticketHelper == null)
		{
			synchronized (UamsAuthentication.class)
			{
				if (m_ticketHelper == null)
				{
					try
					{
						try
						{
							m_ticketHelper = (UamsTicketHelper)UamsSystem.getService(caller
									, "UamsTicketHelper");
						}
						catch(UamsNotFoundException ex)
						{
							m_ticketHelper = (UamsTicketHelper)Class.forName(
								UamsSystem.getProperty( PN_TICKET_HELPER_CLASS
							, DEFAULT_TICKET_HELPER_CLASS)).newInstance();
						}
					} 
					catch (Exception e) 
					{
						String msg = UamsException.getNestedMessage(
							"Failed to load TicketHelper service.", e);
						throw new Error(msg);
					}
		        }
	        }
		}
		return m_ticketHelper;
	}
}
