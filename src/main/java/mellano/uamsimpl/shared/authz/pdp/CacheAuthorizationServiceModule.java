/*
 * Fronts another authorization service, found by name at init, and memoizes its answers in two
 * size-bounded tables with a time to live. Access decisions are keyed by the authorization context
 * object. Protection flags are keyed by resource name only, so a flag cached for one session
 * serves every session. One-time decisions are never stored, and decisions expiring before the TTL
 * is up are stored with their own expiration. The same service also offers clear and invalidate to
 * drop all entries or the entries of one resource. init must run before any call, because it
 * creates the tables and resolves the delegate. createService returns a tracing subclass when
 * tracing is on.
 */
package mellano.uamsimpl.shared.authz.pdp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.service.cache.UamsCacheInvalidatorService;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * An impl of UAMS Authorization Service that uses cached to cache the returned values of the authorization
 * delegate.
 * <p>
 * Configuration properties:<br>
 * <ul>
 * <li><b>delegate.authz.service</b> - mandatory - the name of the UAMS
 * Authorization Service delegate.
 * <li><b>cache.size</b> - optional - the size of the cached table. 2001 is assigned in the default call.
 * <li><b>cache.ttl</b> - optional - the ttl of the data in the cache. 900 is assigned in the default call.
 * </ul>
 * 
 */
public class CacheAuthorizationServiceModule extends UamsAbstractModule {

	/**
	 * Maximum entries per table; each of the two tables gets this size separately.
	 */
	public static final String  PN_CACHE_SIZE                          = "cache.size";                                    	
	/**
	 * The time to live, in seconds; checkAccess multiplies it by 1000 to compare against
	 * milliseconds.
	 */
	public static final String  PN_CACHE_TTL                           	= "cache.ttl";     
    /** Property Name: name of the delegated UAMS Authorization Service. */
    public static final String  PN_UAMS_AUTHZ_CLASS                     = "delegate.authz.service";
    /**
     * Default entry limit, used when cache.size is absent.
     */
    public static final int	DEFAULT_CACHE_SIZE						= 2001;
    /**
     * 15*60 is 900 seconds, the default time to live.
     */
    public static final int	DEFAULT_CACHE_TTL						= 15*60;
    
    /**
     * The delegated authorization service.
     */
    protected UamsAuthorizationService m_delegator                      = null;

    /**
     * Maps an authorization context to its cached decision; only checkAccess adds entries.
     */
    protected LRUTable					m_result_cache					= null;
    /**
     * Maps a resource name to a Boolean protection flag.
     */
    protected LRUTable					m_resource_cache					= null;

    /**
     * Both are kept after init so that clear can rebuild the tables with the same limits.
     */
    protected int	cacheSize,TTL;
    protected Object m_session;
    /////////////////////////////////////////////////////////////////////////
    // life cycle section. init(), terminate() and createService() methods //
    /////////////////////////////////////////////////////////////////////////

    /**
     * Get a reference to the UAMS Authorization Service delegate and keep it for future use.
     * 
     * @throws UamsConfigurationException
     *           in case the name of the Authorization Service is missing or doesn't identify a legal service
     *           instance.
     * @see UamsAbstractModule#init(UamsModuleManagmentContext,
     *      UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties properties) throws UamsOperationException {
        super.init(moduleCtx, properties);
        // If the lookup returns null, init fails before any table is created.
        m_delegator = (UamsAuthorizationService) moduleCtx.lookup(properties.getString(PN_UAMS_AUTHZ_CLASS, null));
        if (m_delegator == null) {
            throw new UamsConfigurationException("Failed to obtain delegated authorization service.");
        }
        // Both values are read after the delegate check, so a failed lookup leaves the tables
        // null.
        TTL = properties.getInt(PN_CACHE_TTL, DEFAULT_CACHE_TTL);
        cacheSize = properties.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE);
        
		// Both tables share one size and TTL, so a limit of 2001 allows up to 4002 cached entries
		// in total.
		m_result_cache = new LRUTable(cacheSize, TTL);
		m_resource_cache = new LRUTable(cacheSize, TTL);        
    }

    /**
     * Dispose of the caches and the Authorization Service delegate.
     * 
     * @see UamsAbstractModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        // The tables and delegate are dropped after the base terminate runs.
        super.terminate();
        this.m_result_cache = null;
        this.m_resource_cache = null;
        this.m_delegator = null;
    }

    /**
     * Module services factory method.
     * 
     * @return An instance of Authorization Service interface.
     * @see UamsAbstractModule#createService()
     */
    protected UamsService createService() throws UamsOperationException {
        // The plain and tracing services share the module's tables and delegate; only the logging
        // differs.
        if (toTrace) {
            return new TraceCacheAuthorizationServiceImpl();
        }
        return new CacheAuthorizationServiceImpl();
    }

