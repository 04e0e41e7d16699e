/*
 * Supplies an authentication service that forwards every authenticate call to a delegate class
 * created by reflection. init reads the class name from "auth.delegate.class", falling back to
 * DEFAULT_DELEGATE_CLASS. activate instantiates it once through its no-argument constructor, and
 * the inner DelegatingAuth returned by getService reads the shared delegateAuthService field on
 * each call. Calls must run in the order init, activate, then authenticate, because the delegate
 * field is null before activate and after terminate.
 */
package mellano.uamsimpl.server.authentication.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public class BackwardDelegatingAuthModule extends UamsAbstractModule {
	public static final String PN_AUTH_SERVICE_DELEGATE_CLASS = "auth.delegate.class";
	protected String DEFAULT_DELEGATE_CLASS = "mellano.uamsimpl.server.authentication.cred.CredAuthImpl";
	protected String delegateClassName = null;
	protected UamsAuthenticationService delegateAuthService = null;

	/**
	 * Created during construction, before init, so DelegatingAuth picks up the delegate only when
	 * a call arrives, after activate has set it.
	 */
	protected UamsService service       = createService();

	public BackwardDelegatingAuthModule() {
	}

   	//	Methods of UamsModule:
	public UamsModuleDescriptor introduce() {
		return null;
	}
	public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties moduleProps) throws UamsOperationException {

		delegateClassName = moduleProps.getString(PN_AUTH_SERVICE_DELEGATE_CLASS, DEFAULT_DELEGATE_CLASS);
		if (null == delegateClassName) throw new UamsConfigurationException(
		        "not configured: "+PN_AUTH_SERVICE_DELEGATE_CLASS);
	}
	public void activate () throws UamsOperationException {
		super.activate();
        // A repeated activate keeps the existing delegate instead of creating a second instance.
        if (null != delegateAuthService) return;
		try {
            // The named class needs an accessible no-argument constructor and must implement
            // UamsAuthenticationService. Any failure, such as a missing class or a failed cast, is
            // printed and rethrown as UamsOperationException carrying the nested message.
            delegateAuthService = (UamsAuthenticationService) Class.forName(delegateClassName).newInstance();
		}
		catch (Exception ex) {
			String msg = UamsException.getNestedMessage("failed: ", ex);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
	}
	public void terminate() throws UamsOperationException {
		// After terminate, getService returns null, and a later activate would create a new
		// delegate but not a new service.
		service            = null;
		delegateAuthService = null;
	}
	public UamsService getService () {
		return service;
	}

	protected UamsService createService() {
		return new DelegatingAuth();
	}
	protected class DelegatingAuth implements UamsAuthenticationService {
		DelegatingAuth(){;}

		public UamsAuthenticationContext authenticate(UamsAuthenticationContext context,
                                                      String uid,
		                                              UamsCredential credential, String target,
		                                              long req_flags, long lockTime, Object extra) {
			 // All arguments, including context and extra, pass through unchanged, and the
			 // delegate's context is returned as is.
			 return delegateAuthService.authenticate(context,uid,
			 		credential, target, req_flags, lockTime, extra);

		}

	}

}
