/*
 * Client-side proxy module for the session factory that forwards each factory call to a remote
 * server. init reads the invoker name and remote service name from configuration and looks up the
 * invoker. activate resolves the remote target used by every request. The inner service packs
 * arguments and a method id into a request and converts error replies and failure payloads into
 * exceptions. Its two timeout getters turn every failure into an unchecked exception.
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
import mellano.uamsimpl.server.sessionctrl.UamsSessionFactory;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsSessionFactoryRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSessionFactoryResponse;

public class UamsSessionFactoryProxyModule extends UamsAbstractModule {
	
	
	// time label of this class
	private static final String timeLable = "Mon Jul 17 08:20:01 IDT 2006"; 
	
	// general module parameters
	public static final String PN_INVOKER = "invoker.class";
	public static final String PN_SERVICE_NAME = "servicename";
	
	// class fields used during the module activity time
	protected UamsRemoteTarget m_target = null;
	protected UamsRemoteServiceInvoker remoteInvoker = null;
	protected String serviceName = null;
	protected UamsService service = null;
	
	/**
	 * Called first in init, so the service exists even if a later configuration check fails.
	 */
	protected UamsService createService()
	{
		return new UamsSessionFactoryProxyModule_serviceImpl();
	}
	
	/**
	 * Both settings are mandatory; the invoker must already be registered in the context under the
	 * configured name.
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
	 * Resolving the target here rather than in init means the invoker is consulted only once the
	 * module is activated.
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
	
	public void terminate()
	{
		service = null;
		remoteInvoker = null;
	}
	
	public UamsService getService()
	{
		return service;
	}
	
	protected class UamsSessionFactoryProxyModule_serviceImpl implements UamsSessionFactory, UamsService{


		/**
		 * An error reply becomes UamsOperationException code 3. A failed reply rethrows a
		 * UamsException payload or wraps any other payload's text, and a normal reply returns its
		 * payload.
		 */
		protected Object handleRequest(UamsSessionFactoryRequest request) throws UamsException
		{
			UamsGenericResponse rsp = remoteInvoker.invoke(request,m_target);
			if( rsp instanceof UamsErrorResponse )
			{
				throw new UamsOperationException(
						3,
						((UamsErrorResponse)rsp).getMessage()) ;
			}
			UamsSessionFactoryResponse realResp = (UamsSessionFactoryResponse)rsp;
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
	 * Only UamsOperationException passes through; any other UamsException or a wrong result type
	 * becomes a RuntimeException with the original's text.
	 */
	public mellano.uams.sessionctrl.UamsSession createInstance(mellano.uamsimpl.server.sessionctrl.UamsSessionSpec param_spec)
				throws mellano.uams.UamsOperationException
		{
				Object[] args = new Object[1];
				args[0]=param_spec;
				
				UamsSessionFactoryRequest req = new UamsSessionFactoryRequest(args);
				req.setMethodId(UamsSessionFactoryRequest.CREATEINSTANCE_UAMSSESSIONSPEC_METHOD);
				
				try {
					return (mellano.uams.sessionctrl.UamsSession)handleRequest(req);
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
	 * Sends an empty argument array; the payload must be a Long, which is unboxed, so a null
	 * payload raises NullPointerException and is rethrown as RuntimeException.
	 */
	public long getExpirationTimout()
		{
				Object[] args = new Object[0];
				
				UamsSessionFactoryRequest req = new UamsSessionFactoryRequest(args);
				req.setMethodId(UamsSessionFactoryRequest.GETEXPIRATIONTIMOUT_METHOD);
				
				try {
					return ((Long)handleRequest(req)).longValue();
				}
				
				catch( Exception e)
				{
					// No checked exception is declared, so every failure, including error replies
					// from the server, surfaces as RuntimeException.
					throw new RuntimeException( e.toString() );
				}
		}
		
	/**
	 * Same path as getExpirationTimout with its own method id; the reply is again unboxed from a
	 * Long.
	 */
	public long getIdleTimeout()
		{
				Object[] args = new Object[0];
				
				UamsSessionFactoryRequest req = new UamsSessionFactoryRequest(args);
				req.setMethodId(UamsSessionFactoryRequest.GETIDLETIMEOUT_METHOD);
				
				try {
					return ((Long)handleRequest(req)).longValue();
				}
				
				catch( Exception e)
				{
					throw new RuntimeException( e.toString() );
				}
		}
		
	}
}
