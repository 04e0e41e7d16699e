/*
 * Connects a WebLogic authorization provider to UAMS services. init looks up an authorization
 * service, a ticket helper, an object factory and two object managers under their configured
 * names, and activate resolves the type ids for resources and policies. createService then returns
 * an inner provider object, which reads those fields from the module. The provider judges only
 * resources of type "<ejb>": it finds a valid ticket among the Subject's principals and maps the
 * UAMS decision onto a WebLogic Result. At deployment it stores a rule policy holding the
 * descriptor's roles and links it to the resource. The tracing subclass wraps the provider's
 * methods with debug logging.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.authorization;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.authz.pdp.UamsDirection;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.authz.policy.UamsRulePolicy;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.ejb.wl7.util.UamsEjbWL7ResourceSpec;
import mellano.uamsimpl.server.ejb.wl7.util.UamsWL7AccessContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
import mellano.uamsimpl.shared.authz.policy.rule.UamsRoleRule;
import mellano.uamsimpl.shared.obj.impl.resource.UamsEjbResourceSpec;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.security.Principal;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import weblogic.management.security.ProviderMBean;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.AccessDecision;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.DeployableAuthorizationProvider;
import weblogic.security.spi.Direction;
import weblogic.security.spi.InvalidPrincipalException;
import weblogic.security.spi.Resource;
import weblogic.security.spi.ResourceCreationException;
import weblogic.security.spi.ResourceRemovalException;
import weblogic.security.spi.Result;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

public class UamsAuthorizationProviderModule extends UamsAbstractModule {
	
	// constants
	public static final String PN_AUTHZ_SERVICE = "authz.service";
	/**
	 * Keys of the configuration properties read by init; the values of all keys except
	 * PN_IGNORE_EXISTING are names passed to the context's lookup.
	 */
	public static final String PN_TICKET_HELPER = "ticket.helper";
	public static final String PN_OBJECT_FACTORY = "object.factory";
	public static final String PN_RESOURCE_MANAGER = "resource.manager";
	public static final String PN_POLICY_MANAGER = "policy.manager";
	public static final String PN_IGNORE_EXISTING = "ignore.existing";
	
	// service implementation
	protected UamsAuthorizationService authzService = null; 
	/**
	 * init fills these references and terminate clears them; the provider uses them without null
	 * checks, so calls made after terminate reach null fields.
	 */
	protected UamsTicketHelper ticket_helper = null;
	protected UamsObjectFactory object_factory = null;
	protected UamsObjectManager res_manager = null;
	protected UamsObjectManager policy_manager = null;

	/**
	 * Passed as the first argument of every call the provider makes to the authorization service,
	 * ticket helper, factory and managers, including the authorization context it builds.
	 */
	protected Object m_secret = null;
	/**
	 * Type ids set in activate and -1 before that; deployPolicy passes them to newObject to choose
	 * the kind of object created.
	 */
	protected int resourceType = -1;
	protected int policyType = -1;
	/**
	 * Taken from ignore.existing, default false; when true, deployPolicy leaves a policy already
	 * in the store untouched.
	 */
	private boolean m_ignoreExisting = false;

	/**
	 * Each name is read and looked up in turn: authorization service, ticket helper, object
	 * factory, resource manager, policy manager; a missing property or a null lookup throws
	 * UamsConfigurationException naming it, so the first gap stops init and leaves the later
	 * fields unset.
	 */
	public void init(UamsModuleManagmentContext smc, UamsConfigProperties config) 
		throws UamsOperationException {
		super.init(smc, config);
	    String nameAuthzService = config.getString(PN_AUTHZ_SERVICE, null);
	    if (nameAuthzService == null)
		throw new UamsConfigurationException("Not configured: " + PN_AUTHZ_SERVICE);
	    authzService = (UamsAuthorizationService) smc.lookup(nameAuthzService);
	    if (authzService == null)
	    	throw new UamsConfigurationException("Service not found: " + nameAuthzService);
	    
		String nameTicketHelper = config.getString(PN_TICKET_HELPER, null);
		if (nameTicketHelper == null)
		    throw new UamsConfigurationException("Not configured: " + PN_TICKET_HELPER);
		ticket_helper = (UamsTicketHelper) smc.lookup(nameTicketHelper);
	    if (ticket_helper == null)
	    	throw new UamsConfigurationException("Service not found: " + nameTicketHelper);

		String nameObjectFactory = config.getString(PN_OBJECT_FACTORY, null);
		if (nameObjectFactory == null)
		    throw new UamsConfigurationException("Not configured: " + PN_OBJECT_FACTORY);
		object_factory = (UamsObjectFactory) smc.lookup(nameObjectFactory);
	    if (object_factory == null)
	    	throw new UamsConfigurationException("Service not found: " + nameObjectFactory);

		String nameResourceManager = config.getString(PN_RESOURCE_MANAGER, null);
		if (nameResourceManager == null)
		    throw new UamsConfigurationException("Not configured: " + PN_RESOURCE_MANAGER);
			
		// Read before the resource manager lookup, so the flag is already set if that lookup
		// fails.
		m_ignoreExisting = config.getBoolean(PN_IGNORE_EXISTING, false);
		
		res_manager = (UamsObjectManager) smc.lookup(nameResourceManager);
	    if (res_manager == null)
	    	throw new UamsConfigurationException("Service not found: " + nameResourceManager);
	    
		String nameRuleManager = config.getString(PN_POLICY_MANAGER, null);
		if (nameRuleManager == null)
		    throw new UamsConfigurationException("Not configured: " + PN_POLICY_MANAGER);
		policy_manager = (UamsObjectManager) smc.lookup(nameRuleManager);
	    if (policy_manager == null)
	    	throw new UamsConfigurationException("Service not found: " + nameRuleManager);
	}

	/**
	 * Both ids come from the object factory; a UamsException is wrapped with code 1400002 and the
	 * module name, and if only the second lookup fails, resourceType keeps its new value while
	 * policyType stays -1.
	 */
	public void activate() throws UamsOperationException {
		super.activate();
		try {
			resourceType = object_factory.getTypeId(UamsResource.class.getName());
			policyType = object_factory.getTypeId(UamsPolicy.class.getName());
		} catch (UamsException e) {
			throw new UamsOperationException(1400002, new String[]{ getName() }, e);
		}
	}

	/**
	 * Only the service references are dropped; m_secret, the type ids and the ignore flag keep
	 * their values.
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		authzService = null;
		object_factory = null;
		policy_manager = null;
		res_manager = null;
		ticket_helper = null;
	}

	/**
	 * toTrace is inherited from the module base; the choice is made once for each service created.
	 */
	protected UamsService createService() throws UamsOperationException {
		if (toTrace)
			return new TraceAuthorizationProviderImpl();
		return new AuthorizationProviderImpl();
	}

	/**
	 * getAccessDecision returns the instance itself, so decisions and deployment run on the same
	 * object and share the enclosing module's fields.
	 */
	protected class AuthorizationProviderImpl implements DeployableAuthorizationProvider, AccessDecision, VersionableApplicationProvider, UamsService {
		public AccessDecision getAccessDecision() {
			return this;
		}
		
	    /**
		 * @see weblogic.security.spi.AccessDecision#isAccessAllowed(Subject,java.util.Map,Resource,ContextHandler,Direction)
		 */
		public Result isAccessAllowed(Subject subject, Map userRoles, Resource resource, ContextHandler cntxt, Direction direction) throws InvalidPrincipalException {
			// Any type other than "<ejb>" gets ABSTAIN before any ticket or UAMS work is done.
			if (!resource.getType().equals("<ejb>")) 
				return Result.ABSTAIN;
			// A Subject with no principal accepted as a ticket gets DENY without a UAMS check.
			String sso = getTicket(subject);
			if (sso == null) {
				return Result.DENY;
			}
			

		    try {
		    	UamsResource r = authzService.newResourceInstance(m_secret, new UamsEjbWL7ResourceSpec(resource));
				UamsWL7AccessContextImpl ctx = new UamsWL7AccessContextImpl(cntxt);
				// The check is always made for the action "invoke" with UamsDirection.PRIOR;
				// INDIFFERENT maps to ABSTAIN, GRANT to PERMIT, and any other decision value to
				// DENY.
				switch (authzService.checkAccess(new UamsAuthorizationContextImpl(m_secret, r, "invoke", sso, ctx, UamsDirection.PRIOR)).getDecision()) {
				case UamsAuthorizationResult.INDIFFERENT:
					return Result.ABSTAIN;
				case UamsAuthorizationResult.GRANT:
					return Result.PERMIT;
				default:
					return Result.DENY;
				}
		    } catch (UamsException e) {
				// Any UAMS failure gives DENY, whether it comes from building the resource from
				// its name or from the check itself.
				traceException("Return Result.DENY as a result of UAMS error", e);
		    	return Result.DENY; // fail - security
		    }
		}
		
		/**
		 * Logs at error level only when toTrace is set; the message and the exception are joined
		 * with no separator.
		 */
		protected void traceException(String msg, UamsException e) {
			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, msg + e);
			}
		}

		/**
		 * @see weblogic.security.spi.AccessDecision#isProtectedResource(Subject,Resource)
		 */
		public boolean isProtectedResource(Subject subject, Resource resource) throws InvalidPrincipalException {
			// Non-ejb resources are reported as unprotected, while a UAMS error reports the
			// resource as protected.
			if (!resource.getType().equals("<ejb>")) 
				return false;
			boolean res = false;
		    try {
		    	UamsResource r = authzService.newResourceInstance(m_secret, new UamsEjbWL7ResourceSpec(resource));
		    	res = authzService.isProtectedResource(m_secret, r); 
		    } catch (UamsException e) {
				traceException("Return true as a result of UAMS error", e);
		    	res = true; // fail security
		    }
		    return res;
		}
		
		
		/**
		 * @see weblogic.security.spi.DeployableAuthorizationProvider#deployPolicy(Resource,java.lang.String[])
		 */
		public void deployPolicy(Resource resource, String[] roles) throws ResourceCreationException {
		    // Resources of any other type are skipped without error.
		    if (!resource.getType().equals("<ejb>")) return;			

		    UamsEjbResourceSpec resSpec = null;
		    UamsResource dd = null;
		    UamsRulePolicy policy = null;
		    boolean ddAdded = false;
		    String policyRulesName = null;

			try { // if any UAMS exception
			    // A name the spec can't parse is traced and skipped, so WebLogic sees no failure
			    // for that resource.
			    try { // unparsed resourceName
			    	resSpec =  new UamsEjbWL7ResourceSpec(resource);
			    } catch (UamsVerificationException e) {
					traceException("Policy for resource " + resource + " is not deployed as a result of UAMS error", e);
			    	return; // only resources whose name can be parsed are processed
			    }

		    	// A fresh resource object is built from the spec to get its name; if the store
		    	// holds that name, the stored object replaces it, otherwise the fresh one is kept
		    	// and ddAdded marks it for addObject at the end.
		    	dd = (UamsResource) object_factory.newObject(m_secret, null, resSpec, resourceType);
		    	try{
		    		dd = (UamsResource) res_manager.getObject(m_secret, dd.getName()); // checking existance
		    	} catch (UamsNotFoundException e) { // no resource found
					traceException("Resource not found " + dd.getName(), e);
		    		ddAdded = true;
		    	}
		    	// A stored resource keeps its policy name; otherwise the name is "policy" +
		    	// delimiter + resource name, so delimiter ":" and resource "X" give "policy:X".
		    	policyRulesName = dd.getPolicy();

			    if (policyRulesName == null) {
		    		policyRulesName = "policy" + resSpec.getDelim() + dd.getName();
			    	dd.setPolicy(policyRulesName); // set pref rule
			    }
				// If the policy is not found, policy stays null and a new policy is added below.
				try {
			    	policy = (UamsRulePolicy) policy_manager.getObject(m_secret, policyRulesName);
				} catch(UamsNotFoundException e) {
		    		// ignore - not found
					traceException("Ignore UAMS error when getting policy ", e);
				}
				
				// With ignore.existing on, an existing policy and its resource are left as they
				// are and nothing is written.
				if (policy != null && m_ignoreExisting)
		    		return;
			    
			    // create new object; a stored policy is replaced by the save below
			    boolean stored = policy != null;
			    // The stored policy's rules are not carried over into the new object; only a
			    // policy absent from the store is added at this point, still without rules, and
			    // setObject later writes the full version.
			    policy = (UamsRulePolicy) object_factory.newObject(m_secret, policyRulesName, null, policyType);
		    	dd.setPolicy(policyRulesName); // set pref rule
		    	if (!stored) policy_manager.addObject(m_secret, policy); // save rule
		    	
		      	// create the role rule from the deployment descriptor roles
			    UamsRoleRule rRole = new UamsRoleRule("WeblogicRoleList", "Weblogic deployment descriptor access roles.");
			    // roles must not be null: a null array throws NullPointerException, which the UAMS
			    // catch clauses below don't handle.
			    for (int i = 0; i < roles.length; i++) {
			    	rRole.addRole(roles[i]);
		    	}
		    	try {
					// The role rule is removed before it is added; a not-found result is only
					// traced.
					policy.removeRule(rRole);
				} catch(UamsNotFoundException e) {
		    		// ignore - not found
					traceException("Ignore UAMS error when deploing policy ", e);
				}
			    policy.addRule(rRole);

			    // The policy is saved before the resource, so a failure while saving the policy
			    // leaves the resource unwritten.
			    policy_manager.setObject(m_secret, policy); // save rule
		    	// A UamsDuplicationException from any step in the try is logged as a warning and
		    	// swallowed, and whatever was already saved stays in place.
		    	if (ddAdded) res_manager.addObject(m_secret, dd); // add
		    	else res_manager.setObject(m_secret, dd); // save
			} catch(UamsDuplicationException e) {
				//ignore
		    	DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "UamsDuplicationException for resource/policy ignored. Policy name " + policyRulesName + " " + e);
			} catch (UamsException e) { // UAMS exception
		    	// Every other UAMS error is turned into a ResourceCreationException that carries
		    	// the message and cause; it is logged and then thrown to WebLogic.
		    	ResourceCreationException exc = new ResourceCreationException(e.getMessage(), e);
		    	DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, exc);
		    	throw exc;
		    }
		}
		/**
		 * @see weblogic.security.spi.DeployableAuthorizationProvider#undeployPolicy(Resource)
		 */
		public void undeployPolicy(Resource resource) throws ResourceRemovalException {
		}
		
		
		
		/**
		 * @see weblogic.security.spi.SecurityProvider#initialize(ProviderMBean,SecurityServices)
		 */
		public void initialize(ProviderMBean a_mbean, SecurityServices a_context) {
		}
		
		/**
		 * @see weblogic.security.spi.SecurityProvider#getDescription()
		 */
		public String getDescription() {
			return null;
		}
		
		/**
		 * @see weblogic.security.spi.SecurityProvider#shutdown()
		 */
		public void shutdown() {
		}
		

		/**
		 * getTicket method from Subject.
		 */
		protected String getTicket(Subject s) {
			// Returns the name of the first principal the ticket helper accepts, so with several
			// valid tickets the Set's iteration order decides; a UamsException on one principal is
			// traced and the scan goes on, and an empty set gives null.
			Set pSet = s.getPrincipals();
			Iterator i = pSet.iterator();
			while (i.hasNext()) {
				Principal p = (Principal) i.next();
				String ticket = p.getName();
				try {
					if (ticket_helper.isValid(m_secret, ticket)) {
						return ticket;
					}
				} catch (UamsException e) {
					traceException("Ignore UAMS error when getting ticket from Subject ", e);
				}
			}
			return null;
		}

		public void createApplicationVersion(String applicationName, String version)
			throws ApplicationVersionCreationException
		{
		}

		public void deleteApplication(String applicationName)
			throws ApplicationRemovalException
		{
		}

		public void deleteApplicationVersion(String applicationVersion) throws ApplicationVersionRemovalException
		{
		}
	}

	/**
	 * Each override logs debug entry and exit at the CONNECTIVITY facility, testing isLoggable at
	 * both points, and takes its result from the superclass; null arguments are logged as the
	 * string "null" because Hashtable rejects null values.
	 */
	protected class TraceAuthorizationProviderImpl extends AuthorizationProviderImpl {

		public Result isAccessAllowed(Subject subject, Map userRoles, Resource resource, ContextHandler cntxt, Direction direction) throws InvalidPrincipalException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				Hashtable loggedParams = new Hashtable();
				loggedParams.put("subject", (subject == null)? "null" : subject);
				loggedParams.put("map", (userRoles == null)? "null" : userRoles);
				loggedParams.put("resource", (resource == null)? "null" : resource);
				loggedParams.put("contextHandler", (cntxt == null)? "null" : cntxt);
				loggedParams.put("direction",(direction == null)? "null" : direction);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
									,"method entry"
									,loggedParams);
			}
			Result returnObject = null;

			// super.isAccessAllowed calls getTicket and traceException on this object, so their
			// traced overrides log nested entry and exit lines inside this call.
			returnObject = super.isAccessAllowed(subject, userRoles, resource, cntxt, direction);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				Hashtable loggedParams = new Hashtable();
				loggedParams.put("returnObject", (returnObject == null)? "null" : returnObject);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
								,"method exit"
								,loggedParams);
			}
		
			return returnObject;
		}

		/**
		 * getTicket method from Subject.
		 */
		protected String getTicket(Subject s) {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				Hashtable loggedParams = new Hashtable();
				loggedParams.put("subject", (s == null)? "null" : s);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
									,"method entry"
									,loggedParams);
			}
			String returnObject = null;

			returnObject = super.getTicket(s);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				Hashtable loggedParams = new Hashtable();
				loggedParams.put("returnObject", (returnObject == null)? "null" : returnObject);

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
								,"method exit"
								,loggedParams);
			}
		
			return returnObject;
		}

		/**
		 * Logs its own entry and exit, while super still writes the error-level line whenever
		 * toTrace is set.
		 */
		protected void traceException(String str, UamsException e) {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				Hashtable loggedParams = new Hashtable();
				loggedParams.put("message", (str == null)? "null" : str);
				loggedParams.put("exception", (e == null)? "null" : e);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
									,"method entry"
									,loggedParams);
			}
			super.traceException(str, e);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
								,"method exit"
								,new Hashtable());
			}
		}
		/**
		 * @see weblogic.security.spi.AccessDecision#isProtectedResource(Subject,Resource)
		 */
		public boolean isProtectedResource(Subject subject, Resource resource) throws InvalidPrincipalException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				Hashtable loggedParams = new Hashtable();
				loggedParams.put("subject", (subject == null)? "null" : subject);
				loggedParams.put("resource", (resource == null)? "null" : resource);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
									,"method entry"
									,loggedParams);
			}
			boolean returnObject = false;

			returnObject = super.isProtectedResource(subject, resource);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				Hashtable loggedParams = new Hashtable();
				loggedParams.put("returnObject", new Boolean(returnObject));

				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
								,"method exit"
								,loggedParams);
			}
			return returnObject;
		}
		/**
		 * @see weblogic.security.spi.DeployableAuthorizationProvider#deployPolicy(Resource,java.lang.String[])
		 */
		public void deployPolicy(Resource resource, String[] roles) throws ResourceCreationException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				Hashtable loggedParams = new Hashtable();
				loggedParams.put("resource", (resource == null)? "null" : resource);
				// The array is stored as it is, so the log shows the array's default toString and
				// not the role names.
				loggedParams.put("roles", (roles == null)? "null" : roles);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
									,"method entry"
									,loggedParams);
			}
			// An exception from super propagates with no exit line logged.
			super.deployPolicy(resource, roles);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
								,"method exit"
								,new Hashtable());
			}
		}
		/**
		 * @see weblogic.security.spi.DeployableAuthorizationProvider#undeployPolicy(Resource)
		 */
		public void undeployPolicy(Resource resource) throws ResourceRemovalException {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				Hashtable loggedParams = new Hashtable();
				loggedParams.put("resource", (resource == null)? "null" : resource);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
									,"method entry"
									,loggedParams);
			}
			// The entry line is logged before delegating, and the exit line after super returns.
			super.undeployPolicy(resource);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)){
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY
								,"method exit"
								,new Hashtable());
			}
		}
		
		
	}	
}
