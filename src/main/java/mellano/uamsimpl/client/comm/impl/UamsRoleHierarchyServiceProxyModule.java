/*
 * Client-side proxy module for the role hierarchy service: role queries are packed into
 * UamsRoleHierarchyServiceRequest objects and forwarded through the configured remote invoker to
 * the remote target. The reply becomes a boolean, an enumeration or an exception. init creates the
 * service object and reads the invoker and service names, activate resolves the target, and
 * terminate releases the service and invoker. The inner service reads the module's invoker and
 * target on every call, so it works only between activate and terminate.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsRoleHierarchyServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsRoleHierarchyServiceResponse;

public class UamsRoleHierarchyServiceProxyModule extends UamsAbstractModule {
 	
 private static final String timeLable =
     "Sun Dec 07 16:46:42 IST 2003";

	/**
	 * Configuration key naming the invoker that init looks up in the management context.
	 */
	public static final String PN_INVOKER =  "invoker.class" ;
	/**
	 * Configuration key whose value activate uses to resolve the remote target.
	 */
	public static final String PN_SERVICE_NAME =  "servicename" ;

	//inter service communication.
	protected UamsRemoteTarget m_target = null; 
	protected UamsRemoteServiceInvoker remoteInvoker = null ; 
	protected String serviceName = null ; 

	/**
	 * Created by init before configuration is checked; set to null again by terminate.
	 */
	protected UamsService service = null ;


	protected UamsService createService()
	{
		return new UamsRoleHierarchyServiceProxyModule_serviceImpl() ;
	}


	/**
	 * Inner class so the forwarding methods share the module's invoker and target; each call
	 * builds a request, tags it with a method id and runs it through handleRequest.
	 */
	protected class UamsRoleHierarchyServiceProxyModule_serviceImpl implements UamsRoleHierarchyService, UamsService
	{
			
		/**
		 * Three outcomes: an error response becomes a communication error with the remote message;
		 * a response flagged as a failure either rethrows the UamsException it carries or wraps
		 * the payload's text; otherwise the payload itself is the result.
		 */
		protected Object handleRequest(UamsRoleHierarchyServiceRequest request) throws UamsException
		{
			//issue remote call 
			UamsGenericResponse r = remoteInvoker.invoke(request,m_target) ;
			//handle response
			//got error response?
			if (r instanceof UamsErrorResponse )
			{
					throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,((UamsErrorResponse)r).getMessage()) ;
			}			
			//respnose is right , but result is error
			UamsRoleHierarchyServiceResponse result = (UamsRoleHierarchyServiceResponse)r;
			if (result.UAMS_FAILURE)
			{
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


        	public boolean isInRole(java.lang.Object sessionId, mellano.uams.UamsRolePlayer instance, java.lang.String role)
            		throws mellano.uams.UamsException {
			Object[] params = new Object[3] ;
			params[0] = sessionId ;
			params[1] = instance;
			params[2] = role ;

			UamsRoleHierarchyServiceRequest request = new UamsRoleHierarchyServiceRequest(params) ;
			request.setMethodId(UamsRoleHierarchyServiceRequest.ISINROLE_OBJECT_UAMSROLEPLAYER_STRING_METHOD) ; 
			
			try{
				// The payload is unboxed from Boolean. A null payload throws NullPointerException
				// and a non-Boolean payload throws ClassCastException; the last catch rethrows
				// either as RuntimeException.
				return ((Boolean)handleRequest(request)).booleanValue() ;
			}
			catch(UamsException ex )
			{
					// Every UamsException from handleRequest, whatever its subtype, passes through
					// here unchanged.
					throw ex;
			}
			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}
            				
		} // isInRole



        	/**
        	 * Both getRoles overloads send two parameters; only the method id tells the player
        	 * form from the role-name form, so each must keep its own constant.
        	 */
        	public mellano.uams.UamsEnumeration getRoles(java.lang.Object sessionId, mellano.uams.UamsRolePlayer instance)
            		throws mellano.uams.UamsException {
			Object[] params = new Object[2] ;
			params[0] = sessionId ;
			params[1] = instance;

			UamsRoleHierarchyServiceRequest request = new UamsRoleHierarchyServiceRequest(params) ;
			request.setMethodId(UamsRoleHierarchyServiceRequest.GETROLES_OBJECT_UAMSROLEPLAYER_METHOD) ; 
			
			try{
				return (UamsEnumeration)handleRequest(request) ;
			}
			catch(UamsException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}
            				
		} // getRoles


        	/**
        	 * Role-name form: the second parameter is the string itself, not a role player object.
        	 */
        	public mellano.uams.UamsEnumeration getRoles(java.lang.Object sessionId, java.lang.String roleName)
            		throws mellano.uams.UamsException {
			Object[] params = new Object[2] ;
			params[0] = sessionId ;
			params[1] = roleName;

			UamsRoleHierarchyServiceRequest request = new UamsRoleHierarchyServiceRequest(params) ;
			request.setMethodId(UamsRoleHierarchyServiceRequest.GETROLES_OBJECT_STRING_METHOD) ; 
			
			try{
				return (UamsEnumeration)handleRequest(request) ;
			}
			catch(UamsException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}
            				
		} // getRoles



        	/**
        	 * String form of isInRole: the instance travels as a string under its own method id,
        	 * while the Boolean unboxing behaves as in the role-player form.
        	 */
        	public boolean isInRole(java.lang.Object sessionId, java.lang.String instance, java.lang.String role)
            		throws mellano.uams.UamsException {

			Object[] params = new Object[3] ;
			params[0] = sessionId ;
			params[1] = instance;
			params[2] = role ;

			UamsRoleHierarchyServiceRequest request = new UamsRoleHierarchyServiceRequest(params) ;
			request.setMethodId(UamsRoleHierarchyServiceRequest.ISINROLE_OBJECT_STRING_STRING_METHOD) ; 
			
			try{
				return ((Boolean)handleRequest(request)).booleanValue() ;
			}
			catch(UamsException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}
            				


				
		} // isInRole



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


		// A registered object of another type makes this cast throw ClassCastException out of
		// init.
		remoteInvoker = (UamsRemoteServiceInvoker)muc.lookup(invokerName); 

		if (remoteInvoker == null)
		{
			 // The key was present but named nothing registered, so this is reported as an
			 // operation error rather than a configuration error.
			 throw new UamsOperationException("invoker not found: "+invokerName) ;
		}			

		// get service name 
		serviceName = cp.getString(PN_SERVICE_NAME,null);

		// Read only after the invoker lookup succeeds, so a missing invoker is reported before a
		// missing service name.
		if (serviceName == null)
			throw new UamsConfigurationException("not configured: "+PN_SERVICE_NAME);

	}


	/**
	 *  Activate the module 
	 */
	public void activate() throws UamsOperationException
	{
		
	 	// Base activation runs first; the lookup below needs the invoker and service name that
	 	// init stored.
	 	super.activate() ;
		
		//look up target 
		try{

			// The target is resolved once and reused by all calls; before this m_target is null.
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

			// m_target is left as it is, but with the invoker gone a later call through an old
			// service reference fails with NullPointerException, which its caller wraps as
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
