package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsLoginRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLoginResponse;

/**
 * ServerLoginHandler class implements the  UamsRequestHandler
 * interface meaning provides handling of UamsGenericRequest requests object from client side and Generating of the appropriate
 * response object UamsGenericResponse for client side.
 *
 * During handling login generic requests this class is dealing with UamsLoginService requests that is supposed
 * to be called on the UamsLoginService object that is indicated by request.
 * 
 */
public class ServerLoginHandler implements UamsRequestHandler 
{
	
	public ServerLoginHandler() {}
	

	/**
	 *	returns an Object Generated from the request Object Geted as the General response. 
	 */
	public UamsGenericResponse handle(UamsGenericRequest uamsRequest)
	{
		UamsLoginRequest request = (UamsLoginRequest)uamsRequest;
		int methodID = -1;
		Object[] param=null;
		UamsLoginSPResponse login_response=null;
		UamsLoginSP service = null;
		try
		{
			int serviceIndex = request.getServiceIndex();
			if(serviceIndex >= 0)
			{
				service = (UamsLoginSP)UamsSystem.getService(null, serviceIndex);
			}
			else
			{
				service = (UamsLoginSP)UamsSystem.getService(null, request.getServiceName());
			}
		}
		catch(UamsNotFoundException notfoundEx)
		{
			return new UamsErrorResponse(UamsException.getNestedMessage("Handler: UamsNotFoundException while creating UamsLoginSP",notfoundEx));		
		}
		catch(UamsSecurityException secEx)
		{
			return new UamsErrorResponse(UamsException.getNestedMessage("Handler: UamsSecurityException while creating UamsLoginSP",secEx));			
		}
		methodID = request.getMethodId();
		boolean ret=false;
		// 0: login, 1: ticket validation, 2: logout
		switch(methodID)
		{
            case UamsLoginRequest.LOGIN:
				param = request.getParams();
				login_response = service.login((UamsLoginContext )param[0], (UamsLoginInputData)param[1]);
				return new UamsLoginResponse(login_response);
				
            case UamsLoginRequest.IS_VALID_TICKET:
            	ret = service.isValidTicket((String)(request.getParams()[0]));
            	return  new UamsLoginResponse(ret ? Boolean.TRUE :Boolean.FALSE);
            
            case UamsLoginRequest.LOGOUT:
            	ret = service.logout((String)(request.getParams()[0]));
	            return new UamsLoginResponse(ret ? Boolean.TRUE :Boolean.FALSE);
	            
			default:
		}
		return null;
	}
}
