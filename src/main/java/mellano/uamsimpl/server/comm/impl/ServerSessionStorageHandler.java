/*
 * Serves session-storage requests on the server. It resolves a UamsSessionStorageService through
 * UamsSystem, by index when the request's index is non-negative and by name otherwise. It then
 * calls the one service method chosen by the method id, unpacking its arguments by position from
 * the params array. Add, remove, remove-objects, reset-idle-time and set return an empty
 * UamsSessionStorageResponse on success, while the get methods return one holding the enumeration
 * or object. A failed call comes back as a UamsException marked with setUamsFailure, a failed
 * lookup as a UamsErrorResponse, and an unknown method id as null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsSessionStorageRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionStorageResponse;

public class ServerSessionStorageHandler
  implements UamsRequestHandler
{
  public ServerSessionStorageHandler()
  {
  }

  public UamsGenericResponse handle(UamsGenericRequest request)
  {
    UamsSessionStorageService service = null;
    // Casting first means any other request type throws ClassCastException here, before any lookup
    // or error response is built.
    UamsSessionStorageRequest req = (UamsSessionStorageRequest)request;
    int serviceIndex = req.getServiceIndex();
    try
    {
      if(serviceIndex >=0 )
      {
        service = (UamsSessionStorageService)UamsSystem.getService(null,
                                                                   serviceIndex);
      }
      else
      {
        service = (UamsSessionStorageService)UamsSystem.getService(null,
          req.getServiceName());
      }
    }
    catch (Exception e)
    {
      // Any lookup failure, whatever its type, is reported as plain text from e.toString(), while
      // failures of the service methods travel as exceptions inside the typed response.
      return new UamsErrorResponse(e.toString());
    }

    int methodId = req.getMethodId();
    // The params array is read once for all cases, and each case indexes it by position, so its
    // length and element types must match the chosen method; for example add needs params[1] to be
    // a UamsObject.
    Object[] params = req.getParams();
    UamsSessionStorageResponse resp = null;
    switch (methodId)
    {
      case UamsSessionStorageRequest.ADDOBJECT_OBJECT_UAMSOBJECT_METHOD: // add object
        try
        {
          service.addObject(params[0],
                            (UamsObject)params[1]);
          resp = new UamsSessionStorageResponse();
        }
        catch (Throwable e)
        {
          // Catching Throwable means errors, bad casts and short arrays also come back as a
          // failure response. A UamsException is passed on unchanged, and anything else is wrapped
          // in a UamsOperationException with code -1 and a nested message.
          UamsException ue = e instanceof UamsException ? (UamsException)e :
            new UamsOperationException(-1, UamsException.getNestedMessage(e));
          resp = new UamsSessionStorageResponse(ue);
          resp.setUamsFailure();
        }
        return resp;
      case UamsSessionStorageRequest.GETNAMES_OBJECT_STRING_LONG_METHOD: // get names
        try
        {
          // The third element is cast to Long, so an element of another numeric type such as
          // Integer fails the cast and is reported through the catch below.
          UamsEnumeration enumeration = service.getNames(params[0],
            (String)params[1],
            (Long)params[2]);
          resp = new UamsSessionStorageResponse(enumeration);
        }
        catch (Throwable e)
        {
          UamsException ue = e instanceof UamsException ? (UamsException)e :
            new UamsOperationException(-1, UamsException.getNestedMessage(e));
          resp = new UamsSessionStorageResponse(ue);
          resp.setUamsFailure();
        }
        return resp;
      case UamsSessionStorageRequest.GETOBJECT_OBJECT_STRING_METHOD: // get object
        try
        {
          UamsObject object = service.getObject(params[0],
            (String)params[1]);
          resp = new UamsSessionStorageResponse(object);
        }
        catch (Throwable e)
        {
          UamsException ue = e instanceof UamsException ? (UamsException)e :
            new UamsOperationException(-1, UamsException.getNestedMessage(e));
          resp = new UamsSessionStorageResponse(ue);
          resp.setUamsFailure();
        }
        return resp;
      case UamsSessionStorageRequest.GETOBJECTS_OBJECT_STRING_LONG_METHOD: // get objects
        try
        {
          UamsEnumeration enumeration = service.getObjects(params[0],
            (String)params[1],
            (Long)params[2]);
          resp = new UamsSessionStorageResponse(enumeration);
        }
        catch (Throwable e)
        {
          UamsException ue = e instanceof UamsException ? (UamsException)e :
            new UamsOperationException(-1, UamsException.getNestedMessage(e));
          resp = new UamsSessionStorageResponse(ue);
          resp.setUamsFailure();
        }
        return resp;
      case UamsSessionStorageRequest.REMOVEOBJECT_OBJECT_STRING_METHOD: // remove object
        try
        {
          service.removeObject(params[0],
            (String)params[1]);
          resp = new UamsSessionStorageResponse();
        }
        catch (Throwable e)
        {
          UamsException ue = e instanceof UamsException ? (UamsException)e :
            new UamsOperationException(-1, UamsException.getNestedMessage(e));
          resp = new UamsSessionStorageResponse(ue);
          resp.setUamsFailure();
        }
        return resp;
      case UamsSessionStorageRequest.REMOVEOBJECTS_OBJECT_STRING_METHOD: // remove objects
        try
        {
          service.removeObjects(params[0],
            (String)params[1]);
          resp = new UamsSessionStorageResponse();
        }
        catch (Throwable e)
        {
          UamsException ue = e instanceof UamsException ? (UamsException)e :
            new UamsOperationException(-1, UamsException.getNestedMessage(e));
          resp = new UamsSessionStorageResponse(ue);
          resp.setUamsFailure();
        }
        return resp;
      case UamsSessionStorageRequest.RESETIDLETIME_OBJECT_STRING_METHOD: // reset idle time
        try
        {
          // Reset idle time takes the same two arguments as removal and likewise returns an empty
          // response on success.
          service.resetIdleTime(params[0],
            (String)params[1]);
          resp = new UamsSessionStorageResponse();
        }
        catch (Throwable e)
        {
          UamsException ue = e instanceof UamsException ? (UamsException)e :
            new UamsOperationException(-1, UamsException.getNestedMessage(e));
          resp = new UamsSessionStorageResponse(ue);
          resp.setUamsFailure();
        }
        return resp;
      case UamsSessionStorageRequest.SETOBJECT_OBJECT_UAMSOBJECT_METHOD: // set object
        try
        {
          service.setObject(params[0],
                            (UamsObject)params[1]);
          resp = new UamsSessionStorageResponse();
        }
        catch (Throwable e)
        {
          UamsException ue = e instanceof UamsException ? (UamsException)e :
            new UamsOperationException(-1, UamsException.getNestedMessage(e));
          resp = new UamsSessionStorageResponse(ue);
          resp.setUamsFailure();
        }
        return resp;
    }

    // Every case returns, so this line is reached only when methodId matches none of the seven
    // cases, and the caller then gets null.
    return null;
  }
}
