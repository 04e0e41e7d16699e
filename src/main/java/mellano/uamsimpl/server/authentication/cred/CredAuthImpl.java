/*
 * Authenticates users by credential on top of AuthSchemeImpl and issues tickets holding the user
 * name and an absolute expiry time, wrapped by the ticket helper with the base secret. The base
 * authenticate drives the flow and calls back here for the context object, the ticket string and
 * the result fields. The status it returns then decides which log event is reported.
 */
package mellano.uamsimpl.server.authentication.cred;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uamsimpl.server.authentication.templates.AuthSchemeImpl;
import mellano.uamsimpl.shared.log.LogEvents;

/**
 * default implementation of UamsAuthentication service
 * authentication is done based on credential and tickets are formed from user data
 */

public class CredAuthImpl extends AuthSchemeImpl
{
	public static final String PN_TICKET_EXPIRATION = "authentication.ticket.expiration";
	/**
	 * Given in seconds; init converts it to milliseconds, so the one-day default of 86400 becomes
	 * 86,400,000 ms, and 0 disables expiry.
	 */
	protected static int DEFAULT_TICKET_EXPIRATION = 24 * 60 * 60; // ticket expires in a day
	
	protected long ticketExpiration;

	protected LogEvents m_bundle = (LogEvents) UamsLogEventBundle.getBundle("mellano.uamsimpl.shared.log.LogEvents");
	
	public CredAuthImpl() throws UamsException
	{
		super();
	}

	protected void init() throws UamsException
	{
		super.init();
		ticketExpiration = UamsSystem.getPropertyInt(PN_TICKET_EXPIRATION,DEFAULT_TICKET_EXPIRATION);
		// Zero is left as is so that it still means "never expires" when tickets are built.
		if ( ticketExpiration != 0 ) ticketExpiration *= 1000; // ms
		// The helper is created after base init, replacing any helper the base set.
		m_helper = new CredTicketHelperImpl();
	}



	protected UamsAuthenticationContext getAuthenticationContext()
	{
		return new CredAuthContextImpl();
	}

	protected synchronized String getTicketString ( UamsAuthenticationContext authCtx , String userName , UamsCredential cred , String domain , long dueAuthenticationTime , long seqCount , Object data )
	{
		try
		{
			// The due time is the current time plus the lifetime in ms, or 0 when expiry is
			// disabled; the other parameters are unused, and any failure yields a null ticket.
			CredTicketInfo ticketInfo = new CredTicketInfo( userName , ( ticketExpiration == 0 ) ? 0 : System.currentTimeMillis() + ticketExpiration );
			return m_helper.wrap( m_secret , ticketInfo.toByteArray() );
		}
		catch ( Exception ex )
		{
			return null;
		}
	}

	protected void setAuthenticationContext( UamsAuthenticationContext aCtx , int status , long ustatus , String ticket , Object outdata )
	{
		// Works only for contexts produced by getAuthenticationContext; any other implementation
		// raises ClassCastException.
		CredAuthContextImpl authCtx = (CredAuthContextImpl) aCtx;
		
		authCtx.m_status = status;
		authCtx.m_userStatus = ustatus;
		authCtx.m_ticket = ticket;
		authCtx.m_data = outdata;
	}

	protected UamsProperties getProfileProperties( UamsUser aUser )
	{
		return new UamsProperties();
	}

	
	public UamsAuthenticationContext authenticate(UamsAuthenticationContext aCtx, String userSN, UamsCredential cred,
			String domainSN, long dueTime, long attemptCount, Object intimeData) 
	{
		UamsAuthenticationContext ret = super.authenticate(aCtx,userSN,cred,domainSN,dueTime,attemptCount,intimeData);
		try
		{
			// Status 1 reports a success event and 4 a failure event; other statuses report
			// nothing, and a reporting error is printed and swallowed so the result is still
			// returned.
			switch ( ret.getStatus() )
			{
			case 1:
				m_bundle.reportAuthenticationSuccessLogEvent(userSN);
				break;
			case 4:
				m_bundle.reportAuthenticationFailureLogEvent(userSN);
				break;
			default :
				break;
			}
		}
		catch ( Exception err )
		{
			System.out.println("Couldn't report authentication event.");
		}
		return ret;
	}
	
	public static void main(String args[])
	{
		try
		{
			System.out.println ("Starting");
			String service = "mellano.uamsimpl.server.authentication.cred.CredAuthImpl";
			CredAuthImpl uams = (CredAuthImpl) Class.forName(service).newInstance();
			uams.authenticate(null,"root",new UamsPasswordCredential("root"),null,0,0,null);
		}
		catch ( Throwable ex )
		{
			System.out.print(ex);
		}
	}

}
