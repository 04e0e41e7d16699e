/*
 * Answers password-generation requests on the server side. It casts the generic request to its
 * password-generation form, looks up the target service once, then uses the method id to pick one
 * of three generatePassword overloads, unpacking the arguments from the request's params array. A
 * successful call is wrapped as a char[] in a typed response. A lookup failure returns a generic
 * error response at once, a failure inside the call becomes a typed response flagged as a failure,
 * and an unknown method id yields null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.cred.UamsPasswordGenerationService;
import mellano.uams.cred.UamsPasswordPolicyInfo;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordGenerationServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordGenerationServiceResponse;

public class ServerUamsPasswordGenerationServiceHandler
    implements UamsRequestHandler
{

  private static final String timeLable =
      "Thu Feb 09 11:44:07 IST 2006";
  /**
   * The cast below is outside any try, so a request of another type throws ClassCastException to
   * the caller rather than becoming an error response.
   */
  public UamsGenericResponse handle(UamsGenericRequest arg_request)
  {
    UamsPasswordGenerationServiceRequest request =
        (UamsPasswordGenerationServiceRequest)arg_request;
    UamsPasswordGenerationServiceResponse response;
    int serviceIndex = request.getServiceIndex();
    char[] returnValue = null;
    UamsPasswordGenerationService service = null;
    try
    {
      // The index takes priority over the name: 0 or more selects by position, and any negative
      // index falls back to getServiceName(). The lookup is made with a null session.
      if (serviceIndex >= 0)
      {
        service =
            (UamsPasswordGenerationService)UamsSystem.getService(
            /*uamsSession*/null, serviceIndex);
      }
      else
      {
        service =
            (UamsPasswordGenerationService)UamsSystem.getService(
            /*uamsSession*/null, request.getServiceName());
      }
    } catch (Exception ex)
    {
       // Only Exception is caught, and it includes a failed cast of the found service; the caller
       // gets just ex.toString(), not the exception itself.
       return new UamsErrorResponse(ex.toString());
    }
    int methodId = request.getMethodId();
    Object[] params = request.getParams();
    // params holds the call arguments in declared order, and params[0] is always passed on uncast;
    // a short array or a mistyped element fails inside the case's try and is reported as an
    // operation failure.
    switch (methodId)
    {
      case UamsPasswordGenerationServiceRequest.GENERATEPASSWORD_OBJECT_METHOD:
        try
        {
          returnValue =returnValue = service.generatePassword(params[0]);
          response = new UamsPasswordGenerationServiceResponse(returnValue);
        }
        catch (Throwable ex)
        {
          // Any Throwable is converted: a UamsException is forwarded as it is, and anything else
          // is wrapped as a UamsOperationException with code -1 and the cause's nested message.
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
         response = new UamsPasswordGenerationServiceResponse(uamsEx);
         // The flag tells the receiver that this response carries an exception rather than a
         // password.
         response.setUamsFailure();
        }
        break;
      case UamsPasswordGenerationServiceRequest.GENERATEPASSWORD_OBJECT_STRING_UAMSPASSWORDPOLICYINFO_METHOD:
        try
        {
          // This id needs at least three params: params[1] a String and params[2] a
          // UamsPasswordPolicyInfo.
          returnValue =returnValue = service.generatePassword(params[0],(String)params[1],(UamsPasswordPolicyInfo)params[2]);
          response = new UamsPasswordGenerationServiceResponse(returnValue);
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
         response = new UamsPasswordGenerationServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsPasswordGenerationServiceRequest.GENERATEPASSWORD_OBJECT_STRING_METHOD:
        try
        {
          returnValue =returnValue = service.generatePassword(params[0],(String)params[1]);
          response = new UamsPasswordGenerationServiceResponse(returnValue);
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
         response = new UamsPasswordGenerationServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      default:
        // An unrecognised method id returns null instead of an error response, so callers of
        // handle must allow for null.
        response = null;
    }
    return response;
  }
}
