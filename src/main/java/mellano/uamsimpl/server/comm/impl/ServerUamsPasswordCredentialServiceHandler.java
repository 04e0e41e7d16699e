/*
 * Serves remote calls to a password-credential service. The request is cast, and the
 * UamsPasswordCredentialService is found by index or by name. The method id then picks
 * changePassword, one of two createPasswordCredential overloads, changeCredentials or
 * validatePassword. Void calls return an empty response, credentials are wrapped as returned, and
 * the validation result is boxed in a Boolean. Lookup failures return a UamsErrorResponse; call
 * failures return a failure-flagged response holding a UamsException.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordCredentialServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordCredentialServiceResponse;

/**
 * UamsPasswordCredentialService client stub communication handler. Gets the
 * relevant service, invokes the requested method and returns a response object
 * that contains the results of the requested method.
 * 
 */
public class ServerUamsPasswordCredentialServiceHandler implements
		UamsRequestHandler {

	private final static String timeLable = "Sun May 07 10:48:01 IDT 2006";

	public UamsGenericResponse handle(UamsGenericRequest request) {
		// The cast is unguarded, so only UamsPasswordCredentialServiceRequest objects may be
		// routed here.
		UamsPasswordCredentialServiceRequest req = (UamsPasswordCredentialServiceRequest) request;
		int serviceIndex = req.getServiceIndex();
		UamsPasswordCredentialService serviceRef = null;
		try {
			// An index of 0 or more selects by position; a negative index selects by service name.
			if (serviceIndex >= 0) {
				serviceRef = (UamsPasswordCredentialService) UamsSystem
						.getService(null, serviceIndex);
			} else {
				String name = req.getServiceName();
				serviceRef = (UamsPasswordCredentialService) UamsSystem
						.getService(null, name);
			}
		} catch (Exception e) {
			// A missing service or one that is not a UamsPasswordCredentialService both yield an
			// error response carrying only the exception text.
			return new UamsErrorResponse(e.toString());
		}
		int methodId = req.getMethodId();
		Object[] params = req.getParams();
		UamsPasswordCredentialServiceResponse response = null;
		switch (methodId) {
		case UamsPasswordCredentialServiceRequest.CHANGEPASSWORD_OBJECT_STRING_STRING_STRING_METHOD:
			try {
				// The arguments are a key object and three Strings; there is no result, so success
				// is an empty response.
				serviceRef.changePassword(params[0], (String) params[1],
						(String) params[2], (String) params[3]);
				response = new UamsPasswordCredentialServiceResponse();
			} catch (Throwable tr) {
				// Non-UamsException throwables, including Errors, are wrapped in a
				// UamsOperationException with code -1.
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsPasswordCredentialServiceResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsPasswordCredentialServiceRequest.CREATEPASSWORDCREDENTIAL_OBJECT_STRING_METHOD:
			try {
				UamsCredential ret = serviceRef.createPasswordCredential(
						params[0], (String) params[1]);
				response = new UamsPasswordCredentialServiceResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsPasswordCredentialServiceResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsPasswordCredentialServiceRequest.CREATEPASSWORDCREDENTIAL_OBJECT_STRING_LONG_METHOD:
			try {
				// This overload adds a Long at params[2], unboxed with longValue; an Integer there
				// fails the cast and yields a failure response.
				UamsCredential ret = serviceRef.createPasswordCredential(
						params[0], (String) params[1],
						((Long) params[2]).longValue());
				response = new UamsPasswordCredentialServiceResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsPasswordCredentialServiceResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsPasswordCredentialServiceRequest.CHANGECREDENTIALS_OBJECT_STRING_UAMSCREDENTIAL_UAMSCREDENTIAL_METHOD:
			try {
				// params[2] and params[3] must both be UamsCredential objects.
				serviceRef.changeCredentials(params[0], (String) params[1],
						(UamsCredential) params[2], (UamsCredential) params[3]);
				response = new UamsPasswordCredentialServiceResponse();
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsPasswordCredentialServiceResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsPasswordCredentialServiceRequest.VALIDATEPASSWORD_OBJECT_STRING_STRING_STRING_METHOD:
			try {
				boolean ret = serviceRef.validatePassword(params[0],
						(String) params[1], (String) params[2],
						(String) params[3]);
				// The boolean result is boxed in a Boolean because the response is built from
				// objects.
				response = new UamsPasswordCredentialServiceResponse(new Boolean(
						ret));
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsPasswordCredentialServiceResponse(e);
				response.setUamsFailure();
			}
			break;
		default:
			// Unknown method ids return null rather than a response.
			return null;
		}

		return response;
	}
}
