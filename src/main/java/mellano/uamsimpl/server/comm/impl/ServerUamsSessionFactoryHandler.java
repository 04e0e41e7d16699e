/*
 * Answers session-factory requests on the server side. It looks up the factory by index or by
 * name, then uses the method id to create a session from a UamsSessionSpec or to read its
 * expiration or idle timeout. The new session, or a timeout boxed as a Long, is wrapped in a typed
 * response. A lookup failure returns a generic error response, call failures return a typed
 * response flagged as a failure, and an unknown method id returns null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.UamsSessionFactory;
import mellano.uamsimpl.server.sessionctrl.UamsSessionSpec;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsSessionFactoryRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionFactoryResponse;

public class ServerUamsSessionFactoryHandler
    implements UamsRequestHandler
{

  private static final String timeLable =
      "Mon Jul 17 08:20:01 IDT 2006";
  /**
   * The request is cast unguarded to UamsSessionFactoryRequest, so another request type throws out
   * of handle.
   */
  public UamsGenericResponse handle(UamsGenericRequest arg_request)
  {
    UamsSessionFactoryRequest request =
        (UamsSessionFactoryRequest)arg_request;
    UamsSessionFactoryResponse response;
    int serviceIndex = request.getServiceIndex();
    UamsSession sesReturnValue = null;
    long longReturnValue = 0L;
    UamsSessionFactory service = null;
    try
    {
      // A non-negative index selects the factory by position, and a negative one selects it by
      // getServiceName(); the lookup itself is made with a null session.
      if (serviceIndex >= 0)
      {
        service =
            (UamsSessionFactory)UamsSystem.getService(
            /*uamsSession*/null, serviceIndex);
      }
      else
      {
        service =
            (UamsSessionFactory)UamsSystem.getService(
            /*uamsSession*/null, request.getServiceName());
      }
    } catch (Exception ex)
    {
       // A failed lookup, or a found service that is not a UamsSessionFactory, returns just the
       // exception's text.
       return new UamsErrorResponse(ex.toString());
    }
    int methodId = request.getMethodId();
    Object[] params = request.getParams();
    // Unlike the other handlers, the create case casts params[0] itself, to UamsSessionSpec; both
    // timeout cases ignore params.
    switch (methodId)
    {
      case UamsSessionFactoryRequest.CREATEINSTANCE_UAMSSESSIONSPEC_METHOD:
        try
        {
          sesReturnValue =sesReturnValue = service.createInstance((UamsSessionSpec)params[0]);
          response = new UamsSessionFactoryResponse(sesReturnValue);
        }
        catch (Throwable ex)
        {
          // A UamsException passes through unchanged, and any other Throwable, such as a failed
          // spec cast, is wrapped with code -1 and its nested message.
          UamsException uamsEx = null;
          if (ex instanceof UamsException)
          {
            uamsEx = (UamsException)ex;
          }
          else
          {
            uamsEx = new UamsOperationException(-1,
                                                UamsException.getNestedMessage(ex));
          }
         response = new UamsSessionFactoryResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsSessionFactoryRequest.GETEXPIRATIONTIMOUT_METHOD:
        try
        {
          longReturnValue =longReturnValue = service.getExpirationTimout();
          // The primitive long timeout is boxed into a Long because the response holds an object.
          response = new UamsSessionFactoryResponse(new Long(longReturnValue));
        }
        catch (Throwable ex)
        {
          UamsException uamsEx = null;
          if (ex instanceof UamsException)
          {
            uamsEx = (UamsException)ex;
          }
          else
          {
            uamsEx = new UamsOperationException(-1,
                                                UamsException.getNestedMessage(ex));
          }
         response = new UamsSessionFactoryResponse(uamsEx);
         // Marks the response as carrying an exception instead of a timeout value.
         response.setUamsFailure();
        }
        break;
      case UamsSessionFactoryRequest.GETIDLETIMEOUT_METHOD:
        try
        {
          longReturnValue =longReturnValue = service.getIdleTimeout();
          response = new UamsSessionFactoryResponse(new Long(longReturnValue));
        }
        catch (Throwable ex)
        {
          UamsException uamsEx = null;
          if (ex instanceof UamsException)
          {
            uamsEx = (UamsException)ex;
          }
          else
          {
            uamsEx = new UamsOperationException(-1,
                                                UamsException.getNestedMessage(ex));
          }
         response = new UamsSessionFactoryResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      default:
        // An unknown method id returns null rather than an error response.
        response = null;
    }
    return response;
  }
}
