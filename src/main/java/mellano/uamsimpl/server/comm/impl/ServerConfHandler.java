package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsSecurityException;
import mellano.uams.UamsServiceAccessInfo;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsConfigurationResponse;
import mellano.uamsimpl.shared.utils.Tracer;

/**
 * ServerConfHandler class implements the  UamsRequestHandler
 * interface meaning provides handling of UamsGenericRequest requests object from client side and Generating of the appropriate
 * response object UamsGenericResponse for client side.
 *
 * This class is dealing with UamsConfigurationRequest request object that is in fact request of configuration setup
 * data from server side.
 * 
 */
public class ServerConfHandler implements UamsRequestHandler
{
	
	public UamsGenericResponse handle(UamsGenericRequest request) 
	{
		UamsServiceAccessInfo[] services=null;
		try
		{
			services = UamsSystem.publishServices(null);
		}
		catch(UamsSecurityException secEx)
		{
			return new UamsErrorResponse(secEx.toString());
		}
		for(int i = 0; i<services.length; i++)
			Tracer.TRACE("Name: " + services[i].getName() + " Index: " + services[i].getId());
		return new UamsConfigurationResponse(services);
	}

}
