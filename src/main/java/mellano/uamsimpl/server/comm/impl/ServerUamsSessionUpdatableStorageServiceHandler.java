/*
 * Serves remote calls to a session storage service on the server side. The request is cast to its
 * specific type, and the target service is looked up in UamsSystem either by index or by name. The
 * method id then picks which service method runs, with arguments taken by position from the
 * request's params array. Results are wrapped in a UamsSessionUpdatableStorageServiceResponse, and
 * void methods get an empty one. A failed lookup returns a UamsErrorResponse, while any Throwable
 * raised inside a case is returned in the typed response, flagged with setUamsFailure, instead of
 * being thrown.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsSessionUpdatableStorageServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionUpdatableStorageServiceResponse;

import java.util.List;

/**
 * Holds no per-request state; everything a call needs arrives in the request argument, and the
 * only field is a static constant.
 */
public class ServerUamsSessionUpdatableStorageServiceHandler implements UamsRequestHandler
{
	public ServerUamsSessionUpdatableStorageServiceHandler()
	{
	}
		
	/**
	 * Precondition: req must be a UamsSessionUpdatableStorageServiceRequest, because the cast
	 * below sits outside every try block and a wrong type throws ClassCastException straight to
	 * the caller.
	 */
	public UamsGenericResponse handle(UamsGenericRequest req)
	{
		UamsSessionUpdatableStorageServiceRequest request = (UamsSessionUpdatableStorageServiceRequest)req;
		
		UamsSessionUpdatableStorageService svc = null;
		
		try
		{
			// A non-negative index selects the service by position; any negative value, such as
			// -1, falls back to lookup by the request's service name.
			int idx = request.getServiceIndex();
			if (idx >= 0)
				svc = (UamsSessionUpdatableStorageService)UamsSystem.getService(null,idx);
			else
				svc = (UamsSessionUpdatableStorageService)UamsSystem.getService(null,request.getServiceName());
		}		
		catch (Exception e)
		{
			// Only Exception is caught here, so an Error escapes; e.toString() carries the
			// exception class name and message to the client in a generic UamsErrorResponse, not
			// in the typed response.
			return new UamsErrorResponse(e.toString());
		}
		
		int method = request.getMethodId();
		// params[0] is passed untyped as the first argument of every service method, and later
		// elements are cast to the declared types. A missing element raises
		// ArrayIndexOutOfBoundsException inside the case's try and is reported as a
		// UamsOperationException with code -1.
		Object[] params = request.getParams();
		
		// dispatch on the method id sent by the client; unknown ids yield null
		switch (method)
		{
			case UamsSessionUpdatableStorageServiceRequest.GETNAMES_OBJECT_STRING_LONG_METHOD :
			{
				try
				{
					// params[2] is cast to Long, so a null element passes through the cast
					// unchanged.
					UamsEnumeration ret = svc.getNames(params[0],(java.lang.String)params[1],(java.lang.Long)params[2]);
					return new UamsSessionUpdatableStorageServiceResponse(ret);
				}
				catch (Throwable th)
				{
					// A UamsException is kept as is, preserving its own code; anything else,
					// including a ClassCastException on a parameter, becomes a
					// UamsOperationException with code -1 and the message from getNestedMessage.
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSessionUpdatableStorageServiceResponse ret = new UamsSessionUpdatableStorageServiceResponse(excp);
					// Flags this response as carrying an exception rather than a result.
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSessionUpdatableStorageServiceRequest.REMOVEOBJECTS_OBJECT_STRING_METHOD :
			{
				try
				{
					svc.removeObjects(params[0],(java.lang.String)params[1]);
					// Void service methods answer with a response built without arguments.
					return new UamsSessionUpdatableStorageServiceResponse();
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSessionUpdatableStorageServiceResponse ret = new UamsSessionUpdatableStorageServiceResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSessionUpdatableStorageServiceRequest.GETOBJECT_OBJECT_STRING_METHOD :
			{
				try
				{
					UamsObject ret = svc.getObject(params[0],(java.lang.String)params[1]);
					return new UamsSessionUpdatableStorageServiceResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSessionUpdatableStorageServiceResponse ret = new UamsSessionUpdatableStorageServiceResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSessionUpdatableStorageServiceRequest.REMOVEOBJECT_OBJECT_STRING_METHOD :
			{
				try
				{
					svc.removeObject(params[0],(java.lang.String)params[1]);
					return new UamsSessionUpdatableStorageServiceResponse();
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSessionUpdatableStorageServiceResponse ret = new UamsSessionUpdatableStorageServiceResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSessionUpdatableStorageServiceRequest.ADDOBJECT_OBJECT_UAMSOBJECT_METHOD :
			{
				try
				{
					// params[1] must be a UamsObject or null, or the cast fails and is reported
					// through the catch below.
					svc.addObject(params[0],(mellano.uams.UamsObject)params[1]);
					return new UamsSessionUpdatableStorageServiceResponse();
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSessionUpdatableStorageServiceResponse ret = new UamsSessionUpdatableStorageServiceResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSessionUpdatableStorageServiceRequest.GETOBJECTS_OBJECT_STRING_LONG_METHOD :
			{
				try
				{
					// Same argument layout as getNames: the first element untyped, a String, and a
					// Long.
					UamsEnumeration ret = svc.getObjects(params[0],(java.lang.String)params[1],(java.lang.Long)params[2]);
					return new UamsSessionUpdatableStorageServiceResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSessionUpdatableStorageServiceResponse ret = new UamsSessionUpdatableStorageServiceResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSessionUpdatableStorageServiceRequest.SETOBJECT_OBJECT_UAMSOBJECT_METHOD :
			{
				try
				{
					svc.setObject(params[0],(mellano.uams.UamsObject)params[1]);
					return new UamsSessionUpdatableStorageServiceResponse();
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSessionUpdatableStorageServiceResponse ret = new UamsSessionUpdatableStorageServiceResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSessionUpdatableStorageServiceRequest.RESETIDLETIME_OBJECT_STRING_METHOD :
			{
				try
				{
					svc.resetIdleTime(params[0],(java.lang.String)params[1]);
					return new UamsSessionUpdatableStorageServiceResponse();
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSessionUpdatableStorageServiceResponse ret = new UamsSessionUpdatableStorageServiceResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSessionUpdatableStorageServiceRequest.UPDATESESSIONS_LIST_METHOD :
			{
				try
				{
					// The cast is to a raw List, so element types are not checked here; any
					// mismatch surfaces only inside the service.
					svc.updateSessions((List)params[0]);
					return new UamsSessionUpdatableStorageServiceResponse();
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSessionUpdatableStorageServiceResponse ret = new UamsSessionUpdatableStorageServiceResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
		}
		
		// Reached only when the method id matches no case, because every case returns from both
		// its try and its catch; callers must cope with null.
		return null;
	}

	private static final String timeLable = "Wed Nov 10 10:29:24 IST 2010";
}
