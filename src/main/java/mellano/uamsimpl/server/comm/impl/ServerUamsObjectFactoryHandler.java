/*
 * Serves remote calls to an object-factory service. After the index-or-name lookup, the method id
 * selects one of four newObject overloads or a type query: getTypeId, getTypeCount or getTypes.
 * The overloads share one Java method name, so only the method id tells them apart and fixes where
 * each argument sits in params. Primitive results are boxed before being wrapped in a
 * UamsObjectFactoryResponse. A call failure becomes a failure-flagged response carrying a
 * UamsException.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsObjectFactoryRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectFactoryResponse;

/**
 * UamsObjectFactory client stub communication handler. Gets the relevant
 * service, invokes the requested method and returns a response object that
 * contains the results of the requested method.
 * 
 */
public class ServerUamsObjectFactoryHandler implements UamsRequestHandler {

	private final static String timeLable = "Mon Dec 08 16:09:24 IST 2003";

	public UamsGenericResponse handle(UamsGenericRequest request) {
		UamsObjectFactoryRequest req = (UamsObjectFactoryRequest) request;
		int serviceIndex = req.getServiceIndex();
		UamsObjectFactory serviceRef = null;
		try {
			// Index 0 or above selects the service by position; a negative index uses the service
			// name.
			if (serviceIndex >= 0) {
				serviceRef = (UamsObjectFactory) UamsSystem.getService(null,
						serviceIndex);
			} else {
				String name = req.getServiceName();
				serviceRef = (UamsObjectFactory) UamsSystem.getService(null,
						name);
			}
		} catch (Exception e) {
			// Lookup and cast failures both return an error response with only the exception text.
			return new UamsErrorResponse(e.toString());
		}
		int methodId = req.getMethodId();
		Object[] params = req.getParams();
		UamsObjectFactoryResponse response = null;
		switch (methodId) {
		case UamsObjectFactoryRequest.NEWOBJECT_OBJECT_STRING_INT_METHOD:
			try {
				// The layout is key object, type-name String, then an Integer unboxed with
				// intValue; a null at params[2] throws NullPointerException, which the catch turns
				// into a failure response.
				UamsObject ret = serviceRef.newObject(params[0],
						(String) params[1],
						((Integer) params[2]).intValue());
				response = new UamsObjectFactoryResponse(ret);
			} catch (Throwable tr) {
				// Throwables that are not UamsExceptions, Errors included, are wrapped with code
				// -1 and the nested message.
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectFactoryResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectFactoryRequest.GETTYPEID_STRING_METHOD:
			try {
				int ret = serviceRef.getTypeId((String) params[0]);
				// The int type id is boxed in an Integer because the response is built from
				// objects.
				response = new UamsObjectFactoryResponse(new Integer(ret));
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectFactoryResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectFactoryRequest.NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_METHOD:
			try {
				// Inserting a UamsObjectSpec at params[2] shifts the Integer to params[3]; a
				// client that sends another overload's layout fails a cast and receives a failure
				// response.
				UamsObject ret = serviceRef.newObject(params[0],
						(String) params[1], (UamsObjectSpec) params[2],
						((Integer) params[3]).intValue());
				response = new UamsObjectFactoryResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectFactoryResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectFactoryRequest.GETTYPECOUNT_METHOD:
			try {
				int ret = serviceRef.getTypeCount();
				response = new UamsObjectFactoryResponse(new Integer(ret));
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectFactoryResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectFactoryRequest.NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_UAMSOBJECTVIEW_METHOD:
			try {
				// The view is last: params[4] here, but params[3] in the overload without a spec
				// below.
				UamsObject ret = serviceRef.newObject(params[0],
						(String) params[1], (UamsObjectSpec) params[2],
						((Integer) params[3]).intValue(),
						(UamsObjectView) params[4]);
				response = new UamsObjectFactoryResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectFactoryResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectFactoryRequest.NEWOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD:
			try {
				UamsObject ret = serviceRef.newObject(params[0],
						(String) params[1],
						((Integer) params[2]).intValue(),
						(UamsObjectView) params[3]);
				response = new UamsObjectFactoryResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectFactoryResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectFactoryRequest.GETTYPES_METHOD:
			try {
				// The String array from getTypes is passed to the response as returned.
				String[] ret = serviceRef.getTypes();
				response = new UamsObjectFactoryResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectFactoryResponse(e);
				response.setUamsFailure();
			}
			break;
		default:
			// Unmatched method ids return null rather than any response.
			return null;
		}

		return response;
	}
}
