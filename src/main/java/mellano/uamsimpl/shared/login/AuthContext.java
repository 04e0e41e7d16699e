package mellano.uamsimpl.shared.login;

import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;

/**
 * implements method of AuthenticationContext interface.
 *
 */
public class AuthContext
        implements UamsAuthenticationContext, UamsExternalizable
{
    /**
     * constant for context that represents failure for checkAuthentication()
     */
    public static final UamsAuthenticationContext FAILURE_CTX =
            new AuthContext(3, 0, null, null);
    /**
     * constant for context that results from reject for checkAuthentication()
     */
    public static final UamsAuthenticationContext REJECTED_CTX =
            new AuthContext(4, 0, null, null);
    /**
     * constant for context that results from data verification failed
     */
    public static final UamsAuthenticationContext VERIF_FAILED_CTX =
            new AuthContext(2, 256L, null, null);
    /**
     * Every field holds -1 or null until the full constructor or readExternal sets it.
     */
    protected int status = -1;
    protected long userStatus = -1;
    protected String ticket = null;
    protected Object outData = null;
    
    /**
     * Leaves the defaults in place until readExternal fills every field on this instance.
     */
    public AuthContext(){}
	/**
	 * creates a new AuthContext instance
	 * @param userStatus user status across of user Environment and Application(s)
	 * @param status status of authentication
	 * @param ticket ticket string
	 * @param outData data to pass to successful login
	 */    
    public AuthContext(int status, long userStatus, String ticket, Object outData)
    {
        this.status = status;
        this.userStatus = userStatus;
        this.ticket = ticket;
        this.outData = outData;
        
    }
	/**
	 * returns status of authentication
	 */    
    public int getStatus()
    {
        return status;
    }
	/**
	 * returns user status across of user Environment and Application(s)
	 */    
    public long getUserStatus()
    {
        return userStatus;
    }
	/**
	 * returns ticket
	 */    
    public String getTicket()
    {
        return ticket;
    }
	/**
	 * @see mellano.uams.auth.UamsAuthenticationContext#getOutData()
	 */
	public Object getOutData()
	{
		return outData;
	}
    
/**
 * writes the authentication context data
 * @param to target for output
 */    
    public void writeExternal(UamsObjectOutput to) throws IOException
	{
		// Wire order is status, userStatus, then ticket and outData, each preceded by a code byte:
		// 's' or 'o' when present, '{' for null. readExternal reads in the same order, so change
		// both together.
		to.writeInt(status);
		to.writeLong(userStatus);
		if(ticket != null)
		{
			to.writeCode('s');
			to.writeUTF(ticket);
		} else
		{
			to.writeCode('{');
		}
		if(outData != null)
		{
			to.writeCode('o');
			to.writeObject(outData);
		}
		else
		{
			to.writeCode('{');
		}
	}
    
/**
 * reads the authentication context data
 * @param from source for input
 */    
    public Object readExternal(UamsObjectInput from) throws IOException
	{
		status = from.readInt();
		userStatus = from.readLong();
		// Any code other than the two written ones means the stream is out of step, and is
		// reported as EOFException.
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
				throw new EOFException("Unexpected code : " + cod);
		}

		cod = from.readCode();
		switch(cod)
		{
			case 'o':
				outData = from.readObject();
			break;
			case '{':
				outData = null;
			break;
			default:
				throw new EOFException("Unexpected code : " + cod);
		}
		// Returns this same instance, filled in place.
		return this;
	}
    
}
