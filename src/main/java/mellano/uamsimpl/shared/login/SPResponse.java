package mellano.uamsimpl.shared.login;

import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Generic implementation of <code>UamsLoginSPResponse</code> interface that can be used.
 * @see UamsLoginContext
 */
public class SPResponse implements UamsLoginSPResponse, UamsExternalizable {
	static final long serialVersionUID = -7892136821594203490L;

	/**
	 * Default rejected response, that do nothing, and noty contains and data.
	 * It is good to reduce new objects cration. 
	 */
	public static final UamsLoginSPResponse DEFAULT_REJECTED
		= new SPResponse(new LoginContext(4, 0, 0, null, new Hashtable()));

	/**
	 * Default failure response, much like LoginContext.FAILURE_CTX
	 * It is good to reduce new objects cration. 
	 */
	public static final UamsLoginSPResponse FAILURE
		= new SPResponse(LoginContext.FAILURE_CTX);

	protected UamsLoginContext ctx;
	protected Object interactionData;


	/**
	 * Leaves both fields null; readExternal fills them in afterwards.
	 */
	public SPResponse() {
		this(null, null);
	}


	public SPResponse(UamsLoginContext ctx) {
		this(ctx, null);
	}


	public SPResponse(
		UamsLoginContext ctx,
		Object interactionData)
	{
		this.ctx = ctx;
		this.interactionData = interactionData;
	}


	public UamsLoginContext getLoginCtx() {
		return ctx;
	}


	public Object getInteractionData() {
		return interactionData;
	}


	public String toString() {
		StringBuffer buff = new StringBuffer("SPResponse:\n");
		buff.append("\t").append("UamsLoginContext=").append(ctx).append("\n");
		buff.append("\t").append("interactionData=").append(interactionData).append("\n");
		return buff.toString();
	}

	/**
	 * Wire layout is the context, then a one-byte marker: 'o' followed by the interaction data, or
	 * '{' alone when it is null. readExternal reads in this same order, so the two methods must
	 * change together.
	 */
	public void writeExternal(UamsObjectOutput out) throws IOException {
		out.writeObject(ctx);
		if (null != interactionData) {
			out.writeCode('o');
			out.writeObject(interactionData);
		}
		else {
			out.writeCode('{');
		}
	}

	public Object readExternal(UamsObjectInput in) throws IOException {

		ctx = (UamsLoginContext)in.readObject();

		byte code = in.readCode();
		switch( code ) {
			case '{' :
				interactionData = null;
				break;
			case 'o' :
				interactionData = in.readObject();
				break;
			// Any other marker means the stream does not have the layout writeExternal produces,
			// so reading stops with an EOFException.
			default: throw new EOFException("Unexpected code : "+ code);
		}
		return this;
	}
}
