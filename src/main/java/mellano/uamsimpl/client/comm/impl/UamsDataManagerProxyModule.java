/*
 * Exposes the UamsDataManager interface locally and forwards each call to a remote service through
 * a configured invoker. init creates the inner proxy object, looks up the invoker in the module
 * context by the configured name, and reads the service name. activate then asks that invoker for
 * the remote target. Each data-manager method packs its arguments into an Object array, tags the
 * request with a method id, and passes it to handleRequest. handleRequest sends the request with
 * the module's invoker and target and turns error or failure replies into exceptions. init must
 * run before any call, because the proxy reads remoteInvoker from the module, and activate is what
 * sets the target those calls are sent to.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerResponse;

/**
 * Module whose lifecycle methods set up and clear the invoker, service name and remote target that
 * the inner proxy reads at call time; getService hands out that proxy.
 */
public class UamsDataManagerProxyModule extends UamsAbstractModule {
   
	private static final String timeLable = "Mon Dec 08 16:09:33 IST 2003";
  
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
    	// Returns a new inner instance tied to this module, so it reads this module's invoker and
    	// target when each call runs rather than holding its own copies.
    	return new UamsDataManagerProxyModule_serviceImpl();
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
		// A missing property is reported as a configuration error before any lookup; service has
		// already been assigned by this point even if init fails here.
		if (s == null ) {
			throw new UamsConfigurationException ("not configured: " + PN_INVOKER);
		}
		// The property value is a name resolved through the module context, and the result is
		// cast, so a registered object of another type fails with ClassCastException.
		remoteInvoker = (UamsRemoteServiceInvoker) context.lookup(s);
		// A name that is configured but resolves to nothing is reported as an operation error, not
		// a configuration error, which keeps the two cases apart.
		if (remoteInvoker == null) {
			throw new UamsOperationException ("invoker not found: " + s);
		}
		
