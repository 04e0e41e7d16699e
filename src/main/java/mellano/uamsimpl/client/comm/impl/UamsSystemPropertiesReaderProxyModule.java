/*
 * Forwards every getter of a typed properties reader to a remote service instead of answering it
 * locally. Each getter packs principal, name and default into a three-element parameter array and
 * tags the request with a method id. It then hands the request to handleRequest, which sends it
 * through the module's invoker to its target and unpacks the reply or error. That shared state
 * comes from the module lifecycle: init builds the service object and resolves the invoker and
 * service name from configuration, and activate then resolves the remote target, so calls depend
 * on both steps.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsSystemPropertiesReaderRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSystemPropertiesReaderResponse;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;

public class UamsSystemPropertiesReaderProxyModule extends UamsAbstractModule
{
	//----------------------------------------------
	//-------------------- ABSTRACTS ---------------
	//----------------------------------------------
	private static final String timeLable = "Thu Aug 14 18:05:52 IDT 2003";
	/**
	 * Being an inner class, each instance reads the enclosing module's remoteInvoker and m_target
	 * at call time, so values that init and activate set after creation are seen by later calls.
	 */
	protected class UamsSystemPropertiesReaderProxyModule_serviceImpl implements UamsSystemPropertiesReader, UamsService
	{
	 
		/**
		 * An UamsErrorResponse becomes an UamsOperationException with COMMUNICATION_ERROR and the
		 * error's message. When a response flags UAMS_FAILURE, its payload is the error: a
		 * UamsException payload is rethrown as is, and anything else is wrapped with
		 * COMMUNICATION_ERROR and its toString text.
		 */
		protected Object handleRequest(UamsSystemPropertiesReaderRequest _request) throws UamsException
		{
			UamsGenericResponse _res = remoteInvoker.invoke(_request, m_target);
			if (_res instanceof UamsErrorResponse)
				throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, ((UamsErrorResponse)_res).getMessage());
			// A reply of any other response type throws ClassCastException here, which the getters
			// turn into a RuntimeException.
			UamsSystemPropertiesReaderResponse _response = (UamsSystemPropertiesReaderResponse)_res;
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
	
	
		 
		 public boolean[] getBooleanArray(Object principal, String name, boolean[] defaultValue)		 
		 {
			// The order principal, name, default is positional; the method id set below tells the
			// remote side which overload to apply.
			Object[] _params = new Object[3];
			_params[0] = principal;
			_params[1] = name;
			_params[2] = defaultValue;
			UamsSystemPropertiesReaderRequest _request = new UamsSystemPropertiesReaderRequest(_params);
			_request.setMethodId(UamsSystemPropertiesReaderRequest.GETBOOLEANARRAY_OBJECT_STRING_BOOLEANar_METHOD);		
			try
			{
				return (boolean[])handleRequest(_request);
			}
			catch (Exception ex) 
			{
				// Every failure, including a UamsException from the server, leaves as a
				// RuntimeException carrying only the original's toString text, because the getter
				// declares no checked exceptions.
				throw new RuntimeException(ex.toString());
			}
		 }

		 public boolean getBoolean(Object principal, String name, boolean defaultValue)		 
		 {
			Object[] _params = new Object[3];
			_params[0] = principal;
			_params[1] = name;
			// Primitive defaults are boxed so they fit the Object[] parameter array.
			_params[2] = new Boolean(defaultValue);
			UamsSystemPropertiesReaderRequest _request = new UamsSystemPropertiesReaderRequest(_params);
			_request.setMethodId(UamsSystemPropertiesReaderRequest.GETBOOLEAN_OBJECT_STRING_BOOLEAN_METHOD);		
			try
			{
				// The payload must be a non-null Boolean; a null payload makes booleanValue throw
				// NullPointerException, which the catch below wraps.
				return ((Boolean)handleRequest(_request)).booleanValue();
			}
			catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

		 public Object[] getObjectArray(Object principal, String name, Object[] defaultValue)		 
		 {
			Object[] _params = new Object[3];
			_params[0] = principal;
			_params[1] = name;
			_params[2] = defaultValue;
			UamsSystemPropertiesReaderRequest _request = new UamsSystemPropertiesReaderRequest(_params);
			_request.setMethodId(UamsSystemPropertiesReaderRequest.GETOBJECTARRAY_OBJECT_STRING_OBJECTar_METHOD);		
			try
			{
				return (Object[])handleRequest(_request);
			}
			catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

		 public String getString(Object principal, String name, String defaultValue)		 
		 {
			Object[] _params = new Object[3];
			_params[0] = principal;
			_params[1] = name;
			_params[2] = defaultValue;
			UamsSystemPropertiesReaderRequest _request = new UamsSystemPropertiesReaderRequest(_params);
			_request.setMethodId(UamsSystemPropertiesReaderRequest.GETSTRING_OBJECT_STRING_STRING_METHOD);		
			try
			{
				// A null payload passes the cast and is returned as null; a payload of another
				// type throws ClassCastException, which is then wrapped.
				return (String)handleRequest(_request);
			}
			catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

		 public String[] getStringArray(Object principal, String name, String[] defaultValue)		 
		 {
			Object[] _params = new Object[3];
			_params[0] = principal;
			_params[1] = name;
			_params[2] = defaultValue;
			UamsSystemPropertiesReaderRequest _request = new UamsSystemPropertiesReaderRequest(_params);
			_request.setMethodId(UamsSystemPropertiesReaderRequest.GETSTRINGARRAY_OBJECT_STRING_STRINGar_METHOD);		
			try
			{
				return (String[])handleRequest(_request);
			}
			catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

		 public int[] getIntArray(Object principal, String name, int[] defaultValue)		 
		 {
			Object[] _params = new Object[3];
			_params[0] = principal;
			_params[1] = name;
			_params[2] = defaultValue;
			UamsSystemPropertiesReaderRequest _request = new UamsSystemPropertiesReaderRequest(_params);
			_request.setMethodId(UamsSystemPropertiesReaderRequest.GETINTARRAY_OBJECT_STRING_INTar_METHOD);		
			try
			{
				return (int[])handleRequest(_request);
			}
			catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

		 public int getInt(Object principal, String name, int defaultValue)		 
		 {
			Object[] _params = new Object[3];
			_params[0] = principal;
			_params[1] = name;
			_params[2] = new Integer(defaultValue);
			UamsSystemPropertiesReaderRequest _request = new UamsSystemPropertiesReaderRequest(_params);
			_request.setMethodId(UamsSystemPropertiesReaderRequest.GETINT_OBJECT_STRING_INT_METHOD);		
			try
			{
				return ((Integer)handleRequest(_request)).intValue();
			}
			catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

		 public Object getObject(Object principal, String name, Object defaultValue)		 
		 {
			Object[] _params = new Object[3];
			_params[0] = principal;
			_params[1] = name;
			_params[2] = defaultValue;
			UamsSystemPropertiesReaderRequest _request = new UamsSystemPropertiesReaderRequest(_params);
			_request.setMethodId(UamsSystemPropertiesReaderRequest.GETOBJECT_OBJECT_STRING_OBJECT_METHOD);		
			try
			{
				// With no cast, whatever payload comes back, null included, reaches the caller
				// unchanged.
				return handleRequest(_request);
			}
			catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

		 public float getFloat(Object principal, String name, float defaultValue)		 
		 {
			Object[] _params = new Object[3];
			_params[0] = principal;
			_params[1] = name;
			_params[2] = new Float(defaultValue);
			UamsSystemPropertiesReaderRequest _request = new UamsSystemPropertiesReaderRequest(_params);
			_request.setMethodId(UamsSystemPropertiesReaderRequest.GETFLOAT_OBJECT_STRING_FLOAT_METHOD);		
			try
			{
				return ((Float)handleRequest(_request)).floatValue();
			}
			catch (Exception ex) 
			{
				throw new RuntimeException(ex.toString());
			}
		 }

		 public float[] getFloatArray(Object principal, String name, float[] defaultValue)		 
		 {
			Object[] _params = new Object[3];
			_params[0] = principal;
			_params[1] = name;
			_params[2] = defaultValue;
			UamsSystemPropertiesReaderRequest _request = new UamsSystemPropertiesReaderRequest(_params);
			_request.setMethodId(UamsSystemPropertiesReaderRequest.GETFLOATARRAY_OBJECT_STRING_FLOATar_METHOD);		
			try
			{
				return (float[])handleRequest(_request);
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
    * Configuration keys read in init: PN_INVOKER names the invoker looked up in the management
    * context, and this key gives the name passed to getRemoteTarget in activate.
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
	/**
	 * Created in init and cleared by terminate; getService hands out this object.
	 */
	protected UamsService service = null;
		
	protected UamsService createService()
	{
		return new UamsSystemPropertiesReaderProxyModule_serviceImpl();
	}
	
	   public UamsSystemPropertiesReaderProxyModule() 
	   {	
	   }
	
	/**
	 * The service object is created before the checks, so it stays assigned even when init throws.
	 * For example, props with invoker.class set but no servicename pass the lookup and fail on the
	 * last check, leaving remoteInvoker assigned and serviceName null.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
	{
		service = createService();
		
		String invokerName = props.getString(PN_INVOKER, null);
		if (invokerName == null)
			throw new UamsConfigurationException("not configured: " + PN_INVOKER);
		
		// The cast throws ClassCastException if the context holds some other kind of object under
		// that name.
		remoteInvoker = (UamsRemoteServiceInvoker)context.lookup(invokerName);
		if (remoteInvoker == null)
			throw new UamsOperationException("invoker not found: " + invokerName);				
		

		serviceName = props.getString(PN_SERVICE_NAME, null);					
		if (serviceName == null)
			throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);				


	}
	
	
	/**
	 * Base activation runs first, then the remote target is resolved from serviceName, which init
	 * must already have set. A UamsConfigurationException from that lookup propagates unchanged.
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
