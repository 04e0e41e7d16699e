/*
 * Ticket payload of a user short name and an absolute due time, built by CredAuthImpl and decoded
 * by CredTicketHelperImpl, with serialization handled by TicketInfoBase.
 */
package mellano.uamsimpl.server.authentication.cred;

import mellano.uamsimpl.server.authentication.templates.TicketInfoBase;

import java.io.IOException;
import java.io.InputStream;

public class CredTicketInfo extends TicketInfoBase
{

	public CredTicketInfo( String user_sn , long due ) // due is in GMT
	{
		super(user_sn,due);
	}
	
	public CredTicketInfo()
	{
		super();
	}
	
	/**
	 * Overriding here makes the protected init callable from classes in this package, which
	 * CredTicketHelperImpl relies on.
	 */
	protected TicketInfoBase init( InputStream is ) throws IOException
	{
		return super.init(is);
	}

}
