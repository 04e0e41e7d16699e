/*
 * Stands in for a name-helper service whose root namespace and namespace/name delimiter are held
 * by a remote server. init reads the invoker and service-name settings and builds the service
 * object, and activate resolves the remote target, so both must run before any name call. On its
 * first use, the inner service fetches the two values through handleRequest and stores them in the
 * module's inherited fields. After that, the inherited local logic answers each call.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsObjectNameHelperRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectNameHelperResponse;
import mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule;

/**
 * A proxy UAMS service for a {@link UamsObjectNameHelper}-based UAMS service
 *
 */
public class UamsObjectNameHelperProxyModule extends UamsObjectNameHelperModule {
	
	/**
	 * Configuration key whose value is the name given to ctx.lookup to find the invoker; init
	 * fails with a configuration exception when it is absent.
	 */
	public static final String PN_INVOKER = "invoker.class"; 
	public static final String PN_SERVICE_NAME = "servicename";
	
	/**
	 * Destination of every request; it is only set by activate, so activate has to run before the
	 * first name-helper call.
	 */
	protected UamsRemoteTarget m_target = null;
	protected UamsRemoteServiceInvoker remoteInvoker = null;
	protected String serviceName = null;

	/**
	 * @see mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule#createService()
	 */
	protected UamsService createService() {
		return new UamsObjectNameHelperProxyModule_serviceImpl();
	}
		
	/**
	 * @see mellano.uams.module.UamsModule#init(UamsModuleManagmentContext, UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
		
		// Settings are checked in order and the first missing one aborts init, so createService is
		// never reached when configuration is incomplete.
		String invoker = props.getString(PN_INVOKER,null);
		if (invoker == null) {
			throw new UamsConfigurationException("not configured: " + PN_INVOKER);
		}
		// The lookup result is cast directly, so an object of another type under this name fails
		// with a ClassCastException rather than the "invoker not found" error.
		remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invoker);
		if (remoteInvoker == null) {
			throw new UamsOperationException("invoker not found: " + invoker);
		}
		serviceName = props.getString(PN_SERVICE_NAME,null);
		if (serviceName == null) {
			throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);
		}
		service = createService();
	}

	/**
	 * @see mellano.uams.module.UamsModule#activate()
	 */
	public void activate()  throws UamsOperationException {
		super.activate();
		try {
			m_target = remoteInvoker.getRemoteTarget(serviceName);
		}
		catch (UamsConfigurationException ce) {
			throw ce;
		}
	}

	/**
	 * @see mellano.uams.module.UamsModule#terminate()
	 */
	public void terminate() throws UamsOperationException {
		// With the invoker gone, any later call that still has to fetch the root namespace or
		// delimiter fails inside handleRequest, and getInitData turns that into a
		// RuntimeException.
		remoteInvoker = null;
		super.terminate();
	}
	
	/**
	 * Each public name operation first makes sure the cached root namespace and delimiter are
	 * loaded, then defers to the inherited implementation, so remote round trips happen only while
	 * either value is null.
	 */
	protected class UamsObjectNameHelperProxyModule_serviceImpl extends UamsObjectNameHelperImpl {
		
		protected UamsObjectNameHelperProxyModule_serviceImpl(){
			super();
		}

		/**
		 * @see mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule.UamsObjectNameHelperImpl#getRootNamespace()
		 */
		public String getRootNamespace() {
			checkRootNSDelimiter();
			return super.getRootNamespace();
		}

		/**
		 * @see mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule.UamsObjectNameHelperImpl#getObjectNamespace(java.lang.String)
		 */
		public String getObjectNamespace(String canonicalName) {
			checkRootNSDelimiter();
			return super.getObjectNamespace(canonicalName);
		}

		/**
		 * @see mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule.UamsObjectNameHelperImpl#getObjectName(java.lang.String)
		 */
		public String getObjectName(String canonicalName) {
			checkRootNSDelimiter();
			return super.getObjectName(canonicalName);
		}

