/*
 * Answers role-hierarchy requests on the server side. After finding the role-hierarchy service by
 * index or by name, it uses the method id to call one of two isInRole or two getRoles overloads.
 * The overloads take the role player either as a UamsRolePlayer object or as a String. isInRole
 * results are boxed to Boolean and getRoles results are passed on as a UamsEnumeration, each
 * inside a typed response. Lookup failures return a generic error response, call failures return a
 * typed response flagged as a failure, and an unknown method id returns null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsSystem;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsRoleHierarchyServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsRoleHierarchyServiceResponse;

public class ServerUamsRoleHierarchyServiceHandler
    implements UamsRequestHandler
{

  private static final String timeLable =
      "Sun Dec 07 16:46:42 IST 2003";
  /**
   * The request is cast without a guard; a request of another type throws ClassCastException out
   * of handle.
   */
  public UamsGenericResponse handle(UamsGenericRequest arg_request)
  {
    UamsRoleHierarchyServiceRequest request =
        (UamsRoleHierarchyServiceRequest)arg_request;
    UamsRoleHierarchyServiceResponse response;
    int serviceIndex = request.getServiceIndex();
    // There are two result holders because the overloads return either a boolean (isInRole) or a
    // UamsEnumeration (getRoles); each case fills only one of them.
    boolean returnValue = false;
    UamsEnumeration enmReturnValue = null;
    UamsRoleHierarchyService service = null;
    try
    {
      // An index of 0 or more selects the service by position, and a negative index selects it by
      // name; the lookup passes a null session.
      if (serviceIndex >= 0)
      {
        service =
            (UamsRoleHierarchyService)UamsSystem.getService(
            /*uamsSession*/null, serviceIndex);
      }
      else
      {
        service =
            (UamsRoleHierarchyService)UamsSystem.getService(
            /*uamsSession*/null, request.getServiceName());
      }
    } catch (Exception ex)
    {
       // Lookup errors and a failed cast of the found service both return only ex.toString() in a
       // generic error response.
       return new UamsErrorResponse(ex.toString());
    }
    int methodId = request.getMethodId();
    Object[] params = request.getParams();
    // params[0] is always forwarded uncast, and the other slots are cast per case; a bad slot
    // fails inside that case's try.
    switch (methodId)
    {
      case UamsRoleHierarchyServiceRequest.ISINROLE_OBJECT_UAMSROLEPLAYER_STRING_METHOD:
        try
        {
          // params[1] is a UamsRolePlayer here and params[2] is a String; a false result is a
          // normal reply, boxed to Boolean.FALSE.
          returnValue =returnValue = service.isInRole(params[0],(UamsRolePlayer)params[1],(String)params[2]);
          response = new UamsRoleHierarchyServiceResponse(returnValue?Boolean.TRUE:Boolean.FALSE);
        }
        catch (Throwable ex)
        {
          // A UamsException is kept as it is, and any other Throwable is wrapped as a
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
         response = new UamsRoleHierarchyServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsRoleHierarchyServiceRequest.GETROLES_OBJECT_UAMSROLEPLAYER_METHOD:
        try
        {
          // The enumeration goes into the response as the service returned it, without being read
          // or copied here.
          enmReturnValue =service.getRoles(params[0],(UamsRolePlayer)params[1]);
          response = new UamsRoleHierarchyServiceResponse(enmReturnValue);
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
         response = new UamsRoleHierarchyServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsRoleHierarchyServiceRequest.GETROLES_OBJECT_STRING_METHOD:
        try
        {
          // The String form of getRoles takes two arguments, so params needs only two elements for
          // this id.
          enmReturnValue =service.getRoles(params[0],(String)params[1]);
          response = new UamsRoleHierarchyServiceResponse(enmReturnValue);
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
         response = new UamsRoleHierarchyServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      case UamsRoleHierarchyServiceRequest.ISINROLE_OBJECT_STRING_STRING_METHOD:
        try
        {
          // The String-only form of isInRole has a String in params[1] where the earlier isInRole
          // case has a UamsRolePlayer.
          returnValue =returnValue = service.isInRole(params[0],(String)params[1],(String)params[2]);
          response = new UamsRoleHierarchyServiceResponse(returnValue?Boolean.TRUE:Boolean.FALSE);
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
         response = new UamsRoleHierarchyServiceResponse(uamsEx);
         response.setUamsFailure();
        }
        break;
      default:
        // An unmatched method id falls through to a null response.
        response = null;
    }
    return response;
  }
}