		// get the service name as mandatory property
		serviceName = props.getString(PN_SERVICE_NAME, null);
		// The service name is only read and checked here; it is first used in activate to obtain
		// the target.
		if (serviceName == null ) {
			throw new UamsConfigurationException ("not configured: " + PN_SERVICE_NAME);
		}
    }
    
    /**
     * 2. ACTIVATE();
     * Initialize the remote target for the service based on the serviceName and remoteInvoker. 
     */
    public void activate() throws UamsOperationException {
		
    	   // Base-class activation runs first; if it throws, no target is fetched and m_target
    	   // keeps its previous value.
    	   super.activate();
    	   
    	   try {
    	       // The target is resolved once per activation, and every later request from the
    	       // proxy reuses this same object.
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
       
        // No descriptor is supplied; callers of introduce receive null.
        return null;
    }
      
    /**
     * 4. TERMINATE();
     */
    public void terminate () {
    	
       // Only the service and invoker references are cleared, and m_target keeps its value. After
       // this, a proxy obtained earlier fails inside handleRequest, and the public method reports
       // that as a RuntimeException.
       service = null;  
       remoteInvoker = null;
    }
       
    /**
     * 5. GET_SERVICE();
     */
    public UamsService getService() {
     
        // Null before init has run and after terminate.
        return service;
    }
       
    /**
     * Non-static inner class, so every method shares the outer module's remoteInvoker and
     * m_target. It also implements UamsService so that getService can return it.
     */
    protected class UamsDataManagerProxyModule_serviceImpl extends Object 
        implements UamsDataManager, UamsService {
		
        /**
         * Send the request to the remote server and process the result.
         * 
         * @param request - the remote request object.
         * @return - the result of the remote invocation.
         * @throws UamsException - on an error response or if the response reports a failure. 
         */
        protected Object handleRequest (UamsDataManagerRequest request) throws UamsException {
	    
        	// submit the request.
            UamsGenericResponse response = remoteInvoker.invoke(request, m_target);
            
            // handle error response
            if (response instanceof UamsErrorResponse) {
            	// Transport-level failures are reported under the COMMUNICATION_ERROR code,
            	// carrying the error response's message text.
            	throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, 
            	    ((UamsErrorResponse)response).getMessage());
            }
            
            // handle validation response.
            UamsDataManagerResponse bizResponse = (UamsDataManagerResponse)response;
            // A reply that arrived normally can still mark a server-side failure; the payload then
            // holds the cause instead of a result.
            if (bizResponse.UAMS_FAILURE) {
                Object t = bizResponse.getResponse();
                if (t instanceof UamsException) {
                    // A UamsException sent back by the server is rethrown as it is, so its
                    // concrete type reaches the specific catch clauses in the calling method.
                    throw (UamsException)t;
                }
                // Any other failure payload is reduced to its toString text under the
                // communication error code.
                throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, t.toString());
            }
            
            // On success the payload is returned untyped; each calling method casts it to its own
            // return type.
            return bizResponse.getResponse();
        }
    	   
        public String [] getTypes () throws UamsException {
        
		    // Takes no arguments, so an empty array is sent and only the method id identifies the
		    // call.
		    Object[] plist = new Object[0];
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    // The method id tells the receiving side which interface method to run; overloads such
		    // as the four newObject variants each need their own id.
		    request.setMethodId(UamsDataManagerRequest.GETTYPES_METHOD);
		    
            try {
			    
                // A payload that is not a String[] raises ClassCastException here, which the final
                // catch converts.
                return (String [])handleRequest (request);
                
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                // Catches whatever is not a UamsException, such as cast errors or a
                // NullPointerException after terminate. It rethrows it unchecked, carrying only
                // the cause's toString text and not the cause object.
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * The array order must match what the server expects for this method id: context, name,
	   * spec, then the int boxed as Integer, because the array holds only objects.
	   */
	  public UamsObject newObject (java.lang.Object param0,java.lang.String param1,UamsObjectSpec param2,int param3) throws UamsIllegalArgumentException,UamsException {
	    
		    Object[] plist = new Object[4];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = param2;
		    plist[3] = new Integer(param3);
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_METHOD);
		    
            try {
			    
                return (UamsObject)handleRequest (request);
                
            } catch (UamsIllegalArgumentException ex) {
                // These clauses rethrow unchanged, so exceptions from handleRequest reach the
                // caller exactly as handleRequest produced them.
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * The long and the int are boxed, so a call such as (ctx, "t", 5L, 2) sends [ctx, "t", Long
	   * 5, Integer 2].
	   */
	  public UamsEnumeration getObjects (java.lang.Object param0,java.lang.String param1,long param2,int param3) throws UamsNotActiveException,UamsException {
	    
		    Object[] plist = new Object[4];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = new Long(param2);
		    plist[3] = new Integer(param3);
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.GETOBJECTS_OBJECT_STRING_LONG_INT_METHOD);
		    
            try {
			    
                return (UamsEnumeration)handleRequest (request);
                
            } catch (UamsNotActiveException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * No result is used: success means handleRequest returned without throwing, whatever payload
	   * came back.
	   */
	  public void addObject (java.lang.Object param0,UamsObject param1,int param2) throws UamsDuplicationException,UamsVerificationException,UamsNotActiveException,UamsException {
	    
		    Object[] plist = new Object[3];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = new Integer(param2);
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.ADDOBJECT_OBJECT_UAMSOBJECT_INT_METHOD);
		    
            try {
			    
                 handleRequest (request);
                 return;
                
            } catch (UamsDuplicationException ex) {
                throw ex;
            } catch (UamsVerificationException ex) {
                throw ex;
            } catch (UamsNotActiveException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * Returns the server's object cast to UamsObject; a not-found or not-active failure from the
	   * server arrives as that exception type.
	   */
	  public UamsObject getObject (java.lang.Object param0,java.lang.String param1,int param2) throws UamsNotFoundException,UamsNotActiveException,UamsException {
	    
		    Object[] plist = new Object[3];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = new Integer(param2);
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.GETOBJECT_OBJECT_STRING_INT_METHOD);
		    
            try {
			    
                return (UamsObject)handleRequest (request);
                
            } catch (UamsNotFoundException ex) {
                throw ex;
            } catch (UamsNotActiveException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * Same argument layout as the four-argument getObjects; only the method id differs, so a
	   * wrong id would silently run the other server method.
	   */
	  public UamsEnumeration getNames (java.lang.Object param0,java.lang.String param1,long param2,int param3) throws UamsNotActiveException,UamsException {
	    
		    Object[] plist = new Object[4];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = new Long(param2);
		    plist[3] = new Integer(param3);
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.GETNAMES_OBJECT_STRING_LONG_INT_METHOD);
		    
            try {
			    
                return (UamsEnumeration)handleRequest (request);
                
            } catch (UamsNotActiveException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  public int getTypeCount () throws UamsException {
	    
		    Object[] plist = new Object[0];
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.GETTYPECOUNT_METHOD);
		    
            try {
			    
                // The payload must be an Integer. A null payload makes intValue throw
                // NullPointerException, which the last catch reports as a RuntimeException.
                return ((Integer)handleRequest (request)).intValue();
                
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * Five-argument overload: the view is appended as the fifth element, and a separate method
	   * id distinguishes it from the four-argument form.
	   */
	  public UamsEnumeration getObjects (java.lang.Object param0,java.lang.String param1,long param2,int param3,UamsObjectView param4) throws UamsNotActiveException,UamsException {
	    
		    Object[] plist = new Object[5];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = new Long(param2);
		    plist[3] = new Integer(param3);
		    plist[4] = param4;
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.GETOBJECTS_OBJECT_STRING_LONG_INT_UAMSOBJECTVIEW_METHOD);
		    
            try {
			    
                return (UamsEnumeration)handleRequest (request);
                
            } catch (UamsNotActiveException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * Sends the type name alone, in a one-element array.
	   */
	  public int getTypeId (java.lang.String param0) throws UamsNotFoundException,UamsException {
	    
		    Object[] plist = new Object[1];
		    plist[0] = param0;
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.GETTYPEID_STRING_METHOD);
		    
            try {
			    
                // Unboxed the same way as getTypeCount, so a non-Integer or null payload ends in a
                // RuntimeException.
                return ((Integer)handleRequest (request)).intValue();
                
            } catch (UamsNotFoundException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * Void like addObject; completion without an exception is the only success signal.
	   */
	  public void removeObject (java.lang.Object param0,java.lang.String param1,int param2) throws UamsNotFoundException,UamsNotActiveException,UamsException {
	    
		    Object[] plist = new Object[3];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = new Integer(param2);
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.REMOVEOBJECT_OBJECT_STRING_INT_METHOD);
		    
            try {
			    
                 handleRequest (request);
                 return;
                
            } catch (UamsNotFoundException ex) {
                throw ex;
            } catch (UamsNotActiveException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * In this overload the boxed int comes third and the view fourth, unlike the spec overloads,
	   * where the spec is third and the int fourth.
	   */
	  public UamsObject newObject (java.lang.Object param0,java.lang.String param1,int param2,UamsObjectView param3) throws UamsIllegalArgumentException,UamsException {
	    
		    Object[] plist = new Object[4];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = new Integer(param2);
		    plist[3] = param3;
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.NEWOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD);
		    
            try {
			    
                return (UamsObject)handleRequest (request);
                
            } catch (UamsIllegalArgumentException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * Combines the spec and view forms: [context, name, spec, Integer, view], under its own
	   * method id.
	   */
	  public UamsObject newObject (java.lang.Object param0,java.lang.String param1,UamsObjectSpec param2,int param3,UamsObjectView param4) throws UamsIllegalArgumentException,UamsException {
	    
		    Object[] plist = new Object[5];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = param2;
		    plist[3] = new Integer(param3);
		    plist[4] = param4;
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.NEWOBJECT_OBJECT_STRING_UAMSOBJECTSPEC_INT_UAMSOBJECTVIEW_METHOD);
		    
            try {
			    
                return (UamsObject)handleRequest (request);
                
            } catch (UamsIllegalArgumentException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * Adds the view as the fourth element to the three-argument getObject layout.
	   */
	  public UamsObject getObject (java.lang.Object param0,java.lang.String param1,int param2,UamsObjectView param3) throws UamsNotFoundException,UamsNotActiveException,UamsException {
	    
		    Object[] plist = new Object[4];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = new Integer(param2);
		    plist[3] = param3;
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.GETOBJECT_OBJECT_STRING_INT_UAMSOBJECTVIEW_METHOD);
		    
            try {
			    
                return (UamsObject)handleRequest (request);
                
            } catch (UamsNotFoundException ex) {
                throw ex;
            } catch (UamsNotActiveException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * Same argument layout as addObject but a different method id. Its declared exceptions
	   * include not-found instead of duplication.
	   */
	  public void setObject (java.lang.Object param0,UamsObject param1,int param2) throws UamsNotFoundException,UamsVerificationException,UamsNotActiveException,UamsException {
	    
		    Object[] plist = new Object[3];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = new Integer(param2);
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.SETOBJECT_OBJECT_UAMSOBJECT_INT_METHOD);
		    
            try {
			    
                 handleRequest (request);
                 return;
                
            } catch (UamsNotFoundException ex) {
                throw ex;
            } catch (UamsVerificationException ex) {
                throw ex;
            } catch (UamsNotActiveException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
	  /**
	   * Simplest newObject form: context, name and the boxed int, with no spec or view.
	   */
	  public UamsObject newObject (java.lang.Object param0,java.lang.String param1,int param2) throws UamsIllegalArgumentException,UamsException {
	    
		    Object[] plist = new Object[3];
		    plist[0] = param0;
		    plist[1] = param1;
		    plist[2] = new Integer(param2);
		    
		    // build the request object.
		    UamsDataManagerRequest request = 
		    new UamsDataManagerRequest(plist);		
		    request.setMethodId(UamsDataManagerRequest.NEWOBJECT_OBJECT_STRING_INT_METHOD);
		    
            try {
			    
                return (UamsObject)handleRequest (request);
                
            } catch (UamsIllegalArgumentException ex) {
                throw ex;
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex.toString());
            }       
        }
	    
    }
}
