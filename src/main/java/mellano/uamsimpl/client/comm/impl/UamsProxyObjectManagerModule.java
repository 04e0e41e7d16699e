package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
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
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsObjectManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectManagerResponse;
import mellano.uamsimpl.shared.utils.Tracer;

/**
 * The proxy ObjectManager module located on client side
 * 
 */
public class UamsProxyObjectManagerModule extends UamsAbstractModule {

	//the default invoker to use
	public static final String DEFAULT_PN_INVOKER = "comm.impl.UamsInvokerModule";

	/** Configuration parameter that controls the invoker module to be used. */
	public static final String PN_INVOKER = "invoker.class";

	//the default remote service name
	public static final String DEFAULT_PN_SERVICE_NAME = null;
	
	/** Configuration parameter that controls the name of the service to invoke. */
	public static final String PN_SERVICE_NAME = "servicename";

	//holds the module's object manager stub
	protected UamsService 						objectManagerStub =null;
	
	//the remote target
	protected UamsRemoteTarget      m_target= null;
	
	//the remote invoker
	protected UamsRemoteServiceInvoker 	remoteInvoker = null;

	/**
	 * The default is null, and it is passed unchanged to getRemoteTarget in activate.
	 */
	protected String serviceName = null;

	/**
	 *  Returns meta-information about the component
	 */
	public UamsModuleDescriptor introduce()
	{
	  return null;
	}

	/**
	 * Initializes the module.  Perform the following:
	 *    1) Retrieve the service configuration parameters
	 *  
	 * @param context the component's environment context, used to access other components and factories
	 * @param configProperties the module's configuration parameters
	 */
	public void init(UamsModuleManagmentContext context,
										UamsConfigProperties configProperties) throws UamsOperationException
  {
  	// The stub is created in init, so getService returns null until init has run.
  	objectManagerStub 		= createService();  	
    
  	String invokerModuleName = configProperties.getString(UamsProxyObjectManagerModule.PN_INVOKER,
                                                          UamsProxyObjectManagerModule.DEFAULT_PN_INVOKER);
  	if( invokerModuleName == null ){
  	  throw new UamsConfigurationException("not configured: "+UamsProxyObjectManagerModule.PN_INVOKER);
  	}
    // A name that the context cannot resolve fails here with UamsOperationException, so activate
    // can rely on remoteInvoker being set.
    remoteInvoker = (UamsRemoteServiceInvoker)context.lookup(invokerModuleName);

    if( remoteInvoker == null ){
      throw new UamsOperationException( "not found invoker service: "+invokerModuleName );
    }

    // No check is made here. Whether a null service name is acceptable is left to the invoker's
    // getRemoteTarget.
    serviceName = configProperties.getString(UamsProxyObjectManagerModule.PN_SERVICE_NAME,
                                             UamsProxyObjectManagerModule.DEFAULT_PN_SERVICE_NAME);
  }

	 /**
	  * Activates the module.
	  */
	public void activate() throws UamsOperationException{
	  // Call only after init, because this connects using the invoker and service name set there.
	  super.activate();
		//connect to remote service
		try{
		  m_target = remoteInvoker.getRemoteTarget( serviceName );
		}catch(UamsConfigurationException e){
		  throw e;
		}
	}

	/**
	  * Terminates the module.
	  */
	public void terminate() {
    //unreferenced objects
		objectManagerStub = null;
	}

 	/**
 	 * Returns reference to its service. 
	 *      
	 * @return Its service       
 	 */
	public UamsService getService() {
		return objectManagerStub;
	}
  
  protected UamsService createService(){
    return new ObjectManagerStub();
  }


	/**
	 * This class implements the ObjectManager interface that is at the client side.
	 *
	 * When a method of this interface is called, the stub packs all of the method's 
	 *  position values   into an array of objects. 
	 * It then creates a UamsObjectManagerRequest object and passes it to the remote invoker.
	 * The invoker returns (UamsGenericResponse) response. The response is a response object  for 
	 * a request that got processed ok,or it can be a UamsErrorResponse when something
	 * went wrong during the processing of the request. When we get a UamsErrorResponse a
	 * UamsOperationException carrying its message is thrown. Otherwise everything went well and we get a UamsObjectManagerResponse response.
	 * We then call the getResponse() method of UamsObjectManagerResponse. 
	 * This method returns an response object.
	 * In case the UAMS_FAILURE field is set, the response object is thrown; otherwise, the object is 
	 * returned as the result of the call to the original method call.
	 *
	 */
	protected class ObjectManagerStub implements UamsObjectManager{
		
