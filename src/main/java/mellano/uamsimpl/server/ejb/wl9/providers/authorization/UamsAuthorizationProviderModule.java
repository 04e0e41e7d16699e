/*
 * Plugs a UAMS authorization service into the WebLogic security SPI as an authorization provider
 * that only acts on EJB resources. init looks up five collaborating services by configured names,
 * activate then resolves the numeric type ids of resources and policies, and createService hands
 * the container either the plain provider or a subclass that wraps each method in debug logging.
 * At runtime isAccessAllowed finds a valid ticket among the subject's principals and asks the
 * authorization service for a decision. At deployment deployPolicy turns the descriptor roles of
 * each EJB into a role rule stored in a UAMS policy linked to a UAMS resource. init must run
 * before activate, and terminate drops the service references.
 */
package mellano.uamsimpl.server.ejb.wl9.providers.authorization;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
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
import weblogic.security.spi.ApplicationInfo;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.DeployHandleCreationException;
import weblogic.security.spi.DeployPolicyHandle;
import weblogic.security.spi.DeployableAuthorizationProviderV2;
import weblogic.security.spi.Direction;
import weblogic.security.spi.InvalidPrincipalException;
import weblogic.security.spi.Resource;
import weblogic.security.spi.ResourceCreationException;
import weblogic.security.spi.ResourceRemovalException;
import weblogic.security.spi.Result;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

/**
 * Module lifecycle host for the provider; the inner provider classes read the services and type
 * ids held here, so they only work between a successful init and activate and a later terminate.
 */
public class UamsAuthorizationProviderModule extends UamsAbstractModule {
		
	/**
	 * Configuration keys read in init; the first five name services in the management context and
	 * must all be present, the last is an optional boolean.
	 */
	public static final String PN_AUTHZ_SERVICE      = "authz.service";
    public static final String PN_TICKET_HELPER      = "ticket.helper";
    public static final String PN_OBJECT_FACTORY     = "object.factory";
    public static final String PN_RESOURCE_MANAGER   = "resource.manager";
    public static final String PN_POLICY_MANAGER     = "policy.manager";
    public static final String PN_IGNORE_EXISTING     = "ignore.existing";
    /**
     * Set by init from the context lookup and cleared by terminate; every provider call goes
     * through these, so calls after terminate would find them null.
     */
    protected UamsAuthorizationService 	authzService  = null;
	protected UamsTicketHelper 			ticket_helper = null;
	protected UamsObjectFactory 		object_factory = null;
	protected UamsObjectManager 		res_manager = null;
	protected UamsObjectManager 		policy_manager = null;
	/**
	 * Passed as the first argument to every service, factory and manager call made by the
	 * provider.
	 */
	protected Object               		m_secret = null;
	/**
	 * Stays -1 until activate resolves the ids through the object factory; deployPolicy passes
	 * them to newObject, so activate must precede deployment.
	 */
	protected int resourceType = -1;
	protected int policyType = -1;
	/**
	 * When true, deployPolicy leaves an EJB alone if its policy already exists in the policy
	 * store.
	 */
	private boolean m_ignoreExisting = false; 

