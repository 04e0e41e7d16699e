/*
 * Serves audit requests on the server. It resolves a UamsAuditService through UamsSystem, by index
 * when the index is non-negative and by name otherwise. It supports a single method,
 * getAuditEvents, whose enumeration is returned in a UamsAuditServiceResponse. A failed lookup
 * becomes a UamsErrorResponse with the exception text, and any other method id yields null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.audit.UamsAuditService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsAuditServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuditServiceResponse;

/**
 * 
 * This Class is responsible to handle request from the client.
 * 
 */

public class ServerUamsAuditServiceHandler implements UamsRequestHandler
{
  private static final String timeLable =
    "Thu Apr 15 14:25:11 IDT 2004";

	public UamsGenericResponse handle(UamsGenericRequest request)
	{
		UamsAuditService service = null;
		UamsAuditServiceRequest aReq = (UamsAuditServiceRequest)request;
    int serviceIndex = aReq.getServiceIndex();
    try
    {
      if(serviceIndex >=0 )
      {
        service = (UamsAuditService)UamsSystem.getService(null,
                                                          serviceIndex);
      }
      else
      {
        service = (UamsAuditService)UamsSystem.getService(null,
          aReq.getServiceName());
      }
    }
    catch (Exception e)
    {
      return new UamsErrorResponse(e.toString());
    }
    int methodId = aReq.getMethodId();
    Object[] params = aReq.getParams();
    UamsAuditServiceResponse resp = null;
    switch (methodId)
    {
      case UamsAuditServiceRequest.GETAUDITEVENTS_OBJECT_STRING_LONG_METHOD: // get audit events
        try
        {
          // params[0] is passed through untyped, while params[1] must be a String and params[2] a
          // Long; any Throwable from the casts or the call is caught below.
          UamsEnumeration enumeration = service.getAuditEvents(params[0],
            (String)params[1],
            (Long)params[2]);
          resp = new UamsAuditServiceResponse(enumeration);
        }
        catch (Throwable e)
        {
          // A UamsException keeps its own type and anything else becomes a UamsOperationException
          // with code -1, so a failure response always carries a UamsException.
          UamsException ue = e instanceof UamsException ? (UamsException)e :
            new UamsOperationException(-1, UamsException.getNestedMessage(e));
          resp = new UamsAuditServiceResponse(ue);
          resp.setUamsFailure();
        }
        return resp;
    }

    // Reached only when the method id is not the audit-events id.
    return null;
	}
}
