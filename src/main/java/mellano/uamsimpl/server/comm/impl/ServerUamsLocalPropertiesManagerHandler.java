/*
 * Serves one remote call against a local-properties service. The request is cast to its
 * properties-manager form, and the UamsLocalPropertiesManager is found through UamsSystem by index
 * or by name. The method id then picks get, set, putAll, getEntries, removeAll or remove, with
 * arguments unpacked by position from the params array. A lookup failure returns a
 * UamsErrorResponse. A failure inside the call returns a failure-flagged response that carries a
 * UamsException.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsLocalPropertiesManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLocalPropertiesManagerResponse;
import mellano.uamsimpl.shared.service.config.UamsLocalPropertiesManager;

import java.util.Hashtable;

/**
 * UamsLocalPropertiesManager client stub communication handler. Gets the
 * relevant service, invokes the requested method and returns a response object
 * that contains the results of the requested method.
 */

public class ServerUamsLocalPropertiesManagerHandler implements
		UamsRequestHandler {

	private final static String timeLable = "Mon Aug 18 17:14:44 IDT 2003";

	public UamsGenericResponse handle(UamsGenericRequest request) {
		// The cast is outside any try, so the caller must pass a
		// UamsLocalPropertiesManagerRequest; any other request type throws ClassCastException out
		// of handle.
		UamsLocalPropertiesManagerRequest req = (UamsLocalPropertiesManagerRequest) request;
		int serviceIndex = req.getServiceIndex();
		UamsLocalPropertiesManager serviceRef = null;
		try {
			// A non-negative index wins, so index 0 looks the service up by position and ignores
			// the name, while an index such as -1 falls back to the service name.
			if (serviceIndex >= 0) {
				serviceRef = (UamsLocalPropertiesManager) UamsSystem
						.getService(null, serviceIndex);
			} else {
				String name = req.getServiceName();
				serviceRef = (UamsLocalPropertiesManager) UamsSystem
						.getService(null, name);
			}
		} catch (Exception e) {
			// The lookup and the cast to UamsLocalPropertiesManager share this catch, so a missing
			// service and a service of another type both end here as an error response holding
			// only the exception text.
			return new UamsErrorResponse(e.toString());
		}
		int methodId = req.getMethodId();
		Object[] params = req.getParams();
		UamsLocalPropertiesManagerResponse response = null;
		switch (methodId) {
		case UamsLocalPropertiesManagerRequest.GET_OBJECT_STRING_STRING_METHOD:
			try {
				// params[0] is passed untyped while params[1] and params[2] must be Strings; a
				// wrong type, a too-short array or a null serviceRef throws inside the try and
				// becomes a failure response.
				String ret = serviceRef.get(params[0], (String) params[1],
						(String) params[2]);
				response = new UamsLocalPropertiesManagerResponse(ret);
			} catch (Throwable tr) {
				// A UamsException is forwarded unchanged; any other Throwable, Errors included, is
				// wrapped in a UamsOperationException with code -1 and the nested message.
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsLocalPropertiesManagerResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsLocalPropertiesManagerRequest.SET_OBJECT_STRING_STRING_METHOD:
			try {
				// The void call reports success with an empty response.
				serviceRef.set(params[0], (String) params[1],
						(String) params[2]);
				response = new UamsLocalPropertiesManagerResponse();
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsLocalPropertiesManagerResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsLocalPropertiesManagerRequest.PUTALL_OBJECT_HASHTABLE_METHOD:
			try {
				// params[1] is cast to a raw Hashtable, so a value of any other type fails the
				// cast and ends in a failure response.
				serviceRef.putAll(params[0], (Hashtable) params[1]);
				response = new UamsLocalPropertiesManagerResponse();
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsLocalPropertiesManagerResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsLocalPropertiesManagerRequest.GETENTRIES_OBJECT_METHOD:
			try {
				// The Hashtable from getEntries is handed to the response constructor as returned,
				// null included.
				Hashtable entries = serviceRef.getEntries(params[0]);
				response = new UamsLocalPropertiesManagerResponse(entries);
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsLocalPropertiesManagerResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsLocalPropertiesManagerRequest.REMOVEALL_OBJECT_METHOD:
			try {
				serviceRef.removeAll(params[0]);
				response = new UamsLocalPropertiesManagerResponse();
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsLocalPropertiesManagerResponse(e);
				response.setUamsFailure();
			}
			break;
		case UamsLocalPropertiesManagerRequest.REMOVE_OBJECT_STRING_METHOD:
			try {
				serviceRef.remove(params[0], (String) params[1]);
				response = new UamsLocalPropertiesManagerResponse();
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsLocalPropertiesManagerResponse(e);
				response.setUamsFailure();
			}
			break;
		// An unknown method id returns null instead of a response, even though the service lookup
		// has already run.
		default:
			return null;
		}

		// Each case assigns response in both its success and failure paths, so only the default
		// branch yields null.
		return response;
	}
}
