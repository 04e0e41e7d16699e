/*
 * Serves profile requests on the server. It first resolves a UamsProfileService through
 * UamsSystem. It then calls getProfile with one or two string parameters taken from the request,
 * and wraps the result or the failure in a UamsProfileResponse. A failed lookup becomes a
 * UamsErrorResponse carrying a nested message, and a method id outside the two handled cases
 * yields null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsProfileService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsProfileRequest;
import mellano.uamsimpl.shared.comm.impl.UamsProfileResponse;
import mellano.uamsimpl.shared.utils.Tracer;

import java.util.Hashtable;

/*
 * 
 * This Class is responsible to handle request from the client.
 * 
 */
public class ServerProfileHandler implements UamsRequestHandler
{

	public UamsGenericResponse handle(UamsGenericRequest request)
	{
		UamsProfileService service = null;
		// The cast comes before the service lookup, so a request of another type throws
		// ClassCastException here instead of producing an error response.
		UamsProfileRequest profReq = (UamsProfileRequest)request;
		int serviceIndex = profReq.getServiceIndex();

		Tracer.TRACE(">>>>> Handler: ServiceIndex: " + serviceIndex);
		
		try 
		{
	
			Tracer.TRACE("Handler: Getting the UamsObjectFactory");
			
			// A non-negative index selects the service by position and a negative one falls back
			// to the name; for example index 2 looks up by position, while index -1 uses
			// profReq.getServiceName().
			if(serviceIndex >=0 ) 
			{
				service = (UamsProfileService)UamsSystem.getService(null,												
				                                               serviceIndex);
			}
			else
			{
				service = (UamsProfileService)UamsSystem.getService(null,
				                                                    profReq.getServiceName()
				                                                   );
			}
			
		} 
		catch (UamsNotFoundException e) 
		{
			Tracer.TRACE("Handler: UamsNotFoundException while creating UamsProfileService");
			
			// Only the not-found and security exceptions are caught, so any other runtime
			// exception from getService leaves handle uncaught.
			return new UamsErrorResponse(
					UamsException.getNestedMessage("Handler: UamsNotFoundException while creating UamsProfileService",
						                           e));
		} 
		catch (UamsSecurityException e) 
		{
			Tracer.TRACE("Handler: UamsSecurityException while creating UamsProfileService");
			
			return new UamsErrorResponse(
					UamsException.getNestedMessage("Handler: UamsSecurityException while creating UamsProfileService",
					                               e));
		}
		

		switch (profReq.getMethodId()) 
		{
			case UamsProfileRequest.GET_PROFILE_BY_TKT: // profile by ticket
			{
				Tracer.TRACE("Handler:In the GET_PROFILE_BY_TKT");
				
				Object[] params = profReq.getParams();
				Hashtable profile =  null;
	
				
				try 
				{
					// params[0] is read as the ticket string; any exception, including a bad cast
					// or an empty params array, is turned into a failure response instead of
					// escaping.
					profile = service.getProfile((String)params[0]) ;
				}
				catch (Exception e)
				{
					Tracer.TRACE("Handler:Caught Uams Exception");
					UamsProfileResponse response = new UamsProfileResponse(e);
					response.setUamsFailure();
					return response;
				}
				
				UamsProfileResponse response = new UamsProfileResponse(profile);
				return response;
			}	
			
			case UamsProfileRequest.GET_PROFILE: // profile
			{
				Tracer.TRACE("Handler:In the GET_PROFILE");
				
				Object[] params = profReq.getParams();
				Hashtable profile =  null;
	
				
				try 
				{
					// The two-argument form reads params[0] and params[1] as strings, so the
					// request must carry at least two entries or the index access fails inside the
					// try and is reported as a failure.
					profile = service.getProfile((String)params[0],(String)params[1]) ;
				} 
				catch (Exception e) 
				{
					Tracer.TRACE("Handler:Caught Uams Exception");
					UamsProfileResponse response = new UamsProfileResponse(e);
					response.setUamsFailure();
					return response;
				}
				
				UamsProfileResponse response = new UamsProfileResponse(profile);
				return response;
			}
		}
		// Reached only for method ids other than the two handled above, and the caller then
		// receives null rather than an error response.
		return null;
	}
}
