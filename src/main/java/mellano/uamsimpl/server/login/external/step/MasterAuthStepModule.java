/*
 * Login step that authenticates the user against one configured master callback handler and
 * records the outcome in shared state for later steps such as MasterSessionStepModule. init
 * resolves the session control service, the callback manager and the master handler from
 * configuration, and activate refuses to start if the master callback does not support activity 1.
 * Each login converts the input for the callback, calls it with a fresh or resumed
 * SecurityLoginContext, and maps the returned status to a step status, storing native tokens,
 * profile, roles and accumulated data on success. logout reads the stored native token from the
 * session and hands it to the master callback unless it is a dummy token.
 */
package mellano.uamsimpl.server.login.external.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.external.MultiBackendUtils;
import mellano.uamsimpl.external.cred.PwdExternalCredentialsWrapper;
import mellano.uamsimpl.server.login.external.WrapperRejectReason;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.UamsAdditionalLoginData;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.object.UamsObjectHelper;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.cred.PwdExternalCredentials;
import mellano.uamsx.external.login.ChangePasswordAdditionalLoginData;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This module performs master authentication. It is responsible for
 * supporting accumulation for master only. This stage also supports master password changing. 
 * Configuration is as following:
 * 	<ol>
 * 		<li> multi.backend.manager: name of the SecurityCallbackManagementService.
 * 		<li> session.ctrl.service: Name of SessionControlService.
 *      <li> master.name: Name of master callback
 * 	</ol> 
 */
public class MasterAuthStepModule extends AbstractStepModule {
	/**
	 * Configuration property names; PN_MASTER_NAME is also used as a shared-state key and, in
	 * MasterSessionStepModule, as a session property key.
	 */
	public static final String PN_MULTI_BACKEND_MANAGER = "multi.backend.manager";
	public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";
	public static final String PN_MASTER_NAME = "master.name";
	
	
	protected UamsSessionCtrlService m_sessionService = null;
	protected int m_userType = 0; 
	/**
	 * Passed as the secret to the session service when logout fetches the session.
	 */
	protected Object m_secret = null;
	protected SecurityCallbackManagementService m_multiBackendManager = null;
	protected SecurityCallbackHandler m_master = null;
	
	public MasterAuthStepModule() {
		super();
	}
	/**
	 * All three settings are required: a missing property throws UamsConfigurationException, and a
	 * name the context or manager cannot resolve throws UamsOperationException, so a completed
	 * init leaves m_sessionService, m_multiBackendManager and m_master non-null.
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
		
		String masterName = props.getString(PN_MASTER_NAME, null);
		if (masterName == null)
			throw new UamsConfigurationException("Not configured: "+PN_MASTER_NAME);
		m_master = m_multiBackendManager.getHandler(masterName);
		if (m_master == null)
			throw new UamsOperationException("Callback not found: "+masterName);
		
	}
	/**
	 * Clears the references resolved by init, so init must run again before activate, login or
	 * logout, which all use m_master.
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		m_master = null;
		m_multiBackendManager = null;
		m_sessionService = null;
	}
	/**
	 * Activation fails with error 1800003 unless the master callback reports support for activity
	 * mask 1L, which the error parameters label as login.
	 */
	public void activate() throws UamsOperationException {
		super.activate();
		
		if (!m_master.getCallback().checkSupportedActivities(1L)) {
			String[] p = {"login",m_master.getName()};
			UamsOperationException ex = new UamsOperationException(1800003, p);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
			throw ex;
		}
	}
	
	/**
	 * toTrace selects the variant that logs method entry and exit around the same logic.
	 */
	protected UamsService createService() throws UamsOperationException {
		if (toTrace)
			return new TraceMasterAuthStepImpl();
		else
			return new MasterAuthStepImpl();
	}
	
	public class MasterAuthStepImpl extends AbstractStep {

