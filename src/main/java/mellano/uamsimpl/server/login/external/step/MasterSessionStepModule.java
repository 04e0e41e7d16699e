/*
 * Login step that moves the results of MasterAuthStepModule's login from shared state into the
 * user's session. It reads the master handler name and native token map stored earlier, lets the
 * master callback bind the token to the login ticket and keeps any replacement token, then writes
 * the master name, token map, token login flag and profile values into the session for the ticket
 * and saves it back. init resolves the session control service and callback manager from
 * configuration, and any exception during login turns into status 3.
 */
package mellano.uamsimpl.server.login.external.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This module binds the master native token to the login ticket and stores
 * the master name, native tokens and user profile in the session.
 * Configuration is as following:
 * 	<ol>
 * 		<li> multi.backend.manager: name of the SecurityCallbackManagementService.
 * 		<li> session.ctrl.service: Name of SessionControlService.
 * 	</ol> 
 */
public class MasterSessionStepModule extends AbstractStepModule {
	public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";
	public static final String PN_MULTI_BACKEND_MANAGER = "multi.backend.manager";
	
	protected SecurityCallbackManagementService m_multiBackendManager = null;
	protected UamsSessionCtrlService m_sessionService = null;
	/**
	 * Passed as the secret to every session fetch and store.
	 */
	protected Object m_secret = null;
	
