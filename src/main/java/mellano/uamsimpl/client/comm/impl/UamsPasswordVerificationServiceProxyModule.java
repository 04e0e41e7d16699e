/*
 * Forwards password verification calls to a remote service. init creates the inner service object,
 * looks up the invoker module and reads the remote service name. activate then asks that invoker
 * for the remote target, so init and activate must both run before any verify call. Each verify
 * overload packs its arguments into a request tagged with a method id and passes it through
 * handleRequest. handleRequest sends the request and turns error or failure responses into
 * exceptions. The inner class reads the enclosing module's invoker and target fields directly.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordPolicyInfo;
import mellano.uams.cred.UamsPasswordVerificationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordVerificationServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordVerificationServiceResponse;

public class UamsPasswordVerificationServiceProxyModule extends UamsAbstractModule {
  private static final String timeLable="Thu Feb 09 11:44:21 IST 2006";
  
  

	/** Configuration parameter that controls the invoker module to be used. */
  public static final String	PN_INVOKER	     = "invoker.class";

	/** Configuration parameter that controls the name of the service to invoke. */
  public static final String	PN_SERVICE_NAME = "servicename";

  /**
   * Set in activate and passed with every request; it stays null until activate has run.
   */
  protected UamsRemoteTarget m_target = null;
  /**
   * Set in init from the module context and used by activate and by every remote call.
   */
  protected UamsRemoteServiceInvoker remoteInvoker = null;
  
  protected String serviceName = null; 

  protected UamsService service = null;
  
  /**
   * Subclasses may override this to supply another implementation; init calls it first.
   */
  protected UamsService createService(){
    return new UamsPasswordVerificationServiceProxyModule_serviceImpl();
  }
  
  public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties)
	                                                        throws UamsOperationException {
  	// The service is built before the configuration checks, so getService returns it even when a
  	// check below throws.
  	service = createService();
  	
  	String invokerModuleName = configProperties.getString(UamsPasswordVerificationServiceProxyModule.PN_INVOKER,
  																						null );
  	// There is no default invoker name, so a missing invoker.class setting stops init with a
  	// configuration error.
  	if( invokerModuleName == null ){
  	  throw new UamsConfigurationException("not configured: "+UamsPasswordVerificationServiceProxyModule.PN_INVOKER);
  	}
		// A null lookup result means no module is registered under the configured name. Any other
		// type of module fails the cast.
		remoteInvoker = (UamsRemoteServiceInvoker)context.lookup(invokerModuleName);
		
		if( remoteInvoker == null ){
			throw new UamsOperationException( "invoker not found: "+invokerModuleName );
		}

		
	  // servicename also has no default and is required.
	  serviceName = configProperties.getString(UamsPasswordVerificationServiceProxyModule.PN_SERVICE_NAME,null);
  	if( serviceName == null ){
  	  throw new UamsConfigurationException("not configured: "+UamsPasswordVerificationServiceProxyModule.PN_SERVICE_NAME);
  	}
	}

  public void activate() throws UamsOperationException {
  	super.activate();
		//connect to remote service    
		try{
  		// Resolves the configured name to a target. The configuration exception is rethrown
  		// unchanged, and other operation exceptions propagate through the throws clause.
  		m_target = remoteInvoker.getRemoteTarget( serviceName );
		}catch(UamsConfigurationException e){
		  throw e;
		}
  }
	
	public UamsModuleDescriptor introduce(){
	  return null;
	}

	/**
	 * Only the service and invoker references are cleared; m_target and serviceName keep their
	 * values.
	 */
	public void terminate(){
    // unreferenced all objects
		service = null;
		remoteInvoker = null;
	}
	
	public UamsService getService(){
	  return service;
	}
  
  protected class UamsPasswordVerificationServiceProxyModule_serviceImpl implements 
      UamsPasswordVerificationService , UamsService 
    {

  /** Handling request sending - single point at the code*/
  protected Object handleRequest( UamsPasswordVerificationServiceRequest request ) throws UamsException
      {
    // Every overload funnels through this single send, so response handling lives in one place.
    UamsGenericResponse response = remoteInvoker.invoke( request , m_target );
    // if error and not RuntimeException - throw corresponding UamsException
    if( response instanceof UamsErrorResponse ){
      // A transport-level error response becomes a COMMUNICATION_ERROR carrying the remote
      // message.
      throw new UamsOperationException( UamsOperationException.COMMUNICATION_ERROR , 
            ((UamsErrorResponse)response).getMessage() );
    }

        // Any other response is assumed to be this specific type. A different type throws
        // ClassCastException, which verify rewraps as RuntimeException.
        UamsPasswordVerificationServiceResponse specResponse = 
            (UamsPasswordVerificationServiceResponse)response;
     // When UAMS_FAILURE is set, the payload describes the failure instead of a result.
     if( specResponse.UAMS_FAILURE ){
        Object ex = specResponse.getResponse();
       // A remote UamsException is rethrown as is. A remote UamsVerificationException, for
       // example, reaches the verify caller with its own type.
       if( ex instanceof UamsException ){
        throw (UamsException)ex;
     }else{
           throw new UamsOperationException( UamsOperationException.COMMUNICATION_ERROR , 
               ex.toString() );
     }
    }else{
     // On success the payload is the method's result; verify casts it to Boolean.
     return specResponse.getResponse();
    }
      }
  
  public boolean verify(Object subject, char[] password, UamsUser user,
      UamsPasswordPolicyInfo policyInfo) throws UamsSecurityException,
      UamsVerificationException, UamsOperationException
      {
    // The order is subject, password, user, policyInfo. It must match what the remote side expects
    // for this method id.
    Object[] args = new Object[]{
        subject, password, user, policyInfo
    };
    UamsPasswordVerificationServiceRequest request = new UamsPasswordVerificationServiceRequest( args );
    request.setMethodId( UamsPasswordVerificationServiceRequest.VERIFY_OBJECT_CHARar_UAMSUSER_UAMSPASSWORDPOLICYINFO_METHOD );
    try
            {
      return ((Boolean)handleRequest( request )).booleanValue();
            }
    catch(UamsSecurityException e)
            {
      throw e;
            }
    catch(UamsVerificationException e)
            {
      throw e;
            }
    catch(UamsOperationException e)
            {
      throw e;
            }
    catch(Exception e)
            {
      // Any exception not caught above is wrapped in a RuntimeException that keeps only its text.
      // This includes other UamsException subtypes and cast failures.
      throw new RuntimeException( e.toString() );
            }
      }
  
  public boolean verify(Object subject, char[] password, String userName,
      UamsPasswordPolicyInfo policyInfo) throws UamsSecurityException,
      UamsVerificationException, UamsOperationException
      {
    // Same as the UamsUser overload, except the user is identified by name and sent as a String.
    Object[] args = new Object[]{
        subject, password, userName, policyInfo
    };
    UamsPasswordVerificationServiceRequest request = new UamsPasswordVerificationServiceRequest( args );
    request.setMethodId( UamsPasswordVerificationServiceRequest.VERIFY_OBJECT_CHARar_STRING_UAMSPASSWORDPOLICYINFO_METHOD );
    try
            {
      return ((Boolean)handleRequest( request )).booleanValue();
            }
    catch(UamsSecurityException e)
            {
      throw e;
            }
    catch(UamsVerificationException e)
            {
      throw e;
            }
    catch(UamsOperationException e)
            {
      throw e;
            }
    catch(Exception e)
            {
      throw new RuntimeException( e.toString() );
            }
      }
  
  public boolean verify(Object subject, char[] password,
      UamsPasswordPolicyInfo policyInfo) throws UamsSecurityException,
      UamsVerificationException, UamsOperationException
      {
    // No user argument is sent, so the request carries three elements instead of four.
    Object[] args = new Object[]{
        subject, password, policyInfo
    };
    UamsPasswordVerificationServiceRequest request = new UamsPasswordVerificationServiceRequest( args );
    request.setMethodId( UamsPasswordVerificationServiceRequest.VERIFY_OBJECT_CHARar_UAMSPASSWORDPOLICYINFO_METHOD );
    try
            {
      return ((Boolean)handleRequest( request )).booleanValue();
            }
    catch(UamsSecurityException e)
            {
      throw e;
            }
    catch(UamsVerificationException e)
            {
      throw e;
            }
    catch(UamsOperationException e)
            {
      throw e;
            }
    catch(Exception e)
            {
      throw new RuntimeException( e.toString() );
            }
      }
    }
}
