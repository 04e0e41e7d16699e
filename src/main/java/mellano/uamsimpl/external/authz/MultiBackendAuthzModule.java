/*
 * Builds an authorization service that sends checks on multi-backend resources to the security
 * callback registered for the resource's backend, and sends every other resource to a delegated
 * authorization service. init resolves four named services from the management context into
 * fields, and the inner service reads those fields directly, so init must complete before the
 * service is used. terminate clears the fields again. For a multi-backend check, the caller's
 * ticket is validated and exchanged for that backend's native token. The access context is then
 * copied into a map for the callback, and the callback's own context is turned back into a UAMS
 * access context.
 */
package mellano.uamsimpl.external.authz;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.external.sess.UamsNativeSessionService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.authz.pdp.UamsAccessContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.authz.AuthorizationResult;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Authorization module delegating access checks on multi-backend resources to the backend callbacks.
 * 
 */
public class MultiBackendAuthzModule extends UamsAbstractModule {

	/* Data
	 *****************************************************************************************************************/
	
	protected SecurityCallbackManagementService m_multiBackendManager = null;
	protected UamsAuthorizationService          m_authzService        = null; //Underlying service to which requests
																			  //not applied to UamsMultibackendResourceImpl
	                                                                          //are delegated.
	protected UamsNativeSessionService          m_nativeService       = null; //Used for obtaining native tokens
	                                                                          //for calls of external AuthZ service.
	protected UamsTicketHelper                  m_ticketHelper        = null; //Ticket helper.
	
	/* Public Constants.
	 ********************************************************************************************************/
	
	static public final String             PN_MULTI_BACKEND_MANAGER = "multi.backend.manager";
	static public final String             PN_DELEGATED_AUTHZ_SERVICE = "delegated.authz.service";
	static public final String             PN_NATIVE_SESSION_SERVICE = "native.session.service";
	static public final String             PN_TICKET_HELPER = "ticket.helper";
	
	
	/* Public Methods
	 *****************************************************************************************************************/

