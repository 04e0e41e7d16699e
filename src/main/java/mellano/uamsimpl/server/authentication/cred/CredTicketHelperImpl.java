/*
 * Ticket helper for credential tickets: it tags them with type id "A", rebuilds CredTicketInfo
 * from ticket bytes and resets a ticket's idle time on refresh through the base class.
 */
package mellano.uamsimpl.server.authentication.cred;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.server.authentication.templates.TicketHelperBase;
import mellano.uamsimpl.server.authentication.templates.TicketInfoBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reference implementation uams ticket helper
 */

public class CredTicketHelperImpl extends TicketHelperBase implements UamsTicketHelper
{

	public CredTicketHelperImpl()
	{
		this.m_ticketTypeId = "A";
	}

	protected TicketInfoBase createTicketInfo( byte[] buffer )
	{
		// A read error during parsing returns null instead of throwing.
		try
		{
			return (new CredTicketInfo()).init( new ByteArrayInputStream( buffer ));
		}
		catch ( IOException ex )
		{
			return null;
		}
	}

	public void refresh ( Object session, String ticket) throws UamsSecurityException, UamsOperationException
	{
		resetIdleTime(session,ticket);
	}

}
