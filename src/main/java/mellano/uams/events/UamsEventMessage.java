/*
 * Abstract base for event messages keyed by a topic id, which writeExternal and readExternal store
 * and restore as one UTF string; readExternal returns this so the filled object can be used
 * directly.
 */
package mellano.uams.events;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.IOException;
import java.io.Serializable;

/**
 * Base class for messages for message publish/events.
 */
 
public abstract class UamsEventMessage implements UamsExternalizable, Serializable
{
	protected String topicid = null;
	protected UamsEventMessage()
	{
		
	}
	protected UamsEventMessage( String topicid )
	{
		this.topicid = topicid;
	}
    public String getTopic()
    {
    	return topicid;
    }
    
	public void writeExternal(UamsObjectOutput out) throws IOException 
	{
		// A subclass that calls super here must write its own fields after this one and read them
		// back in the same order after super.readExternal.
		out.writeUTF(topicid);
	}
	public Object readExternal(UamsObjectInput in) throws IOException 
	{
		topicid = in.readUTF();
		return this;
	}

}
