/*
 * Packs call arguments into a request for a service whose only method identifier is 0.
 * invokeServerRequestHandler hands the request to one handler shared by all instances, which
 * setServerRequestHandler must register first.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

public class UamsLogServiceRequest extends UamsAbstractRequest  {

	public static final int REPORTEVENT_UAMSLOGEVENT_METHOD = 0;
	
	public UamsLogServiceRequest() {}
	
	public UamsLogServiceRequest(Object[] params) {
		super();
		m_params = params;
	}
	
	/**
	 * Indexed by method identifier, so any identifier other than 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static boolean [] isIdempotentMap = new boolean[] { true };
	static UamsRequestHandler m_serverHandler = null;

	/**
	 * Replaces the shared handler and returns the previous one, or null if none was set.
	 */
	public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler) {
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
		// Throws NullPointerException if no handler has been registered.
		return m_serverHandler.handle(this);
	}

	static final long serialVersionUID = -246793134563253600L;
	private static final String timeLable = "Wed May 18 10:25:08 IDT 2005";
}