    // //////////////////////////////////////////////////////////////////
    // UAMS Authorization Service implementation
    // //////////////////////////////////////////////////////////////////

    protected class CacheAuthorizationServiceImpl implements UamsAuthorizationService,UamsCacheInvalidatorService {

       /**
        * 
        * @see UamsAuthorizationService#checkAccess(mellano.uams.authz.pdp.UamsAuthorizationContext)
        */
        public UamsAuthorizationResult checkAccess(UamsAuthorizationContext authzContext) throws UamsSecurityException, UamsException {
            // activeCheck runs before any table is touched.
            activeCheck();           

            UamsAuthorizationResult authzResult = null;
			// The context object itself is the key, so a hit depends on how the context implements
			// equality.
			CacheResult cr = m_result_cache.get(authzContext); 			
			if (cr != null)
				authzResult = (UamsAuthorizationResult)cr.getObject();
			// A miss, or an entry whose stored object is null, both fall through to the delegate.
			if(authzResult == null)
			{	
				authzResult = m_delegator.checkAccess(authzContext);
				
				// One-time decisions go back to the caller without being stored, so each such
				// request reaches the delegate again.
				if (authzResult.isOnetime())
					return authzResult; //don't cache onetime results
				else
				{
					// Expiration is in epoch milliseconds; 0 means it is unset.
					long lExpTime = authzResult.getExpiration();
					// With TTL 900, the bound is now plus 900000 ms. A result expiring in 600000
					// ms is stored with its own expiration so it leaves early. One expiring in
					// 1200000 ms, or with expiration 0, is stored with the table's default TTL.
					if(lExpTime == 0 || (lExpTime >= System.currentTimeMillis() + TTL*1000L)) //expiration is not set or is not before now plus TTL seconds
						m_result_cache.put(authzContext, authzResult);
					else 
						m_result_cache.put(authzContext, authzResult, lExpTime);
				}
			}
            return authzResult;
        }


        /**
         * 
         * @see mellano.uams.authz.pdp.UamsAuthorizationService#isProtectedResource(Object, mellano.uams.obj.UamsResource)
         */
        public boolean isProtectedResource(Object session, UamsResource resource) throws UamsSecurityException, UamsException {
            // activeCheck comes first here too.
            activeCheck();

            Boolean flag = null;
            // Keyed by resource name alone; the session argument does not affect the key.
            CacheResult cr = m_resource_cache.get(resource.getName()); 
            if(cr != null)
            	flag = (Boolean)cr.getObject();
            // A miss asks the delegate and stores the flag whether it is true or false, so
            // negative answers are cached too.
            if(flag == null)
            {
            	flag = new Boolean(m_delegator.isProtectedResource(session, resource));
            	m_resource_cache.put(resource.getName(), flag);
            }
            
            return flag.booleanValue();
        }

        /**
         * 
         * @see mellano.uams.authz.pdp.UamsAuthorizationService#newResourceInstance(Object, mellano.uams.storage.UamsObjectSpec)
         */
        public UamsResource newResourceInstance(Object session, UamsObjectSpec objSpec) throws UamsSecurityException, UamsException {
            // Resource creation is passed straight to the delegate and never cached.
            return m_delegator.newResourceInstance(session, objSpec);
        } 
        
