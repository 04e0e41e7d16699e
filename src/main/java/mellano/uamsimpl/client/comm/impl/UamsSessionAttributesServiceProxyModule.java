/*
 * Client-side proxy module for the session attributes service: reads, writes and removals of named
 * attribute sets are packed into UamsSessionAttributesServiceRequest objects, sent through the
 * configured remote invoker to the remote target, and unpacked into attribute arrays or
 * exceptions. init creates the service and reads the invoker and service names, activate resolves
 * the target, and terminate releases the service and invoker. Unlike the other proxy modules, the
 * forwarding methods pass on only four exception types unchanged; every other exception reaches
 * callers as an unchecked RuntimeException.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionAttribute;
import mellano.uams.sessionctrl.UamsSessionAttributesService;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsSessionAttributesServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionAttributesServiceResponse;

public class UamsSessionAttributesServiceProxyModule extends UamsAbstractModule {
 	
 private static final String timeLable =
     "Mon Feb 05 17:19:39 IST 2007";

	/**
	 * Configuration key naming the invoker that init looks up in the management context.
	 */
	public static final String PN_INVOKER =  "invoker.class" ;
	/**
	 * Configuration key whose value activate passes to the invoker to find the remote target.
	 */
	public static final String PN_SERVICE_NAME =  "servicename" ;

	//inter service communication.
	protected UamsRemoteTarget m_target = null; 
	protected UamsRemoteServiceInvoker remoteInvoker = null ; 
	protected String serviceName = null ; 

	/**
	 * Assigned first in init, so it is non-null even when a later configuration check fails;
	 * terminate clears it.
	 */
	protected UamsService service = null ;


	protected UamsService createService()
	{
		return new UamsSessionAttributesServiceProxyModule_serviceImpl() ;
	}


	/**
	 * Inner class that reads the module's invoker and target on every call; each forwarding method
	 * packs its arguments, sets a method id and goes through handleRequest.
	 */
	protected class UamsSessionAttributesServiceProxyModule_serviceImpl implements UamsSessionAttributesService, UamsService
	{
			
		/**
		 * Maps the reply in three steps: an error response becomes a communication error; a
		 * failure-flagged response rethrows its UamsException payload or wraps the payload's text;
		 * otherwise the payload is returned as the result.
		 */
		protected Object handleRequest(UamsSessionAttributesServiceRequest request) throws UamsException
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
			UamsSessionAttributesServiceResponse result = (UamsSessionAttributesServiceResponse)r;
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


        	public mellano.uams.sessionctrl.UamsSessionAttribute[] getAttributes(java.lang.Object session, java.lang.String name, java.lang.String[] attrs)
            		throws mellano.uams.UamsSecurityException, mellano.uams.UamsIllegalArgumentException
            		,mellano.uams.UamsNotFoundException,mellano.uams.UamsOperationException
            			 {

			// Parameters go in declaration order: session, name, then the array of requested
			// attribute names.
			Object[] params = new Object[3] ;
			params[0] = session ;
			params[1] = name ;
			params[2] = attrs ;

			UamsSessionAttributesServiceRequest request = new UamsSessionAttributesServiceRequest(params) ;
			// The method id separates this from the two-argument getAttributes and from
			// removeAttributes, which sends the same three-element shape.
			request.setMethodId(UamsSessionAttributesServiceRequest.GETATTRIBUTES_OBJECT_STRING_STRINGar_METHOD) ; 
			
			try{
				// The payload must be a UamsSessionAttribute array; any other type throws
				// ClassCastException, which the last catch wraps.
				return (UamsSessionAttribute[])handleRequest(request) ;
			}

			catch(UamsSecurityException ex )
			{
					throw ex;
			}
			catch(UamsIllegalArgumentException ex )
			{
					throw ex;
			}
			catch(UamsNotFoundException ex )
			{
					throw ex;
			}
			catch(UamsOperationException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					// Besides casts and runtime errors, this also catches any UamsException that
					// is not one of the four types above, for example a plain UamsException
					// carried in a failure response. That exception then reaches the caller as a
					// RuntimeException holding only its string form.
					throw new RuntimeException(ex.toString()) ;
			}	
            				

		} // getAttributes



        	/**
        	 * Sends the same three-element shape as the three-argument getAttributes; only the
        	 * method id differs, and the returned payload is ignored.
        	 */
        	public void removeAttributes(java.lang.Object session, java.lang.String name, java.lang.String[] attrs)
            		throws mellano.uams.UamsSecurityException, mellano.uams.UamsIllegalArgumentException
            		,mellano.uams.UamsNotFoundException,mellano.uams.UamsOperationException
            			 {

			Object[] params = new Object[3] ;
			params[0] = session ;
			params[1] = name ;
			params[2] = attrs ;

			UamsSessionAttributesServiceRequest request = new UamsSessionAttributesServiceRequest(params) ;
			request.setMethodId(UamsSessionAttributesServiceRequest.REMOVEATTRIBUTES_OBJECT_STRING_STRINGar_METHOD) ; 
			
			try{
				 handleRequest(request) ;
			}

			catch(UamsSecurityException ex )
			{
					throw ex;
			}
			catch(UamsIllegalArgumentException ex )
			{
					throw ex;
			}
			catch(UamsNotFoundException ex )
			{
					throw ex;
			}
			catch(UamsOperationException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}	
            				

		} // removeAttributes


        	/**
        	 * Two-element form without an attribute list, so it has its own method id distinct
        	 * from the three-argument overload.
        	 */
        	public mellano.uams.sessionctrl.UamsSessionAttribute[] getAttributes(java.lang.Object session, java.lang.String name)
            		throws mellano.uams.UamsSecurityException, mellano.uams.UamsIllegalArgumentException
            		,mellano.uams.UamsNotFoundException,mellano.uams.UamsOperationException
            			 {

			Object[] params = new Object[2] ;
			params[0] = session ;
			params[1] = name ;

			UamsSessionAttributesServiceRequest request = new UamsSessionAttributesServiceRequest(params) ;
			request.setMethodId(UamsSessionAttributesServiceRequest.GETATTRIBUTES_OBJECT_STRING_METHOD) ; 
			
			try{
				// Cast and exception handling match the three-argument overload.
				return (UamsSessionAttribute[])handleRequest(request) ;
			}

			catch(UamsSecurityException ex )
			{
					throw ex;
			}
			catch(UamsIllegalArgumentException ex )
			{
					throw ex;
			}
			catch(UamsNotFoundException ex )
			{
					throw ex;
			}
			catch(UamsOperationException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					throw new RuntimeException(ex.toString()) ;
			}	
            				

		} // getAttributes



        	/**
        	 * The third parameter is an array of full attribute objects rather than names, and it
        	 * is packed as given.
        	 */
        	public void setAttributes(java.lang.Object session, java.lang.String name, mellano.uams.sessionctrl.UamsSessionAttribute[] attrs)
            		throws mellano.uams.UamsSecurityException, mellano.uams.UamsIllegalArgumentException
            		,mellano.uams.UamsNotFoundException,mellano.uams.UamsOperationException
                		 {

			Object[] params = new Object[3] ;
			params[0] = session ;
			params[1] = name ;
			params[2] = attrs ;

			UamsSessionAttributesServiceRequest request = new UamsSessionAttributesServiceRequest(params) ;
			request.setMethodId(UamsSessionAttributesServiceRequest.SETATTRIBUTES_OBJECT_STRING_UAMSSESSIONATTRIBUTEar_METHOD) ; 
			
			try{
				 // The payload is discarded; success is signalled only by the absence of an
				 // exception.
				 handleRequest(request) ;
			}

			catch(UamsSecurityException ex )
			{
					throw ex;
			}
			catch(UamsIllegalArgumentException ex )
			{
					throw ex;
			}
			catch(UamsNotFoundException ex )
			{
					throw ex;
			}
			catch(UamsOperationException ex )
			{
					throw ex;
			}
			catch(Exception ex)
			{
					// A UamsException of any type not caught above, including one from the remote
					// side, ends up here and is rethrown unchecked.
					throw new RuntimeException(ex.toString()) ;
			}	
            				

		} // setAttributes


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


		// The lookup result is cast to the invoker type, so a registered object of another type
		// makes init fail with ClassCastException.
		remoteInvoker = (UamsRemoteServiceInvoker)muc.lookup(invokerName); 

		if (remoteInvoker == null)
		{
			 // A key that names nothing registered is reported as an operation error, not a
			 // configuration error.
			 throw new UamsOperationException("invoker not found: "+invokerName) ;
		}			

		// get service name 
		serviceName = cp.getString(PN_SERVICE_NAME,null);

		// Checked only after the invoker lookup succeeds, so a missing invoker is reported first.
		if (serviceName == null)
			throw new UamsConfigurationException("not configured: "+PN_SERVICE_NAME);

	}


	/**
	 *  Activate the module 
	 */
	public void activate() throws UamsOperationException
	{
		
	 	// Base activation runs before the target lookup, which relies on the invoker and service
	 	// name stored by init.
	 	super.activate() ;
		
		//look up target 
		try{

			// The resolved target is stored and reused by every call; before activation it is
			// null.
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

			// m_target is not cleared, but with the invoker null, any call through an old service
			// reference fails with NullPointerException and is wrapped as RuntimeException.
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
