package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsObjectManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectManagerResponse;
import mellano.uamsimpl.shared.utils.Tracer;

/**
 * 
 * This Class is responsible to handle requests from the client.
 * 
 */

public class ServerObjectManagerHandler implements UamsRequestHandler 
{

	/**
	 * Methods Handlers.
	 * 
	 */
	protected AbstractObjectManagerRequestHandler [] requestHandlers = null;
	
	/**
	 * Handler Id for Unknown.
	 * 
	 */
	protected static final int UNKNOWN_HANDLER = -2;
	
	/**
	 * Handler Id for Forbidden.
	 * 
	 */
	protected static final int FORBIDDEN_HANDLER = -4;
	
	/**
	 * Constructor for ServerObjectManagerHandler().
	 * 
	 */
	public ServerObjectManagerHandler()
	{
		requestHandlers = new AbstractObjectManagerRequestHandler [] 
		                                       { 
	                                           new AddRequestHandler(),
	                                           new RemoveRequestHandler(),
											   new GetRequestHandler(),
											   new SetRequestHandler(),
											   new GetNamesRequestHandler(),
											   new GetObjectsRequestHandler()
		                                       };
		
	}

	/**
	 * Method(s) Index: maps a request method id to an index in requestHandlers.
	 * 
	 */
	protected int dispatchRequest(int method) 
	{
		switch (method) 
		{
		case UamsObjectManagerRequest.ADD_OBJECT : return 0; // add
		case UamsObjectManagerRequest.REMOVE_OBJECT : return 1; // remove
		case UamsObjectManagerRequest.GET_OBJECT : return 2; // get
		case UamsObjectManagerRequest.SET_OBJECT : return 3; // set
		case UamsObjectManagerRequest.GET_OBJECTS : return 5; // get objects
		case UamsObjectManagerRequest.GET_NAMES : return 4; // get names
		default:
			return UNKNOWN_HANDLER; 
		}
	}

	/**
	 * Method(s) Index Validation; currently every method is allowed.
	 * 
	 */
	protected int filterForbidden (int method)
	{
		return method;
	}

	
	/**
	 * Process Itself.
	 * 
	 */
	public UamsGenericResponse handle( UamsGenericRequest request)
	{
		UamsObjectManager oManager = null;
		UamsGenericResponse response = null;
		
		
		int serviceIndex = request.getServiceIndex();
		
		try 
		{
			Tracer.TRACE("Handler: Getting the objectManager");
			
			if(serviceIndex >=0 ) 
			{
				oManager = (UamsObjectManager)UamsSystem.getService(null,	serviceIndex
																	);
			}
			else
			{
				oManager = (UamsObjectManager)UamsSystem.getService(null,	request.getServiceName()
																	);
			}
		} 
		catch (UamsNotFoundException e) 
		{
			Tracer.TRACE("Handler: UamsNotFoundException while getting objectManager");
			
			return new UamsErrorResponse(
					UamsException.getNestedMessage("Handler: UamsNotFoundException while getting objectManager",e));
		} 
		catch (UamsSecurityException e) 
		{
			Tracer.TRACE("Handler: UamsSecurityException while getting objectManager");
			
			return new UamsErrorResponse(
					UamsException.getNestedMessage("Handler: UamsSecurityException while getting objectManager",e));
		}
		
		int method = request.getMethodId();
		
		int dispatchedMethod = dispatchRequest(method);
		//security testing ...
		dispatchedMethod = filterForbidden(dispatchedMethod);
		
		switch (dispatchedMethod) 
		{
		case FORBIDDEN_HANDLER :
			response = new UamsObjectManagerResponse(new UamsSecurityException());
			break;
		case UNKNOWN_HANDLER :
			Tracer.TRACE("Handler: unknown handler ID for method="+method);
			response = null;
			break;
		default:
			UamsObjectManagerRequest req = (UamsObjectManagerRequest)request;
			
			response = requestHandlers[dispatchedMethod].handle(oManager,req);
		}
		return response;
	}
	
	/**
	 * 
	 * This Class is responsible to define handler for client server communication.
	 * 
	 */
	protected abstract class AbstractObjectManagerRequestHandler 
	{
		
		/**
		 * Implement the handler, accepts UamsObjectManger as a parameter.
		 * 
		 */
		protected abstract UamsGenericResponse handle( UamsObjectManager oManager ,
				                                       UamsObjectManagerRequest request);
		
	}

	/**
	 * 
	 * This Class is responsible to handle request from the client to add objects.
	 * 
	 */
	protected class AddRequestHandler extends AbstractObjectManagerRequestHandler 
	{

		/**
		 * Constructor for default(no parameter).
		 * 
		 */
		protected AddRequestHandler() 
		{
			super();
		}

		/**
		 * Implement the handler (Handle).
		 * 
		 */
		protected UamsGenericResponse handle( UamsObjectManager oManager, UamsObjectManagerRequest request) 
		{
			Object[] params = request.getParams();
			UamsObject det = null;
			
			try 
			{
				oManager.addObject(params[0],(UamsObject)params[1]);
			}
			catch (Exception e)
			{
				Tracer.TRACE("Handler:Caught Uams Exception "+e.toString());
				
				UamsObjectManagerResponse response = new UamsObjectManagerResponse(e);
				
				response.setUamsFailure();
				
				return response;
			}
			
			return new UamsObjectManagerResponse(null);
		}
		
	}