		public MasterAuthStepImpl() {
			super();
		}
		/**
		 * The step status set on context is 1 on success, 2 when the master needs more input, 4 on
		 * rejection and 3 together with a logged exception on every error path.
		 */
		public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData loginData) {
			// Impersonation is refused with error 1800004 before any shared state is touched.
			if ((loginData.getRequestedFlags() & UamsLoginInputData.IMPERSONATE) != 0) {
				UamsOperationException ex = new UamsOperationException(1800004);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
				return new SPResponse(setStatus(context, 3), ex);
			}
			
			Hashtable state = getSharedState(context);			
			/*
			 * Initialize data accumulation hashtable to be used by this and all succeeding steps.
			 */
			Hashtable accHash = (Hashtable)state.get("accumulated.login.data");
			if(accHash == null) {
				accHash = new Hashtable();
				state.put("accumulated.login.data", accHash);
			}
			
			//Put master name to shared state
			state.put(PN_MASTER_NAME,m_master.getName());
			
			// The callback input is built from the login data and the accumulated values together
			// with the master handler's input filter and allowed list.
			SecurityLoginInputData inData = MultiBackendUtils.convertLoginData(null,loginData,accHash,m_master.getFilterLoginInputData(),m_master.getAllowedList());
			
   			// A credential change needs a UamsPasswordCredential under the new_credential input
   			// key: a missing input table or key fails with 100004, any other credential type with
   			// 100005, and the password reaches the callback as a char array under new.password.
   			if ((loginData.getRequestedFlags() & UamsLoginInputData.SET_CREDENTIALS) != 0) {
 	   			UamsCredential cred = null;
 	   			Hashtable userData = loginData.getIndata();  
 	   			if (userData != null)
					cred =(UamsCredential) userData.get("new_credential");
    			if ((userData == null) || (cred == null)) {
						UamsVerificationException ex = new UamsVerificationException(100004);	
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
						return new SPResponse(setStatus(context, 3), ex);
							
   				}
   				Object pwdCred = null;
   				
					if (cred instanceof UamsPasswordCredential) {
						pwdCred = (UamsPasswordCredential)cred;
					} else {
						UamsVerificationException ex = new UamsVerificationException(100005);
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
						return new SPResponse(setStatus(context, 3), ex);
					}
				inData.setProperty("new.password", ((UamsPasswordCredential) pwdCred).getPassword().toCharArray());
   			}

			// master.slave.flag is set to true on every request this step sends to the master
			// callback.
			inData.setProperty("master.slave.flag",new Boolean(true));
			SecurityLoginResponse outData = null;
			try {			
				SecurityLoginContext lc = new SecurityLoginContext();
				// Status 2 on the incoming context means an earlier round asked for more input; if
				// that round was answered by this same master (compared after trimming), the saved
				// callback context is reused so the callback continues that exchange instead of
				// starting a new one.
				if (context.getStatus() == 2) {
					String handlerName = (String)state.get("callback.name");
					if ((handlerName!=null) && (handlerName.trim().equals(m_master.getName())))
						if (state.get("callback.context") != null)
							lc = (SecurityLoginContext)state.get("callback.context");
				}
				
				outData = m_master.getCallback().login(lc, inData);
			}
			catch(ActivityNotSupportedException e) {
				String[] p = {"login",m_master.getName()};
				UamsOperationException ex = new UamsOperationException(1800003, p, e);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
				return new SPResponse(setStatus(context, 3), ex);				
			} 
			catch(Exception e) {
				String[] p = {m_master.getName(), "Login failure"};
				UamsOperationException ex = new UamsOperationException(1800005, p, e);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
				return new SPResponse(setStatus(context, 3), ex);
			}
			
			// A null response, and below a response without a login context, is error 1800007 with
			// the missing type named in the parameters.
			if (outData == null) {
				String[] p = {m_master.getName(), "SecurityLoginResponse", "login"};
				UamsOperationException ex = new UamsOperationException(1800007, p);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
				return new SPResponse(setStatus(context, 3), ex);
			}
			
			SecurityLoginContext lc = outData.getLoginContext();			
			if(lc==null) {
				String[] p = {m_master.getName(), "SecurityLoginContext", "login"};
				UamsOperationException ex = new UamsOperationException(1800007, p);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
				return new SPResponse(setStatus(context, 3), ex);
			}
						
			// The callback context status drives the result: 1 success, 2 more input needed, 4
			// rejected, 3 failed, and any other value is reported as 1800008 with that value in
			// the parameters.
			int retStat = lc.getStatus();
			if(retStat == 1) {
				// A new map replaces any native.tokens already in shared state and always holds an
				// entry for the master; when the master returns no token a dummy one is stored,
				// and logout skips tokens beginning with DummyNativeToken.
				Map nativeTokens = new Hashtable();
				if(lc.getNativeToken() != null) {
					nativeTokens.put(m_master.getName(), lc.getNativeToken());
				}
				else {
					String dummyToken = MultiBackendUtils.createDummyToken(m_master.getName());
					nativeTokens.put(m_master.getName(), dummyToken);
				}
						
				state.put("native.tokens", nativeTokens);
				Map profile = lc.getUserProfile();
				if(profile!=null) {
					// When the profile carries external.credentials.map, its values are wrapped in
					// place first; the profile passed to cleanProfileMap keeps that entry, but it
					// is skipped when copying into the accumulation table.
					boolean externalCredMap =  (profile.get("external.credentials.map")!=null);
					if (externalCredMap)
						formatExternalCredentialsMap(profile);
					// An empty profile sets no step profile and adds nothing to the accumulated
					// data.
					if (profile.size() > 0) {
						Hashtable profileToSet=new Hashtable();
						profileToSet.putAll(UamsObjectHelper.cleanProfileMap(profile));
						setProfile(context, profileToSet);
						if (externalCredMap) {
							Iterator itr = profile.entrySet().iterator();
							while(itr.hasNext()){
								Map.Entry me = (Map.Entry)itr.next();
								if(me.getKey().equals("external.credentials.map"))
									continue;
								accHash.put(me.getKey(),me.getValue());
							}						
						} else
							accHash.putAll(profile);
					}
				}
				// Roles are stored only when the array is non-empty, so later steps find no
				// roleList key rather than an empty array.
				if (lc.getRolesList() != null) {
					if (lc.getRolesList().length > 0)
						state.put("roleList", lc.getRolesList());
				}
				setStatus(context, 1);
				// The UserStatus property is cast to Long, so the callback must store it as a
				// Long; this runs outside the try block.
				if(lc.getProperties()!=null && lc.getProperties().get("UserStatus")!=null)
					setUserStatus(context, (Long)lc.getProperties().get("UserStatus"));
				UamsLoginSPResponse spResponse = new SPResponse(context, null);
				return spResponse;
			}
			else if(retStat == 2) {
				// Status 2 must come with additional data; a null value is error 1800007.
				if (outData.getAdditionalData() == null) {
					String[] p = {m_master.getName(), "AdditionalLoginData", "login"};
					UamsOperationException ex = new UamsOperationException(1800007, p);
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
					return new SPResponse(setStatus(context, 3), ex);
				}
				
				// A password-change request sets user status 512 and answers with
				// credential-expired data without saving the callback context; any other request
				// saves the handler name and context so the next round resumes it through the
				// status 2 check above.
				if(outData.getAdditionalData() instanceof ChangePasswordAdditionalLoginData) {
					setUserStatus(context,512L);
					return new SPResponse(setStatus(context, 2),new CredExpiredRespAdditionalData());	
				}else{
					state.put("callback.name",m_master.getName());
					state.put("callback.context",lc);
					return new SPResponse(setStatus(context, 2),new UamsAdditionalLoginData(outData.getAdditionalData(),m_master.getName()));
					
				}
			}
			else if(retStat == 4) {
				
				if(toTrace)
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, "Master login rejected: "+lc.getErrorMessage());
		
				// A rejection flags login.wrong.password.value in shared state and wraps the
				// callback context so its plain and localized error messages reach the caller.
				state.put("login.wrong.password.value",new Boolean(true));

				
				return new SPResponse(setStatus(context, 4),new WrapperRejectReason(lc));
			}

