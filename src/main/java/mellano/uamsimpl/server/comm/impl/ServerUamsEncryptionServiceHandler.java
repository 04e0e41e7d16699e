/*
 * Handles remote calls to an encryption service on the server side. handle finds the
 * UamsEncryptionService by the request's index or name, then runs one of three methods chosen by
 * the method id. The positional params are cast to that method's argument types. Results go back
 * in a UamsEncryptionServiceResponse. A failed lookup returns a UamsErrorResponse, and a failed
 * call returns its UamsException on a response flagged as a failure.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsEncryptionServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsEncryptionServiceResponse;

public class ServerUamsEncryptionServiceHandler implements UamsRequestHandler{
	
	private static final String timeLable = "Thu Apr 21 19:20:03 IDT 2005";
	
	public UamsGenericResponse handle(UamsGenericRequest request){
		// This cast is outside the try blocks, so a request of another type throws
		// ClassCastException from handle.
		UamsEncryptionServiceRequest req = (UamsEncryptionServiceRequest) request;
		int serviceIndex = req.getServiceIndex();
		UamsEncryptionService helper = null;
		try {
		  	// A non-negative index selects by position, and a negative one uses the service name.
		  	// A service of the wrong type fails the cast inside the try and becomes an error
		  	// response.
		  	if (serviceIndex>=0) {
				helper = (UamsEncryptionService) UamsSystem.getService(null,serviceIndex);
		  	} else {
			    helper = (UamsEncryptionService) UamsSystem.getService(null,req.getServiceName());
		  	}
		} catch (Exception e) { 
			return (new UamsErrorResponse(e.toString()));
		}
				
		int methodId = req.getMethodId();
		Object [] params = req.getParams();
		
		switch(methodId) {
			case UamsEncryptionServiceRequest.ISENCRYPTED_OBJECT_STRING_STRING_METHOD: // isEncrypted
				try {
					boolean r = helper.isEncrypted(
						params[0],
						(String)params[1],
						(String)params[2]
					);
					// The boolean result is boxed so the response can carry it as an object.
					return (new UamsEncryptionServiceResponse(new Boolean(r)));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsEncryptionServiceResponse resp = new UamsEncryptionServiceResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsEncryptionServiceRequest.DECRYPTMSG_OBJECT_STRING_STRING_METHOD: // decryptMsg
				try {
					// The decrypted bytes from decryptMsg go into the response as returned.
					// params[1] and params[2] must both be Strings.
					byte [] r = helper.decryptMsg(
						params[0],
						(String)params[1],
						(String)params[2]
					);
					return (new UamsEncryptionServiceResponse(r));
				} catch (Throwable t) {
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsEncryptionServiceResponse resp = new UamsEncryptionServiceResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
			case UamsEncryptionServiceRequest.ENCRYPTMSG_OBJECT_STRING_BYTEar_METHOD: // encryptMsg
				try {
					// params[2] must be a byte array, and encryptMsg returns a String.
					String r = helper.encryptMsg(
						params[0],
						(String)params[1],
						(byte [])params[2]
					);
					return (new UamsEncryptionServiceResponse(r));
				} catch (Throwable t) {
					// Casting failures and missing params are caught here too. Anything that is
					// not a UamsException becomes a UamsOperationException with code -1.
					UamsException t_clone = (t instanceof UamsException ? (UamsException)t : (new UamsOperationException(-1,UamsException.getNestedMessage(t))));
					UamsEncryptionServiceResponse resp = new UamsEncryptionServiceResponse(t_clone);
					resp.setUamsFailure();
					return resp;
				}
		}
		// Only an unmatched methodId reaches here, and it returns null instead of a response.
		return null;
	}
}
