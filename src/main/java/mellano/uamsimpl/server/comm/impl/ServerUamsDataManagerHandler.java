/*
 * Handles remote calls to a UAMS data manager on the server side, one request at a time. handle
 * finds the UamsDataManager by index or name, then selects one method by the request's method id.
 * Each overload of getObjects, getObject and newObject has its own id. Positional params are cast
 * or unboxed to the argument types, and each result is wrapped in a UamsDataManagerResponse. For
 * example, serviceIndex 2 with GETTYPECOUNT_METHOD calls getTypeCount, and a result of 5 returns
 * as Integer 5. A failed lookup returns a UamsErrorResponse, and a failed call returns its
 * UamsException on a response flagged as a failure.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerResponse;

public class ServerUamsDataManagerHandler implements UamsRequestHandler{
	
	private static final String timeLable = "Mon Dec 08 16:09:33 IST 2003";
	
	public UamsGenericResponse handle(UamsGenericRequest request){
		// This cast is outside the try blocks, so a request of another type throws
		// ClassCastException from handle instead of returning an error response.
		UamsDataManagerRequest req = (UamsDataManagerRequest) request;
		int serviceIndex = req.getServiceIndex();
		UamsDataManager helper = null;
		try {
		  	// A non-negative index picks the service by position, and any negative index uses the
		  	// service name. A wrong-typed service fails the cast inside the try and becomes an
		  	// error response.
		  	if (serviceIndex>=0) {
				helper = (UamsDataManager) UamsSystem.getService(null,serviceIndex);
		  	} else {
			    helper = (UamsDataManager) UamsSystem.getService(null,req.getServiceName());
		  	}
		} catch (Exception e) { 
			// Only Exception is caught here, and the reply carries just its toString text. No data
			// manager method runs in that case.
			return (new UamsErrorResponse(e.toString()));
		}
				
		int methodId = req.getMethodId();
		Object [] params = req.getParams();
		
		switch(methodId) {
			// getTypes reads no params, so this case does not depend on the params array's
			// contents.
			case UamsDataManagerRequest.GETTYPES_METHOD: // getTypes
				try {
					String[] r = helper.getTypes();
					return (new UamsDataManagerResponse(r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsDataManagerRequest.NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_METHOD: // newObject
				try {
					// params[3] is unboxed with intValue. A null there throws
					// NullPointerException, which the catch below turns into a
					// UamsOperationException with code -1.
					UamsObject r = helper.newObject(
						params[0],
						(String)params[1],
						(UamsObjectSpec)params[2],
						((Integer)params[3]).intValue()
					);
					// The Object cast selects the response constructor taking Object for the
					// returned UamsObject.
					return (new UamsDataManagerResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			// This overload of getObjects has no view argument. The one with a trailing
			// UamsObjectView has a separate id, so the client's id decides which overload runs.
			// params[2] and params[3] must be a non-null Long and Integer, because both are
			// unboxed.
			case UamsDataManagerRequest.GETOBJECTS_OBJECT_STRING_LONG_INT_METHOD: // getObjects
				try {
					UamsEnumeration r = helper.getObjects(
						params[0],
						(String)params[1],
						((Long)params[2]).longValue(),
						((Integer)params[3]).intValue()
					);
					return (new UamsDataManagerResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsDataManagerRequest.ADDOBJECT_OBJECT_UAMSOBJECT_INT_METHOD: // addObject
				try {
					// Here the Integer in params[2] is passed as a wrapper, not unboxed, unlike
					// the int arguments in newObject and getObject.
					helper.addObject(
						params[0],
						(UamsObject)params[1],
						(Integer)params[2]
					);
					// addObject returns nothing, so an empty response signals success.
					return (new UamsDataManagerResponse());
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsDataManagerRequest.GETOBJECT_OBJECT_STRING_INT_METHOD: // getObject
				try {
					UamsObject r = helper.getObject(
						params[0],
						(String)params[1],
						((Integer)params[2]).intValue()
					);
					return (new UamsDataManagerResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsDataManagerRequest.GETNAMES_OBJECT_STRING_LONG_INT_METHOD: // getNames
				try {
					// params[2] and params[3] are passed as Long and Integer wrappers without
					// unboxing.
					UamsEnumeration r = helper.getNames(
						params[0],
						(String)params[1],
						(Long)params[2],
						(Integer)params[3]
					);
					return (new UamsDataManagerResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsDataManagerRequest.GETTYPECOUNT_METHOD: // getTypeCount
				try {
					int r = helper.getTypeCount();
					// The int count is boxed into an Integer so the response can carry it.
					return (new UamsDataManagerResponse(new Integer(r)));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsDataManagerRequest.GETOBJECTS_OBJECT_STRING_LONG_INT_UAMSOBJECTVIEW_METHOD: // getObjects
				try {
					UamsEnumeration r = helper.getObjects(
						params[0],
						(String)params[1],
						((Long)params[2]).longValue(),
						((Integer)params[3]).intValue(),
						(UamsObjectView)params[4]
					);
					return (new UamsDataManagerResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			// getTypeId is the only call here without a leading Object argument, so params[0] must
			// be the type name String.
			case UamsDataManagerRequest.GETTYPEID_STRING_METHOD: // getTypeId
				try {
					int r = helper.getTypeId(
						(String)params[0]
					);
					return (new UamsDataManagerResponse(new Integer(r)));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsDataManagerRequest.REMOVEOBJECT_OBJECT_STRING_INT_METHOD: // removeObject
				try {
					helper.removeObject(
						params[0],
						(String)params[1],
						(Integer)params[2]
					);
					// removeObject returns nothing, so an empty response signals success, and
					// failures still go through the catch below.
					return (new UamsDataManagerResponse());
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			// This is one of four newObject overloads, each with its own method id. This one takes
			// params in the order Object, String, int, UamsObjectView.
			case UamsDataManagerRequest.NEWOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD: // newObject
				try {
					UamsObject r = helper.newObject(
						params[0],
						(String)params[1],
						((Integer)params[2]).intValue(),
(UamsObjectView)params[3]
					);
					return (new UamsDataManagerResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			// This overload takes five params: Object, String, UamsObjectSpec, int, then
			// UamsObjectView.
			case UamsDataManagerRequest.NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_UAMSOBJECTVIEW_METHOD: // newObject
				try {
					UamsObject r = helper.newObject(
						params[0],
						(String)params[1],
						(UamsObjectSpec)params[2],
						((Integer)params[3]).intValue(),
(UamsObjectView)params[4]
					);
					return (new UamsDataManagerResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			// This getObject overload adds a UamsObjectView as params[3] to the three-argument
			// form.
			case UamsDataManagerRequest.GETOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD: // getObject
				try {
					UamsObject r = helper.getObject(
						params[0],
						(String)params[1],
						((Integer)params[2]).intValue(),
(UamsObjectView)params[3]
					);
					return (new UamsDataManagerResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			// setObject passes the Integer in params[2] as a wrapper and returns an empty response
			// on success.
			case UamsDataManagerRequest.SETOBJECT_OBJECT_UAMSOBJECT_INT_METHOD: // setObject
				try {
					helper.setObject(
						params[0],
						(UamsObject)params[1],
						(Integer)params[2]
					);
					return (new UamsDataManagerResponse());
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			// This is the shortest newObject overload, and the Integer in params[2] is unboxed
			// with intValue.
			case UamsDataManagerRequest.NEWOBJECT_OBJECT_STRING_INT_METHOD: // newObject
				try {
					UamsObject r = helper.newObject(
						params[0],
						(String)params[1],
						((Integer)params[2]).intValue()
					);
					return (new UamsDataManagerResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsDataManagerResponse resp = new UamsDataManagerResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
		}
		// Reached only when methodId matches none of the cases above, and the caller then receives
		// null.
		return null;
	}
}
