/*
 * Holds the result of a login: status, authentication level, user status, ticket and profile
 * table, read through getters. writeExternal and readExternal carry these fields over UAMS object
 * streams in a fixed order, with one-byte codes marking whether ticket and profile are present.
 * Two shared constants with status 3 and 4 stand for failure and rejection.
 */
package mellano.uamsimpl.shared.login;

import mellano.uams.login.UamsLoginContext;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public class LoginContext implements UamsLoginContext, UamsExternalizable
{
	static final long serialVersionUID = 7287389024378553467L;
	
	/**
	 * Status 3, level 0, user status 0, empty ticket; every holder of this constant gets the same
	 * profile table object.
	 */
	public static final UamsLoginContext FAILURE_CTX = new LoginContext(3, 0, (long)0, "", new Hashtable());
	
	public static final UamsLoginContext REJECT_CTX = new LoginContext(4, 0, (long)0, "", new Hashtable());
	
	/**
	 * -1 marks a value not yet set, as left by the no-argument constructor until readExternal
	 * fills it.
	 */
	protected int status = -1;
	
	protected int authLevel = -1;
	
	protected long userStatus = -1;
	
	protected String ticket = null;
	
	protected Hashtable profile = null;
	
	
	public LoginContext()
	{
		super();
	}
	

	public LoginContext(int status, int authLevel, long usetStatus, String ticket, Hashtable profile)
	{
		super();
		
		this.status = status;
		this.authLevel = authLevel;
		this.userStatus = usetStatus;
		this.ticket = ticket;
		this.profile = profile;
	}

	
	
	public int getStatus()
	{
		return status;
	}
	

	public int getAuthLevel()
	{
		return authLevel;
	}
	

	public long getUserStatus()
	{
		return userStatus;
	}
	

	public String getTicket()
	{
		return ticket;
	}
	
	
	public Hashtable getProfile()
	{
		return profile;
	}
	

	/**
	 * Order must match readExternal: two ints, a long, then for ticket and for profile a code, 's'
	 * or 'o' followed by the value, or '{' alone for null.
	 */
	public void writeExternal(UamsObjectOutput out) throws IOException
	{
		out.writeInt(status);
		out.writeInt(authLevel);
		out.writeLong(userStatus);
		
		if (ticket != null) {
			out.writeCode('s');
			out.writeUTF(ticket);
		}
		else {
			out.writeCode('{');
		}
		
		if (profile != null) {
			out.writeCode('o');
			out.writeObject(profile);
		}
		else {
			out.writeCode('{');
		}
	}
	

	public Object readExternal(UamsObjectInput in) throws IOException
	{
		status = in.readInt();
		authLevel = in.readInt();
		userStatus = in.readLong();
		
		// Any code other than the expected marker or '{' means the stream is out of step with
		// writeExternal, reported as EOFException.
		byte code = in.readCode();
		
		switch(code)
		{
			case 's' :
				ticket = in.readUTF();			
			break;
			
			case '{' :
				ticket = null;			 
			break;
			
			default :
				throw new EOFException("Unexpected code : " + code);
		}
		
		code = in.readCode();
		
		switch(code)
		{
			case 'o' :
				profile = (Hashtable)in.readObject();
			break;
				
			case '{' :
				profile = null;
			break;
				
			default :
				throw new EOFException("Unexpected code : " + code);
		}
		
		// Fills and returns this same instance.
		return this;
	}
	
}
