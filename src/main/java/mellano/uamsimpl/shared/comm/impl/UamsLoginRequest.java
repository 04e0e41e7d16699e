package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * This class implements the connectivity between the
 * external party and the UAMS core in a Remote environment.
 * Each method on the UamsLoginService has a unique identifier.
 * The arguments to the method are transfered as-is over the
 * wire by the transmitter side and reconstructed using the same
 * identifier on the receiving side. The arguments to the method
 * are used as descibed for the generic.UamsAbstractRequest
 *
 */
public class UamsLoginRequest extends UamsAbstractRequest {
	static final long serialVersionUID = 8235282713126170260L;
	
	/**
	 * These ids go over the wire and index isIdempotentMap, so the three values 0 to 2 must stay
	 * fixed.
	 */
	public static final int LOGIN = 0;
	public static final int IS_VALID_TICKET = 1;
	public static final int LOGOUT = 2;

	public UamsLoginRequest() {}
	
	/**
	 * Constructor taking the
	 * method arguments.
	 *
	 * @param params
	 */
	public UamsLoginRequest(Object [] params) {
		m_params = params;
	}
	
	/**
	 * Every login method is flagged idempotent, LOGOUT included.
	 */
	private static boolean [] isIdempotentMap = new boolean[] { true, true, true };
	/**
	 * Static and initially null; all UamsLoginRequest instances share it.
	 */
	static UamsRequestHandler m_serverHandler = null;

	public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler) {
		UamsRequestHandler previous = m_serverHandler;
		m_serverHandler = serverHandler;
		return previous;
	}
	
	public boolean isIdempotent(int method) {
		return isIdempotentMap[method];
	}
	
	/*
	 *  (non-Javadoc)
	 * @see mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest#invokeServerRequestHandler()
	 */
	public UamsGenericResponse invokeServerRequestHandler() {
		// Throws NullPointerException until a handler is set.
		return m_serverHandler.handle(this);
	}

}
