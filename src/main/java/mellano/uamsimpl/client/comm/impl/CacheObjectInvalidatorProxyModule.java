/*
 * Client-side module exposing a CacheObjectInvalidator service whose calls are turned into
 * requests and sent through a remote service invoker. init must run first: it creates the service
 * object, looks up the invoker named by the invoker.class property in the module context, and
 * reads the service name. activate then resolves the remote target for that name. Each service
 * method packs its arguments into an array, tags the request with a method ID and hands it to
 * handleRequest, which uses the module's shared invoker and target and turns error or failure
 * replies into exceptions.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.CacheObjectInvalidatorRequest;
import mellano.uamsimpl.shared.comm.impl.CacheObjectInvalidatorResponse;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;

public class CacheObjectInvalidatorProxyModule extends UamsAbstractModule {
    private static final String timeLable = "Thu Mar 04 15:42:20 IST 2004";

    /**
     * Property naming the invoker to look up in the module context.
     */
    public static final String PN_INVOKER = "invoker.class";
    /**
     * Property holding the name the invoker resolves to a remote target in activate.
     */
    public static final String PN_SERVICE_NAME = "servicename";

    /**
     * Set by activate; every request from the service goes to this target.
     */
    protected UamsRemoteTarget m_target = null;
    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName = null;
    /**
     * Created in init, returned by getService and cleared by terminate.
     */
    protected UamsService service = null;

    // template methods to be overridden

    protected UamsService createService() {
        // init calls this before checking any configuration, so the service field is set even when
        // a later check throws.
        return new CacheObjectInvalidatorProxyModule_serviceImpl();
    }

    // AbstractModule methods

    @Override
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
            throws UamsOperationException {
        service = createService();

        // A missing property comes back as the null default and is rejected with a configuration
        // exception.
        String invokerName = config.getString(PN_INVOKER, null);
        if (invokerName == null)
            throw new UamsConfigurationException("not configured: " + PN_INVOKER);

        // A name the context does not know yields null, which is reported as an operation error.
        remoteInvoker = (UamsRemoteServiceInvoker) context.lookup(invokerName);
        if (remoteInvoker == null)
            throw new UamsOperationException("invoker not found: " + invokerName);

        serviceName = config.getString(PN_SERVICE_NAME, null);
        if (serviceName == null)
            throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);
    }

    @Override
    public void activate() throws UamsOperationException {
        // The inherited activation runs before the target is resolved.
        super.activate();

        try {
            // Relies on init having set both the invoker and the service name.
            m_target = remoteInvoker.getRemoteTarget(serviceName);
        } catch (UamsConfigurationException ce) {
            throw ce;
        }
    }

    @Override
    public UamsModuleDescriptor introduce() {
        return null;
    }

    @Override
    public void terminate() {
        service = null;
        remoteInvoker = null;
    }

    @Override
    public UamsService getService() {
        return service;
    }

    // implementation classes

    protected class CacheObjectInvalidatorProxyModule_serviceImpl implements CacheObjectInvalidator, UamsService {

        /**
         * Sends the request to the activated target and unwraps the reply: an error response
         * becomes a communication-error exception, a failed response rethrows its carried
         * UamsException or wraps the payload's string form, and a successful one returns its
         * payload.
         */
        protected Object handleRequest(CacheObjectInvalidatorRequest request) throws UamsException {
            UamsGenericResponse sgResponse = remoteInvoker.invoke(request, m_target);
            if (sgResponse instanceof UamsErrorResponse) // communication exception
                throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,
                        ((UamsErrorResponse) sgResponse).getMessage());
            // Any reply that is not an error response is cast here, so a different type raises
            // ClassCastException.
            CacheObjectInvalidatorResponse response = (CacheObjectInvalidatorResponse) sgResponse;
            if (response.UAMS_FAILURE) {
                Object responseObject = response.getResponse();
                if (responseObject instanceof UamsException) {
                    throw (UamsException) responseObject;
                } else {
                    // A failure payload that is not a UamsException, such as a String message, is
                    // reported through its toString.
                    throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, responseObject.toString());
                }
            } else {
                return response.getResponse();
            }
        }

        public void invalidateStartingWith(Object serialLink, String cacheName,
                                           int keyStartingWith) throws UamsException {
            // Arguments go in the order the method declares them; the int prefix is boxed so it
            // fits the Object array.
            Object[] parameters = new Object[3];
            parameters[0] = serialLink;
            parameters[1] = cacheName;
            parameters[2] = Integer.valueOf(keyStartingWith);
            CacheObjectInvalidatorRequest request = new CacheObjectInvalidatorRequest(parameters);
            // The method ID marks which invalidator operation this parameter array belongs to.
            request.setMethodId(CacheObjectInvalidatorRequest.INVALIDATESTARTINGWITH_OBJECT_STRING_INT_METHOD);
            try {
                // The returned payload is discarded because the operation is void.
                handleRequest(request);
            } catch (UamsException u) {
                throw u;
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
        }

        public void invalidate(Object serialLink, String cacheName) throws UamsException {
            // Same request pattern as invalidateStartingWith, with two parameters and its own
            // method ID.
            Object[] parameters = new Object[2];
            parameters[0] = serialLink;
            parameters[1] = cacheName;
            CacheObjectInvalidatorRequest request = new CacheObjectInvalidatorRequest(parameters);
            request.setMethodId(CacheObjectInvalidatorRequest.INVALIDATE_OBJECT_STRING_METHOD);
            try {
                handleRequest(request);
            } catch (UamsException u) {
                throw u;
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
        }

        public void clear(Object serialLink) throws UamsException {
            // A single-parameter request using the clear method ID.
            Object[] parameters = new Object[1];
            parameters[0] = serialLink;
            CacheObjectInvalidatorRequest request = new CacheObjectInvalidatorRequest(parameters);
            request.setMethodId(CacheObjectInvalidatorRequest.CLEAR_OBJECT_METHOD);
            try {
                handleRequest(request);
            } catch (UamsException u) {
                throw u;
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
        }
    }
}
