/*
 * Answers session-control requests on the server side. It looks up the session-control service by
 * index or by name, then uses the method id to call getNames, getSessions, getSession,
 * closeSession or closeSessions. Enumeration results and a single UamsSession are wrapped in typed
 * responses, and the two close operations reply with an empty response on success. Lookup failures
 * return a generic error response, exceptions from the service become a typed response flagged as
 * a failure, and an unrecognised method id returns null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionControlService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsSessionControlServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionControlServiceResponse;

public class ServerUamsSessionControlServiceHandler
    implements UamsRequestHandler
{

  private static final String timeLable =
      "Wed Apr 05 16:02:03 IDT 2006";
  /**
   * arg_request must be a UamsSessionControlServiceRequest; the cast is outside any try, so
   * another type throws to the caller.
   */
  public UamsGenericResponse handle(UamsGenericRequest arg_request)
  {
    UamsSessionControlServiceRequest request =
        (UamsSessionControlServiceRequest)arg_request;
    UamsSessionControlServiceResponse response;
    int serviceIndex = request.getServiceIndex();
    // There are two result holders: getNames and getSessions return a UamsEnumeration, and
    // getSession returns a single UamsSession.
    UamsEnumeration enmReturnValue = null;
    UamsSession sesReturnValue = null;
    UamsSessionControlService service = null;
    try
    {
      // An index of 0 or more selects the service by position, otherwise the request's service
      // name is used; the lookup passes a null session.
      if (serviceIndex >= 0)
      {
        service =
            (UamsSessionControlService)UamsSystem.getService(
            /*uamsSession*/null, serviceIndex);
      }
      else
      {
        service =
            (UamsSessionControlService)UamsSystem.getService(
            /*uamsSession*/null, request.getServiceName());
      }
    } catch (Exception ex)
    {
       // Only Exception is caught here, and it also covers a found service that is not a
       // UamsSessionControlService; the reply carries only ex.toString().
       return new UamsErrorResponse(ex.toString());
    }
    int methodId = request.getMethodId();
    Object[] params = request.getParams();
    // Each case passes params[0] uncast and treats params[1] as a String; any extra slots are cast
    // per case.
    switch (methodId)
    {
      case UamsSessionControlServiceRequest.GETNAMES_OBJECT_STRING_INT_METHOD:
        try
        {
          // params[2] must be a java.lang.Integer; anything else fails the cast inside the try and
          // is reported as an operation failure.
          enmReturnValue =enmReturnValue = service.getNames(params[0],(String)params[1],(java.lang.Integer)params[2]);
          response = new UamsSessionControlServiceResponse(enmReturnValue);
        }
        catch (Throwable ex)
        {
          // A UamsException keeps its identity, and every other Throwable becomes a
          // UamsOperationException with code -1 and the nested message.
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
         response = new UamsSessionControlServiceResponse(uamsEx);
         // The failure flag distinguishes this exception-carrying response from a successful one.
         response.setUamsFailure();
        }
        break;
      case UamsSessionControlServiceRequest.CLOSESESSIONS_OBJECT_STRING_METHOD:
        try
        {
          // closeSessions returns nothing, so success is the response built with no arguments.
          service.closeSessions(params[0],(String)params[1]);
          response = new UamsSessionControlServiceResponse();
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
         response = new UamsSessionControlServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsSessionControlServiceRequest.GETSESSION_OBJECT_STRING_METHOD:
        try
        {
          // The single session returned by the service is placed in the response without being
          // inspected here.
          sesReturnValue =sesReturnValue = service.getSession(params[0],(String)params[1]);
          response = new UamsSessionControlServiceResponse(sesReturnValue);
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
         response = new UamsSessionControlServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsSessionControlServiceRequest.GETSESSIONS_OBJECT_STRING_INT_METHOD:
        try
        {
          // This uses the same argument layout as getNames: params[2] is an Integer and the result
          // is an enumeration.
          enmReturnValue =enmReturnValue = service.getSessions(params[0],(String)params[1],(java.lang.Integer)params[2]);
          response = new UamsSessionControlServiceResponse(enmReturnValue);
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
         response = new UamsSessionControlServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsSessionControlServiceRequest.CLOSESESSION_OBJECT_STRING_METHOD:
        try
        {
          // closeSession returns nothing either, and a success produces the same empty response as
          // closeSessions.
          service.closeSession(params[0],(String)params[1]);
          response = new UamsSessionControlServiceResponse();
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
         response = new UamsSessionControlServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      default:
        // A method id matching no case yields a null response.
        response = null;
    }
    return response;
  }
}
