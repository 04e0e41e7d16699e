package mellano.uamsx.acm.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * <code>SessionAttributesServiceRequest</code>
 */
public class SessionAttributesServiceRequest extends UamsAbstractRequest {
  /**
   * Method setProperty(String, String, Object)
   */
  public static final int SETPROPERTY_STRING_STRING_OBJECT_METHOD = 0;
  /**
   * Method getProperty(String, String, Object)
   */
  public static final int GETPROPERTY_STRING_STRING_OBJECT_METHOD = 1;
  /**
   * Method getProperty(String, String)
   */
  public static final int GETPROPERTY_STRING_STRING_METHOD = 2;
  
  //true for methods that are idempotent
  private static boolean[] isIdempotentMap = {
    true, // setProperty(String, String, Object)
    true, // getProperty(String, String, Object)
    true, // getProperty(String, String)
  };
  
  //Request Handlers:
  static UamsRequestHandler m_serverHandler = null;
  
  /**
   * The this-call constructor.
   */
  public SessionAttributesServiceRequest() {
    super();
  }

  /**
   * The other-side-call constructor.
   * @param params request arguments
   */
  public SessionAttributesServiceRequest(Object[] params) {
    // The other-side constructor takes the arguments as already marshalled, in the order the
    // target method expects.
    m_params = params;
  }
  
  /**
   * <code>setServerRequestHandler</code>
   *
   * @param serverRequestHandler a <code>UamsRequestHandler</code> value
   * @return a <code>UamsRequestHandler</code> value
   */
  public static UamsRequestHandler setServerRequestHandler(
                                        UamsRequestHandler serverRequestHandler) {
    // The handler is static and shared by every request of this type. The previous one is returned
    // so a caller can put it back.
    UamsRequestHandler prevServerRequestHandler = m_serverHandler;
    m_serverHandler = serverRequestHandler;
     return prevServerRequestHandler;
  }
  
  public boolean isIdempotent(int methodID) {
    // methodID indexes isIdempotentMap, so it must be one of the three method constants (0 to 2).
    // The table's entries must stay in the same order as those constants.
    return isIdempotentMap[methodID];
  }
  /**
   * Return the instance of the server side response handler for this request.
   * Request, response and handler must in the client and server contexts.
   * @return the appropriate UamsResponse instance
   */
  public UamsGenericResponse invokeServerRequestHandler() {
    // A server handler must be installed with setServerRequestHandler first; the static field
    // starts out null.
    return m_serverHandler.handle(this);
  }
  
}