	/**
	 * Resolves each required service in a fixed order and stops at the first problem: a missing
	 * key throws "Not configured", a name the context cannot resolve throws "Service not found".
	 * Fields assigned before the failure keep their values.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
		super.init(context, config);
		
		String serviceName = config.getString(PN_AUTHZ_SERVICE, null);
        if ( serviceName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_AUTHZ_SERVICE);
        }
        authzService = (UamsAuthorizationService) context.lookup(serviceName);
        if (authzService == null) {
            throw new UamsConfigurationException("Service not found: " + serviceName);
        }
       
        serviceName = config.getString(PN_TICKET_HELPER, null);
        if ( serviceName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_TICKET_HELPER);
        }
        ticket_helper = (UamsTicketHelper) context.lookup(serviceName);
        if (ticket_helper == null) {
            throw new UamsConfigurationException("Service not found: " + serviceName);
        }      
       
        serviceName = config.getString(PN_OBJECT_FACTORY, null);
        if ( serviceName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_OBJECT_FACTORY);
        }
        object_factory = (UamsObjectFactory) context.lookup(serviceName);
        if (object_factory == null) {
            throw new UamsConfigurationException("Service not found: " + serviceName);
        }   
        
        serviceName = config.getString(PN_RESOURCE_MANAGER, null);
        if ( serviceName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_RESOURCE_MANAGER);
        }
        // Read between the resource manager key check and its lookup; it defaults to false when
        // the key is absent.
        m_ignoreExisting = config.getBoolean(PN_IGNORE_EXISTING, false);

        res_manager = (UamsObjectManager) context.lookup(serviceName);
        if (res_manager == null) {
            throw new UamsConfigurationException("Service not found: " + serviceName);
        }
        serviceName = config.getString(PN_POLICY_MANAGER, null);
        if ( serviceName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_POLICY_MANAGER);
        }
        policy_manager = (UamsObjectManager) context.lookup(serviceName);
        if (policy_manager == null) {
            throw new UamsConfigurationException("Service not found: " + serviceName);
        }            
    }
    
    /**
     * Needs object_factory from init; both ids are fetched by the fully qualified class names of
     * UamsResource and UamsPolicy.
     */
    public void activate() throws UamsOperationException {
        super.activate();
        try {
            resourceType = object_factory.getTypeId(UamsResource.class.getName());
        	policyType = object_factory.getTypeId(UamsPolicy.class.getName());
        } catch (UamsException ex) {
            // Any factory error is rethrown as an operation error carrying this module's name, so
            // activation fails as a whole.
            throw new UamsOperationException(1400002, new String[] {getName()}, ex);
        }

    }
    
    /**
     * Only the service references are cleared; the type ids and the ignore flag keep their values.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        authzService  = null;
    	object_factory = null;
    	policy_manager = null;
    	res_manager = null;
    	ticket_helper = null;
    } 
    /**
     * toTrace comes from the base module; when set, the returned service logs entry and exit of
     * each provider method.
     */
    protected UamsService createService() throws UamsOperationException
    {
    	if (toTrace) {
    		return new TraceAuthorizationProviderImpl(); 
    	} else {
    		return new AuthorizationProviderImpl();
    	}
    }
    
	
	
	/**
	 * One object plays both the provider and its AccessDecision, and as an inner class it uses the
	 * enclosing module's services and type ids directly.
	 */
	protected class AuthorizationProviderImpl implements
		DeployableAuthorizationProviderV2, VersionableApplicationProvider, AccessDecision, UamsService {
	
		public AccessDecision getAccessDecision() {
			return this;
		}
		    /* (non-Javadoc)
		     * @see weblogic.security.spi.AccessDecision#isAccessAllowed(javax.security.auth.Subject, java.util.Map, weblogic.security.spi.Resource, weblogic.security.service.ContextHandler, weblogic.security.spi.Direction)
		     */
		public Result isAccessAllowed(Subject sbj /*__out__*/,
				Map param /*__inout__*/, Resource res /*__inout__*/,
				ContextHandler ctx /*__inout__*/,
				Direction direction /*__in__*/) throws InvalidPrincipalException {
				// Any resource whose type is not exactly "<ejb>" gets ABSTAIN, leaving the
				// decision to other providers.
				if (!res.getType().equals("<ejb>") ) {
					return Result.ABSTAIN;
				}
				
				// A subject with no principal that the ticket helper accepts is denied before the
				// authorization service is asked.
				String ticket = getTicket(sbj);
				if (ticket == null) {
					return Result.DENY;
				}
				
            try {
            	 // The action is always "invoke" and the direction always PRIOR; the direction
            	 // argument and the param map are not consulted.
            	 UamsResource resource = authzService.newResourceInstance(m_secret, new UamsEjbWL7ResourceSpec(res)); 
    				UamsAuthorizationContextImpl authCtx = 
    							new UamsAuthorizationContextImpl(m_secret, resource, "invoke", ticket, new UamsWL7AccessContextImpl(ctx), UamsDirection.PRIOR);
                    // The numeric decision maps as 1 to PERMIT and 0 to ABSTAIN; every other
                    // value, for example -1 or 2, becomes DENY.
                    int result = authzService.checkAccess(authCtx).getDecision();
                    switch (result) {
                    	case 1: return Result.PERMIT;
                    	case 0: return Result.ABSTAIN;
                    	default: return Result.DENY;
                    }                    
            } catch (UamsException ex) {
            	traceException ("Return Result.DENY as a result of UAMS error",ex);
                return Result.DENY; 
            }
		}

		/**
		 * Logs the message joined with the exception text, but only when the module's toTrace flag
		 * is set; otherwise errors passed here are dropped silently.
		 */
		protected void traceException(String message, UamsException ex) {
			if (toTrace) {
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, message+ ex);
			}		
		}

