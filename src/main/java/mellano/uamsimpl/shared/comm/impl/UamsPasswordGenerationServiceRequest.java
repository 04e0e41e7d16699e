package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * This class implements the connectivity between the external party and the
 * UAMS core in a Remote environment. Each method on the
 * UamsPasswordGenerationService has a unique identifier. The arguments to the
 * method are transfered as-is over the wire by the transmitter side and
 * reconstructed using the same identifier on the receiving side. The arguments
 * to the method are used as descibed for the generic.UamsAbstractRequest
 * 
 */
public class UamsPasswordGenerationServiceRequest extends UamsAbstractRequest {
	static final long serialVersionUID = -4722965617365778582L;
	
	/**
	 * The three GENERATEPASSWORD overloads are told apart only by ids 0, 1 and 2, which also index
	 * isIdempotentMap.
	 */
	public static final int GENERATEPASSWORD_OBJECT_METHOD = 0;
	public static final int GENERATEPASSWORD_OBJECT_STRING_UAMSPASSWORDPOLICYINFO_METHOD = 1;
	public static final int GENERATEPASSWORD_OBJECT_STRING_METHOD = 2;

	public UamsPasswordGenerationServiceRequest() {
	}

	/**
	 * Constructor taking the method arguments.
	 * 
	 * @param params
	 */
	public UamsPasswordGenerationServiceRequest(Object[] params) {
		m_params = params;
	}
	
	/**
	 * The length must equal the number of ids; every call here is treated as idempotent.
	 */
	private static boolean[] isIdempotentMap = new boolean[] { true, true, true };

	/**
	 * Static and null until set, so invokeServerRequestHandler throws NullPointerException before
	 * then.
	 */
	static UamsRequestHandler m_serverHandler = null;

	public static UamsRequestHandler setServerRequestHandler(
			UamsRequestHandler serverHandler) {
		UamsRequestHandler previous = m_serverHandler;
		m_serverHandler = serverHandler;
		return previous;
	}

	public boolean isIdempotent(int method) {
		return isIdempotentMap[method];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest#invokeServerRequestHandler()
	 */

	public UamsGenericResponse invokeServerRequestHandler() {
		return m_serverHandler.handle(this);
	}

	private static final String timeLable = "Thu Feb 09 11:44:07 IST 2006";
}
