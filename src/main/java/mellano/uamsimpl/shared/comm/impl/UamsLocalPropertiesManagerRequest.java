package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * This class implements the connectivity between the external party and the
 * UAMS core in a Remote environment. Each method on the
 * UamsLocalPropertiesManager has a unique identifier. The arguments to the
 * method are transfered as-is over the wire by the transmitter side and
 * reconstructed using the same identifier on the receiving side. The arguments
 * to the method are used as descibed for the generic.UamsAbstractRequest
 * 
 */
public class UamsLocalPropertiesManagerRequest extends UamsAbstractRequest {
	static final long serialVersionUID = -7293164140781661615L;

	/**
	 * Ids 0 to 5 go on the wire and index the six-entry isIdempotentMap. Keep the existing numbers
	 * and extend the ids and the map together.
	 */
	public static final int GET_OBJECT_STRING_STRING_METHOD = 0;
	public static final int SET_OBJECT_STRING_STRING_METHOD = 1;
	public static final int PUTALL_OBJECT_HASHTABLE_METHOD = 2;
	public static final int GETENTRIES_OBJECT_METHOD = 3;
	public static final int REMOVEALL_OBJECT_METHOD = 4;
	public static final int REMOVE_OBJECT_STRING_METHOD = 5;

	public UamsLocalPropertiesManagerRequest() {
	}

	/**
	 * Constructor taking the method arguments.
	 * 
	 * @param params
	 */
	public UamsLocalPropertiesManagerRequest(Object[] params) {
		m_params = params;
	}

	/**
	 * Every method is marked idempotent here, including SET, PUTALL, REMOVEALL and REMOVE.
	 */
	private static boolean[] isIdempotentMap = new boolean[] { true, true, true, true, true, true };

	/**
	 * One static handler for the whole class. invokeServerRequestHandler throws
	 * NullPointerException while it is null.
	 */
	static UamsRequestHandler m_serverHandler = null;

	public static UamsRequestHandler setServerRequestHandler(
			UamsRequestHandler serverHandler) {
		// Returning the old handler lets a caller restore it after a temporary swap.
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

	private static final String timeLable = "Mon Aug 18 17:14:44 IDT 2003";
}