			else if (retStat == 3) {
				String[] p = {m_master.getName(), "Master login failure"};
				// Status 3 carries the callback's reported error as the cause of 1800005.
				UamsOperationException ex = new UamsOperationException(1800005, p, outData.getError());
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
				
				return new SPResponse(setStatus(context, 3), ex);
			}
			else {
				String[] p = {m_master.getName(), String.valueOf(retStat)};
				UamsOperationException ex = new UamsOperationException(1800008, p);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
			
				return new SPResponse(setStatus(context, 3), ex);
			}
			
		}
		
		/**
		 * Replaces each value of the external credentials map with a
		 * PwdExternalCredentialsWrapper; the map must be a Hashtable with String keys and
		 * PwdExternalCredentials values, else the casts throw. Only values of existing keys
		 * change, so the key set being enumerated stays the same.
		 */
		private void formatExternalCredentialsMap(Map profile) {
			Hashtable externalCredentialsMap = (Hashtable)profile.get("external.credentials.map");
			Enumeration keys = externalCredentialsMap.keys();
			while(keys.hasMoreElements()){
				String callbackName =(String)keys.nextElement();
				PwdExternalCredentials externalCredentials = (PwdExternalCredentials)externalCredentialsMap.get(callbackName);
				externalCredentialsMap.put(callbackName,new PwdExternalCredentialsWrapper(externalCredentials));
			}
			
		}
		/**
		 * Fetches the session for the ticket, reads the native token stored for the master and
		 * calls the master callback's logout with it unless the token is null or begins with
		 * DummyNativeToken. Session errors, unsupported logout and any other exception, including
		 * a session without native.tokens, are logged as warnings with separate codes, and the
		 * base logout still runs and supplies the return value.
		 */
		public boolean logout(String csrTicket, java.util.Map globalOpState) {
			String handlerName = m_master.getName();
			SecurityCallback externalCallback = m_master.getCallback();
						
			try {
		   			UamsSession s = m_sessionService.getSession(m_secret, csrTicket);		   			

		   			Map nativeTokenMap = (Map) s.getProperty("native.tokens");
		   			String tkn = (String) nativeTokenMap.get(handlerName);
		   			if (tkn != null)
		   				if (!tkn.startsWith("DummyNativeToken")) {
					   		externalCallback.logout(tkn);
		   				}
		   		}
		   		catch(UamsException e) {
		   			String[] p = {"Logout failure"};
		   			DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_LOGIN_SERVICE, new UamsOperationException(100002, p, e));
		   		}
		   		catch(ActivityNotSupportedException e) {
		   			String[] p = {"logout",handlerName};
		   			DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_LOGIN_SERVICE, new UamsOperationException(1800003, p, e));
		   		}
				catch(Exception e) { 
					String[] p = {handlerName, "Logout failure"};
		   			DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_LOGIN_SERVICE, new UamsOperationException(1800005, p, e));
				}	

	   			return super.logout(csrTicket,globalOpState);
		
		}

	}
	
	/**
	 * Wraps login and logout with debug logs of arguments on entry and of the result on exit,
	 * written only when debug logging is enabled for the login service; nulls are logged as the
	 * string null because Hashtable rejects null values.
	 */
	protected class TraceMasterAuthStepImpl extends MasterAuthStepImpl {
		protected TraceMasterAuthStepImpl() { 
			super();	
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
