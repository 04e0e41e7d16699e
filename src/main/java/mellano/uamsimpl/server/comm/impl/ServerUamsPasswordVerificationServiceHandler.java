/*
 * Answers password-verification requests on the server side. It finds the verification service by
 * index or by name, then uses the method id to pick one of three verify overloads, unpacking a
 * password char[] and other arguments from the request's params. The boolean verdict is boxed into
 * a typed response. A failed lookup returns a generic error response, an exception inside verify
 * becomes a typed response flagged as a failure, and an unknown method id produces null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.cred.UamsPasswordPolicyInfo;
import mellano.uams.cred.UamsPasswordVerificationService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordVerificationServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordVerificationServiceResponse;

public class ServerUamsPasswordVerificationServiceHandler
    implements UamsRequestHandler
{

  private static final String timeLable =
      "Thu Feb 09 11:44:21 IST 2006";
  /**
   * arg_request must be a UamsPasswordVerificationServiceRequest; the cast is not guarded, so any
   * other type throws out of handle.
   */
  public UamsGenericResponse handle(UamsGenericRequest arg_request)
  {
    UamsPasswordVerificationServiceRequest request =
        (UamsPasswordVerificationServiceRequest)arg_request;
    UamsPasswordVerificationServiceResponse response;
    int serviceIndex = request.getServiceIndex();
    boolean returnValue = false;
    UamsPasswordVerificationService service = null;
    try
    {
      // A non-negative index wins, and a negative one means lookup by getServiceName(); no session
      // is supplied to the lookup.
      if (serviceIndex >= 0)
      {
        service =
            (UamsPasswordVerificationService)UamsSystem.getService(
            /*uamsSession*/null, serviceIndex);
      }
      else
      {
        service =
            (UamsPasswordVerificationService)UamsSystem.getService(
            /*uamsSession*/null, request.getServiceName());
      }
    } catch (Exception ex)
    {
       // A failed lookup, or a found service that is not a UamsPasswordVerificationService, ends
       // the call here with only the exception's text.
       return new UamsErrorResponse(ex.toString());
    }
    int methodId = request.getMethodId();
    Object[] params = request.getParams();
    // Each case reads params by position and passes params[0] through uncast; a missing or wrongly
    // typed element throws inside that case's try.
    switch (methodId)
    {
      case UamsPasswordVerificationServiceRequest.VERIFY_OBJECT_CHARar_UAMSUSER_UAMSPASSWORDPOLICYINFO_METHOD:
        try
        {
          // A false verdict is an ordinary reply, not a failure. It is boxed to the shared Boolean
          // constants because the response holds an object.
          returnValue =returnValue = service.verify(params[0],(char[])params[1],(UamsUser)params[2],(UamsPasswordPolicyInfo)params[3]);
          response = new UamsPasswordVerificationServiceResponse(returnValue?Boolean.TRUE:Boolean.FALSE);
        }
        catch (Throwable ex)
        {
          // A UamsException thrown by verify is passed on unchanged, while any other Throwable,
          // cast errors included, becomes a UamsOperationException with code -1.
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
         response = new UamsPasswordVerificationServiceResponse(uamsEx);
         // Marks the response as carrying an exception, so the receiver does not read a verdict
         // from it.
         response.setUamsFailure();
        }
        break;
      case UamsPasswordVerificationServiceRequest.VERIFY_OBJECT_CHARar_STRING_UAMSPASSWORDPOLICYINFO_METHOD:
        try
        {
          // The same four-argument shape as the case above, except that slot 2 holds a String
          // where that case has a UamsUser.
          returnValue =returnValue = service.verify(params[0],(char[])params[1],(String)params[2],(UamsPasswordPolicyInfo)params[3]);
          response = new UamsPasswordVerificationServiceResponse(returnValue?Boolean.TRUE:Boolean.FALSE);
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
         response = new UamsPasswordVerificationServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsPasswordVerificationServiceRequest.VERIFY_OBJECT_CHARar_UAMSPASSWORDPOLICYINFO_METHOD:
        try
        {
          // The three-argument overload has no user slot, so params[2] is the policy info.
          returnValue =returnValue = service.verify(params[0],(char[])params[1],(UamsPasswordPolicyInfo)params[2]);
          response = new UamsPasswordVerificationServiceResponse(returnValue?Boolean.TRUE:Boolean.FALSE);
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
         response = new UamsPasswordVerificationServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      default:
        // An unknown method id gives a null response, not an error response.
        response = null;
    }
    return response;
  }
}
