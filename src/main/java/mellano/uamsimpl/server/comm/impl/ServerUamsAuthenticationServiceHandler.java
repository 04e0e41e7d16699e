/*
 * Serves authentication requests on the server. It resolves a UamsAuthenticationService through
 * UamsSystem, by index when the index is non-negative and by name otherwise. For the single
 * supported method it calls authenticate with seven positional parameters and returns the
 * resulting context in a UamsAuthenticationServiceResponse. A failed lookup becomes a
 * UamsErrorResponse with the exception text, and an unrecognised method id yields null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsAuthenticationServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuthenticationServiceResponse;

public class ServerUamsAuthenticationServiceHandler
  implements
   UamsRequestHandler
{
  private static final String timeLable =
    "Tue Jan 25 19:44:30 IST 2005";

  public UamsGenericResponse handle(UamsGenericRequest request)
  {
    UamsAuthenticationService service = null;
    UamsAuthenticationServiceRequest aReq =
     (UamsAuthenticationServiceRequest)request;
    int serviceIndex = aReq.getServiceIndex();
    try
    {
      if (serviceIndex >= 0)
      {
        service =
         (UamsAuthenticationService)UamsSystem.getService(null,
                                                          serviceIndex);
      }
      else
      {
        service =
         (UamsAuthenticationService)UamsSystem.getService(null,
          aReq.getServiceName());
      }
    }
    catch (Exception e)
    {
      return new UamsErrorResponse(e.toString());
    }
    int methodId = aReq.getMethodId();
    Object[] params = aReq.getParams();
    UamsAuthenticationServiceResponse resp = null;
    switch (methodId)
    {
      case UamsAuthenticationServiceRequest.AUTHENTICATE_UAMSAUTHENTICATIONCONTEXT_STRING_UAMSCREDENTIAL_STRING_LONG_LONG_OBJECT_METHOD: // authenticate
        try
        {
          // The params array must hold seven entries in this order: a context, a String, a
          // UamsCredential, a String, two Longs and a final untyped object. A shorter array or a
          // mismatched type throws inside the try and is reported as a failure response.
          UamsAuthenticationContext context =
           service.authenticate((UamsAuthenticationContext)params[0],
                                (String)params[1],
                                (UamsCredential)params[2],
                                (String)params[3],
                                (Long)params[4],
                                (Long)params[5],
                                params[6]);
          resp = new UamsAuthenticationServiceResponse(context);
        }
        catch (Throwable e)
        {
          // Throwables that are not a UamsException are wrapped with code -1, so a failure
          // response always carries a UamsException.
          UamsException ue =
           e instanceof UamsException ?
            (UamsException)e :
            new UamsOperationException(-1, UamsException.getNestedMessage(e));
          resp = new UamsAuthenticationServiceResponse(ue);
          resp.setUamsFailure();
        }
        return resp;
    }

    // Reached only when the method id is not the authenticate id, and the caller then receives
    // null.
    return null;
  }
}
