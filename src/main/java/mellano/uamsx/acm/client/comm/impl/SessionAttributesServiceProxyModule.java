/*
 * Client-side proxy module that offers session attribute get and set operations by forwarding them
 * to a remote service. init builds the service object and resolves the invoker and service name
 * from configuration. activate then resolves the remote target, so calls made through the service
 * depend on init and activate having both run. Each call packs its arguments and a method id into
 * a request and sends it through the invoker. The reply is then turned into a return value or a
 * thrown exception. The inner service class reads the module's invoker and target fields on every
 * call, so it sees the target that activate sets after the service object was created.
 */
package mellano.uamsx.acm.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsx.acm.shared.comm.impl.SessionAttributesServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionAttributesServiceResponse;
import mellano.uamsx.acm.shared.services.SessionAttributesService;

public class SessionAttributesServiceProxyModule extends UamsAbstractModule {

	public static final String PN_INVOKER = "invoker.class";
	public static final String PN_SERVICE_NAME = "servicename";

    /**
     * Only assigned in activate, from the invoker and the configured service name; terminate does
     * not reset it.
     */
    protected UamsRemoteTarget m_target    = null;
    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName = null;
    protected UamsService service = null;

    /**
     * Non-static inner class, so every request uses the enclosing module's current remoteInvoker
     * and m_target rather than copies taken at construction.
     */
    protected class SessionAttributesServiceProxyModule_serviceImpl implements SessionAttributesService,UamsService {
		
		/**
		 * Shared by all three operations; an error response becomes a UamsOperationException with
		 * code 3 and that response's message.
		 */
		protected Object handleRequest(SessionAttributesServiceRequest req) throws UamsException {
			UamsGenericResponse generic_res = remoteInvoker.invoke(req, m_target);
			if (generic_res instanceof UamsErrorResponse) {
				throw new UamsOperationException(3, ((UamsErrorResponse)generic_res).getMessage());
			}
			
			// Any reply that is not an error response must be a UamsSessionAttributesServiceResponse,
			// or this cast throws ClassCastException.
			UamsSessionAttributesServiceResponse res = (UamsSessionAttributesServiceResponse)generic_res;
			// On the failure flag the payload carries the error: a UamsException payload is
			// rethrown as is, so remote subtypes reach the caller unchanged, and anything else is
			// wrapped using its toString text.
			if (res.UAMS_FAILURE) {
				Object obj = res.getResponse();
				if (obj instanceof UamsException) {
					throw (UamsException)obj;
				} else {
					throw new UamsOperationException(3, obj.toString());
				}
			}
			
			// On success the payload is returned untyped; callers cast it to the type they asked
			// for.
			return res.getResponse();
		}
	
		
		/**
		 * description
		 * 	set property to the remote service
		 * @throws UamsException 
		 * @throws mellano.uams.UamsIllegalArgumentException 
		 * @throws mellano.uams.UamsSecurityException 
		 * @throws mellano.uams.UamsNotFoundException 
		 * @throws mellano.uams.UamsNotActiveException 
		 */

