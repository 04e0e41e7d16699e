package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsProfileRequest;
import mellano.uamsimpl.shared.comm.impl.UamsProfileResponse;
import mellano.uamsimpl.shared.utils.Tracer;

import java.util.Hashtable;

/**
 * This Module implements the Profile interface and passes the requests to the 
 * remote side of the communication
 */
public class UamsProxyProfileModule extends UamsAbstractModule {

  //the default invoker to use
  public static final String DEFAULT_PN_INVOKER = "comm.impl.UamsInvokerModule";

  /** Configuration parameter that controls the invoker module to be used. */
  public static final String PN_INVOKER = "invoker.class";

  public static final String DEFAULT_PN_SERVICE_NAME = "UamsProfile";

  /** Configuration parameter that controls the name of the service to invoke. */
  public static final String PN_SERVICE_NAME = "servicename";

  /** The local invoker*/
  protected UamsRemoteServiceInvoker remoteInvoker = null;

  /** The remote target of the invoked service */
  protected UamsRemoteTarget m_target = null;

  protected String serviceName = null;  

  protected UamsService profile = null;

  /**
   * The service object is built in the constructor, so getService returns it even before init.
   * terminate clears it.
   */
  public UamsProxyProfileModule(){
    profile = createService();
  }

  protected UamsService createService() {
    return new ProfileServiceImpl();
  }

  /**
   * Initializes the module.
   *  Gets the configured remote components    
   *  
   * @param context   the component's environment context, used to access other components and factories
   * @param configProperties the module's configuration parameters
   */
  public void init(UamsModuleManagmentContext context,
                      UamsConfigProperties configProperties) throws UamsOperationException
  {

    // The invoker name falls back to DEFAULT_PN_INVOKER, and the service name falls back to
    // DEFAULT_PN_SERVICE_NAME.
    String invokerModuleName = configProperties.getString(PN_INVOKER, DEFAULT_PN_INVOKER);

    // get dependent components
    if (invokerModuleName != null){
      remoteInvoker= (UamsRemoteServiceInvoker) context.lookup(invokerModuleName);
    }
    
    serviceName = configProperties.getString(PN_SERVICE_NAME,DEFAULT_PN_SERVICE_NAME);
  }

  /**
    * Activates the module.
    */
  public void activate() throws UamsOperationException{
    super.activate();
    //connect to remote service
    try{
      // Call only after init has resolved the invoker and the service name.
      m_target = remoteInvoker.getRemoteTarget(serviceName);
    }catch(UamsConfigurationException e){
      throw e;
    }
  }

  /**
   *  Returns meta-information about the component
   */
  public UamsModuleDescriptor introduce() {

    return null;
  }

  /**
    * Terminates the module.
    */
  public void terminate() {

    // unreferenced all objects
    profile = null;
  }

  /**
   * Returns reference to its service. 
   */
  public UamsService getService() {
    return profile;
  }


  /**
   * The ProfileService proxy
   *
   */
  protected class ProfileServiceImpl implements UamsProfileService{
    
    /** Handling request sending - single point at the code*/
      protected Object handleRequest( UamsProfileRequest request ) throws UamsException
    {
        UamsGenericResponse response=null;
        try{
          // The service index is traced before sending, so a failed call can be matched to its
          // request.
          Tracer.TRACE(getClass().getName(),
                     "handleRequest",
                     "Request id "+request.getServiceIndex());
          
          response = remoteInvoker.invoke( request , m_target );
          UamsProfileResponse specResponse  = (UamsProfileResponse)response;
          // A flagged failure carries the exception as its payload. A payload that is not a
          // UamsException fails the cast and becomes code 3 below.
          if( specResponse.UAMS_FAILURE ){
              throw (UamsException)specResponse.getResponse();
          }else{
              return specResponse.getResponse();
          }
        }
        catch(UamsException e){
              throw e;
        }
          catch(Exception e){
            // if error - throw corresponding UamsException
            if( response instanceof UamsErrorResponse ){
              String msg = UamsException.getNestedMessage( ((UamsErrorResponse)response).getMessage(), e );
              throw new UamsOperationException( UamsOperationException.COMMUNICATION_ERROR , msg );
            }
            else{
              // Any other failure, such as an invoker error, is reported with code 3 and the
              // nested message.
              String msg = UamsException.getNestedMessage(e);
              throw new UamsOperationException( UamsOperationException.COMMUNICATION_ERROR , msg );
            }
          }
    }

    public Hashtable getProfile(String targetName) throws UamsNotFoundException, UamsNotActiveException, UamsException{
          Object[] args = new Object[] { targetName}; 
          
          UamsProfileRequest request = new UamsProfileRequest(args);
          // Method id 0 is the single-name lookup, and id 1 is the lookup that also takes a
          // profile name.
          request.setMethodId(UamsProfileRequest.GET_PROFILE_BY_TKT);

          // The remote payload must be a Hashtable. A payload of another type throws
          // ClassCastException to the caller.
          return (Hashtable)handleRequest(request);
    }

    public Hashtable getProfile(String targetName, String profileName)  throws UamsNotFoundException, UamsNotActiveException, UamsException{
      Object[] args = new Object[] { targetName, profileName}; 
      
      UamsProfileRequest request = new UamsProfileRequest(args);
      request.setMethodId(UamsProfileRequest.GET_PROFILE);

      return (Hashtable)handleRequest(request);
    }

    public Hashtable getProfile(UamsSession session, String name) throws UamsNotFoundException, UamsNotActiveException, UamsException{
      return null; //not implemented
    }

  }
}