	public MasterSessionStepModule() {
		super();
	}
	/**
	 * Both settings are required; a missing property throws UamsConfigurationException and a name
	 * the context cannot resolve throws UamsOperationException.
	 */
	public void init(UamsModuleManagmentContext uamsCtx, UamsConfigProperties props) throws UamsOperationException {
		super.init(uamsCtx, props);
		
		String svcName = props.getString(PN_SESSCTRL_SERVICE, null);
		if (svcName == null)
			throw new UamsConfigurationException("Not configured: "+PN_SESSCTRL_SERVICE);
		m_sessionService = (UamsSessionCtrlService)uamsCtx.lookup(svcName);
		if (m_sessionService == null)
		    throw new UamsOperationException("Service "+svcName+" not found");
		
		svcName = props.getString(PN_MULTI_BACKEND_MANAGER, null);
		if (svcName == null)
			throw new UamsConfigurationException("Not configured: "+PN_MULTI_BACKEND_MANAGER);
		m_multiBackendManager = (SecurityCallbackManagementService)uamsCtx.lookup(svcName);
		if (m_multiBackendManager == null)
		    throw new UamsOperationException("Service "+svcName+" not found");
		
	}
	/**
	 * Only the callback manager reference is cleared; m_sessionService keeps its value.
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		m_multiBackendManager = null;
	}
	protected UamsService createService() throws UamsOperationException {
		if (toTrace)
			return new TraceMultiBackendSessionStep();
		else
			return new MultiBackendSessionStep();
	}
	
	public class MultiBackendSessionStep extends AbstractStep {

		public MultiBackendSessionStep() {
		}
		
		public boolean commit(StepLoginContext context) throws UamsException {
			return super.commit(context);
		}
		
		/**
		 * Needs master.name and native.tokens in shared state; a missing native.tokens entry
		 * throws NullPointerException, which the catch below logs and turns into status 3.
		 */
		public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData loginData) {
			try {
				
				Hashtable state = getSharedState(context);
				String masterHandlerName = (String)state.get(MasterAuthStepModule.PN_MASTER_NAME);
				Map n2Tkn = (Map)state.get("native.tokens");
				String nativeToken  = (String)n2Tkn.get(masterHandlerName);
				String ticket = context.getTicket();
				SecurityCallbackHandler masterHandler =m_multiBackendManager.getHandler(masterHandlerName);
				// bind may return a different token for this ticket; the map is updated only for a
				// non-null, different value, and since it is the same map object held in shared
				// state, that state sees the new token too.
				String newToken = masterHandler.getCallback().bind(nativeToken,ticket);
				if (toTrace) {
					DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "The bind() method of master callback: "+masterHandlerName+" called with ticket: "+ticket);
				}
				if(newToken!=null)
					if(!newToken.equals(nativeToken))
						n2Tkn.put(masterHandlerName,newToken);
				
				UamsSession s = getSession(m_secret, context);
				s.setProperty(MasterAuthStepModule.PN_MASTER_NAME,masterHandlerName);
   				s.setProperty("native.tokens", n2Tkn);
   				// token.login is copied only when it is true, so a false or absent flag leaves the
   				// session without that property from this step.
   				Boolean tokenLogin = (Boolean)state.get("token.login");
   				if((tokenLogin!=null) && (tokenLogin.booleanValue()))
   					s.setProperty("token.login", tokenLogin);
   				
   				// Profile values are merged without overwriting properties the session already
   				// holds.
   				if (context.getProfile() != null)   					
   					updateSessionWithProfile(s, (Map)context.getProfile());
	   			
   				
   				// The session is written back through setSession only after every property above
   				// is set.
   				putSession(m_secret, context, s);
	   			
				return new SPResponse(context, null); 
			}
			catch(Exception ex) {
				
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
	   			return new SPResponse(setStatus(context, 3), ex);
	   		}
		}
		
		/**
		 * Protected hooks so a subclass can change how the session is fetched and stored;
		 * putSession does not use context.
		 */
		protected UamsSession getSession(Object secret, StepLoginContext context) throws UamsException {
			return m_sessionService.getSession(secret, context.getTicket());
		}
		protected void putSession(Object secret, StepLoginContext context, UamsSession s) throws UamsException {
			m_sessionService.setSession(secret, s);
		}
		public boolean logout(String csrTicket, Map globalOpState) {
			return super.logout(csrTicket, globalOpState);
		}
		
		/**
		 * Profile keys must be Strings; each value is copied only when the session returns null
		 * for that key. The removal of external.credentials.map from the passed map happens after
		 * the loop, so that entry still reaches the session when the session lacks it.
		 */
		private void updateSessionWithProfile(UamsSession s, Map profile) {
			if (profile != null && profile.size() > 0) {
				String key;
				for( Iterator it = profile.keySet().iterator(); it.hasNext(); ) {
					key = (String)it.next();
					//set property only if the property has not been previously set
					if (s.getProperty(key) == null)
						s.setProperty(key, profile.get(key));
				}
				//remove the external credentials map from the profile
					profile.remove("external.credentials.map");
			}
		}
	}
	
	/**
	 * Same debug entry and exit logging as the master step's trace variant, here also around
	 * commit, with nulls logged as the string null because Hashtable rejects null values.
	 */
	protected class TraceMultiBackendSessionStep extends MultiBackendSessionStep {
		protected TraceMultiBackendSessionStep() { 
			super();	
		}
		
		public boolean commit(StepLoginContext context) throws UamsException {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)){
				Hashtable params = new Hashtable();
				params.put("ctx", (context==null)?"null":((Object)context));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", params);
			}
	
			boolean resp = super.commit(context);
	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)){
				Hashtable params = new Hashtable();
				params.put("returnObject", new Boolean(resp));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", params);
			}
			return resp;
		}
		public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData data) {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)){
				Hashtable params = new Hashtable();
				params.put("ctx", (context==null)?"null":((Object)context));
				params.put("data", (data==null)?"null":((Object)data));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", params);
			}
		
			UamsLoginSPResponse resp = super.login(context, data);
	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)){
				Hashtable params = new Hashtable();
				params.put("returnObject", (resp==null)?"null":((Object)resp));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", params);
			}
			return resp;
		}
		public boolean logout(String csrTicket, java.util.Map globalOpState) {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)){
				Hashtable params = new Hashtable();
				params.put("ticket", (csrTicket==null)?"null":((Object)csrTicket));
				params.put("state", (globalOpState==null)?"null":((Object)globalOpState));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", params);
			}
	
			boolean resp = super.logout(csrTicket, globalOpState);
	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)){
				Hashtable params = new Hashtable();
				params.put("returnObject", new Boolean(resp));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", params);
			}
			return resp;
		
		}
	}
}
