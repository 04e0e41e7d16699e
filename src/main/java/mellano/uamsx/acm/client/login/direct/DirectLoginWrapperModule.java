/*
 * Wraps a separately configured direct login service and adds a simpler login entry point that
 * fills in the host and environment values itself. init looks up the delegate by its configured
 * name and resolves the local host name once. The inner wrapper then forwards every call to that
 * delegate, so the wrapper only works after init succeeds and before terminate clears it.
 */
package mellano.uamsx.acm.client.login.direct;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.service.AbstractServiceModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.net.InetAddress;
import java.util.Hashtable;

public class DirectLoginWrapperModule extends AbstractServiceModule {
    public static final String PN_DELEGATE_DIRECT_LOGIN = "delegate.direct.login";
    
    protected DirectLoginService loginService = null;
    protected String localHost = null;
    
    public void init(
            UamsModuleManagmentContext context, 
            UamsConfigProperties config)
            throws UamsOperationException {        
        super.init(context, config);
        
        String loginName = config.getString(PN_DELEGATE_DIRECT_LOGIN, null);
        if (loginName == null) {
            throw new UamsConfigurationException("Service " + PN_DELEGATE_DIRECT_LOGIN + " was not configured.");
        }
        // The configured name must resolve to a DirectLoginService; a null lookup is reported as a
        // configuration error.
        loginService = (DirectLoginService)context.lookup(loginName);
        if (loginService == null) {
            throw new UamsConfigurationException("Service " + loginName + " was not faound.");
        }
        try {
            // Resolved once here and reused for every simple login; on failure the error is logged
            // and init fails with a UamsOperationException carrying the nested message.
            localHost = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
			String msg = UamsException.getNestedMessage("Failed to obtain host name: " , e);
			DebugLog.log("NA", e);
			throw new UamsOperationException(msg);
        }
    }

    public void terminate() 
    throws UamsOperationException {    
        super.terminate();        
        loginService = null;
    }
    
    protected class DirectLoginWrapper implements DirectLoginServiceWraper {
        
		public UamsLoginContext login (String user, String password, String selectedUser, String appId) {
		    // Hashtable rejects null values, so each optional entry is put only when present; for
		    // example appId "a1" with no selected user leaves a table holding just "appId".
		    Hashtable env = new Hashtable(2);
		    if (appId != null) {
		        env.put("appId", appId);
		    }
		    if (selectedUser != null) {			    	
		        env.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedUser);
		    }
            // A fresh login with no previous context and a null locale name, using connection id 0
            // and the local host name as both client and server host.
            return loginService.login(null, user, new UamsPasswordCredential(password), null, 0, localHost, localHost, env);
        }
		    
        
		/**
		 * The full-form calls below pass their arguments straight to the delegate without change.
		 */
		public UamsDirectLoginContext login (UamsLoginContext oldContext, String user, UamsCredential credential, String localeName, long connectionId, String clientHost, String serverHost, Hashtable environment) {
            return loginService.login(oldContext, user, credential, localeName, connectionId, clientHost, serverHost, environment);
        }

		public boolean  isValidTicket (String pTicket) {
            return loginService.isValidTicket(pTicket);
        }

		public boolean logout (String pTicket) {
            return loginService.logout(pTicket);
        }
    }
    
    protected UamsService createService() {
		return new DirectLoginWrapper();
	}
}