    /** Adds an object */
    public void addObject(Object subject,
    											UamsObject uamsObject)
                      throws UamsDuplicationException, UamsVerificationException,
                      UamsNotActiveException, UamsException
    {
    	// Method ids run from 0 to 5: addObject, removeObject, getObject, setObject, getObjects,
    	// getNames. The argument array order is the order the remote side receives.
    	UamsObjectManagerRequest request = (UamsObjectManagerRequest)
                                          createRequest( new Object[]{subject,
                                                               uamsObject} );
			request.setMethodId( UamsObjectManagerRequest.ADD_OBJECT );
			handleRequest( request );
    }

    /** Removes an object */
    public void removeObject(Object requestId,
							 String objectName)
                         throws UamsNotFoundException, UamsNotActiveException,
                         UamsException
	{
    	UamsObjectManagerRequest request = (UamsObjectManagerRequest)
                                          createRequest( new Object[]{requestId,
                                                               objectName} );
			request.setMethodId( UamsObjectManagerRequest.REMOVE_OBJECT );
			handleRequest( request );
	}

    /** Returns details of an object */
    public UamsObject getObject(Object requestId,
    														String objectName)
                         throws UamsNotFoundException, UamsNotActiveException,
                          UamsException
    {
    	UamsObjectManagerRequest request = (UamsObjectManagerRequest)
                                          createRequest( new Object[]{requestId,
                                                               objectName} );
			request.setMethodId( UamsObjectManagerRequest.GET_OBJECT );
			// A null payload is returned as null. A payload of another type throws
			// ClassCastException in the caller.
			return (UamsObject)handleRequest( request );
		}

    /** Replaces an existing object. */
    public void setObject(Object requestId,
    											UamsObject uamsObject)
                         throws UamsNotFoundException, 
                         UamsVerificationException, 
                         UamsNotActiveException, UamsException
    {
    	UamsObjectManagerRequest request = (UamsObjectManagerRequest)
                                          createRequest( new Object[]{requestId,
                                                               uamsObject} );
			request.setMethodId( UamsObjectManagerRequest.SET_OBJECT );
			handleRequest( request );
		}

    /**
     * Returns the objects matching the signature.
     */
    public UamsEnumeration getObjects(Object requestId,
																	String objectSignature,
																	long deepLevel)
                             throws UamsNotActiveException, UamsException
		{
    	UamsObjectManagerRequest request = (UamsObjectManagerRequest)
                                          createRequest( new Object[]{requestId,
                                                               objectSignature,
                                                               new Long(deepLevel)} );
			request.setMethodId( UamsObjectManagerRequest.GET_OBJECTS );
			return (UamsEnumeration)handleRequest( request );
		}

    /** Returns names of the objects matching the signature. */
    public UamsEnumeration getNames(Object requestId,
																	String objectSignature,
																	long deepLevel)
                         throws UamsNotActiveException, UamsException
	{
    	UamsObjectManagerRequest request = (UamsObjectManagerRequest)
                                          createRequest( new Object[]{requestId,
                                                               objectSignature,
                                                               new Long(deepLevel)} );
			request.setMethodId( UamsObjectManagerRequest.GET_NAMES );
			return (UamsEnumeration)handleRequest( request );
	}

		//create request impl
    UamsAbstractRequest createRequest( Object[] args ){
      return new UamsObjectManagerRequest( args );
    }

		/** Handling request sending - single point at the code*/
		protected Object handleRequest( UamsObjectManagerRequest request ) throws UamsException
    {
      // response is declared outside the try so the catch can tell whether the invoker returned an
      // error response.
      UamsGenericResponse response=null;
      try{
        response = remoteInvoker.invoke( request , m_target );
        // A response that is not an object-manager response fails this cast and is handled by the
        // generic catch below.
        UamsObjectManagerResponse specResponse  = (UamsObjectManagerResponse)response;
        if( specResponse.UAMS_FAILURE ){
          // The failure payload must be a UamsException. Any other payload fails the cast and is
          // converted to code 3 below.
          throw (UamsException)specResponse.getResponse();
        }else{
          return specResponse.getResponse();
        }
      }catch(UamsException e){
        throw e;
      }catch(Exception e){
        // The original exception is traced before it is replaced, because only its message
        // survives in the rethrown exception.
        Tracer.TRACE(getClass().getName(),
                     "handleRequest",
                     "Exception: "+e.getMessage());

        // if error - throw corresponding UamsException
        if( response instanceof UamsErrorResponse ){
          // The remote error message leads, and the local exception's message is nested after it.
          String msg = UamsException.getNestedMessage( ((UamsErrorResponse)response).getMessage(), e );
          throw new UamsOperationException( UamsOperationException.COMMUNICATION_ERROR , msg );
        }
        else{
          // Failures outside the remote protocol, such as an invoker error, are reported with code
          // 3 and the nested message.
          String msg = UamsException.getNestedMessage(e);
          throw new UamsOperationException( UamsOperationException.COMMUNICATION_ERROR , msg );
        }
      }
    }
	}
}