		/**
		 * @see mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule.UamsObjectNameHelperImpl#getDefaultNamespaceNameDelimiter()
		 */
		public String getDefaultNamespaceNameDelimiter() {
			checkRootNSDelimiter();
			return super.getDefaultNamespaceNameDelimiter();
		}

		/**
		 * @see mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule.UamsObjectNameHelperImpl#getNamespaceNameDelimiter(java.lang.String)
		 */
		public String getNamespaceNameDelimiter(String namespace) {
			checkRootNSDelimiter();
			return super.getNamespaceNameDelimiter(namespace);
		}

		
		/**
		 * @see mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule.UamsObjectNameHelperImpl#toCanonicalForm(java.lang.String)
		 */
		public String toCanonicalForm(String objName) {
			checkRootNSDelimiter();
			return super.toCanonicalForm(objName);
		}
		
		/**
		 * @see mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule.UamsObjectNameHelperImpl#toCanonicalForm(java.lang.String,java.lang.String)
		 */
		public String toCanonicalForm(String nsName, String objName) {
			checkRootNSDelimiter();
			return super.toCanonicalForm(nsName,objName);
		}

		/**
		 * @see mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule.UamsObjectNameHelperImpl#fromCanonicalForm(java.lang.String)
		 */
		public String fromCanonicalForm(String canonicalName) {
			checkRootNSDelimiter();
			return super.fromCanonicalForm(canonicalName);
		}

		/**
		 * @see mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule.UamsObjectNameHelperImpl#isRelatedNamespaces(java.lang.String,java.lang.String)
		 */
		public int isRelatedNamespaces(String ns1Name, String ns2Name) {
			checkRootNSDelimiter();
			return super.isRelatedNamespaces(ns1Name, ns2Name);
		}

		
		private void checkRootNSDelimiter() {
			// Both values are refetched when either is null, which costs two remote calls; if the
			// server returns null for one, the check fails again and both are fetched on every
			// later call.
			if (UamsObjectNameHelperProxyModule.this.rootnamespace == null || UamsObjectNameHelperProxyModule.this.delimiter == null) {
				UamsObjectNameHelperProxyModule.this.rootnamespace = getInitData(true);
				UamsObjectNameHelperProxyModule.this.delimiter = getInitData(false);
			}
		}
		
		private String getInitData(boolean isRootNamespace) {
			Object[] args = new Object[0];
			// Both lookups take no arguments, so an empty array is sent and only the method id
			// tells the request which value is wanted.
			UamsObjectNameHelperRequest request = new UamsObjectNameHelperRequest(args);
			// 8: root namespace, 4: default namespace/name delimiter
			if (isRootNamespace)
				request.setMethodId(UamsObjectNameHelperRequest.GETROOTNAMESPACE_METHOD);
			else
				request.setMethodId(UamsObjectNameHelperRequest.GETDEFAULTNAMESPACENAMEDELIMITER_METHOD);
			try {
				// The overridden name methods declare no checked exceptions, so any failure here,
				// including a UamsException or a ClassCastException from the String cast, leaves
				// as a RuntimeException that holds only the original's toString text.
				return (String)UamsObjectNameHelperProxyModule.this.handleRequest(request);
			} catch(Exception e) {
				throw new RuntimeException(e.toString());
			}
		}
		

	}
	
	/**
	 * Has three outcomes: an error response from the transport becomes a UamsOperationException
	 * with COMMUNICATION_ERROR and the transport's message; a response flagged UAMS_FAILURE
	 * rethrows its payload if that is a UamsException and otherwise wraps the payload's text the
	 * same way; any other response returns its payload.
	 */
	protected Object handleRequest(UamsObjectNameHelperRequest request) throws UamsException {
		UamsGenericResponse gResp = remoteInvoker.invoke(request,m_target);
		if (gResp instanceof UamsErrorResponse) {
			throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,((UamsErrorResponse)gResp).getMessage());
		}
		UamsObjectNameHelperResponse resp = (UamsObjectNameHelperResponse)gResp;
		if (resp.UAMS_FAILURE) {
			Object f = resp.getResponse();
			if (f instanceof UamsException)
				throw (UamsException)f;
			else
				throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, f.toString());
		}
		return resp.getResponse();
	}

}
