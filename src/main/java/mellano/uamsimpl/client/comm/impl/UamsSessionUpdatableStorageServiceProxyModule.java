/*
 * Client-side proxy module for the updatable session storage service, forwarding each storage call
 * to a remote server. init reads the invoker name and remote service name from configuration and
 * looks up the invoker. activate resolves the remote target. The inner service packs each call's
 * arguments and a method id into a request, sends it through the shared invoker and target, and
 * maps the reply. Error replies and failure payloads become exceptions, and normal payloads are
 * cast to the declared return type. Every method declares UamsException, so all UamsException
 * subtypes reach callers unchanged.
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
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsSessionUpdatableStorageServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionUpdatableStorageServiceResponse;

public class UamsSessionUpdatableStorageServiceProxyModule extends UamsAbstractModule {
	
	
	// time label of this class
	private static final String timeLable = "Wed Nov 10 10:29:24 IST 2010"; 
	
	// general module parameters
	public static final String PN_INVOKER = "invoker.class";
	public static final String PN_SERVICE_NAME = "servicename";
	
	// class fields used during the module activity time
	protected UamsRemoteTarget m_target = null;
	protected UamsRemoteServiceInvoker remoteInvoker = null;
	protected String serviceName = null;
	protected UamsService service = null;
	
	/**
	 * Invoked before any configuration is read; subclasses can override it to return their own
	 * service object.
	 */
	protected UamsService createService()
	{
		return new UamsSessionUpdatableStorageServiceProxyModule_serviceImpl();
	}
	
	/**
	 * Order matters: the invoker name is required and must resolve in the context before the
	 * service name is checked.
	 */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties cfg) throws UamsOperationException 
	{
		service = createService();
		
		// invoker
		String invkrNm = cfg.getString(PN_INVOKER,null);
		if( invkrNm == null ) throw new UamsConfigurationException("not configured: "+PN_INVOKER);
		
		remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invkrNm);
		
		if( remoteInvoker == null ) throw new UamsOperationException("invoker not found: "+invkrNm);
		
		//servicename
		serviceName = cfg.getString(PN_SERVICE_NAME,null);
		if( serviceName == null ) throw new UamsConfigurationException("not configured: "+PN_SERVICE_NAME);

	}
	
	/**
	 * Must follow a successful init, since it uses the invoker and service name set there; the
	 * resolved target is shared by all later requests.
	 */
	public void activate() throws UamsOperationException
	{
		super.activate();
		try {
			m_target = this.remoteInvoker.getRemoteTarget(this.serviceName);
		}
		catch(UamsConfigurationException ioe)
		{
			throw ioe;
		}
	}
	
	public UamsModuleDescriptor introduce()
	{
		return null;
	}
	
	/**
	 * Clears the service and invoker; getService returns null afterwards.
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
	
	protected class UamsSessionUpdatableStorageServiceProxyModule_serviceImpl implements UamsSessionUpdatableStorageService, UamsService{


		/**
		 * Every storage call funnels through here; the reply type decides the outcome. An error
		 * reply gives UamsOperationException code 3 with its message, and a failed reply rethrows
		 * or wraps its payload. Otherwise the payload is returned.
		 */
		protected Object handleRequest(UamsSessionUpdatableStorageServiceRequest request) throws UamsException
		{
			UamsGenericResponse rsp = remoteInvoker.invoke(request,m_target);
			if( rsp instanceof UamsErrorResponse )
			{
				throw new UamsOperationException(
						3,
						((UamsErrorResponse)rsp).getMessage()) ;
			}
			UamsSessionUpdatableStorageServiceResponse realResp = (UamsSessionUpdatableStorageServiceResponse)rsp;
			// When the failure flag is set, the payload carries the server-side exception instead
			// of a result.
			if( realResp.UAMS_FAILURE )
			{
				Object obj = realResp.getResponse();
				if( obj instanceof UamsException )
				 throw (UamsException)obj;
				else
				{
					// inform about the wrong data from sever side
					throw new UamsOperationException(
							3,
							obj.toString());
				}
			}
			return realResp.getResponse();
		}
		
	/**
	 * The count is a long here and is boxed as a Long; the server selects the overload through the
	 * method id, not through the boxed type.
	 */
	public mellano.uams.UamsEnumeration getNames(Object param_owner, String param_containerName, long param_numberOfSessions)
				throws mellano.uams.UamsNotActiveException, mellano.uams.UamsException
		{
				Object[] args = new Object[3];
				args[0]=param_owner;
				args[1]=param_containerName;
				args[2]=new Long(param_numberOfSessions);
				
				UamsSessionUpdatableStorageServiceRequest req = new UamsSessionUpdatableStorageServiceRequest(args);
				req.setMethodId(UamsSessionUpdatableStorageServiceRequest.GETNAMES_OBJECT_STRING_LONG_METHOD);
				
				// Catch clauses list subtypes before UamsException, so any UamsException is
				// rethrown as is; only non-Uams failures such as a bad cast become
				// RuntimeException.
				try {
					return (mellano.uams.UamsEnumeration)handleRequest(req);
				}
				catch( mellano.uams.UamsNotActiveException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsException e)
				{
					throw e;
				}
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * Removes by container name; the payload of a successful reply is ignored.
	 */
	public void removeObjects(Object param_owner, String param_containerName)
				throws mellano.uams.UamsException
		{
				Object[] args = new Object[2];
				args[0]=param_owner;
				args[1]=param_containerName;
				
				UamsSessionUpdatableStorageServiceRequest req = new UamsSessionUpdatableStorageServiceRequest(args);
				req.setMethodId(UamsSessionUpdatableStorageServiceRequest.REMOVEOBJECTS_OBJECT_STRING_METHOD);
				
				try {
					handleRequest(req);
				}
				catch( mellano.uams.UamsException e)
				{
					throw e;
				}
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * The payload must be a UamsObject; not-found and not-active exceptions from the server reach
	 * the caller with their own types.
	 */
	public mellano.uams.UamsObject getObject(Object param_owner, String param_objectId)
				throws mellano.uams.UamsNotFoundException, mellano.uams.UamsNotActiveException, mellano.uams.UamsException
		{
				Object[] args = new Object[2];
				args[0]=param_owner;
				args[1]=param_objectId;
				
				UamsSessionUpdatableStorageServiceRequest req = new UamsSessionUpdatableStorageServiceRequest(args);
				req.setMethodId(UamsSessionUpdatableStorageServiceRequest.GETOBJECT_OBJECT_STRING_METHOD);
				
				try {
					return (mellano.uams.UamsObject)handleRequest(req);
				}
				catch( mellano.uams.UamsNotFoundException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsNotActiveException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsException e)
				{
					throw e;
				}
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * Mirrors getObject but discards the payload, so only thrown exceptions report the outcome.
	 */
	public void removeObject(Object param_owner, String param_objectId)
				throws mellano.uams.UamsNotFoundException, mellano.uams.UamsNotActiveException, mellano.uams.UamsException
		{
				Object[] args = new Object[2];
				args[0]=param_owner;
				args[1]=param_objectId;
				
				UamsSessionUpdatableStorageServiceRequest req = new UamsSessionUpdatableStorageServiceRequest(args);
				req.setMethodId(UamsSessionUpdatableStorageServiceRequest.REMOVEOBJECT_OBJECT_STRING_METHOD);
				
				try {
					handleRequest(req);
				}
				catch( mellano.uams.UamsNotFoundException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsNotActiveException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsException e)
				{
					throw e;
				}
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * Sends the owner first and the object second; duplication or verification failures raised on
	 * the server are rethrown with their own types.
	 */
	public void addObject(Object param_oner, mellano.uams.UamsObject object)
				throws mellano.uams.UamsDuplicationException, mellano.uams.UamsVerificationException, mellano.uams.UamsNotActiveException, mellano.uams.UamsException
		{
				Object[] args = new Object[2];
				args[0]=param_oner;
				args[1]=object;
				
				UamsSessionUpdatableStorageServiceRequest req = new UamsSessionUpdatableStorageServiceRequest(args);
				req.setMethodId(UamsSessionUpdatableStorageServiceRequest.ADDOBJECT_OBJECT_UAMSOBJECT_METHOD);
				
				try {
					handleRequest(req);
				}
				catch( mellano.uams.UamsDuplicationException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsVerificationException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsNotActiveException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsException e)
				{
					throw e;
				}
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * The limit travels as a boxed Long in the third slot, and the reply must be a
	 * UamsEnumeration.
	 */
	public mellano.uams.UamsEnumeration getObjects(Object param_owner, String param_containerName, long param_limit)
				throws mellano.uams.UamsNotActiveException, mellano.uams.UamsException
		{
				Object[] args = new Object[3];
				args[0]=param_owner;
				args[1]=param_containerName;
				args[2]=new Long(param_limit);
				
				UamsSessionUpdatableStorageServiceRequest req = new UamsSessionUpdatableStorageServiceRequest(args);
				req.setMethodId(UamsSessionUpdatableStorageServiceRequest.GETOBJECTS_OBJECT_STRING_LONG_METHOD);
				
				try {
					return (mellano.uams.UamsEnumeration)handleRequest(req);
				}
				catch( mellano.uams.UamsNotActiveException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsException e)
				{
					throw e;
				}
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * Same argument layout as addObject with its own method id; here a missing object surfaces as
	 * UamsNotFoundException.
	 */
	public void setObject(Object param_owner, mellano.uams.UamsObject object)
				throws mellano.uams.UamsNotFoundException, mellano.uams.UamsVerificationException, mellano.uams.UamsNotActiveException, mellano.uams.UamsException
		{
				Object[] args = new Object[2];
				args[0]=param_owner;
				args[1]=object;
				
				UamsSessionUpdatableStorageServiceRequest req = new UamsSessionUpdatableStorageServiceRequest(args);
				req.setMethodId(UamsSessionUpdatableStorageServiceRequest.SETOBJECT_OBJECT_UAMSOBJECT_METHOD);
				
				try {
					handleRequest(req);
				}
				catch( mellano.uams.UamsNotFoundException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsVerificationException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsNotActiveException e)
				{
					throw e;
				}
				catch( mellano.uams.UamsException e)
				{
					throw e;
				}
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * Sends owner and name; a successful reply carries nothing the caller uses.
	 */
	public void resetIdleTime(Object param_owner, String param_name)
				throws mellano.uams.UamsException
		{
				Object[] args = new Object[2];
				args[0]=param_owner;
				args[1]=param_name;
				
				UamsSessionUpdatableStorageServiceRequest req = new UamsSessionUpdatableStorageServiceRequest(args);
				req.setMethodId(UamsSessionUpdatableStorageServiceRequest.RESETIDLETIME_OBJECT_STRING_METHOD);
				
				try {
					handleRequest(req);
				}
				catch( mellano.uams.UamsException e)
				{
					throw e;
				}
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * The whole list goes as one argument in a one-element array.
	 */
	public void updateSessions(java.util.List list)
				throws mellano.uams.UamsException
		{
				Object[] args = new Object[1];
				args[0]=list;
				
				UamsSessionUpdatableStorageServiceRequest req = new UamsSessionUpdatableStorageServiceRequest(args);
				req.setMethodId(UamsSessionUpdatableStorageServiceRequest.UPDATESESSIONS_LIST_METHOD);
				
				try {
					handleRequest(req);
				}
				catch( mellano.uams.UamsException e)
				{
					throw e;
				}
				catch( Exception e)
				{
					// Only failures that are not UamsExceptions reach this clause, and only their
					// text is kept.
					throw new RuntimeException( e.toString() );
				}
		}
		
	}
}
