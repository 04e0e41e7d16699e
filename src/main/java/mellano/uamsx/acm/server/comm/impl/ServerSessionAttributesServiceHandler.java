/*
 * Serves remote calls to a session attributes service on the server. handle looks the service up
 * by the index in the request, then dispatches on the method id to one of three calls. Each call
 * gets the session id and property name from the parameter array and, where used, a default or new
 * value. Its result or failure is wrapped in a session attributes response; a failed lookup
 * returns a generic error response instead.
 */
package mellano.uamsx.acm.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsx.acm.shared.comm.impl.SessionAttributesServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionAttributesServiceResponse;
import mellano.uamsx.acm.shared.services.SessionAttributesService;

public class ServerSessionAttributesServiceHandler implements UamsRequestHandler 
{

	/**
	 * handles the request.
	 * 
	 * @param request -
	 *                the request.
	 * @return a generic response
	 */
	public UamsGenericResponse handle(UamsGenericRequest request) 
	{
		SessionAttributesServiceRequest thisRequest = (SessionAttributesServiceRequest)request;
		
		int index = thisRequest.getServiceIndex();
		SessionAttributesService theService = null;
		Object result = null;
		
		try
		{
			// A lookup failure of any kind returns an error response with the exception's string,
			// before the method id is read.
			theService = (SessionAttributesService)UamsSystem.getService(null, index);
		}
		catch(Exception e)
		{
			return new UamsErrorResponse(e.toString());
		}
		
		int methodId = thisRequest.getMethodId();
		// params: session id, property name, default or new value
		Object[] params = thisRequest.getParams();
		
		// Each case returns from inside its own try, so no case falls through to the next.
		switch(methodId)
		{
		
			// get a session attribute with a default value
			case SessionAttributesServiceRequest.GETPROPERTY_STRING_STRING_OBJECT_METHOD:
			{
				try
				{
					result = theService.getProperty(
						(String)params[0],
						(String)params[1],
						params[2]	);
					
					return new UamsSessionAttributesServiceResponse(result);
					
				}
				catch(Throwable t)
				{
					// Non-UAMS throwables, including cast errors on the parameters, are wrapped
					// with code -1 and their nested message, so this response always holds a
					// UamsException.
					UamsException uex = 
						((t instanceof UamsException) ? (UamsException)t : new UamsOperationException(-1,UamsException.getNestedMessage(t)));
					UamsSessionAttributesServiceResponse r = new UamsSessionAttributesServiceResponse(uex);
					// Flags the response as failed; the exception is its content.
					r.setUamsFailure();
					return r;
				}

			}

			// get a session attribute without a default value
			case SessionAttributesServiceRequest.GETPROPERTY_STRING_STRING_METHOD:
			{
				try
				{
					result = theService.getProperty(
						(String)params[0],
						(String)params[1]);
					
					return new UamsSessionAttributesServiceResponse(result);
					
				}
				catch(Throwable t)
				{
					UamsException uex = 
						((t instanceof UamsException) ? (UamsException)t : new UamsOperationException(-1,UamsException.getNestedMessage(t)));
					UamsSessionAttributesServiceResponse r = new UamsSessionAttributesServiceResponse(uex);
					r.setUamsFailure();
					return r;
				}
			}

			// set a session attribute
			case SessionAttributesServiceRequest.SETPROPERTY_STRING_STRING_OBJECT_METHOD:
			{
				try
				{
					// The value returned by setProperty is sent back as the result.
					result = theService.setProperty(
						(String)params[0],
						(String)params[1],
						params[2]	);
					
					return new UamsSessionAttributesServiceResponse(result);
					
				}
				catch(Throwable t)
				{
					UamsException uex = 
						((t instanceof UamsException) ? (UamsException)t : new UamsOperationException(-1,UamsException.getNestedMessage(t)));
					UamsSessionAttributesServiceResponse r = new UamsSessionAttributesServiceResponse(uex);
					r.setUamsFailure();
					return r;
				}

			}
			
		}
		// Unknown method ids leave the switch and return null rather than a response.
		return null;
	}
}
