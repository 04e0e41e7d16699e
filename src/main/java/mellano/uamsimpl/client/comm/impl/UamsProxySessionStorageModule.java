/*
 * Client-side proxy module for the session storage service: each service call is packed into a
 * UamsSessionStorageRequest, sent through a configured remote invoker to a remote target, and the
 * reply is unpacked into a return value or an exception. init creates the inner service object and
 * reads the invoker and service names from configuration. activate resolves the remote target from
 * the service name, and terminate drops the service and invoker. The inner service reads the
 * module's remoteInvoker and m_target fields on every call, so calls reach the remote side only
 * after both init and activate have run.
 */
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
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsSessionStorageRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionStorageResponse;

public class UamsProxySessionStorageModule extends UamsAbstractModule {
 	


	/**
	 * Configuration key; its value is the name passed to the management context lookup to find the
	 * remote invoker.
	 */
	public static final String PN_INVOKER =  "invoker.class" ;
	/**
	 * Configuration key; its value is handed to the invoker in activate to resolve the remote
	 * target.
	 */
	public static final String PN_SERVICE_NAME =  "servicename" ;

	//inter service communication.
	protected UamsRemoteTarget m_target = null; 
	protected UamsRemoteServiceInvoker remoteInvoker = null ; 
	protected String serviceName = null ; 

	/**
	 * Assigned by init before any configuration check, so it is already non-null if init later
	 * throws; cleared by terminate.
	 */
	protected UamsService service = null ;


	/**
	 * Factory called by init; being protected, it lets a subclass supply a different service
	 * object.
	 */
	protected UamsService createService()
	{
		return new UamsSessionStorageServiceProxyModule_serviceImpl() ;
	}


	/**
	 * Inner class so each forwarding method can reach the module's invoker and target fields.
	 * Every method follows one pattern: pack the arguments, tag the request with a method id, and
	 * pass it to handleRequest.
	 */
	protected class UamsSessionStorageServiceProxyModule_serviceImpl implements UamsSessionStorageService, UamsService
	{
			
