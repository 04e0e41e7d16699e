/*
 * Handles remote calls to an authorization service on the server side. handle finds the target
 * UamsAuthorizationService by the request's index or name, then runs the method chosen by the
 * method id with the positional parameters. It wraps the result in a
 * UamsAuthorizationServiceResponse. A failed lookup returns a plain UamsErrorResponse, and a
 * failed call returns its UamsException on a response marked as a failure.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsAuthorizationServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuthorizationServiceResponse;

public class ServerUamsAuthorizationServiceHandler implements UamsRequestHandler{
	
	private static final String timeLable = "Wed Apr 14 14:45:40 IDT 2004";
	
	public UamsGenericResponse handle(UamsGenericRequest request){
		// This cast is outside any try, so a request of another type throws ClassCastException to
		// the caller instead of producing an error response.
		UamsAuthorizationServiceRequest req = (UamsAuthorizationServiceRequest) request;
		int serviceIndex = req.getServiceIndex();
		UamsAuthorizationService helper = null;
		try {
		  	// A non-negative index selects the service by position, and any negative index, such
		  	// as -1, switches to lookup by name. The service cast is inside the try, so a service
		  	// of the wrong type also becomes an error response.
		  	if (serviceIndex>=0) {
				helper = (UamsAuthorizationService) UamsSystem.getService(null,serviceIndex);
		  	} else {
			    helper = (UamsAuthorizationService) UamsSystem.getService(null,req.getServiceName());
		  	}
		} catch (Exception e) { 
			return (new UamsErrorResponse(e.toString()));
		}
				
		int methodId = req.getMethodId();
		Object [] params = req.getParams();
		
		switch(methodId) {
			// params[0] is passed as the leading Object argument unchanged, and params[1] must be
			// a UamsResource.
			case UamsAuthorizationServiceRequest.ISPROTECTEDRESOURCE_OBJECT_UAMSRESOURCE_METHOD: // isProtectedResource
				try {
					boolean r = helper.isProtectedResource(
						params[0],
						(UamsResource)params[1]
					);
					return (new UamsAuthorizationServiceResponse(new Boolean(r)));
				} catch (Throwable t) {
					// Catching Throwable also covers a ClassCastException or
					// ArrayIndexOutOfBoundsException from a malformed params array. UAMS
					// exceptions pass through as they are, and anything else becomes a
					// UamsOperationException with code -1.
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsAuthorizationServiceResponse resp = new UamsAuthorizationServiceResponse(t_clone);
					// Flags the response so the receiver reads the carried exception as the
					// outcome rather than as a return value.
					resp.setUamsFailure();
					return resp;
				}
			case UamsAuthorizationServiceRequest.CHECKACCESS_UAMSAUTHORIZATIONCONTEXT_METHOD: // checkAccess
				try {
					UamsAuthorizationResult r = helper.checkAccess(
						(UamsAuthorizationContext)params[0]
					);
					return (new UamsAuthorizationServiceResponse(r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsAuthorizationServiceResponse resp = new UamsAuthorizationServiceResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsAuthorizationServiceRequest.NEWRESOURCEINSTANCE_OBJECT_UAMSOBJECTSPEC_METHOD: // newResourceInstance
				try {
					UamsResource r = helper.newResourceInstance(
						params[0],
						(UamsObjectSpec)params[1]
					);
					// The Object cast makes overload resolution pick the response constructor that
					// takes an Object.
					return (new UamsAuthorizationServiceResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsAuthorizationServiceResponse resp = new UamsAuthorizationServiceResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
		}
		// Reached only when methodId matches none of the three cases, and the caller then receives
		// null.
		return null;
	}
}
