/*
 * Serves remote calls that read typed properties from a properties reader service. The handler
 * casts the request, finds the service in UamsSystem by index or by name, and dispatches on the
 * method id with positional parameters. In each getter, the third parameter is cast to the
 * matching default type, and the result goes back in a UamsSystemPropertiesReaderResponse.
 * Primitive results are boxed before wrapping. Lookup failures return a UamsErrorResponse, while
 * failures inside a case are returned as a UamsException in a response flagged with
 * setUamsFailure.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsSystemPropertiesReaderRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSystemPropertiesReaderResponse;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;

public class ServerUamsSystemPropertiesReaderHandler implements UamsRequestHandler
{
	public ServerUamsSystemPropertiesReaderHandler()
	{
	}
		
	/**
	 * req must be a UamsSystemPropertiesReaderRequest; the cast sits outside any try, so a
	 * ClassCastException reaches the caller directly.
	 */
	public UamsGenericResponse handle(UamsGenericRequest req)
	{
		UamsSystemPropertiesReaderRequest request = (UamsSystemPropertiesReaderRequest)req;
		
		UamsSystemPropertiesReader svc = null;
		
		try
		{
			int idx = request.getServiceIndex();
			// An index of 0 or more selects the service by position; a negative index, such as -1,
			// selects it by service name instead.
			if (idx >= 0)
				svc = (UamsSystemPropertiesReader)UamsSystem.getService(null,idx);
			else
				svc = (UamsSystemPropertiesReader)UamsSystem.getService(null,request.getServiceName());
		}		
		catch (Exception e)
		{
			// A failed lookup or a service of the wrong type (the cast is inside the try) both end
			// here as a generic error response holding e.toString(); an Error is not caught.
			return new UamsErrorResponse(e.toString());
		}
		
		int method = request.getMethodId();
		// Parameter layout for every case: params[0] goes through uncast, params[1] is the String
		// key, and params[2] is the default, cast to the method's type.
		Object[] params = request.getParams();
		
		// dispatch on the method id sent by the client; unknown ids yield null
		switch (method)
		{
			case UamsSystemPropertiesReaderRequest.GETBOOLEANARRAY_OBJECT_STRING_BOOLEANar_METHOD :
			{
				try
				{
					// params[2] must be a boolean[] or null; any other type fails the cast, which
					// the catch reports with code -1.
					boolean [] ret = svc.getBooleanArray(params[0],(java.lang.String)params[1],(boolean [])params[2]);
					return new UamsSystemPropertiesReaderResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					// A UamsException passes through unchanged; any other Throwable, including
					// cast or index errors on params, is wrapped in a UamsOperationException with
					// code -1.
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSystemPropertiesReaderResponse ret = new UamsSystemPropertiesReaderResponse(excp);
					// Flags the response as holding an exception rather than a property value.
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSystemPropertiesReaderRequest.GETBOOLEAN_OBJECT_STRING_BOOLEAN_METHOD :
			{
				try
				{
					// The default arrives boxed as java.lang.Boolean.
					boolean ret = svc.getBoolean(params[0],(java.lang.String)params[1],(java.lang.Boolean)params[2]);
					// The primitive result is boxed because the response carries an object; a true
					// result travels as a Boolean holding true.
					return new UamsSystemPropertiesReaderResponse(new Boolean(ret));
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSystemPropertiesReaderResponse ret = new UamsSystemPropertiesReaderResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSystemPropertiesReaderRequest.GETOBJECTARRAY_OBJECT_STRING_OBJECTar_METHOD :
			{
				try
				{
					// The default is cast to Object[], so a String[] sent by the client also
					// passes the cast.
					Object [] ret = svc.getObjectArray(params[0],(java.lang.String)params[1],(Object [])params[2]);
					return new UamsSystemPropertiesReaderResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSystemPropertiesReaderResponse ret = new UamsSystemPropertiesReaderResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSystemPropertiesReaderRequest.GETSTRING_OBJECT_STRING_STRING_METHOD :
			{
				try
				{
					java.lang.String ret = svc.getString(params[0],(java.lang.String)params[1],(java.lang.String)params[2]);
					return new UamsSystemPropertiesReaderResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSystemPropertiesReaderResponse ret = new UamsSystemPropertiesReaderResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSystemPropertiesReaderRequest.GETSTRINGARRAY_OBJECT_STRING_STRINGar_METHOD :
			{
				try
				{
					String [] ret = svc.getStringArray(params[0],(java.lang.String)params[1],(String [])params[2]);
					return new UamsSystemPropertiesReaderResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSystemPropertiesReaderResponse ret = new UamsSystemPropertiesReaderResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSystemPropertiesReaderRequest.GETINTARRAY_OBJECT_STRING_INTar_METHOD :
			{
				try
				{
					int [] ret = svc.getIntArray(params[0],(java.lang.String)params[1],(int [])params[2]);
					return new UamsSystemPropertiesReaderResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSystemPropertiesReaderResponse ret = new UamsSystemPropertiesReaderResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSystemPropertiesReaderRequest.GETINT_OBJECT_STRING_INT_METHOD :
			{
				try
				{
					// The int result is boxed with new Integer for the same reason as the boolean
					// case; for example 5 travels as Integer 5.
					int ret = svc.getInt(params[0],(java.lang.String)params[1],(java.lang.Integer)params[2]);
					return new UamsSystemPropertiesReaderResponse(new Integer(ret));
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSystemPropertiesReaderResponse ret = new UamsSystemPropertiesReaderResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSystemPropertiesReaderRequest.GETOBJECT_OBJECT_STRING_OBJECT_METHOD :
			{
				try
				{
					// params[2] is passed without a cast because getObject takes an Object
					// default.
					java.lang.Object ret = svc.getObject(params[0],(java.lang.String)params[1],params[2]);
					return new UamsSystemPropertiesReaderResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSystemPropertiesReaderResponse ret = new UamsSystemPropertiesReaderResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSystemPropertiesReaderRequest.GETFLOAT_OBJECT_STRING_FLOAT_METHOD :
			{
				try
				{
					float ret = svc.getFloat(params[0],(java.lang.String)params[1],(java.lang.Float)params[2]);
					// The float result is boxed as a Float before wrapping.
					return new UamsSystemPropertiesReaderResponse(new Float(ret));
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSystemPropertiesReaderResponse ret = new UamsSystemPropertiesReaderResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
			case UamsSystemPropertiesReaderRequest.GETFLOATARRAY_OBJECT_STRING_FLOATar_METHOD :
			{
				try
				{
					float [] ret = svc.getFloatArray(params[0],(java.lang.String)params[1],(float [])params[2]);
					return new UamsSystemPropertiesReaderResponse(ret);
				}
				catch (Throwable th)
				{
					UamsException excp;
					if (th instanceof UamsException)
						excp = (UamsException)th;
					else
						excp = new UamsOperationException(-1, UamsException.getNestedMessage(th));
					UamsSystemPropertiesReaderResponse ret = new UamsSystemPropertiesReaderResponse(excp);
					ret.setUamsFailure();
					return ret;
				}
			}
		}
		
		// Returned only for a method id that matches no case, since each case returns on both
		// success and failure.
		return null;
	}

	private static final String timeLable = "Thu Aug 14 18:05:52 IDT 2003";
}