		/**
		 * Turns one remote round trip into either a result or an exception, depending on which of
		 * three kinds of reply comes back.
		 */
		protected Object handleRequest(UamsSessionStorageRequest request) throws UamsException
		{
			//issue remote call 
			UamsGenericResponse r = remoteInvoker.invoke(request,m_target) ;
			//handle response
			//got error response?
			if (r instanceof UamsErrorResponse )
			{
					// Transport-level failure: only the message text is kept, and it is always
					// reported as a communication error.
					throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,((UamsErrorResponse)r).getMessage()) ;
			}			
			//respnose is right , but result is error
			UamsSessionStorageResponse result = (UamsSessionStorageResponse)r;
			// The call reached the service but failed there; in that case the payload carries the
			// error instead of a result.
			if (result.UAMS_FAILURE)
			{
					// A UamsException payload is rethrown unchanged, so the caller sees the same
					// exception type the service raised. Any other payload is reduced to its
					// string form inside a communication error.
					Object error = result.getResponse();
					
					//do we have exception ?
					if (error instanceof UamsException)
						throw (UamsException) error ;
					else
						throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,error.toString()); 
			}
			//return normal result
			return result.getResponse();
		}
		
			
		/*
		*
		* service Method forwarding
		*
		*/
		public UamsEnumeration getNames(Object session,String finder,long maxItems) throws UamsNotActiveException,UamsException  
		{
			// Arguments are packed in parameter order. The primitive maxItems is boxed because the
			// array holds only objects.
			Object[] params = new Object[3] ;
			params[0] = session ;
			params[1] = finder;
			params[2] = new Long(maxItems);

			UamsSessionStorageRequest request = new UamsSessionStorageRequest(params) ;
			// The method id selects the operation. The array alone cannot, because removeObjects,
			// getObject, removeObject and resetIdleTime all send the same two-element session and
			// string shape.
			request.setMethodId(UamsSessionStorageRequest.GETNAMES_OBJECT_STRING_LONG_METHOD) ; 
			
			try{
				// The payload is cast to UamsEnumeration; a payload of another type throws
				// ClassCastException, which the last catch wraps.
				return (UamsEnumeration)handleRequest(request) ;
			}

			catch(UamsNotActiveException ex )
			{
					throw ex;
			}

			catch(UamsException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					// Any other exception, such as a failed cast or a null invoker after
					// terminate, is rethrown unchecked. It carries only the original's string
					// form, so the original stack trace is not attached as a cause.
					throw new RuntimeException(ex.toString()) ;
			}	
		}


  		/**
  		 * Nothing is returned; only the exceptions raised by handleRequest reach the caller.
  		 */
  		public void removeObjects(Object session,String finder) throws UamsException 
 		{


			Object[] params = new Object[2] ;
			params[0] = session ;
			params[1] = finder;
			
			UamsSessionStorageRequest request = new UamsSessionStorageRequest(params) ;
			request.setMethodId(UamsSessionStorageRequest.REMOVEOBJECTS_OBJECT_STRING_METHOD) ; 
			
			try{
				handleRequest(request) ;
			}


			catch(UamsException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}	
		}


 		public UamsObject	getObject(Object session,String name)
 			throws UamsNotFoundException,UamsNotActiveException,UamsException 
 		{
			Object[] params = new Object[2] ;
			params[0] = session ;
			params[1] = name;
			
			UamsSessionStorageRequest request = new UamsSessionStorageRequest(params) ;
			request.setMethodId(UamsSessionStorageRequest.GETOBJECT_OBJECT_STRING_METHOD) ; 
			
			try{
				// Exceptions raised remotely keep their own type here, because handleRequest
				// rethrows the exception object found in the response and each catch below passes
				// it on unchanged.
				return (UamsObject)handleRequest(request) ;
			}

			catch(UamsNotFoundException ex )
			{
					throw ex;
			}
			catch(UamsNotActiveException ex )
			{
					throw ex;
			}
			catch(UamsException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}	
 		}


 		/**
 		 * Same two parameters as getObject; only the method id differs, so swapping the two
 		 * constants would run the other operation.
 		 */
 		public void removeObject(Object session,String name) 
 			throws UamsNotFoundException,UamsNotActiveException,UamsException 
 		{
			Object[] params = new Object[2] ;
			params[0] = session ;
			params[1] = name;
			
			UamsSessionStorageRequest request = new UamsSessionStorageRequest(params) ;
			request.setMethodId(UamsSessionStorageRequest.REMOVEOBJECT_OBJECT_STRING_METHOD) ; 
			
			try{
				handleRequest(request) ;
			}

			catch(UamsNotFoundException ex )
			{
					throw ex;
			}
			catch(UamsNotActiveException ex )
			{
					throw ex;
			}
			catch(UamsException ex )
			{
					throw ex;
			}

			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}	


 		}


    		/**
    		 * Same two-element session and UamsObject shape as setObject; the method id alone
    		 * decides which of the two operations runs.
    		 */
    		public void addObject(Object session,UamsObject object) 
        		throws UamsDuplicationException,UamsVerificationException,UamsNotActiveException,UamsException 
    		{
    
			Object[] params = new Object[2] ;
			params[0] = session ;
			params[1] = object;
			
			UamsSessionStorageRequest request = new UamsSessionStorageRequest(params) ;
			request.setMethodId(UamsSessionStorageRequest.ADDOBJECT_OBJECT_UAMSOBJECT_METHOD) ; 
			
			try{
				handleRequest(request) ;
			}
			catch(UamsDuplicationException ex )
			{
					throw ex;
			}
			catch(UamsVerificationException ex )
			{
					throw ex;
			}

			catch(UamsNotActiveException ex )
			{
					throw ex;
			}
			catch(UamsException ex )
			{
					throw ex;
			}

			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}	


    		}




    		/**
    		 * Same three parameters and boxing as getNames; only the method id differs.
    		 */
    		public UamsEnumeration getObjects(Object session,String finder,long maxItems) throws UamsNotActiveException,UamsException  
    		{
    		
			Object[] params = new Object[3] ;
			params[0] = session ;
			params[1] = finder;
			params[2] = new Long(maxItems);

			UamsSessionStorageRequest request = new UamsSessionStorageRequest(params) ;
			request.setMethodId(UamsSessionStorageRequest.GETOBJECTS_OBJECT_STRING_LONG_METHOD) ; 
			
			try{
				return (UamsEnumeration)handleRequest(request) ;
			}


			catch(UamsNotActiveException ex )
			{
					throw ex;
			}
			catch(UamsException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}	
   		 	}



 		/**
 		 * The result payload is ignored; success is signalled only by the absence of an exception.
 		 */
 		public void resetIdleTime(Object session, String name) throws UamsException 
 		{
			
			Object[] params = new Object[2] ;
			params[0] = session ;
			params[1] = name;

			UamsSessionStorageRequest request = new UamsSessionStorageRequest(params) ;
			request.setMethodId(UamsSessionStorageRequest.RESETIDLETIME_OBJECT_STRING_METHOD) ; 
			
			try{
				handleRequest(request) ;
			}

			catch(UamsException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}	
		}



 		/**
 		 * Exceptions follow the same path as in addObject; the declared exception list is not
 		 * enforced here, since any UamsException from the response passes through the
 		 * UamsException catch.
 		 */
 		public void setObject(Object session,UamsObject object) 
 			throws UamsNotFoundException,UamsVerificationException,UamsNotActiveException,UamsException 
 		{
			Object[] params = new Object[2] ;
			params[0] = session ;
			params[1] = object;
			
			UamsSessionStorageRequest request = new UamsSessionStorageRequest(params) ;
			request.setMethodId(UamsSessionStorageRequest.SETOBJECT_OBJECT_UAMSOBJECT_METHOD) ; 
			
			try{
				handleRequest(request) ;
			}

			catch(UamsNotFoundException ex )
			{
					throw ex;
			}
			catch(UamsVerificationException ex )
			{
					throw ex;
			}
			catch(UamsNotActiveException ex )
			{
					throw ex;
			}
			catch(UamsException ex )
			{
					throw ex;
			}

			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}	

 		}

	} // service implementation .

	/*
	*	Module implementation
	*/


	/**
	* Module initialization. 
	*/
	public void init(UamsModuleManagmentContext muc,UamsConfigProperties cp) throws UamsOperationException 
	{ 

		//initialize service 
		service = createService() ; 


		//Locate remote connector 
		String invokerName = cp.getString(PN_INVOKER,null) ;

		//check, empty configuration is error in this case
		if (invokerName == null)
			throw new UamsConfigurationException("not configured: "+PN_INVOKER);


		// The looked-up object is cast to the invoker type, so a registered object of another type
		// makes init fail with ClassCastException.
		remoteInvoker = (UamsRemoteServiceInvoker)muc.lookup(invokerName); 

		// A missing invoker is reported as an operation error, while a missing configuration key
		// is reported as a configuration error.
		if (remoteInvoker == null)
		{
			 throw new UamsOperationException("invoker not found: "+invokerName) ;
		}			

		// get service name 
		serviceName = cp.getString(PN_SERVICE_NAME,null);

		// Checked last, so a missing service name is only reported once the invoker has been
		// found.
		if (serviceName == null)
			throw new UamsConfigurationException("not configured: "+PN_SERVICE_NAME);

	}


	/**
	 *  Activate the module 
	 */
	public void activate() throws UamsOperationException
	{
		
	 	// The base activation runs first, then the target is resolved. init must already have set
	 	// remoteInvoker and serviceName; otherwise this call dereferences a null invoker.
	 	super.activate() ;
		
		//look up target 
		try{

			// Resolved once here and reused by every service call. Until then m_target is null,
			// and calls pass that null target to the invoker.
			m_target = remoteInvoker.getRemoteTarget(serviceName) ; 

		}
		catch (UamsConfigurationException ex )
		{
			
		   		throw ex;
	
		}// catch
	
	}
	


	/**
	 * Announce dependancies on other modules. Not used for remote call.
	 */
	public UamsModuleDescriptor introduce() { 

		return null;
	}


	/**
	 * This method is called before module will been terminated
	 */
	public void terminate() { 

			// Afterwards getService returns null. A service reference obtained earlier fails in
			// handleRequest with NullPointerException, which its caller wraps as a
			// RuntimeException.
			service = null; 
			remoteInvoker = null ; 
	}

    	/**
     	* This method should return service instance that is provided
     	* by the module. Service should implement <code>UamsService</code> interface.
     	*
     	* @see UamsService
     	*/
    	public UamsService getService() { 
    	
    		//return service implementation ;
    		return service;  
    	
    	}

}
