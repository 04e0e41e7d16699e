/*
 * Serves remote calls to an object-name helper. The request is cast, and the UamsObjectNameHelper
 * service is found by index or by name. The method id then chooses one of nine operations:
 * getObjectNamespace, getObjectName, both toCanonicalForm overloads, fromCanonicalForm, the two
 * delimiter getters, getRootNamespace and isRelatedNamespaces. String results are wrapped directly
 * in a UamsObjectNameHelperResponse; the single int result is boxed. Lookup failures become a
 * UamsErrorResponse, and call failures become a failure-flagged response carrying a UamsException.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsObjectNameHelperRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectNameHelperResponse;

/**
 * UamsObjectNameHelper client stub communication handler. Gets the relevant
 * service, invokes the requested method and returns a response object that
 * contains the results of the requested method.
 * 
 */
public class ServerUamsObjectNameHelperHandler implements UamsRequestHandler {

	private final static String timeLable = "Sun Jul 11 11:25:43 IDT 2004";

	public UamsGenericResponse handle(UamsGenericRequest request) {
		// The caller must route only UamsObjectNameHelperRequest objects here, since this cast is
		// not guarded.
		UamsObjectNameHelperRequest req = (UamsObjectNameHelperRequest) request;
		int serviceIndex = req.getServiceIndex();
		UamsObjectNameHelper serviceRef = null;
		try {
			if (serviceIndex >= 0) {
				// A non-negative index such as 0 picks the service by position; a negative one
				// uses getServiceName.
				serviceRef = (UamsObjectNameHelper) UamsSystem.getService(
						null, serviceIndex);
			} else {
				String name = req.getServiceName();
				serviceRef = (UamsObjectNameHelper) UamsSystem.getService(null,
						name);
			}
		} catch (Exception e) {
			// The cast to UamsObjectNameHelper is inside the try, so a service of the wrong type
			// also ends here as a plain error response.
			return new UamsErrorResponse(e.toString());
		}
		int methodId = req.getMethodId();
		Object[] params = req.getParams();
		UamsObjectNameHelperResponse response = null;
		switch (methodId) {
		case UamsObjectNameHelperRequest.GETOBJECTNAMESPACE_STRING_METHOD:
			try {
				// Single-String methods read only params[0]; extra elements are ignored, and an
				// empty array throws ArrayIndexOutOfBoundsException, which becomes a failure
				// response.
				String ret = serviceRef
						.getObjectNamespace((String) params[0]);
				response = new UamsObjectNameHelperResponse(ret);
			} catch (Throwable tr) {
				// A UamsException passes through unchanged; anything else becomes a
				// UamsOperationException with code -1.
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectNameHelperResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectNameHelperRequest.FROMCANONICALFORM_STRING_METHOD:
			try {
				String ret = serviceRef
						.fromCanonicalForm((String) params[0]);
				response = new UamsObjectNameHelperResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectNameHelperResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectNameHelperRequest.TOCANONICALFORM_STRING_METHOD:
			try {
				// This one-argument toCanonicalForm has its own method id, separate from the
				// two-argument overload further down, so the id sent must match the number of
				// params.
				String ret = serviceRef.toCanonicalForm(
						(String) params[0]);
				response = new UamsObjectNameHelperResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectNameHelperResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectNameHelperRequest.GETNAMESPACENAMEDELIMITER_STRING_METHOD:
			try {
				String ret = serviceRef
						.getNamespaceNameDelimiter((String) params[0]);
				response = new UamsObjectNameHelperResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectNameHelperResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectNameHelperRequest.GETDEFAULTNAMESPACENAMEDELIMITER_METHOD:
			try {
				// params is never read for this id, so it may be empty or null.
				String ret = serviceRef.getDefaultNamespaceNameDelimiter();
				response = new UamsObjectNameHelperResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectNameHelperResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectNameHelperRequest.GETOBJECTNAME_STRING_METHOD:
			try {
				String ret = serviceRef.getObjectName(
						(String) params[0]);
				response = new UamsObjectNameHelperResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectNameHelperResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectNameHelperRequest.ISRELATEDNAMESPACES_STRING_STRING_METHOD:
			try {
				// isRelatedNamespaces is the only call here that returns an int; it is boxed in an
				// Integer for the response.
				int ret = serviceRef.isRelatedNamespaces(
						(String) params[0], (String) params[1]);
				response = new UamsObjectNameHelperResponse(new Integer(ret));
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectNameHelperResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectNameHelperRequest.TOCANONICALFORM_STRING_STRING_METHOD:
			try {
				// The two-argument overload reads params[0] and params[1], both as Strings.
				String ret = serviceRef.toCanonicalForm(
						(String) params[0], (String) params[1]);
				response = new UamsObjectNameHelperResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectNameHelperResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsObjectNameHelperRequest.GETROOTNAMESPACE_METHOD:
			try {
				// Like the default-delimiter case, this reads no params.
				String ret = serviceRef.getRootNamespace();
				response = new UamsObjectNameHelperResponse(ret);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsObjectNameHelperResponse(e);
				response.setUamsFailure();
			}
			break;
		default:
			// An unrecognised method id returns null instead of a response.
			return null;
		}

		// Every matched case sets response on both the success and failure paths, so the value
		// returned here is never null.
		return response;
	}
}
