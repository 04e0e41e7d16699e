/*
 * Serves cache invalidation requests. It looks up a CacheObjectInvalidator service by the
 * request's index, or by its name when the index is negative. It then dispatches on the method id
 * to invalidateStartingWith, invalidate or clear, unpacking arguments from the request's parameter
 * array. A successful call returns an empty CacheObjectInvalidatorResponse. A call that throws
 * returns one marked as a failure that carries a UamsException. An unknown method id yields null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.CacheObjectInvalidatorRequest;
import mellano.uamsimpl.shared.comm.impl.CacheObjectInvalidatorResponse;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;

/**
 * ServerCacheObjectInvalidatorHandler class implements the  UamsRequestHandler
 * interface meaning provides handling of UamsGenericRequest requests object from client side and Generating of the appropriate
 * response object UamsGenericResponse for client side.
 *
 * During handling cache invalidation generic requests this class is dealing with service invalidation requests that is supposed
 * to be called on the service that is indicated by request object.
 *
 */
public class ServerCacheObjectInvalidatorHandler implements UamsRequestHandler
{
	private static final String timeLable = "Thu Mar 04 15:42:20 IST 2004";
	
	public UamsGenericResponse handle(UamsGenericRequest request) 
	{
		// This cast comes before any try, so a request of another type throws ClassCastException
		// out of handle itself.
		CacheObjectInvalidatorRequest cRequest = (CacheObjectInvalidatorRequest)request;
		int methodID = 0;
		Object[] param=null;
		Object cachingOwner = null ;
		CacheObjectInvalidator service = null;
		try
		{
			int serviceIndex = cRequest.getServiceIndex();
			// An index of 0 or more selects the service by position; a negative index, such as -1,
			// selects it by name.
			if(serviceIndex >= 0)
			{
				service = (CacheObjectInvalidator)UamsSystem.getService(null, serviceIndex);
			}
			else
			{
				service = (CacheObjectInvalidator)UamsSystem.getService(null, cRequest.getServiceName());
			}
		}
		catch(Exception e)
		{
			// This also covers a found service that is not a CacheObjectInvalidator, which fails
			// the cast. It answers with a generic error response rather than a
			// CacheObjectInvalidatorResponse.
			return new UamsErrorResponse(e.toString());
		}
		methodID = cRequest.getMethodId();
		param = cRequest.getParams();
		switch(methodID)
		{
			case CacheObjectInvalidatorRequest.INVALIDATESTARTINGWITH_OBJECT_STRING_INT_METHOD:
				try 
				{
					// Expects param[0] as any object, param[1] as a String and param[2] as an
					// Integer. A short array or a wrong type throws inside the try and becomes a
					// failure response.
					service.invalidateStartingWith( param[0], (String)param[1], ((Integer)param[2]).intValue());
					return new CacheObjectInvalidatorResponse();
				}
				catch(Throwable t)
				{
					UamsException uamsEx;
					// A UamsException is passed on unchanged. Any other Throwable is wrapped with
					// code -1 and its nested message.
					if(t instanceof UamsException)
						uamsEx = (UamsException)t;
					else
						uamsEx = new UamsOperationException(-1, UamsException.getNestedMessage(t));
					CacheObjectInvalidatorResponse resp = new CacheObjectInvalidatorResponse(uamsEx);	
					resp.setUamsFailure();
					return resp;
				}
			case CacheObjectInvalidatorRequest.INVALIDATE_OBJECT_STRING_METHOD:
				try 
				{
					// Uses only param[0] and a String in param[1].
					service.invalidate( param[0], (String)param[1]);
					return new CacheObjectInvalidatorResponse();
				}
				catch(Throwable t)
				{
					UamsException uamsEx;
					if(t instanceof UamsException)
						uamsEx = (UamsException)t;
					else
						uamsEx = new UamsOperationException(-1, UamsException.getNestedMessage(t));
					CacheObjectInvalidatorResponse resp = new CacheObjectInvalidatorResponse(uamsEx);	
					resp.setUamsFailure();
					return resp;
				}
			case CacheObjectInvalidatorRequest.CLEAR_OBJECT_METHOD:
				try 
				{
					// Uses only param[0].
					service.clear( param[0]);
					return new CacheObjectInvalidatorResponse();
				}
				catch(Throwable t)
				{
					UamsException uamsEx;
					if(t instanceof UamsException)
						uamsEx = (UamsException)t;
					else
						uamsEx = new UamsOperationException(-1, UamsException.getNestedMessage(t));
					CacheObjectInvalidatorResponse resp = new CacheObjectInvalidatorResponse(uamsEx);	
					resp.setUamsFailure();
					return resp;
				}
		}
		// Reached only when the method id matches none of the three cases, so the caller gets no
		// response object.
		return null;
	}
}