	/*
	 * (non-Javadoc)
	 * 
	 * @see mellano.uams.module.UamsAbstractModule#init
	 */
	public void init(UamsModuleManagmentContext mgmt,
					 UamsConfigProperties       props) throws UamsOperationException
	{
		super.init(mgmt, props);
		
		String mname = null;
		
		// All four property and lookup pairs follow the same pattern: a missing property throws,
		// and a name the context cannot resolve throws too. Here that is a UamsOperationException;
		// for the other three it is a UamsConfigurationException. The first failure stops init and
		// leaves the later fields unset, and a looked-up object of another type fails its cast.
		mname = props.getString(PN_MULTI_BACKEND_MANAGER, null);
		if(mname == null) {
			throw new UamsConfigurationException("Not configured: " + PN_MULTI_BACKEND_MANAGER);
		}
		
		m_multiBackendManager = (SecurityCallbackManagementService)mgmt.lookup(mname);
		if(m_multiBackendManager == null) {
			throw new UamsOperationException("Service " + mname + " not found");
		}
		
		mname = props.getString(PN_DELEGATED_AUTHZ_SERVICE, null);
		if(mname == null) {
			throw new UamsConfigurationException("Service " + PN_DELEGATED_AUTHZ_SERVICE + " was not configured.");
		}
		
		m_authzService = (UamsAuthorizationService)mgmt.lookup(mname);
		if(m_authzService == null) {
			throw new UamsConfigurationException("Service " + mname + " was not found.");
		}
		
		mname = props.getString(PN_NATIVE_SESSION_SERVICE, null);
		if(mname == null) {
			throw new UamsConfigurationException("Service " + PN_NATIVE_SESSION_SERVICE + " was not configured.");
		}
		
		m_nativeService = (UamsNativeSessionService)mgmt.lookup(mname);
		if(m_nativeService == null) {
			throw new UamsConfigurationException("Service " + mname + " was not found.");
		}
		
		mname = props.getString(PN_TICKET_HELPER, null);
		if(mname == null) {
			throw new UamsConfigurationException("Service " + PN_TICKET_HELPER + " was not configured.");
		}
		
		m_ticketHelper = (UamsTicketHelper)mgmt.lookup(mname);
		if(m_ticketHelper == null) {
			throw new UamsConfigurationException("Service " + mname + " was not found.");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see mellano.uams.module.UamsAbstractModule#terminate
	 */
	public void terminate() throws UamsOperationException
	{
		// The service instances read these fields on every call, so after terminate they must not
		// be used until init runs again.
		m_authzService = null;
		m_multiBackendManager = null;
		m_nativeService = null;
		m_ticketHelper = null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see mellano.uams.module.UamsAbstractModule#createService
	 */
	protected UamsService createService() throws UamsOperationException
	{
		// The inner class instance is bound to this module and shares its four service fields, so
		// its behaviour follows the module's current init state.
		UamsService res = new MultiBackendAuthzServiceImpl();
		return(res);
	}
	
	/* MultiBackendAuthzServiceImpl Class implements UamsAuthorizationService
	 ********************************************************************************************************/
	
	public class MultiBackendAuthzServiceImpl implements UamsAuthorizationService {
		
		public MultiBackendAuthzServiceImpl() {
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see mellano.uams.authz.pdp.UamsAuthorizationService#checkAccess
		 */
		public UamsAuthorizationResult checkAccess(UamsAuthorizationContext context)
		throws UamsSecurityException, UamsException
		{
			// A null context or a null resource is a caller error, so it throws rather than
			// returning DENY. It is logged only when toTrace is set.
			if(context == null) {
				String[] hd = {"Authorization Context"};
				UamsOperationException ex = new UamsOperationException(1700002, hd);
				if(toTrace) DebugLog.log(UamsLog.S_UAMS_ERROR,
								         UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
							             ex);
				throw ex;
			}
			
			UamsResource res = context.getResource();
			if(res == null) {
				String[] hd = {"Authorization resource"};
				UamsOperationException ex = new UamsOperationException(1700002, hd);
				if(toTrace) DebugLog.log(UamsLog.S_UAMS_ERROR,
						                 UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
					                     ex);
				throw ex;
			}
			
			// Only the resource's runtime type decides the route; resources of any other class
			// never reach the backend callbacks.
			if(!(res instanceof UamsMultibackendResourceImpl)) { //If we access some other resources, we just delegate check to 
				                                                 //external service.
			    return(m_authzService.checkAccess(context));
			}
			
			// The subject's string form is used as the UAMS ticket. It is checked for validity
			// first and then used to look up the backend's native token.
			Object                     sid = context.getSubject();
			if(sid == null){
				if(toTrace) DebugLog.log(UamsLog.S_UAMS_ERROR,
						                 UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
						                 "Subject can not be null when accessing resource " + res.getName());
				return UamsAuthorizationResultImpl.DENY_RESULT;
			}
			
			String                     ust = sid.toString();
			//check ticket valid
			if(!m_ticketHelper.isValid(null, ust)){
				if(toTrace) DebugLog.log(UamsLog.S_UAMS_ERROR,
				                         UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
				                         "Invalid ticket when accessing resource " + res.getName());
				return UamsAuthorizationResultImpl.DENY_RESULT;
			}
			
			UamsMultibackendResourceImpl mbres     = (UamsMultibackendResourceImpl)res;
			String                       bname     = mbres.getBackendName();
			// An unknown backend name gives INDIFFERENT rather than DENY, the same outcome as a
			// callback that cannot authorize.
			SecurityCallbackHandler      scbh      = m_multiBackendManager.getHandler(bname);
			if(scbh == null) {
				if(toTrace) DebugLog.log(UamsLog.S_UAMS_ERROR,
		                                 UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
		                                 "No callback " + bname + " found for resource " + mbres.getName());
				
				return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
			}
			
			SecurityCallback             scb       = scbh.getCallback();
			
			String                       nativeToken = m_nativeService.getNativeToken(ust, bname);
			
			// The prefix is rebuilt with '.', but only its length matters, so any one-character
			// delimiter works. For example, for backend "ldap" and name "<multi>.ldap.users", the
			// prefix "<multi>.ldap" is 12 characters long, substring(13) skips the delimiter after
			// it, and the result is "users".
			StringBuffer sb = new StringBuffer("<multi>").append('.').append(bname);
			String rname = mbres.getName().substring(sb.length() + 1); //Skip the delimiter after the backend name.
			Map h = fromAccessContext(context);
			UamsAuthorizationResult ares = null;
			
			try{
				AuthorizationResult ar    = scb.getAuthzDecision(nativeToken, rname, h);
				UamsAccessContext   uac   = toAccessContext(ar);
				ares = new UamsAuthorizationResultImpl(ar.getDecision() , ar.getExpiration(), ar.isOneTime(), uac);
				
				// The converted decision is marked read-only before it is handed back.
				ares.setReadOnly();
				
			} catch (SessionValidationException e) {
				if(toTrace) DebugLog.log(UamsLog.S_UAMS_ERROR,
		                                 UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
		                                 "Invalid token when accessing resource " + res.getName());
				ares = UamsAuthorizationResultImpl.DENY_RESULT;
			} catch(ActivityNotSupportedException e){
				DebugLog.log(UamsLog.S_UAMS_ERROR,
		                     UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
		                     "Not supported activity 'authorization' for callback " + bname);
				ares = UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
			} catch(OperationException e){
				DebugLog.log(UamsLog.S_UAMS_ERROR,
		                     UamsLog.F_UAMS_AUTHORIZATION_SERVICE,
		                     e);
				ares = UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
			}
			return(ares);
		}
		
		/**
		 * Copies the callback's access map into parallel key and value arrays in the map's
		 * iteration order, with each key turned to a string. A null map gives empty arrays, and
		 * the result is null if UamsAccessContextImpl rejects the arrays.
		 */
		private UamsAccessContext toAccessContext(AuthorizationResult ar){
			Map                     am = ar.getAccessContext();
			int                     sz = (am == null) ? 0 : am.size();
			String[]                k  = new String[sz];
			Object[]                v  = new Object[sz];
			int                     i  = 0;
			
			if(am != null) {
				Iterator            it = am.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry           me = (Map.Entry)it.next();
					k[i] = me.getKey().toString();
					v[i] = me.getValue();
					i ++;
				}
			}
			
			UamsAccessContext res = null;
			try {
				res = new UamsAccessContextImpl(k, v);
			} catch (UamsIllegalArgumentException e) {
				e.printStackTrace();
			}
			return(res);
		}

		/**
		 * Hashtable rejects null values, so keys whose value is null are skipped. A missing access
		 * context gives an empty map, not null.
		 */
		private Map fromAccessContext(UamsAuthorizationContext context){
			Map res     = new Hashtable();
			UamsAccessContext uac = context.getAccessContext();
			String[]  keys;
			if(uac != null){
				keys  = uac.getKeys();
				for(int i=0; i<keys.length; i++){
					Object val = uac.getValue(keys[i]);
					if(val != null) res.put(keys[i], val);
				}
			}
			return res;
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see mellano.uams.authz.pdp.UamsAuthorizationService#isProtectedResource
		 */
		public boolean isProtectedResource(Object subject, UamsResource res)
		throws UamsSecurityException, UamsException
		{
			// Multi-backend resources are always treated as protected, whoever the subject is.
			// Other resources get the delegate's answer.
			if(!(res instanceof UamsMultibackendResourceImpl)) return(m_authzService.isProtectedResource(subject, res));
			
			return(true);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see mellano.uams.authz.pdp.UamsAuthorizationService#newResourceInstance
		 */
		public UamsResource newResourceInstance(Object subject, UamsObjectSpec template)
		throws UamsSecurityException, UamsException
		{
			// New resources always come from the delegated service; this method never wraps them
			// as multi-backend resources itself.
			UamsResource res = m_authzService.newResourceInstance(subject, template);
			return(res);
		}
	}
}
