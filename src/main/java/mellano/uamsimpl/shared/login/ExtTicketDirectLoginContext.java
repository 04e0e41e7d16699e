/*
 * Wraps another direct login context and replaces only its ticket with an external one. Status,
 * auth level, user status, profile and error message are all delegated to the wrapped context.
 * Serialization writes the ticket and then the wrapped context, each tagged or marked null, and
 * reads them back in that order.
 */
package mellano.uamsimpl.shared.login;

import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public class ExtTicketDirectLoginContext
        implements UamsDirectLoginContext, UamsExternalizable
{
    static final long serialVersionUID = 4611791364505749799L;
    
    private UamsDirectLoginContext loginCtx = null;
    private String ticket = null;
    
    public ExtTicketDirectLoginContext(UamsDirectLoginContext loginCtx, String ext_ticket)
    {
        super();
        // The wrapped context must be non-null before any delegating getter is called, or that
        // getter throws NullPointerException.
        this.loginCtx = loginCtx;
        this.ticket = ext_ticket;
    }
    
    public int getStatus()
    {
        return loginCtx.getStatus();
    }
    
    public int getAuthLevel()
    {
        return loginCtx.getAuthLevel();
    }
    
    public long getUserStatus()
    {
        return loginCtx.getUserStatus();
    }
    
    public String getTicket()
    {
        // Returns the external ticket, not the wrapped context's ticket.
        return ticket;
    }
    
    public Hashtable getProfile()
    {
        return loginCtx.getProfile();
    }
    
    public String getErrorMessage()
    {
        return loginCtx.getErrorMessage();
    }

    public void writeExternal(UamsObjectOutput to) throws IOException
	{
		// Fields are written in a fixed order, ticket then context, and readExternal must read
		// them in that same order.
		if(ticket != null)
		{
			to.writeCode('s');
			to.writeUTF(ticket);
		} else
		{
			to.writeCode('{');
		}
		if(loginCtx != null)
		{
			to.writeCode('o');
			to.writeObject(loginCtx);
		} else
		{
			to.writeCode('{');
		}
	}
    
    public Object readExternal(UamsObjectInput from) throws IOException
	{
		byte cod = from.readCode();
		switch(cod)
		{
			case 's':
				ticket = from.readUTF();
			break;
			case '{':
				ticket = null;
			break;
			default:
				// An unknown code means the stream is out of step, so reading stops with
				// EOFException.
				throw new EOFException("Unexpected code : " + cod);
		}
		
		cod = from.readCode();
		switch(cod)
		{
			case 'o':
				loginCtx = (UamsDirectLoginContext) from.readObject();
			break;
			case '{':
				loginCtx = null;
			break;
			default:
				throw new EOFException("Unexpected code : " + cod);
		}
		
		return this;
	}
    
    
}
