package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsLoginRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLoginResponse;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * This Module implements the SP interface and passes the requests to the 
 * remote side of the communication
 */
public class UamsProxyLoginModule extends UamsAbstractModule {
	
	//the default invoker to use
	public static final String DEFAULT_PN_INVOKER = "comm.impl.UamsInvokerModule";

	/** Configuration parameter that controls the invoker module to be used. */
	public static final String PN_INVOKER = "invoker.class";

	public static final String DEFAULT_PN_SERVICE_NAME = "UamsSignOn";

	/** Configuration parameter that controls the name of the service to invoke. */
	public static final String PN_SERVICE_NAME = "servicename";

	/** The local invoker*/
	protected UamsRemoteServiceInvoker remoteInvoker = null;

	/** The remote target of the invoked service */
	protected UamsRemoteTarget m_target = null;

	protected String serviceName = null;  

	protected UamsService login = null;
	
	/**
	 * The service object is built in the constructor, so getService returns it even before init.
	 * terminate clears it.
	 */
	public UamsProxyLoginModule(){
	  login = createService();
	}
	
  protected UamsService createService() {
    return new LoginServiceImpl();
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
    // DEFAULT_PN_SERVICE_NAME, so neither setting is required here.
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
	  login = null;
	}

	/**
	 * Returns reference to its service. 
	 */
	public UamsService getService() {
		return login;
	}

	protected class LoginServiceImpl implements UamsLoginSP  , UamsService {
		  /**
		   * Never throws. Every failure is returned as an SPResponse with FAILURE_CTX wrapping a
		   * UamsOperationException.
		   */
		  public UamsLoginSPResponse login(UamsLoginContext 	context, 
																                                UamsLoginInputData 	inputData) {
	     UamsGenericResponse response=null;
	     try {
          Object[] args = new Object[] { context,
                                     inputData}; 
          
          UamsLoginRequest request = new UamsLoginRequest(args);
          // Method ids in this class are 0 for login, 1 for isValidTicket and 2 for logout. The id
          // selects the remote operation.
          request.setMethodId(UamsLoginRequest.LOGIN);
          response = remoteInvoker.invoke(request,m_target);
          return (UamsLoginSPResponse)( (UamsLoginResponse)response).
                  getResponse();
        }
       catch (Exception e) {
         // if error - return a failure response with the corresponding exception
         if (response instanceof UamsErrorResponse) {
           String msg = "";
           msg =  ( (UamsErrorResponse)response).getMessage();
           return new SPResponse(LoginContext.FAILURE_CTX,new UamsOperationException(msg));
         }
         String msg = UamsException.getNestedMessage("Problem From login: ",e);
         return new SPResponse(LoginContext.FAILURE_CTX,new UamsOperationException(msg));
       }
       
		}//end login method		

		/**
		 * Any failure is logged against the ticket and answered with false. Callers therefore see
		 * the same result for an invalid ticket and a failed call.
		 */
		public boolean isValidTicket(String ticket){
	     UamsGenericResponse response=null;	    
	     try {
          Object[] args = new Object[] { ticket};          
          
          UamsLoginRequest request = new UamsLoginRequest(args);
          request.setMethodId(UamsLoginRequest.IS_VALID_TICKET);
          response = remoteInvoker.invoke(request,m_target);
          return ((Boolean)((UamsLoginResponse)response).getResponse()).booleanValue();
        }
       catch (Exception e) {
         // if error - log the failure and report the ticket as invalid
         if (response instanceof UamsErrorResponse) {
           String msg = "";
           msg =  ( (UamsErrorResponse)response).getMessage();
           DebugLog.log(ticket,this.getClass().getName(),"isValidTicket()"," UamsErrorResponse >> FAILURE : "+msg);
         }else{
         String msg = UamsException.getNestedMessage("Problem From isValidTicket: ",e);
         DebugLog.log(ticket,this.getClass().getName(),"isValidTicket()"," Exception >> FAILURE : "+msg);
         }
         return false;
       }
		}//end isValid method

    /**
     * Failures are logged with the exception and reported as false, exactly like a refused logout.
     */
    public boolean logout(String ticket){
      try {
           Object[] args = new Object[] { ticket};          
           
           UamsLoginRequest request = new UamsLoginRequest(args);
           request.setMethodId(UamsLoginRequest.LOGOUT);
           return ((Boolean)((UamsLoginResponse)remoteInvoker.invoke(request,m_target)).getResponse()).booleanValue();
      }catch(Exception e){
        DebugLog.log(ticket,this.getClass().getName(),"logout()",e);        
      }
      return false;
    }
	}
}
