package mellano.uamsimpl.shared.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.external.login.SecurityLoginContext;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * Login SP module that caches the login context between login steps.
 */
public class CacheContextStepLoginSpModule extends UamsAbstractModule {
    /**
     * Property name: Reference to the delegated login SP service.
     */
    public static final String PN_LOGIN_SP = "loginsp.service";

    /**
     * Property name: cache size.
     */
    public static final String PN_CACHE_SIZE = "cache.size";

    /**
     * Property name: cache time-to-live.
     */
    public static final String PN_CACHE_TTL = "cache.ttl";

    /**
     * Property name: is caching enabled.
     */
    public static final String PN_ENABLE_CACHE = "enable.cache";

    /**
     * Default value of the cache size.
     */
    public static final int DEFAULT_CACHE_SIZE = 100;

    /**
     * Default value of the time-to-live.
     */
    public static final int DEFAULT_CACHE_TTL = 15*60;

    /**
     * Default value of the enable.cache flag.
     */
    public static final boolean DEFAULT_ENABLE_CACHE = false;


    /**
     * Context cache implemented using LRU table.
     */
    protected LRUTable m_contextCache = null;

    /**
     * Maximum size of the cache.
     */
    protected int m_cacheSize;

    /**
     * Time-to-live for each cache record.
     */
    protected int m_ttl;

    /**
     * Flag. Set to true to enable caching.
     */
    protected boolean m_enableCache;

    /**
     * Cache key generator.
     */
    protected static int m_key = 0;

    /**
     * Random source for cache keys.
     */
    private static final SecureRandom KEY_RANDOM = new SecureRandom();

    /**
     * Service delegator.
     */
    protected UamsLoginSP m_delegator = null;


    /**
     * Initializes module with LRU instance.
     *
     * @throws UamsConfigurationException if loginsp.service property was not set.
     * @throws UamsOperationException     if service defined by loginsp.service is not found.
     */
    public void init(UamsModuleManagmentContext moduleManagmentContext,
                     UamsConfigProperties configProperties)
            throws UamsOperationException {
        String serviceName = configProperties.getString(PN_LOGIN_SP, null);
        if (serviceName == null) {
            throw new UamsConfigurationException("Not configured: " + PN_LOGIN_SP);
        }
        m_delegator = (UamsLoginSP)moduleManagmentContext.lookup(serviceName);
        if (m_delegator == null) {
            throw new UamsOperationException("Service not found: " + serviceName);
        }
        // Defaults: TTL 15*60 = 900 and size 100. The table is built even when caching is off.
        // enable.cache only chooses the service type in createService.
        m_ttl = configProperties.getInt(PN_CACHE_TTL, DEFAULT_CACHE_TTL);
        m_cacheSize = configProperties.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE);
        m_enableCache = configProperties.getBoolean(PN_ENABLE_CACHE, DEFAULT_ENABLE_CACHE);
        m_contextCache = new LRUTable(m_cacheSize, m_ttl);
            
