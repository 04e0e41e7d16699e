/*
 * Client-side proxy module that exposes the session-control service by forwarding each call to a
 * remote server. init reads the invoker name and remote service name from configuration and looks
 * up the invoker in the management context. activate then resolves the remote target. The inner
 * service object packs each call's arguments and a method id into a request and sends it through
 * the shared invoker and target. It turns error replies and failure payloads back into exceptions.
 * Fields written by init and activate are read at call time, so service calls need init and then
 * activate to have run.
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
import mellano.uams.sessionctrl.UamsSessionControlService;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsSessionControlServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionControlServiceResponse;

public class UamsSessionControlServiceProxyModule extends UamsAbstractModule {
	
	
	// time label of this class
	private static final String timeLable = "Wed Apr 05 16:02:03 IDT 2006"; 
	
	// general module parameters
	public static final String PN_INVOKER = "invoker.class";
	/**
	 * Key of the remote service name, which activate hands to the invoker to resolve the target.
	 */
	public static final String PN_SERVICE_NAME = "servicename";
	
	// class fields used during the module activity time
	protected UamsRemoteTarget m_target = null;
	/**
	 * Set by init and read by activate and by every call of the inner service; m_target is set
	 * only in activate.
	 */
	protected UamsRemoteServiceInvoker remoteInvoker = null;
	protected String serviceName = null;
	protected UamsService service = null;
	
	/**
	 * Called first in init; a subclass may override it to supply another service object, which
	 * getService then returns.
	 */
	protected UamsService createService()
	{
		return new UamsSessionCtrlAdminServiceProxyModule_serviceImpl();
	}
	
	/**
	 * Each required setting is checked right after it is read, so a missing invoker name fails
	 * before the service name is looked at; the service object is already created even when init
	 * throws.
	 */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties cfg) throws UamsOperationException 
	{
		service = createService();
		
		// invoker
		String invkrNm = cfg.getString(PN_INVOKER,null);
		if( invkrNm == null ) throw new UamsConfigurationException("not configured: "+PN_INVOKER);
		
		// The context entry named by the configuration must be a UamsRemoteServiceInvoker,
		// otherwise the cast throws ClassCastException; a missing entry gives null and the next
		// line reports it.
		remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invkrNm);
		
		if( remoteInvoker == null ) throw new UamsOperationException("invoker not found: "+invkrNm);
		
		//servicename
		serviceName = cfg.getString(PN_SERVICE_NAME,null);
		if( serviceName == null ) throw new UamsConfigurationException("not configured: "+PN_SERVICE_NAME);

	}
	
	/**
	 * The base activation runs first, then the invoker turns the configured service name into the
	 * remote target that every request is sent to.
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
	 * After this, getService returns null and the invoker is gone; m_target keeps its last value.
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
	
	/**
	 * Non-static inner class, so it reads remoteInvoker and m_target from the enclosing module at
	 * each call rather than copying them.
	 */
	protected class UamsSessionCtrlAdminServiceProxyModule_serviceImpl implements UamsSessionControlService, UamsService{


		/**
		 * Sends one request and maps the reply: an error reply becomes UamsOperationException with
		 * code 3 and the reply's message. A reply flagged as failed rethrows its payload when that
		 * is a UamsException and otherwise wraps the payload's text. Any other reply yields its
		 * payload as the call's result.
		 */
		protected Object handleRequest(UamsSessionControlServiceRequest request) throws UamsException
		{
			UamsGenericResponse rsp = remoteInvoker.invoke(request,m_target);
			if( rsp instanceof UamsErrorResponse )
			{
				throw new UamsOperationException(
						3,
						((UamsErrorResponse)rsp).getMessage()) ;
			}
			// Any reply that is not an error reply is expected to be the session-control response
			// type; another type fails this cast.
			UamsSessionControlServiceResponse realResp = (UamsSessionControlServiceResponse)rsp;
			if( realResp.UAMS_FAILURE )
			{
				// A failed reply with a null payload makes obj.toString() throw
				// NullPointerException instead of the wrapped error.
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
	 * Arguments go into the array in the declared parameter order; the int count is boxed as an
	 * Integer because the array holds only objects.
	 */
	public mellano.uams.UamsEnumeration getNames(Object param_owner, String param_containerName, int param_numberOfSessions)
				throws mellano.uams.UamsSecurityException, mellano.uams.UamsOperationException
		{
				Object[] args = new Object[3];
				args[0]=param_owner;
				args[1]=param_containerName;
				args[2]=new Integer(param_numberOfSessions);
				
				UamsSessionControlServiceRequest req = new UamsSessionControlServiceRequest(args);
				// The method id tells the server which operation to run with the argument array.
				req.setMethodId(UamsSessionControlServiceRequest.GETNAMES_OBJECT_STRING_INT_METHOD);
				
				try {
					return (mellano.uams.UamsEnumeration)handleRequest(req);
				}
				catch( mellano.uams.UamsSecurityException e)
				{
					throw e;
				}
				
				catch( mellano.uams.UamsOperationException e)
				{
					throw e;
				}
		
						
				catch( Exception e)
				{
					// Any other exception, including a UamsException of an undeclared type or a
					// ClassCastException from the result cast, leaves as a RuntimeException
					// carrying only its toString text, without the original as cause.
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * The reply payload is discarded; only the exceptions raised in handleRequest matter here.
	 */
	public void closeSessions(Object param_owner, String param_containerName)
				throws mellano.uams.UamsSecurityException, mellano.uams.UamsOperationException
		{
				Object[] args = new Object[2];
				args[0]=param_owner;
				args[1]=param_containerName;
				
				UamsSessionControlServiceRequest req = new UamsSessionControlServiceRequest(args);
				req.setMethodId(UamsSessionControlServiceRequest.CLOSESESSIONS_OBJECT_STRING_METHOD);
				
				try {
					handleRequest(req);
				}
				catch( mellano.uams.UamsSecurityException e)
				{
					throw e;
				}
				
				catch( mellano.uams.UamsOperationException e)
				{
					throw e;
				}
		
						
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * UamsNotFoundException passes through unchanged besides the two exceptions the other methods
	 * declare.
	 */
	public mellano.uams.sessionctrl.UamsSession getSession(Object param_owner, String param_sessionId)
				throws mellano.uams.UamsSecurityException, mellano.uams.UamsOperationException, mellano.uams.UamsNotFoundException
		{
				Object[] args = new Object[2];
				args[0]=param_owner;
				args[1]=param_sessionId;
				
				UamsSessionControlServiceRequest req = new UamsSessionControlServiceRequest(args);
				req.setMethodId(UamsSessionControlServiceRequest.GETSESSION_OBJECT_STRING_METHOD);
				
				try {
					return (mellano.uams.sessionctrl.UamsSession)handleRequest(req);
				}
				catch( mellano.uams.UamsSecurityException e)
				{
					throw e;
				}
				
				catch( mellano.uams.UamsOperationException e)
				{
					throw e;
				}
		
				catch( mellano.uams.UamsNotFoundException e)
				{
					throw e;
				}
						
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * Same packing as getNames with its own method id; the reply must be a UamsEnumeration.
	 */
	public mellano.uams.UamsEnumeration getSessions(Object param_owner, String param_containerName, int param_numberOfSessions)
				throws mellano.uams.UamsSecurityException, mellano.uams.UamsOperationException
		{
				Object[] args = new Object[3];
				args[0]=param_owner;
				args[1]=param_containerName;
				args[2]=new Integer(param_numberOfSessions);
				
				UamsSessionControlServiceRequest req = new UamsSessionControlServiceRequest(args);
				req.setMethodId(UamsSessionControlServiceRequest.GETSESSIONS_OBJECT_STRING_INT_METHOD);
				
				try {
					return (mellano.uams.UamsEnumeration)handleRequest(req);
				}
				catch( mellano.uams.UamsSecurityException e)
				{
					throw e;
				}
				
				catch( mellano.uams.UamsOperationException e)
				{
					throw e;
				}
		
						
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * Like closeSessions but addressed by session id, and a UamsNotFoundException from the server
	 * passes through unchanged.
	 */
	public void closeSession(Object param_owner, String param_sessionId)
				throws mellano.uams.UamsSecurityException, mellano.uams.UamsOperationException, mellano.uams.UamsNotFoundException
		{
				Object[] args = new Object[2];
				args[0]=param_owner;
				args[1]=param_sessionId;
				
				UamsSessionControlServiceRequest req = new UamsSessionControlServiceRequest(args);
				req.setMethodId(UamsSessionControlServiceRequest.CLOSESESSION_OBJECT_STRING_METHOD);
				
				try {
					handleRequest(req);
				}
				catch( mellano.uams.UamsSecurityException e)
				{
					throw e;
				}
				
				catch( mellano.uams.UamsOperationException e)
				{
					throw e;
				}
		
				catch( mellano.uams.UamsNotFoundException e)
				{
					throw e;
				}
						
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	}
}
