/*
 * Abstract module base whose service sends a request object over a named ObjectConnection and
 * reads back a response. init resolves the connection named by the object.connection property in
 * the module context, and terminate drops it. createService picks a plain or tracing proxy
 * depending on the inherited toTrace flag. The proxy checks that the module is active, borrows a
 * connection, writes the request, reads the reply and then frees the connection, turning transport
 * failures into an error response instead of an exception.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLog;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.ObjectConnection;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

public abstract class ConnectionProxyModule extends UamsAbstractModule {


    /**
     * Property naming the ObjectConnection service to look up.
     */
    public static final String PN_OBJECT_CONNECTION = "object.connection";

    protected ObjectConnection connection = null;

    // implementation of AbstractModule template methods

    public UamsModuleDescriptor introduce() {
        return null;
    }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
            throws UamsOperationException {
        // The inherited init runs first, then the connection is resolved; a missing name or an
        // unknown service both fail as configuration errors.
        super.init(context, config);
        String connectionName = config.getString(PN_OBJECT_CONNECTION, null);
        if (connectionName == null)
            throw new UamsConfigurationException("Service " + PN_OBJECT_CONNECTION + " was not configured.");

        connection = (ObjectConnection) context.lookup(connectionName);
        if (connection == null)
            throw new UamsConfigurationException("Service " + connectionName + " was not found.");
    }

    public void terminate() throws UamsOperationException {
        super.terminate();
        connection = null;
    }

    protected UamsService createService() throws UamsOperationException {
        if (toTrace)
            return new TraceConnectionProxy();
        else
            return new ConnectionProxy();
    }


// Implementation classes

    protected class ConnectionProxy implements UamsService {
        /**
         * Returns a response in every case except a failed active check; transport problems come
         * back as a UamsErrorResponse.
         */
        protected UamsGenericResponse sendRequest(UamsGenericRequest request) throws UamsNotActiveException {
            Object rIn = null;
            // Runs before a connection is borrowed, so a failed check leaves nothing to free.
            activeCheck();

            // Declared outside the try so finally can free it; it stays null if getConnection
            // fails, and then nothing is freed.
            Object realConnection = null;
            UamsGenericResponse response;

            try {
                realConnection = connection.getConnection();
                connection.sendObject(realConnection, request);
                // A reply of another type fails the cast and is handled like any transport failure
                // below.
                response = (UamsGenericResponse) connection.receiveObject(realConnection);
            } catch (Exception e) {
                // The nested message is both logged and carried in the error response, so callers
                // can read the cause from the response.
                String msg = UamsException.getNestedMessage(e);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TRANSPORT,
                        " getConnection / receiveObject failed " + msg);
                response = new UamsErrorResponse(msg);
            } finally {
                try {
                    // A failure while freeing is only logged and does not replace the response
                    // already chosen.
                    if (realConnection != null)
                        connection.freeConnection(realConnection);
                } catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TRANSPORT, " freeConnection failed " + e.getMessage());
                }
            }

            return response;
        }
    }

    protected class TraceConnectionProxy extends ConnectionProxy {
        /**
         * Wraps the plain send with debug logging of the request on entry and the response on
         * exit, building the maps only when transport debug logging is enabled.
         */
        protected UamsGenericResponse sendRequest(UamsGenericRequest request) throws UamsNotActiveException {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable ht = new Hashtable();
                // Null is stored as the string "null" because Hashtable rejects null values.
                ht.put("request", (request == null ? "null" : request));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT, "method entry", ht);
            }

            UamsGenericResponse retObj = super.sendRequest(request);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable ht = new Hashtable();
                ht.put("returnObject", (retObj == null ? "null" : retObj));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT, "method exit", ht);
            }

            return retObj;
        }
    }
}