        // Called after every field has been set, including the flag that createService reads.
        super.init(moduleManagmentContext, configProperties);
    }


    /**
     * Terminates the module.
     */
    public void terminate()
            throws UamsOperationException {
        super.terminate();
        m_contextCache = null;
        m_delegator = null;
    }


    /**
     * Creates new service instance: CacheContextStepLoginSP
     * when caching is enabled and DelegatedStepLoginSP otherwise.
     */
    protected UamsService createService() {
        if (m_enableCache) {
            return new CacheContextStepLoginSP();
        } else {
            return new DelegatedStepLoginSP();
        }
    }


    /**
     * Service that caches login context.
     */
    protected class CacheContextStepLoginSP implements UamsLoginSP {

        /**
         * Starts a new login or handles login callbacks.
         */
        public UamsLoginSPResponse login(UamsLoginContext loginContext,
                                         UamsLoginInputData loginData) {
            // Handle callback which is always invoked with a context
            if (loginContext != null) {
                // The shared state lives only in StepLoginContext. Any other type fails before the
                // delegate is called.
                if (!(loginContext instanceof StepLoginContext)) {
                    UamsIllegalArgumentException e =
                        new UamsIllegalArgumentException(100001);
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
                    return (new SPResponse(LoginContext.FAILURE_CTX, e));
                }
                StepLoginContext context = (StepLoginContext)loginContext;
                Hashtable props = context.getSharedState();

                // Restore context from cache (status 2: a further login step is pending)
                if (context.getStatus() == 2 && props.get("login.cache.key") != null) {
                    // Key and timestamp were stored in the shared state by the caching branch
                    // below, on the previous step.
                    String cacheKey = (String)props.get("login.cache.key");
                    String timestamp = (String)props.get("login.timestamp");
                    CacheResult cachedRecord = m_contextCache.get(cacheKey);
                    SecurityLoginContext cachedContext
                        = (SecurityLoginContext)((cachedRecord != null) ? cachedRecord.getObject() : null);
                    // Rejected when the record is gone (expired, evicted or already restored) or
                    // its timestamp differs from the client's copy. When the ticket is the key,
                    // each step replaces the record under the same key, so a context from an
                    // earlier step fails here.
                    if ((cachedContext == null) || 
                        !timestamp.equals(cachedContext.getProperties().get("login.timestamp"))) {
                        UamsOperationException e =
                            new UamsOperationException(100032);
                        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
                        return (new SPResponse(LoginContext.FAILURE_CTX, e));
                    }
                    // The cached object goes back under callback.context so the delegate sees it.
                    // It is removed from the cache right away, so each cached record can be
                    // restored only once.
                    props.put("callback.context", cachedContext);
                    m_contextCache.remove(cacheKey);
                }
            }
            UamsLoginSPResponse response = m_delegator.login(loginContext, loginData);

            // Cache context
            if (!(response.getLoginCtx() instanceof StepLoginContext)) {
                UamsIllegalArgumentException e =
                    new UamsIllegalArgumentException(100001);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
                return (new SPResponse(LoginContext.FAILURE_CTX, e));
            }
            StepLoginContext context = (StepLoginContext)response.getLoginCtx();
            Hashtable props = context.getSharedState();
            if (context.getStatus() == 2 && props.get("callback.context") != null) {
                // A non-null ticket doubles as the cache key; only a login without a ticket gets a
                // random key.
                String cacheKey = context.getTicket();
                if (cacheKey == null) {
                    cacheKey = generateKey();
                }
                SecurityLoginContext cachedContext =
                    (SecurityLoginContext)props.get("callback.context");
                // The same millisecond value is stamped on the cached object and on the client's
                // context, and the restore step compares the two.
                long timestamp = System.currentTimeMillis();
                cachedContext.getProperties().put("login.timestamp", String.valueOf(timestamp));
                m_contextCache.put(cacheKey, cachedContext);

                // Keep **only** cache key in the context
                props.remove("callback.context");
                props.put("login.timestamp", String.valueOf(timestamp));
                props.put("login.cache.key", cacheKey);
            } else {
                // No further step is pending, so nothing is cached and the restored object is not
                // sent back.
                props.remove("callback.context");
            }
            return response;
        }


        /**
         * Generates a random cache key.
         *
         * @return generated key.
         */
        private synchronized String generateKey() {
            // 130 random bits in base 32 give at most 26 characters (130 / 5), or fewer when the
            // leading digits are zero.
            return new BigInteger(130, KEY_RANDOM).toString(32);
        }


        /**
         * Validates the provided ticket.
         */
        public boolean isValidTicket(String ticket) {
            // Ticket checks and logout go straight to the delegate and never touch the cache.
            return m_delegator.isValidTicket(ticket);
        }


        /**
         * Invalidates the ticket.
         */
        public boolean logout(String s) {
            return m_delegator.logout(s);
        }

    }  // End of CacheContextStepLoginSP class



    /**
     * Delegates calls to the referenced SP.
     */
    protected class DelegatedStepLoginSP implements UamsLoginSP {

        /**
         * Starts a new login or handles login callbacks.
         */
        public UamsLoginSPResponse login(UamsLoginContext loginContext,
                                         UamsLoginInputData loginData) {
            return (m_delegator.login(loginContext, loginData));
        }


        /**
         * Validates the provided ticket.
         */
        public boolean isValidTicket(String ticket) {
            return m_delegator.isValidTicket(ticket);
        }


        /**
         * Invalidates the ticket.
         */
        public boolean logout(String s) {
            return m_delegator.logout(s);
        }

    }  // End of DelegatedStepLoginSP class


}  // End of CacheContextStepLoginSpModule class