	/**
	 * 
	 * This Class is responsible to handle request from the client to remove objects.
	 * 
	 */
	protected class RemoveRequestHandler extends AbstractObjectManagerRequestHandler 
	{
	
		/**
		 * Constructor for default(no parameter).
		 * 
		 */
		protected RemoveRequestHandler() 
		{
			super();
		}
	
		/**
		 * Implement the handler (Handle).
		 * 
		 */
		protected UamsGenericResponse handle(UamsObjectManager oManager, UamsObjectManagerRequest request) 
		{
			Object[] params = request.getParams();
			UamsObject det = null;
			
			try 
			{
				oManager.removeObject(params[0],(String)params[1]);
			}
			catch (Exception e)
			{
				Tracer.TRACE("Handler:Caught Uams Exception");
				
				UamsObjectManagerResponse response = new UamsObjectManagerResponse(e);
				
				response.setUamsFailure();
				
				return response;
			}
			
			return new UamsObjectManagerResponse(null);
			
		}
		
	}

	/**
	 * 
	 * This Class is responsible to handle request from the client to sets objects.
	 * 
	 */
	protected class SetRequestHandler extends AbstractObjectManagerRequestHandler 
	{
	
		/**
		 * Constructor for default(no parameter).
		 * 
		 */
		protected SetRequestHandler() 
		{
			super();
		}
	
		/**
		 * Implement the handler (Handle).
		 * 
		 */
		protected UamsGenericResponse handle(UamsObjectManager oManager, UamsObjectManagerRequest request) 
		{
			Object[] params = request.getParams();
			UamsObject det = null;
			try 
			{
				oManager.setObject(params[0],(UamsObject)params[1]);
			}
			catch (Exception e)
			{
				Tracer.TRACE("Handler:Caught Uams Exception");
				
				UamsObjectManagerResponse response = new UamsObjectManagerResponse(e);
				
				response.setUamsFailure();
				
				return response;
			}
			
			return new UamsObjectManagerResponse(null);
			
		}

	}

	/**
	 * 
	 * This Class is responsible to handle request from the client to retrieve objects.
	 * 
	 */
	protected class GetRequestHandler extends AbstractObjectManagerRequestHandler 
	{
	
		/**
		 * Constructor for GetRequestHandler(no parameter).
		 * 
		 */
		protected GetRequestHandler() 
		{
			super();
		}
	
		/**
		 * Implement the handler (Handle).
		 * 
		 */
		protected UamsGenericResponse handle(UamsObjectManager oManager, UamsObjectManagerRequest request) 
		{
			Object[] params = request.getParams();
			UamsObject det = null;

			try 
			{
				det = oManager.getObject(params[0],(String)params[1]);
			}
			catch (Exception e)
			{
				Tracer.TRACE("Handler:Caught Uams Exception");
				
				UamsObjectManagerResponse response = new UamsObjectManagerResponse(e);
				
				response.setUamsFailure();
				
				return response;
			}
			
			return new UamsObjectManagerResponse(det);
		}
		
	}

	/**
	 * 
	 * This Class is responsible to handle request from the client to enumerate object names.
	 * 
	 */
	protected class GetNamesRequestHandler extends AbstractObjectManagerRequestHandler 
	{
	
		/**
		 * Constructor(There is no parameter).
		 * 
		 */
		protected GetNamesRequestHandler() 
		{
			super();
		}
	
		/**
		 * Implement the handler (Handle).
		 * 
		 */
		protected UamsGenericResponse handle(UamsObjectManager oManager, UamsObjectManagerRequest request) 
		{
			Object[] params = request.getParams();
			UamsObject det = null;
			UamsEnumeration enumerate = null;

			try 
			{
				enumerate = oManager.getNames(params[0],(String)params[1],(Long)params[2]);
			}
			catch (Exception e)
			{
				Tracer.TRACE("Handler:Caught Uams Exception");
				
				UamsObjectManagerResponse response = new UamsObjectManagerResponse(e);
				
				response.setUamsFailure();
				
				return response;
			}
			
			return new UamsObjectManagerResponse(enumerate);
			
			
		}

	}

	/**
	 * 
	 * This Class is responsible to handle request from the client to enumerates objects.
	 * 
	 */
	protected class GetObjectsRequestHandler extends AbstractObjectManagerRequestHandler 
	{
	
		/**
		 * Constructor(There is no parameter);
		 * 
		 */
		protected GetObjectsRequestHandler() 
		{
			super();
		}
	
		/**
		 * Implement the handler (Handle).
		 * 
		 */
		protected UamsGenericResponse handle(UamsObjectManager oManager, UamsObjectManagerRequest request) 
		{
			Object[] params = request.getParams();
			UamsObject det = null;
			UamsEnumeration enumerate = null;
			
			try 
			{
				enumerate = oManager.getObjects(params[0],(String)params[1],(Long)params[2]);
			} 
			catch (Exception e)
			{
				Tracer.TRACE("Handler:Caught Uams Exception");
				
				UamsObjectManagerResponse response = new UamsObjectManagerResponse(e);
				
				response.setUamsFailure();
				
				return response;
				
			}
			return new UamsObjectManagerResponse(enumerate);
		} 
		
	}
}