		public Object setProperty (String pName, String pType, Object pValue) throws UamsNotFoundException, UamsSecurityException, UamsIllegalArgumentException, UamsNotActiveException, UamsException {
			SessionAttributesServiceRequest req;
			
			// Argument order (name, type, value) together with the method id tells the remote side
			// which overload to run.
			Object[] arguments = new Object[3];
			arguments[0] = pName;
			arguments[1] = pType;
			arguments[2] = pValue;
			req = new SessionAttributesServiceRequest (arguments);			
			req.setMethodId(SessionAttributesServiceRequest.SETPROPERTY_STRING_STRING_OBJECT_METHOD);
			try {
				return handleRequest(req);
			} catch (UamsNotFoundException e) {
				throw e;
			} catch (UamsSecurityException e) {
				throw e;
			} catch (UamsIllegalArgumentException e) {
				throw e;
			} catch (UamsNotActiveException e) {
				throw e;
			} catch (UamsException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
			
		}

		/**
		 * description
		 * 	get property from the remote service
		 * @throws UamsException 
		 * @throws mellano.uams.UamsIllegalArgumentException 
		 * @throws mellano.uams.UamsSecurityException 
		 * @throws mellano.uams.UamsNotFoundException 
		 * @throws mellano.uams.UamsNotActiveException 
		 */
		
		public Object getProperty (String pName, String pType, Object pDefault) throws UamsNotFoundException, UamsSecurityException, UamsIllegalArgumentException, UamsNotActiveException, UamsException {
			SessionAttributesServiceRequest req;
			
			Object[] arguments = new Object[3];
			arguments[0] = pName;
			arguments[1] = pType;
			arguments[2] = pDefault;
			req = new SessionAttributesServiceRequest (arguments);			
			req.setMethodId(SessionAttributesServiceRequest.GETPROPERTY_STRING_STRING_OBJECT_METHOD);
			try {
				return handleRequest(req);
			} catch (UamsNotFoundException e) {
				throw e;
			} catch (UamsSecurityException e) {
				throw e;
			} catch (UamsIllegalArgumentException e) {
				throw e;
			} catch (UamsNotActiveException e) {
				throw e;
			} catch (UamsException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}			
		
		/**
		 * description
		 * 	get property from the remote service
		 * @throws UamsException 
		 * @throws mellano.uams.UamsIllegalArgumentException 
		 * @throws mellano.uams.UamsSecurityException 
		 * @throws mellano.uams.UamsNotFoundException 
		 * @throws mellano.uams.UamsNotActiveException 
		 */

		public Object getProperty (String pName, String pType) throws UamsNotFoundException, UamsSecurityException, UamsIllegalArgumentException, UamsNotActiveException, UamsException {
			SessionAttributesServiceRequest req;
			
			// Two arguments with their own method id select the overload that takes no default
			// value.
			Object[] arguments = new Object[2];
			arguments[0] = pName;
			arguments[1] = pType;
			req = new SessionAttributesServiceRequest (arguments);
			req.setMethodId(SessionAttributesServiceRequest.GETPROPERTY_STRING_STRING_METHOD);
			try {
				return handleRequest(req);
			} catch (UamsNotFoundException e) {
				throw e;
			} catch (UamsSecurityException e) {
				throw e;
			} catch (UamsIllegalArgumentException e) {
				throw e;
			} catch (UamsNotActiveException e) {
				throw e;
			} catch (UamsException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}			
	}

	@Override
    protected UamsService createService() {    	
    	return new SessionAttributesServiceProxyModule_serviceImpl();
    }	
	
	@Override
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
        // The service object is created before configuration is checked, so it exists even if init
        // throws below.
        service = createService();		
        String sInvoker = config.getString(PN_INVOKER, null);
        if (sInvoker == null) {
            throw new UamsConfigurationException("not configured: " + PN_INVOKER);
        }
        // The configured name must resolve to a UamsRemoteServiceInvoker; a missing entry gives
        // UamsOperationException, and an entry of another type fails the cast.
        remoteInvoker = (UamsRemoteServiceInvoker)context.lookup(sInvoker);
        if (remoteInvoker == null) {
            throw new UamsOperationException("invoker not found: " + sInvoker);
        }
        serviceName = config.getString(PN_SERVICE_NAME, null);
        if (serviceName == null) {
            throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);
        }
    }
    
	@Override
    public void activate() throws UamsOperationException {
        // The parent's activation runs before the target lookup, and a UamsConfigurationException
        // from the lookup is rethrown unchanged.
        super.activate();
        try {
            m_target = remoteInvoker.getRemoteTarget(serviceName);
        } catch (UamsConfigurationException e) {
            throw e;
        }
    }
    
	@Override
    public UamsModuleDescriptor introduce() {
        return null;
    }

	@Override
    public void terminate() {
        // After this getService returns null, and later calls on a service object already handed
        // out have no invoker to use.
        service = null;
        remoteInvoker = null;
    }

	@Override
    public UamsService getService() {
        return service;
    }	
}
