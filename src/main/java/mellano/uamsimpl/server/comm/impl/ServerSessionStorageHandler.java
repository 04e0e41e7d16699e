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
      return new UamsErrorResponse(e.toString());
    }

    int methodId = req.getMethodId();
    Object[] params = req.getParams();
    UamsSessionStorageResponse resp = null;
    switch (methodId)
    {
      case 4: // add object
        try
        {
          service.addObject(params[0],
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
      case 0: // get names
        try
        {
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
      case 2: // get object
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
      case 5: // get objects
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
      case 3: // remove object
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
      case 1: // remove objects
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
      case 6: // reset idle time
        try
        {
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
      case 7: // set object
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

    return null;
  }
}
