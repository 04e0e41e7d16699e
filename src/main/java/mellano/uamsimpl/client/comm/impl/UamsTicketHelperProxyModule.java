/*
 * Forwards each UamsTicketHelper operation as a request to a remote service instead of handling it
 * locally. Every operation packs its two arguments into a parameter array, tags the request with a
 * method id and passes it to handleRequest. handleRequest sends it through the module's invoker to
 * the target and either returns the reply payload or throws its error. init creates the service
 * object and resolves the invoker and service name, activate then resolves the target, and
 * terminate drops the service and invoker.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsTicketHelperRequest;
import mellano.uamsimpl.shared.comm.impl.UamsTicketHelperResponse;

public class UamsTicketHelperProxyModule extends UamsAbstractModule
{
	//----------------------------------------------
	//-------------------- ABSTRACTS ---------------
	//----------------------------------------------
	private static final String timeLable = "Mon Jun 19 15:15:00 IDT 2006";
	/**
	 * As an inner class, it reads the module's current remoteInvoker and m_target on every call.
	 */
	protected class UamsTicketHelperProxyModule_serviceImpl implements UamsTicketHelper, UamsService
	{
	 
		/**
		 * An UamsErrorResponse becomes UamsOperationException with COMMUNICATION_ERROR. A
		 * UAMS_FAILURE response has its payload rethrown if it is a UamsException, or else wrapped
		 * with its toString text; any other response returns its payload.
		 */
		protected Object handleRequest(UamsTicketHelperRequest _request) throws UamsException
		{
			UamsGenericResponse _res = remoteInvoker.invoke(_request, m_target);
			if (_res instanceof UamsErrorResponse)
				throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, ((UamsErrorResponse)_res).getMessage());
			// Any other response type throws ClassCastException, which each operation wraps in a
			// RuntimeException.
			UamsTicketHelperResponse _response = (UamsTicketHelperResponse)_res;
			if (_response.UAMS_FAILURE)			
			{
				Object _uex = _response.getResponse();		
				if (_uex instanceof UamsException)
					throw (UamsException)_uex;
				else
					throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, _uex.toString());
			}
			else
				return _response.getResponse();
		}
	
	
		 
		 public boolean isValid(Object ticket, String serviceID) throws UamsSecurityException, UamsOperationException		 
		 {
			Object[] _params = new Object[2];
			_params[0] = ticket;
			_params[1] = serviceID;
			UamsTicketHelperRequest _request = new UamsTicketHelperRequest(_params);
			_request.setMethodId(UamsTicketHelperRequest.ISVALID_OBJECT_STRING_METHOD);		
			try
			{
				// The reply must be a non-null Boolean; otherwise unboxing throws and the caller
				// gets a RuntimeException.
				return ((Boolean)handleRequest(_request)).booleanValue();
			}
		catch (UamsSecurityException se) 
		{
			// Security and operation errors reach the caller as their own types. A UamsException
			// of neither type falls through to the last catch, as runtime errors do, and is
			// wrapped in a RuntimeException carrying only its toString text.
			throw se;
		}
		catch (UamsOperationException oe) 
		{
			throw oe;
		}
		 catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

	

		 public byte[] unwrap(Object ticket, String serviceID) throws UamsException		 
		 {
			Object[] _params = new Object[2];
			_params[0] = ticket;
			_params[1] = serviceID;
			UamsTicketHelperRequest _request = new UamsTicketHelperRequest(_params);
			_request.setMethodId(UamsTicketHelperRequest.UNWRAP_OBJECT_STRING_METHOD);		
			try
			{
				// A null payload passes the cast and is returned as null.
				return (byte[])handleRequest(_request);
			}
		catch (UamsException exx) 
		{
			// Every UamsException is rethrown unchanged here, as the signature declares
			// UamsException; only unchecked failures such as a wrong payload type get wrapped.
			throw exx;
		}
		 catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

	

		 public void refresh(Object ticket, String serviceID) throws UamsSecurityException, UamsOperationException		 
		 {
			Object[] _params = new Object[2];
			_params[0] = ticket;
			_params[1] = serviceID;
			UamsTicketHelperRequest _request = new UamsTicketHelperRequest(_params);
			_request.setMethodId(UamsTicketHelperRequest.REFRESH_OBJECT_STRING_METHOD);		
			try
			{
				// The payload is discarded; success means returning without an exception.
				handleRequest(_request);
			}
		catch (UamsSecurityException se) 
		{
			throw se;
		}
		catch (UamsOperationException oe) 
		{
			throw oe;
		}
		 catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

	

		 public boolean isTicket(Object ticket, String serviceID) throws UamsSecurityException, UamsOperationException		 
		 {
			Object[] _params = new Object[2];
			_params[0] = ticket;
			_params[1] = serviceID;
			UamsTicketHelperRequest _request = new UamsTicketHelperRequest(_params);
			_request.setMethodId(UamsTicketHelperRequest.ISTICKET_OBJECT_STRING_METHOD);		
			try
			{
				return ((Boolean)handleRequest(_request)).booleanValue();
			}
		catch (UamsSecurityException se) 
		{
			throw se;
		}
		catch (UamsOperationException oe) 
		{
			throw oe;
		}
		 catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

	

		 public void resetIdleTime(Object ticket, String serviceID) throws UamsSecurityException, UamsOperationException		 
		 {
			Object[] _params = new Object[2];
			_params[0] = ticket;
			_params[1] = serviceID;
			UamsTicketHelperRequest _request = new UamsTicketHelperRequest(_params);
			_request.setMethodId(UamsTicketHelperRequest.RESETIDLETIME_OBJECT_STRING_METHOD);		
			try
			{
				handleRequest(_request);
			}
		catch (UamsSecurityException se) 
		{
			throw se;
		}
		catch (UamsOperationException oe) 
		{
			throw oe;
		}
		 catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

	

		 public String getPrincipalName(Object ticket, String serviceID) throws UamsException		 
		 {
			Object[] _params = new Object[2];
			_params[0] = ticket;
			_params[1] = serviceID;
			UamsTicketHelperRequest _request = new UamsTicketHelperRequest(_params);
			_request.setMethodId(UamsTicketHelperRequest.GETPRINCIPALNAME_OBJECT_STRING_METHOD);		
			try
			{
				return (String)handleRequest(_request);
			}
		catch (UamsException exx) 
		{
			throw exx;
		}
		 catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

	

		 public String wrap(Object principal, byte[] attachment) throws UamsException		 
		 {
			// The request carries principal and attachment instead of ticket and service id, and
			// the reply must be a String or null.
			Object[] _params = new Object[2];
			_params[0] = principal;
			_params[1] = attachment;
			UamsTicketHelperRequest _request = new UamsTicketHelperRequest(_params);
			_request.setMethodId(UamsTicketHelperRequest.WRAP_OBJECT_BYTEar_METHOD);		
			try
			{
				return (String)handleRequest(_request);
			}
		catch (UamsException exx) 
		{
			throw exx;
		}
		 catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

	


	}//ServiceImpl

	//----------------------------------------------
	//-------------------- END-ABSTACTS ------------
	//----------------------------------------------

	
   public static final String PN_INVOKER = "invoker.class";
   /**
    * Keys read in init: the invoker's name in the management context and the service name passed
    * to getRemoteTarget.
    */
   public static final String PN_SERVICE_NAME = "servicename";	


	/**
	 *	target to be used for service method calls
	 */
	protected UamsRemoteTarget m_target = null;
	
	/**
	 *	local reference to remote umsClientServer
	 */
	protected UamsRemoteServiceInvoker remoteInvoker = null;
	
		
	protected String serviceName = null;
	protected UamsService service = null;
		
	protected UamsService createService()
	{
		return new UamsTicketHelperProxyModule_serviceImpl();
	}
	
	   public UamsTicketHelperProxyModule() 
	   {	
	   }
	
	/**
	 * The service is created first, then both keys are required. A missing key raises
	 * UamsConfigurationException and an unresolvable invoker name raises UamsOperationException,
	 * with the service object already assigned either way.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
	{
		service = createService();
		
		String invokerName = props.getString(PN_INVOKER, null);
		if (invokerName == null)
			throw new UamsConfigurationException("not configured: " + PN_INVOKER);
		
		// The cast throws ClassCastException if the context holds a different kind of object under
		// that name.
		remoteInvoker = (UamsRemoteServiceInvoker)context.lookup(invokerName);
		if (remoteInvoker == null)
			throw new UamsOperationException("invoker not found: " + invokerName);				
		

		serviceName = props.getString(PN_SERVICE_NAME, null);					
		if (serviceName == null)
			throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);				


	}
	
	
	/**
	 * Resolves the target by serviceName after base activation and relies on init having run; a
	 * UamsConfigurationException propagates unchanged.
	 */
	public void activate() throws UamsOperationException
	{
	  super.activate();
		try
		{
			
			m_target = remoteInvoker.getRemoteTarget(serviceName);
		}
		catch (UamsConfigurationException ex)
		{
			throw ex;
		}
	}
	
	/**
	 * No descriptor is supplied; callers receive null.
	 */
	public UamsModuleDescriptor introduce()
	{
		
		return null;
	}
	
	
	
	/**
	 * Afterwards getService returns null until init runs again.
	 */
	public void terminate()
	{
		service = null;
		remoteInvoker = null;
	}
	
	public UamsService getService()
	{
		return service;
	}	

}
