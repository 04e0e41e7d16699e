/*
 * Serves remote calls to a ticket helper service. The handler casts the request, finds the service
 * in UamsSystem by index or by name, and dispatches on the method id. Arguments are taken
 * positionally from params: the first is untyped and the second is a String, except for wrap,
 * which takes a byte array. Results go back in a UamsTicketHelperResponse, with booleans boxed and
 * void calls answered by an empty response. Lookup failures return a UamsErrorResponse, while any
 * Throwable inside a case is converted into a UamsException and returned in a failure-flagged
 * response.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsTicketHelperRequest;
import mellano.uamsimpl.shared.comm.impl.UamsTicketHelperResponse;

public class ServerUamsTicketHelperHandler implements UamsRequestHandler
{
	public ServerUamsTicketHelperHandler()
	{
	}
		
	/**
	 * req must be a UamsTicketHelperRequest; the unguarded cast throws ClassCastException to the
	 * caller otherwise.
	 */
	public UamsGenericResponse handle(UamsGenericRequest req)
	{
		UamsTicketHelperRequest request = (UamsTicketHelperRequest)req;
		
		UamsTicketHelper svc = null;
		
		try
		{
			int idx = request.getServiceIndex();
			// Non-negative index selects by position; a negative index, such as -1, makes the
			// lookup use the service name.
			if (idx >= 0)
				svc = (UamsTicketHelper)UamsSystem.getService(null,idx);
			else
				svc = (UamsTicketHelper)UamsSystem.getService(null,request.getServiceName());
		}		
		catch (Exception e)
		{
			// Catches only Exception, including a wrong service type from the cast above, and
			// reports it as text via e.toString().
			return new UamsErrorResponse(e.toString());
		}
		
		int method = request.getMethodId();
		Object[] params = request.getParams();
		
		// dispatch on the method id sent by the client; unknown ids yield null
		switch (method)
		{
			case UamsTicketHelperRequest.ISVALID_OBJECT_STRING_METHOD :
			{
				try
				{
					// The boolean result is boxed below because the response holds an object.
					boolean ret = svc.isValid(params[0],(java.lang.String)params[1]);
					return new UamsTicketHelperResponse(new Boolean(ret));
				}
				catch (Throwable th)
				{
					UamsException excp;
					// UamsException instances keep their own code; anything else is wrapped as
					// UamsOperationException with code -1 and the nested message.
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsTicketHelperResponse ret = new UamsTicketHelperResponse(excp);
					// Flags the response as carrying an exception instead of a result.
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsTicketHelperRequest.UNWRAP_OBJECT_STRING_METHOD :
			{
				try
				{
					// Returns the byte array result from unwrap directly to the client.
					byte [] ret = svc.unwrap(params[0],(java.lang.String)params[1]);
					return new UamsTicketHelperResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsTicketHelperResponse ret = new UamsTicketHelperResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsTicketHelperRequest.ISTICKET_OBJECT_STRING_METHOD :
			{
				try
				{
					boolean ret = svc.isTicket(params[0],(java.lang.String)params[1]);
					return new UamsTicketHelperResponse(new Boolean(ret));
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsTicketHelperResponse ret = new UamsTicketHelperResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsTicketHelperRequest.RESETIDLETIME_OBJECT_STRING_METHOD :
			{
				try
				{
					svc.resetIdleTime(params[0],(java.lang.String)params[1]);
					// Void operations like resetIdleTime and refresh answer with an argument-less
					// response on success.
					return new UamsTicketHelperResponse();
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsTicketHelperResponse ret = new UamsTicketHelperResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsTicketHelperRequest.GETPRINCIPALNAME_OBJECT_STRING_METHOD :
			{
				try
				{
					java.lang.String ret = svc.getPrincipalName(params[0],(java.lang.String)params[1]);
					return new UamsTicketHelperResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsTicketHelperResponse ret = new UamsTicketHelperResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsTicketHelperRequest.WRAP_OBJECT_BYTEar_METHOD :
			{
				try
				{
					// Here params[1] must be a byte[] or null; a String in that slot fails the
					// cast and is reported through the catch.
					java.lang.String ret = svc.wrap(params[0],(byte [])params[1]);
					return new UamsTicketHelperResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsTicketHelperResponse ret = new UamsTicketHelperResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsTicketHelperRequest.REFRESH_OBJECT_STRING_METHOD :
			{
				try
				{
					svc.refresh(params[0],(java.lang.String)params[1]);
					return new UamsTicketHelperResponse();
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsTicketHelperResponse ret = new UamsTicketHelperResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
		}
		
		// Only an unmatched method id reaches this line, since every case returns from both its
		// try and its catch.
		return null;
	}

	private static final String timeLable = "Mon Jun 19 15:15:00 IDT 2006";
}
