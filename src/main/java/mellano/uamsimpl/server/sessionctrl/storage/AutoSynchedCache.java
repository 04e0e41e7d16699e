package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.PermanentSessionStorage;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.SchedulledQ;

/**
* LRU Cache Implementation for sessions.
* Using additional threads to refresh session's storage timeout
* according to each session's {@link mellano.uams.sessionctrl.UamsSession#resetIdleTime() idle time}. 
* 
 */
class AutoSynchedCache extends LRUTable {

	/** Config property name: refreshers number */
	public static final String PN_REFRESHER_THREADS = 
		"session.cache.refresh.threads";
	
	public static int DEFAULT_REFRESHER_THREADS = 1;

	/**
	 * This field initializer runs before the constructor body, so init() sees the configured
	 * count.
	 */
	int refreshersNum =
		UamsSystem.getPropertyInt(PN_REFRESHER_THREADS, DEFAULT_REFRESHER_THREADS);
						  
	SchedulledQ q2Refresh = null;
	long postExpirationTimeout = -1;
	PermanentSessionStorage stor = null;
	BaseCacheSynchronizer refreshRunner = null;

	AutoSynchedCache(int nEntries, int hashTableSize,
					 long postExpirationTimeout, PermanentSessionStorage stor) {
					 
		super(nEntries, hashTableSize);
		this.postExpirationTimeout = postExpirationTimeout;
		this.stor = stor;
		q2Refresh = new SchedulledQ();
		init();
	}
	
	
	/**
	 * Creates and starts the configured number of session refreshers,
	 * all sharing the same refresh queue.
	 * 
	 */
	void init(){
		// Each thread gets its own synchronizer, but all of them pop from the shared q2Refresh.
		// refreshRunner keeps only the last one, and that one is used for every registration. At
		// least one refresher is needed, because put() calls refreshRunner.
		for(int i = 0; i< refreshersNum; i++){
			refreshRunner = getRunner();
			Thread theRun = new Thread(refreshRunner);
			theRun.setDaemon(true);
			theRun.start();
		}
	}
	


	/**
	 * Puts sessions to cache table and to refresh queue.
	 * @param key should be session name
	 * @param object should be UamsSession object
	 */
	public CacheResult put(Object key, Object object) {
		// A null value is cached as a "not found" entry and is not scheduled for refresh.
		if (object == null)
			return super.put(key, object);
		UamsSession s = (UamsSession) object;
		refreshRunner.registrateToRefresh(s);
		// The cache entry outlives the session by postExpirationTimeout. A negative value evicts
		// the entry before the session expires.
		return super.put(key, object, s.getExpiration() + postExpirationTimeout);
	}
	
	
	
	/**
	 * Puts sessions to cache table and to refresh queue.
	 * @param key should be session name
	 * @param object should be UamsSession object
	 * @param cacheExpiration expiration time
	 */
	public CacheResult put(Object key, Object object, long cacheExpiration) {
		if (object == null)
			return super.put(key, object, cacheExpiration);
		UamsSession s = (UamsSession) object;
		refreshRunner.registrateToRefresh(s);
		// An explicit cache expiration is kept as given; only the refresh is scheduled.
		return super.put(key, object, cacheExpiration);
	}
	


   /*
	* Create customized cache synchronizer. 
	*/
	protected BaseCacheSynchronizer getRunner(){
		return new BaseCacheSynchronizer(q2Refresh, this , stor);
	}

}
