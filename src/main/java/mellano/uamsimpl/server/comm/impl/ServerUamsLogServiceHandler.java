/*
 * Serves a single remote log call. The request is cast to its log-service form, the UamsLogService
 * is found by index or by name, and reportEvent runs with the event in params[0]. Success yields
 * an empty UamsLogServiceResponse. A lookup failure yields a UamsErrorResponse, and a call failure
 * yields a failure-flagged response holding a UamsException.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsLogServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLogServiceResponse;

/**
 * UamsLogService client stub communication handler. Gets the relevant service,
 * invokes the requested method and returns a response object that contains
 * the results of the requested method.
 * 
 */
public class ServerUamsLogServiceHandler implements UamsRequestHandler {

	private final static String timeLable = "Wed May 18 10:25:08 IDT 2005";

	public UamsGenericResponse handle(UamsGenericRequest request) {
		UamsLogServiceRequest req = (UamsLogServiceRequest) request;
		int serviceIndex = req.getServiceIndex();
		UamsLogService serviceRef = null;
		try {
			// A negative index selects lookup by service name instead of by position.
			if (serviceIndex >= 0) {
				serviceRef = (UamsLogService) UamsSystem.getService(null,
						serviceIndex);
			} else {
				String name = req.getServiceName();
				serviceRef = (UamsLogService) UamsSystem.getService(null, name);
			}
		} catch (Exception e) {
			return new UamsErrorResponse(e.toString());
		}
		int methodId = req.getMethodId();
		Object[] params = req.getParams();
		UamsLogServiceResponse response = null;
		switch (methodId) {
		case UamsLogServiceRequest.REPORTEVENT_UAMSLOGEVENT_METHOD:
			try {
				// params[0] must be a UamsLogEvent; a wrong type, a missing element or a null
				// serviceRef throws here and is caught below.
				serviceRef.reportEvent((UamsLogEvent) params[0]);
				response = new UamsLogServiceResponse();
			} catch (Throwable tr) {
				UamsException e = (tr instanceof UamsException) ? (UamsException) tr
						: new UamsOperationException(-1,
								UamsException.getNestedMessage(tr));
				response = new UamsLogServiceResponse(e);
				response.setUamsFailure();
			}
			break;
		default:
			// Any method id other than the reporting one returns null.
			return null;
		}

		return response;
	}
}
