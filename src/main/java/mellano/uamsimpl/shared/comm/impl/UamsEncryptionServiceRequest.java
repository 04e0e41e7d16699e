package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * This class implements the connectivity between the external party and the
 * UAMS core in a Remote environment. Each method on the
 * UamsEncryptionService has a unique identifier. The arguments to the method
 * are transfered as-is over the wire by the transmitter side and reconstructed
 * using the same identifier on the receiving side. The arguments to the method
 * are used as descibed for the generic.UamsAbstractRequest
 * 
 */
public class UamsEncryptionServiceRequest extends UamsAbstractRequest {
	static final long serialVersionUID = 3422131010897524992L;

	public static final int ISENCRYPTED_OBJECT_STRING_STRING_METHOD = 0;
	public static final int DECRYPTMSG_OBJECT_STRING_STRING_METHOD = 1;
	/**
	 * Ids 0 to 2 index isIdempotentMap, which therefore holds three entries; a new id needs a new
	 * entry.
	 */
	public static final int ENCRYPTMSG_OBJECT_STRING_BYTEar_METHOD = 2;

	public UamsEncryptionServiceRequest() {
	}

	/**
	 * Constructor taking the method arguments.
	 * 
	 * @param params
	 */
	public UamsEncryptionServiceRequest(Object[] params) {
		m_params = params;
	}

	private static boolean[] isIdempotentMap = new boolean[] { true, true, true };

	/**
	 * Static, so one handler serves all requests of this class; it is null until set.
	 */
	static UamsRequestHandler m_serverHandler = null;

	public static UamsRequestHandler setServerRequestHandler(
			UamsRequestHandler serverHandler) {
		// The previous handler is returned so the caller can put it back later.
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
		// Throws NullPointerException if no handler was set.
		return m_serverHandler.handle(this);
	}

	private static final String timeLable = "Thu Apr 21 19:20:03 IDT 2005";
}