		/**
		 * Non-EJB resources are reported as unprotected; for EJBs the answer comes from the
		 * authorization service.
		 */
		public boolean isProtectedResource(Subject sbj /*__out__*/,
				Resource res /*__inout__*/) throws InvalidPrincipalException {
				if (!res.getType().equals("<ejb>") ) {
					return false;
				}
				
            try {
            	UamsResource resource = authzService.newResourceInstance(m_secret, new UamsEjbWL7ResourceSpec(res));			
            	if (authzService.isProtectedResource(m_secret, resource)) {
            		return true;
            	} else {
            		return false;
            	}
            } catch (UamsException ex) {
              	// A UAMS error makes the resource count as protected, so the container still goes
              	// on to ask for an access decision.
              	traceException ("Return true as a result of UAMS error",ex);
				return true;
            }
		}

		/**
		 * Both lifecycle callbacks do nothing, since all setup happens in the module's init and
		 * activate.
		 */
		public void initialize(ProviderMBean mbean /*__out__*/,
				SecurityServices services /*__out__*/) {
			// Currently this method is ignored 
		}

		/**
		 * The provider supplies no description text.
		 */
		public String getDescription() {
			return null;
		}

		public void shutdown() {    
			// Currently this method is ignored 
		}

		/**
		 * Walks the subject's principals in the set's iteration order and returns the name of the
		 * first one the ticket helper validates; with several valid names, which one wins depends
		 * on that order. A helper error on one principal is logged and the loop moves on; no match
		 * gives null.
		 */
		protected String getTicket(Subject sbj) {
			Set<Principal> principals = sbj.getPrincipals();
		    Iterator prin = principals.iterator();
		    
		    while (prin.hasNext()){ 
		    	String name = ((Principal)prin.next()).getName(); 
		    	try { 
		    		if (ticket_helper.isValid(m_secret, name)) {
		    			return name;
		    		}
		    	} catch (UamsException ex) {
		    		traceException ("Ignore UAMS error",ex); 		    		
		    	}
		    }
		    return null;
		}
		/**
		 * No deployment handle is created; the other deployment callbacks receive null and do not
		 * use it.
		 */
		public DeployPolicyHandle startDeployPolicies(ApplicationInfo applInfo)
				throws DeployHandleCreationException {
			return null;
		}
		/**
		 * Stores the descriptor roles of one EJB as a role rule in its UAMS policy, creating the
		 * resource and the policy when they do not exist yet.
		 */
		public void deployPolicy(DeployPolicyHandle handle, Resource res,
				String[] roles) throws ResourceCreationException {  		
			if (!res.getType().equals("<ejb>") ) {
				return;
			}
			// Declared outside the try so the duplicate warning below can still report the name.
			String policy_name = null;
            try {
            	UamsEjbResourceSpec r_spec;
				try {
					// A resource spec that fails verification only skips this EJB; the failure is
					// logged and deployment carries on.
					r_spec = new UamsEjbWL7ResourceSpec(res);
				} catch (UamsVerificationException ver) {
					traceException("Policy for resource " + res + " is not deployed as a result of UAMS error", ver);
					return;
				}
            	boolean create_res = false;
				UamsRulePolicy policy = null;
            	UamsResource resource;
            	// This fresh object serves to compute the resource name; it is replaced by the
            	// stored copy when one exists, and kept as the object to add when not.
            	resource = (UamsResource)object_factory.newObject(m_secret, null, r_spec ,resourceType);
            	try {
            		resource = (UamsResource)res_manager.getObject(m_secret, resource.getName());
            	} catch (UamsNotFoundException not_found) {
            		traceException ("Resource not found " + resource.getName(),not_found); 		    		                    			
            		// Ok we can create resource
            		create_res = true;
            	}
            	// Right now we obtain the policy name according to UAMS object convention
            	policy_name = resource.getPolicy();
            	// A resource without a policy name gets one made of "policy", the spec's delimiter
            	// and the resource name; with a delimiter ":" and a resource named "X" this gives
            	// "policy:X".
            	if (policy_name == null) {
            		policy_name = "policy" + r_spec.getDelim() + resource.getName();
            		resource.setPolicy(policy_name);
            	}
            	try {
            		// A missing policy leaves policy null, which later decides both the add and
            		// where the generation flag is read from.
            		policy = (UamsRulePolicy)policy_manager.getObject(m_secret, policy_name);
            	} catch (UamsNotFoundException not_found) {
            		traceException ("Ignore UAMS error when getting policy ",not_found);		    		                    			
            	}
            	// Returns before any write, so with the flag set neither the resource nor the
            	// policy is stored, even when the resource itself was new.
            	if (policy != null && m_ignoreExisting == true) {
            		return;
            	}
            	// A new, empty policy object is always built here; a stored policy read above is
            	// replaced by it.
            	UamsRulePolicy new_pol = 
            		(UamsRulePolicy)object_factory.newObject(m_secret, policy_name, null, policyType);
				resource.setPolicy(policy_name);
				
				
				// We should always add policy, or replace the stored one
				if (policy == null) policy_manager.addObject(m_secret, new_pol);
				UamsRoleRule rule = null;

				// The flag is read from the stored policy when there is one, otherwise from the
				// fresh object; a null or false value lets the role rule be generated.
				Boolean disabled = (Boolean)(policy != null ? policy : new_pol).getProperty("providerGenerationDisabled");
				if (disabled == null || !disabled) {					
					// The rule has a fixed name, so each deployment of the same EJB builds an
					// equal rule; an empty roles array yields a rule with no roles.
					rule = new UamsRoleRule("WeblogicRoleList", "Weblogic deployment descriptor access roles.");
					for (int i =0; i < roles.length; i++) {
						rule.addRole(roles[i]);
					}

					try {
						// Removing an equal rule first keeps addRule from holding two copies; the
						// not-found case is expected and only traced.
						new_pol.removeRule(rule);
					} catch (UamsNotFoundException ex) {
						traceException ("Ignore UAMS error when deploing policy ",ex);		    		                    			

					}	
					new_pol.addRule(rule);
					// Writes the rebuilt policy over the stored one; when generation is disabled
					// this step is skipped and the stored policy stays as it was.
					policy_manager.setObject(m_secret, new_pol);
				}
				// The resource is written last, after its policy exists, either added as new or
				// updated with the policy name set above.
				if(create_res == true) {
					res_manager.addObject(m_secret, resource);
				}
				else {
					res_manager.setObject(m_secret, resource);
				}
            } catch (UamsDuplicationException dup) {
            	// A duplicate resource or policy is logged as a warning and swallowed, so
            	// deployment of the application goes on.
            	DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "UamsDuplicationException for resource/policy ignored. Policy name " + policy_name + " " + dup);		    		                    			
            } catch (UamsException ex) {
            	// Every other UAMS failure is logged and rethrown as ResourceCreationException
            	// with the original as its cause.
            	ResourceCreationException rexc = new ResourceCreationException(ex.getMessage(), ex);
		        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, rexc);		    		                    			
		        throw rexc;
            }
		}	
		/**
		 * Unchecked and excluded EJB resources produce no UAMS resource or policy.
		 */
		public void deployUncheckedPolicy(DeployPolicyHandle handle,
				Resource res) throws ResourceCreationException {
		}
		public void deployExcludedPolicy(DeployPolicyHandle handle,
				Resource res) throws ResourceCreationException {
		}
		public void endDeployPolicies(DeployPolicyHandle handle)
				throws ResourceCreationException {
		}
		/**
		 * Undeploy and application removal leave stored resources and policies in place.
		 */
		public void undeployAllPolicies(DeployPolicyHandle handle)
				throws ResourceRemovalException {
		}

		public void deleteApplicationPolicies(ApplicationInfo applInfo)
				throws ResourceRemovalException {
		}
		/**
		 * Application versions are not tracked by this provider.
		 */
		public void createApplicationVersion(String applName, String versionName)
				throws ApplicationVersionCreationException {
		}
		public void deleteApplicationVersion(String versionName)
				throws ApplicationVersionRemovalException {
		}
		public void deleteApplication(String applName)
				throws ApplicationRemovalException {
		}
	}
	
	/**
	 * Selected by createService when tracing is on; each override logs "method entry" with its
	 * arguments, calls the plain implementation and logs "method exit" with the result. Because
	 * calls inside the base class dispatch virtually, getTicket and traceException are traced too
	 * when isAccessAllowed runs.
	 */
	protected class TraceAuthorizationProviderImpl extends AuthorizationProviderImpl {
		
		
		/**
		 * Entry and exit are logged only when debug level is enabled for the authorization
		 * facility.
		 */
		public void shutdown() {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", new Hashtable());
			}
			super.shutdown();
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", new Hashtable());
			}
		}

		public void initialize(ProviderMBean mbean  /*__in__*/, SecurityServices services  /*__in__*/) {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				// Null arguments become the string "null" because Hashtable throws on null values.
				parameters.put("providerMBean", mbean==null ? "null" : mbean);
				parameters.put("securityServices", services==null ? "null" : services);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			super.initialize(mbean, services);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", new Hashtable());
			}
		}

		public String getDescription() {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", new Hashtable());
			}

			String returnObject=super.getDescription();
		
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("returnObject", returnObject==null ? "null" : returnObject);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", parameters);
			}
			return returnObject;
		}

		/**
		 * super returns this tracing object, so decisions made through it pass through the traced
		 * isAccessAllowed.
		 */
		public AccessDecision getAccessDecision() {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", new Hashtable());
			}

			AccessDecision returnObject=super.getAccessDecision();
		
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("returnObject", returnObject==null ? "null" : returnObject);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", parameters);
			}
			return returnObject;
		}

		public Result isAccessAllowed(Subject sbj  /*__in__*/, Map param  /*__inout__*/, Resource res  /*__inout__*/, ContextHandler ctx  /*__inout__*/, Direction direction  /*__in__*/) throws InvalidPrincipalException  {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("param0", sbj==null ? "null" : sbj);
				parameters.put("param1", param==null ? "null" : param);
				parameters.put("param2", res==null ? "null" : res);
				parameters.put("param3", ctx==null ? "null" : ctx);
				parameters.put("param4", direction==null ? "null" : direction);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			// If the call throws, the exception propagates and no exit entry is logged.
			Result returnObject=super.isAccessAllowed(sbj, param, res, ctx, direction);
		
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("returnObject", returnObject==null ? "null" : returnObject);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", parameters);
			}
			return returnObject;
		}

		/**
		 * The plain implementation still checks toTrace before writing the error entry.
		 */
		protected void traceException(String _message, UamsException ex) {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("message", _message==null ? "null" : _message);
				parameters.put("exception", ex==null ? "null" : ex);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			super.traceException(_message, ex);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", new Hashtable());
			}
		}

		public boolean isProtectedResource(Subject arg_sbj  /*__in__*/, Resource arg_res  /*__inout__*/) throws InvalidPrincipalException  {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("subject", arg_sbj==null ? "null" : arg_sbj);
				parameters.put("resource", arg_res==null ? "null" : arg_res);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			boolean returnObject=super.isProtectedResource(arg_sbj, arg_res);
		
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				// The primitive result is boxed so it can go into the Hashtable.
				parameters.put("returnObject", new Boolean(returnObject));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", parameters);
			}
			return returnObject;
		}

		protected java.lang.String getTicket(Subject arg_sbj  /*__in__*/)  {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("subject", arg_sbj==null ? "null" : arg_sbj);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			// The exit entry records the ticket string that was accepted.
			String returnObject=super.getTicket(arg_sbj);
		
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("returnObject", returnObject==null ? "null" : returnObject);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", parameters);
			}
			return returnObject;
		}

		public void endDeployPolicies(DeployPolicyHandle arg_handle  /*__in__*/) throws ResourceCreationException  {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("handle", arg_handle==null ? "null" : arg_handle);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			super.endDeployPolicies(arg_handle);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", new Hashtable());
			}
		}

		/**
		 * The plain implementation returns null, so the exit entry shows "null".
		 */
		public DeployPolicyHandle startDeployPolicies(ApplicationInfo arg_applInfo  /*__in__*/) throws DeployHandleCreationException  {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("applInfo", arg_applInfo==null ? "null" : arg_applInfo);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			DeployPolicyHandle returnObject=super.startDeployPolicies(arg_applInfo);
		
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("returnObject", returnObject==null ? "null" : returnObject);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", parameters);
			}
			return returnObject;
		}

		public void undeployAllPolicies(DeployPolicyHandle arg_handle  /*__in__*/) throws ResourceRemovalException  {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("handle", arg_handle==null ? "null" : arg_handle);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			super.undeployAllPolicies(arg_handle);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", new Hashtable());
			}
		}

		public void deleteApplicationPolicies(ApplicationInfo arg_applInfo  /*__in__*/) throws ResourceRemovalException  {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("applInfo", arg_applInfo==null ? "null" : arg_applInfo);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			super.deleteApplicationPolicies(arg_applInfo);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", new Hashtable());
			}
		}


		/**
		 * The roles array is logged as an array object, not as its element values.
		 */
		public void deployPolicy(DeployPolicyHandle arg_handle /*__in__*/, Resource arg_res /*__in__*/, String[] arg_roles /*__in__*/) throws ResourceCreationException  {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("handle", arg_handle==null ? "null" : arg_handle);
				parameters.put("resource", arg_res==null ? "null" : arg_res);
				parameters.put("roles", arg_roles==null ? "null" : arg_roles);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			super.deployPolicy(arg_handle, arg_res, arg_roles);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", new Hashtable());
			}
		}

		/**
		 * Traced only; the plain implementation does nothing for unchecked resources.
		 */
		public void deployUncheckedPolicy(DeployPolicyHandle arg_handle /*__in__*/, Resource arg_res /*__in__*/) throws ResourceCreationException  {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("handle", arg_handle==null ? "null" : arg_handle);
				parameters.put("resource", arg_res==null ? "null" : arg_res);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			super.deployUncheckedPolicy(arg_handle, arg_res);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", new Hashtable());
			}
		}

		/**
		 * Traced only; excluded resources are also ignored by the plain implementation.
		 */
		public void deployExcludedPolicy(DeployPolicyHandle arg_handle /*__in__*/, Resource arg_res /*__in__*/) throws ResourceCreationException  {
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("handle", arg_handle==null ? "null" : arg_handle);
				parameters.put("resource", arg_res==null ? "null" : arg_res);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", parameters);
			}

			super.deployExcludedPolicy(arg_handle, arg_res);

			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", new Hashtable());
			}
		}
}
}
