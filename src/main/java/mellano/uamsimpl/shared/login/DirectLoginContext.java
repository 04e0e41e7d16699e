package mellano.uamsimpl.shared.login;

import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * implements methods of UamsDirectLoginContext interface
 */
public class DirectLoginContext
        implements UamsDirectLoginContext, UamsExternalizable
{
    static final long serialVersionUID = -6169060202731046296L;
    /**
     * error message
     */
    protected String errorMessage = null;
    protected UamsLoginContext context;
    /**
     * creates a new DirectLoginContext instance
     * @param context wrapped LoginContext
     */    
    public DirectLoginContext(UamsLoginContext context)
    {
        this.context = context;
    }
    /**
     * creates a new DirectLoginContext instance
     * @param errorMessage error description in case login is rejected
     * @param context wrapped LoginContext
     */    
    public DirectLoginContext(UamsLoginContext context, String errorMessage )
    {
        this.errorMessage = errorMessage;
        this.context = context;
    }
    /**
     * returns error message in case login is rejected
     */    
    public String getErrorMessage()
    {
        return errorMessage;
    }
    /**
     * sets error message in case login is rejected
     */    
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }
    /**
     * returns the wrapped LoginContext
     */    
    public UamsLoginContext getContext()
    {
        return context;
    }
    /**
     * returns login status
     */    
    public int getStatus()
    {
        // The getters delegate to the wrapped context and throw NullPointerException when it is
        // null, which readExternal sets on a '{' code.
        return context.getStatus();
    }
    /**
     * returns authorization level of user
     */    
    public int getAuthLevel()
    {
        return context.getAuthLevel();
    }
    /**
     * returns user status across of user Environment and Application(s)
     */    
    public long getUserStatus()
    {
        return context.getUserStatus();
    }
    /**
     * returns ticket
     */    
    public String getTicket()
    {
        return context.getTicket();
    }
    /**
     * returns profile data that synchronize with the User Server
     */     
    public Hashtable getProfile()
    {
        return context.getProfile();
    }

    /**
     * Wire order is the error message, then the context, each preceded by a code byte: 's' or 'o'
     * when present, '{' for null. readExternal must read in the same order.
     */
    public void writeExternal(UamsObjectOutput to) throws IOException
	{
		if(errorMessage != null)
		{
			to.writeCode('s'); to.writeUTF(errorMessage);
		} else
		{
			to.writeCode('{'); // null
		}
		if(context != null)
		{
			to.writeCode('o');
			to.writeObject(context);
		} else
		{
			to.writeCode('{'); // null
		}
	}

    public Object readExternal(UamsObjectInput from) throws IOException
	{
		// Any other code means the stream is out of step, and is reported as EOFException.
		byte cod = from.readCode();
		switch(cod)
		{
			case 's':
				errorMessage = from.readUTF();
			break;
			case '{':
				errorMessage = null;
			break;
			default:
				throw new EOFException("Unexpected code : " + cod);
		}

		cod = from.readCode();
		switch(cod)
		{
			case 'o':
				// Throws ClassCastException if the stream holds an object that is not a
				// UamsLoginContext.
				context = (UamsLoginContext) from.readObject();
			break;
			case '{':
				context = null;
			break;
			default:
				throw new EOFException("Unexpected code : " + cod);
		}
		return this;
	}

}
