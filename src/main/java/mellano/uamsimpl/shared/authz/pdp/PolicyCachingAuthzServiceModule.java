package mellano.uamsimpl.shared.authz.pdp;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;

/**
 * An impl of UAMS Authorization Service that caches the names of the protected resources and access
 * policies found for a requested resource.
 * <p>
 * Configuration properties:<br>
 * <ul>
 * <li><b>cache.size</b> - optional - the size of the cached table. 2001 is assigned in the default call.
 * <li><b>cache.ttl</b> - optional - the ttl of the data in the cache. 900 is assigned in the default call.
 * </ul>
 * 
 */
public class PolicyCachingAuthzServiceModule extends PolicyAuthorizationServiceModule {

	public static final String  PN_CACHE_SIZE                          = "cache.size";                                    	
	public static final String  PN_CACHE_TTL                           	= "cache.ttl";     
    
    public static final int	DEFAULT_CACHE_SIZE						= 2001;
    public static final int	DEFAULT_CACHE_TTL						= 15*60;
    
    /**
     * Caches of protected resource and policy names, keyed by the requested resource name.
     */
    protected LRUTable					m_ResourceNameCache					= null;
    /**
     * Both caches map the requested resource name to a name, not an object. Each hit still fetches
     * the current object from its manager.
     */
    protected LRUTable					m_PolicyNameCache					= null;

    protected int	cacheSize,TTL;
    /////////////////////////////////////////////////////////////////////////
    // life cycle section. init(), terminate() and createService() methods //
    /////////////////////////////////////////////////////////////////////////

    /**
     * Reads the cache configuration and creates the name caches.
     * 
     * @see UamsAbstractModule#init(UamsModuleManagmentContext,
     *      UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties properties) throws UamsOperationException {
        super.init(moduleCtx, properties);    
        TTL = properties.getInt(PN_CACHE_TTL, DEFAULT_CACHE_TTL);
        cacheSize = properties.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE);
        
		// Both caches use the same size and ttl settings.
		m_ResourceNameCache = new LRUTable(cacheSize, TTL);
		m_PolicyNameCache = new LRUTable(cacheSize, TTL);        
    }

    /**
     * Dispose of the name caches.
     * 
     * @see UamsAbstractModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        this.m_PolicyNameCache = null;
        this.m_ResourceNameCache = null;
    }

    /**
     * Module services factory method.
     * 
     * @return An instance of Authorization Service interface.
     * @see UamsAbstractModule#createService()
     */
    protected UamsService createService() throws UamsOperationException {
        if (toTrace) {
            return new TracePolicyCachingAuthzServiceImpl();
        }
        return new PolicyCachingAuthzServiceImpl();
    }

    /**
     * The cached lookup of both service variants. On a hit, the object is refetched by its stored
     * name. If it no longer exists, the entry is dropped and the full lookup runs.
     */
    protected UamsObject getCached(LRUTable cache, UamsObjectManager manager, Object session,
    		UamsResource resource, FullLookup lookup) throws UamsException {
    	CacheResult cr = cache.get(resource.getName());
    	UamsObject found = null;
    	if (cr != null)
    	{
    		try {
    			found = manager.getObject(session, (String)cr.getObject());
    		} catch (UamsNotFoundException e) {
    			cache.remove(resource.getName());
    		}
    	}
    	if(found != null)
    		return found;

    	// Only found objects are cached. A resource with no match goes through the full lookup on
    	// every call.
    	found = lookup.find();
    	if(found != null)
    		cache.put(resource.getName(), found.getName());
    	return found;
    }

    /**
     * The full, uncached lookup of a service variant.
     */
    protected interface FullLookup {
    	UamsObject find() throws UamsException;
    }

    // //////////////////////////////////////////////////////////////////
    // UAMS Authorization Service implementation
    // //////////////////////////////////////////////////////////////////

    protected class PolicyCachingAuthzServiceImpl extends PolicyAuthorizationServiceModule.PolicyAuthorizationServiceImpl  {

        /**
         * Finds the protected resource for the requested resource, using the cached name when present.
         * 
         * @param resource
         *          The requested resource
         * @return The protected resource (or null if not found)
         * @throws UamsException
         *           The operation failed.
         */
        protected UamsResource getProtectedResource(Object session, UamsResource resource) throws UamsException {
        	return (UamsResource)getCached(m_ResourceNameCache, res_manager, session, resource,
        			() -> super.getProtectedResource(session, resource));
        }

        protected UamsPolicy getAccessPolicy(Object session, UamsResource resource) throws UamsException  {
        	// Same scheme as getProtectedResource, keyed by the requested resource name and
        	// storing the policy name.
        	return (UamsPolicy)getCached(m_PolicyNameCache, policy_manager, session, resource,
        			() -> super.getAccessPolicy(session, resource));
        }
    }  

    
    protected class TracePolicyCachingAuthzServiceImpl extends PolicyAuthorizationServiceModule.TracePolicyAuthorizationServiceImpl {

        protected TracePolicyCachingAuthzServiceImpl() {
            super();
        }

        /**
         * Finds the protected resource for the requested resource, using the cached name when present.
         */
        protected UamsResource getProtectedResource(Object session, UamsResource resource) throws UamsException {
        	return (UamsResource)getCached(m_ResourceNameCache, res_manager, session, resource,
        			() -> super.getProtectedResource(session, resource));
        }

        protected UamsPolicy getAccessPolicy(Object session, UamsResource resource) throws UamsException  {
        	return (UamsPolicy)getCached(m_PolicyNameCache, policy_manager, session, resource,
        			() -> super.getAccessPolicy(session, resource));
        }

    }
}