        /**
         * The session argument is not used; clearing affects all callers.
         */
        public void clear(Object session) throws  UamsException
        {
            activeCheck();             
            // Both tables are replaced with new empty ones of the configured size and TTL rather
            // than emptied entry by entry.
            m_result_cache = new LRUTable(cacheSize, TTL);
            m_resource_cache = new LRUTable(cacheSize, TTL);
        }
        /**
         * Removes the decisions on the resource rscName and its protection flag. The session
         * argument is not used.
         */
        public void invalidate(Object session, String rscName) throws  UamsException
        {
            // Guarded like the lookup methods.
            activeCheck();             
            // Scans every cached decision, so the cost grows with the size of the decision table.
            for (Iterator keys = m_result_cache.keys(); keys.hasNext();) {
                // The cast holds because checkAccess stores only authorization contexts as keys.
                UamsAuthorizationContext key = (UamsAuthorizationContext)keys.next();
                // Names are matched exactly; every cached context for that resource is removed,
                // whoever the subject.
                if (key.getResource().getName().equals(rscName))
                    m_result_cache.remove(key);
            }
            // The protection flag is removed by name in one step, since that table is keyed by
            // name.
            m_resource_cache.remove(rscName);
        }
    }

    /**
     * Each override logs method entry and exit at debug level under the authorization-service
     * facility, then calls the parent for the actual work.
     */
    protected class TraceCacheAuthorizationServiceImpl extends CacheAuthorizationServiceImpl {

        protected TraceCacheAuthorizationServiceImpl() {
            super();
        }

        /**
         * Logs the session before and an empty table after the parent clear.
         */
        public void clear(Object session) throws  UamsException
        {         
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("session", (session == null) ? "null" : session);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", paramTable);
            }

            // ..... delegate .....//
            super.clear(session);

            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", paramTable);
            }
         }
                
                
        /**
         * Logs the context on entry and the returned decision on exit, whether it came from the
         * cache or the delegate.
         */
        public UamsAuthorizationResult checkAccess(UamsAuthorizationContext authzCtx) throws UamsSecurityException, UamsException {
            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("authzCtx", (authzCtx == null) ? "null" : authzCtx);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", paramTable);
            }

            // ..... delegate .....//
            UamsAuthorizationResult returnObject = super.checkAccess(authzCtx);

            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("returnObject", (returnObject == null) ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", paramTable);
            }
            return returnObject;
        }
        /**
         * Records the session and resource name, then runs the parent invalidation.
         */
        public void invalidate(Object session, String rscName) throws  UamsException
        {           
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("session", (session == null) ? "null" : session);
                paramTable.put("name", (rscName == null) ? "null" : rscName);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", paramTable);
            }

            // ..... delegate .....//
            super.invalidate(session, rscName);

            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", paramTable);
            }
        }
        /**
         * The primitive result is wrapped in a Boolean for the exit table.
         */
        public boolean isProtectedResource(Object session, UamsResource resource) throws UamsSecurityException, UamsException {
            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("session", (session == null) ? "null" : session);
                paramTable.put("resource", (resource == null) ? "null" : resource);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", paramTable);
            }

            // ..... delegate .....//
            boolean returnObject = super.isProtectedResource(session, resource);

            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("returnObject", new Boolean(returnObject));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", paramTable);
            }

            return returnObject;
        }

        /**
         * Traces both arguments and the created resource around the pass-through call.
         */
        public UamsResource newResourceInstance(Object session, UamsObjectSpec objSpec) throws UamsSecurityException, UamsException {
            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("session", (session == null) ? "null" : session);
                paramTable.put("spec", (objSpec == null) ? "null" : objSpec);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method entry", paramTable);
            }

            // ..... delegate .....//
            UamsResource returnObject = super.newResourceInstance(session, objSpec);

            // ..... trace .....//
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE)) {
                Hashtable paramTable = new Hashtable();
                paramTable.put("returnObject", (returnObject == null) ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUTHORIZATION_SERVICE, "method exit", paramTable);
            }

            return returnObject;
        }
    }
}
