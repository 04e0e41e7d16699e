package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsEncryptionServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsEncryptionServiceResponse;

/**
 * Proxy module forwarding the UAMS encryption service calls to a remote invoker.
 * 
 */
public class UamsEncryptionServiceProxyModule extends UamsAbstractModule {
   
	private static final String timeLable = "Thu Apr 21 19:20:03 IDT 2005";
  
    /**
     * 4. Invoker.
     * Configuration property name, mandatory.
     * Defines the invoker Java Class. 
     */
	public static final String PN_INVOKER      = "invoker.class";
	
    /**
     * 5. Service name.
     * Configuration property name, mandatory.
     * The service name for binding with the invoker.
     */
    public static final String PN_SERVICE_NAME	= "servicename";
	
    /**
     * 6. REMOTE TARGET.
     * Defines the remote target for the invoker - needed for activation of the module.
     */
    protected UamsRemoteTarget m_target = null;
    
    /**
     * 7. Invoker.
     * Defines the remote invoker.
     */
    protected UamsRemoteServiceInvoker remoteInvoker = null;
           
    /**
     * 8. Name of the service bound to the invoker.
     */
    protected String serviceName = null;
           
    /**
     * 9. Reference for the service - implementing the UamsService interface.
     */
    protected UamsService service = null;
       
    /**
     * Creates the service implementation.
     */
    protected UamsService createService() {
    	// The returned object is an inner instance that reads remoteInvoker and m_target from this
    	// module on each call, so it needs init and activate to have run first.
    	return new UamsEncryptionServiceProxyModule_serviceImpl();
    }
    
    /**
     * 1.  INIT(...)
     * 
     * Register the service implementation.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props) 
		throws UamsOperationException {
    	
    	// register service implementation
		service = createService();
		
		// get the invoker as mandatory property.
		String s = props.getString(PN_INVOKER, null);
		// Both properties are mandatory. service is already created when either check fails.
		if (s == null ) {
			throw new UamsConfigurationException ("not configured: " + PN_INVOKER);
		}
		remoteInvoker = (UamsRemoteServiceInvoker) context.lookup(s);
		if (remoteInvoker == null) {
			throw new UamsOperationException ("invoker not found: " + s);
		}
		
		// get the service name as mandatory property
		serviceName = props.getString(PN_SERVICE_NAME, null);
		if (serviceName == null ) {
			throw new UamsConfigurationException ("not configured: " + PN_SERVICE_NAME);
		}
    }
    
    /**
     * 2. ACTIVATE();
     * Initialize the remote target for the service based on the serviceName and remoteInvoker. 
     */
    public void activate() throws UamsOperationException {
		
    	   super.activate();
    	   
    	   try {
    	       // The target is resolved once and reused by all requests until activate runs again.
    	       m_target = remoteInvoker.getRemoteTarget(serviceName);
    	   }
    	   catch (UamsConfigurationException ex) {
    	       throw ex;
    	   }
    	   
    }
    
    /**
     * 3. INTRODUCE();
     * The module descriptor.
     */
    public UamsModuleDescriptor introduce () { 
       
        return null;
    }
      
    /**
     * 4. TERMINATE();
     */
    public void terminate () {
    	
       // m_target is kept. A service reference obtained earlier still reads remoteInvoker from
       // here, so a later call through it fails with a RuntimeException wrapping a
       // NullPointerException.
       service = null;  
       remoteInvoker = null;
    }
       
    /**
     * 5. GET_SERVICE();
     */
    public UamsService getService() {
     
        return service;
    }
       
    protected class UamsEncryptionServiceProxyModule_serviceImpl extends Object 
        implements UamsEncryptionService, UamsService {
		
        /**
         * Send the request to the remote server and process the result.
         * 
         * @param request - the remote request object.
         * @return - the result of the remote invocation.
         * @throws UamsException - on an error response or if the response reports a failure. 
         */
        protected Object handleRequest (UamsEncryptionServiceRequest request) throws UamsException {
	    
        	// submit the request.
            UamsGenericResponse response = remoteInvoker.invoke(request, m_target);
            
            // handle error response
            if (response instanceof UamsErrorResponse) {
            	// This is checked before the cast, so a transport-level error surfaces as
            	// UamsOperationException with the server's message.
            	throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, 
            	    ((UamsErrorResponse)response).getMessage());
            }
            
            // handle validation response.
            UamsEncryptionServiceResponse bizResponse = (UamsEncryptionServiceResponse)response;
            if (bizResponse.UAMS_FAILURE) {
                Object t = bizResponse.getResponse();
                // The thrown exception keeps its own subtype. The caller sees it only if it is a
                // UamsSecurityException or UamsOperationException, because the methods below wrap
                // anything else.
                if (t instanceof UamsException) {
                    throw (UamsException)t;
                }
                throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, t.toString());
            }
            
            return bizResponse.getResponse();
        }
    	   
	  public boolean isEncrypted (java.lang.Object param0,java.lang.String param1,java.lang.String param2) throws UamsSecurityException,UamsOperationException {
	    
		    Object[] plist = new Object[3];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = param2;
		    
		    // build the request object.
		    UamsEncryptionServiceRequest request = 
		    new UamsEncryptionServiceRequest(plist);		
		    request.setMethodId(UamsEncryptionServiceRequest.ISENCRYPTED_OBJECT_STRING_STRING_METHOD);
		    
            // Only UamsSecurityException and UamsOperationException are declared. Any other
            // UamsException from the server payload falls to the generic catch and reaches the
            // caller as a RuntimeException with its toString text.
            try {
			    
                // The payload must be a Boolean. A null payload causes a NullPointerException on
                // unboxing, which becomes a RuntimeException.
                return ((Boolean)handleRequest (request)).booleanValue();
                
            } catch (UamsSecurityException ex) {
                throw ex;
            } catch (UamsOperationException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  public byte [] decryptMsg (java.lang.Object param0,java.lang.String param1,java.lang.String param2) throws UamsSecurityException,UamsOperationException {
	    
		    Object[] plist = new Object[3];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = param2;
		    
		    // build the request object.
		    UamsEncryptionServiceRequest request = 
		    new UamsEncryptionServiceRequest(plist);		
		    request.setMethodId(UamsEncryptionServiceRequest.DECRYPTMSG_OBJECT_STRING_STRING_METHOD);
		    
            try {
			    
                // The payload must be a byte array. It is returned as received from the invoker.
                return (byte [])handleRequest (request);
                
            } catch (UamsSecurityException ex) {
                throw ex;
            } catch (UamsOperationException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  public java.lang.String encryptMsg (java.lang.Object param0,java.lang.String param1,byte [] param2) throws UamsSecurityException,UamsOperationException {
	    
		    Object[] plist = new Object[3];
		    plist[0] = param0;
		    plist[1] = param1;
		    // The byte array is placed into the argument list without being copied here.
		    plist[2] = param2;
		    
		    // build the request object.
		    UamsEncryptionServiceRequest request = 
		    new UamsEncryptionServiceRequest(plist);		
		    request.setMethodId(UamsEncryptionServiceRequest.ENCRYPTMSG_OBJECT_STRING_BYTEar_METHOD);
		    
            try {
			    
                return (java.lang.String)handleRequest (request);
                
            } catch (UamsSecurityException ex) {
                throw ex;
            } catch (UamsOperationException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
    }
}
