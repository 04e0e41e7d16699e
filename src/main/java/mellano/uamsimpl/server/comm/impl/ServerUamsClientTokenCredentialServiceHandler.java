/*
 * Handles remote calls to a client-token credential service on the server side. handle finds the
 * UamsClientTokenCredentialService by the request's index or name, then runs one of three methods
 * chosen by the method id. The positional params are cast to that method's argument types. Results
 * or success go back in a UamsClientTokenCredentialServiceResponse. A failed lookup returns a
 * UamsErrorResponse, and a failed call returns its UamsException on a response flagged as a
 * failure.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.cred.UamsClientTokenCredentialService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsClientTokenCredentialServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsClientTokenCredentialServiceResponse;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;

public class ServerUamsClientTokenCredentialServiceHandler implements UamsRequestHandler{
	
	private static final String timeLable = "Sun Jun 19 15:53:03 IDT 2005";
	
	public UamsGenericResponse handle(UamsGenericRequest request){
		// This cast is outside the try blocks, so a request of another type throws
		// ClassCastException out of handle.
		UamsClientTokenCredentialServiceRequest req = (UamsClientTokenCredentialServiceRequest) request;
		int serviceIndex = req.getServiceIndex();
		UamsClientTokenCredentialService helper = null;
		try {
		  	// An index of 0 or more selects by position, and a negative index falls back to
		  	// req.getServiceName(). A service of the wrong type fails the cast inside the try and
		  	// is reported as an error response.
		  	if (serviceIndex>=0) {
				helper = (UamsClientTokenCredentialService) UamsSystem.getService(null,serviceIndex);
		  	} else {
			    helper = (UamsClientTokenCredentialService) UamsSystem.getService(null,req.getServiceName());
		  	}
		} catch (Exception e) { 
			// Only Exception is caught, and its toString text is sent back without invoking any
			// method.
			return (new UamsErrorResponse(e.toString()));
		}
				
		int methodId = req.getMethodId();
		Object [] params = req.getParams();
		
		switch(methodId) {
			// Expects at least three params: an Object passed unchanged, a String, and a Long
			// passed as a wrapper without unboxing.
			case UamsClientTokenCredentialServiceRequest.CREATECLIENTTOKENCREDENTIAL_OBJECT_STRING_LONG_METHOD: // createClientTokenCredential
				try {
					ClientTokenCredential r = helper.createClientTokenCredential(
						params[0],
						(String)params[1],
						(Long)params[2]
					);
					// The Object cast sends the credential through the general-result constructor.
					return (new UamsClientTokenCredentialServiceResponse((Object)r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsClientTokenCredentialServiceResponse resp = new UamsClientTokenCredentialServiceResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsClientTokenCredentialServiceRequest.CHANGECREDENTIALS_OBJECT_STRING_UAMSCREDENTIAL_UAMSCREDENTIAL_METHOD: // changeCredentials
				try {
					helper.changeCredentials(
						params[0],
						(String)params[1],
						(UamsCredential)params[2],
						(UamsCredential)params[3]
					);
					// changeCredentials returns nothing, so an empty response signals success.
					// params[2] and params[3] must both be UamsCredential.
					return (new UamsClientTokenCredentialServiceResponse());
				} catch (Throwable t) {
					// A bad cast or a short params array is caught here too, and it is wrapped as
					// a UamsOperationException with code -1 unless it is already a UamsException.
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsClientTokenCredentialServiceResponse resp = new UamsClientTokenCredentialServiceResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsClientTokenCredentialServiceRequest.REMOVECLIENTTOKENCREDENTIAL_OBJECT_STRING_METHOD: // removeClientTokenCredential
				try {
					helper.removeClientTokenCredential(
						params[0],
						(String)params[1]
					);
					return (new UamsClientTokenCredentialServiceResponse());
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsClientTokenCredentialServiceResponse resp = new UamsClientTokenCredentialServiceResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
		}
		// Only an unmatched methodId reaches here, and it yields null instead of a response.
		return null;
	}
}
