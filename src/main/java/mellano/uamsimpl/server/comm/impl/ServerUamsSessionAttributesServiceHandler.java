/*
 * Answers session-attribute requests on the server side. It finds the attributes service by index
 * or by name, then uses the method id to call one of two getAttributes overloads, removeAttributes
 * or setAttributes. The getters return a UamsSessionAttribute[] that goes into a typed response.
 * The two void operations reply with an empty response on success. A lookup failure returns a
 * generic error response, call failures come back as a typed response flagged as a failure, and an
 * unknown method id gives null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSessionAttribute;
import mellano.uams.sessionctrl.UamsSessionAttributesService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsSessionAttributesServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionAttributesServiceResponse;

public class ServerUamsSessionAttributesServiceHandler
    implements UamsRequestHandler
{

  private static final String timeLable =
      "Mon Feb 05 17:19:39 IST 2007";
  /**
   * The cast to UamsSessionAttributesServiceRequest is unguarded, so any other request type throws
   * from handle.
   */
  public UamsGenericResponse handle(UamsGenericRequest arg_request)
  {
    UamsSessionAttributesServiceRequest request =
        (UamsSessionAttributesServiceRequest)arg_request;
    UamsSessionAttributesServiceResponse response;
    int serviceIndex = request.getServiceIndex();
    // This holder is filled only by the two getAttributes cases; the remove and set cases return
    // nothing.
    UamsSessionAttribute[] sessattrReturnValue = null;
    UamsSessionAttributesService service = null;
    try
    {
      // The index is used when it is 0 or more, and a negative index selects by getServiceName();
      // the lookup passes no session.
      if (serviceIndex >= 0)
      {
        service =
            (UamsSessionAttributesService)UamsSystem.getService(
            /*uamsSession*/null, serviceIndex);
      }
      else
      {
        service =
            (UamsSessionAttributesService)UamsSystem.getService(
            /*uamsSession*/null, request.getServiceName());
      }
    } catch (Exception ex)
    {
       // Both lookup errors and a found service of the wrong type end here, and only the
       // exception's text reaches the caller.
       return new UamsErrorResponse(ex.toString());
    }
    int methodId = request.getMethodId();
    Object[] params = request.getParams();
    // In every case params[0] is passed uncast and params[1] is a String; what params[2] holds
    // depends on the case.
    switch (methodId)
    {
      case UamsSessionAttributesServiceRequest.GETATTRIBUTES_OBJECT_STRING_STRINGar_METHOD:
        try
        {
          // params[2] is a String[] of attribute names; the array from the service is placed in
          // the response as it is.
          sessattrReturnValue =sessattrReturnValue = service.getAttributes(params[0],(String)params[1],(String[])params[2]);
          response = new UamsSessionAttributesServiceResponse(sessattrReturnValue);
        }
        catch (Throwable ex)
        {
          // A UamsException is forwarded unchanged, and any other Throwable, including a failed
          // param cast, is wrapped with code -1 and the nested message.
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
         response = new UamsSessionAttributesServiceResponse(uamsEx);
         // Sets the failure flag so the receiver reads an exception, not attributes, from this
         // response.
         response.setUamsFailure();
        }
        break;
      case UamsSessionAttributesServiceRequest.REMOVEATTRIBUTES_OBJECT_STRING_STRINGar_METHOD:
        try
        {
          // removeAttributes has no result, so success is signalled by a response built with no
          // arguments.
          service.removeAttributes(params[0],(String)params[1],(String[])params[2]);
          response = new UamsSessionAttributesServiceResponse();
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
         response = new UamsSessionAttributesServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsSessionAttributesServiceRequest.GETATTRIBUTES_OBJECT_STRING_METHOD:
        try
        {
          // The two-argument getter has no name array, so params needs only two elements for this
          // id.
          sessattrReturnValue =sessattrReturnValue = service.getAttributes(params[0],(String)params[1]);
          response = new UamsSessionAttributesServiceResponse(sessattrReturnValue);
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
         response = new UamsSessionAttributesServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsSessionAttributesServiceRequest.SETATTRIBUTES_OBJECT_STRING_UAMSSESSIONATTRIBUTEar_METHOD:
        try
        {
          // params[2] must be a UamsSessionAttribute[] holding the values to store; success again
          // yields an empty response.
          service.setAttributes(params[0],(String)params[1],(UamsSessionAttribute[])params[2]);
          response = new UamsSessionAttributesServiceResponse();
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
         response = new UamsSessionAttributesServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      default:
        // An unknown method id leaves the response null instead of producing an error response.
        response = null;
    }
    return response;
  }
}
