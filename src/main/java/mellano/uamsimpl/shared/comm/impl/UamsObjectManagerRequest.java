package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * This class implements the connectivity between the
 * external party and the UAMS core in a Remote environment.
 * Each method on the UamsObjectManager has a unique identifier.
 * The arguments to the method are transfered as-is over the
 * wire by the transmitter side and reconstructed using the same
 * identifier on the receiving side. The arguments to the method
 * are used as described for the generic.UamsAbstractRequest
 *
 */
public class UamsObjectManagerRequest extends UamsAbstractRequest {
	static final long serialVersionUID = 5774862760872919077L;

	public static final int ADD_OBJECT = 0;
    public static final int REMOVE_OBJECT = 1;
    public static final int GET_OBJECT = 2;
    public static final int SET_OBJECT = 3;
    public static final int GET_OBJECTS = 4;
    public static final int GET_NAMES = 5;

 
	/**
	 * Constructor.
	 */
	public UamsObjectManagerRequest() {
	}
    
	/**
	 * Constructor taking the
	 * method arguments.
	 *
	 * @param params
	 */
	public UamsObjectManagerRequest(Object[] params) {
		m_params = params;
	}
    
	
	/**
	 * ADD_OBJECT and REMOVE_OBJECT are the only ids marked non-idempotent. The positions follow
	 * the constants above, so renumbering them changes which calls count as idempotent.
	 */
	protected static boolean[] isIdempotentMap = new boolean[] {false, false, true, true, true, true};
	
	/**
	 * Protected and static, so subclasses see this same field. It is null until set.
	 */
	protected static UamsRequestHandler m_serverHandler = null;
    
	public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler) {
		UamsRequestHandler previous = m_serverHandler;
		m_serverHandler = serverHandler;
		return previous;
	}
        
	/*
	 *  (non-Javadoc)
	 * @see mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest#invokeServerRequestHandler()
	 */
	public UamsGenericResponse invokeServerRequestHandler() {
		return m_serverHandler.handle(this);
	}

	public boolean isIdempotent(int method) {
		return isIdempotentMap[method];
	}


}
