package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;
import mellano.uamsimpl.server.obj.storage.cache.CachingObjectManagerModule;

import java.util.List;

/**
 * This class extends Cache oriented Object Manager module.
 * The storage to be cached is generic. Service extention was introduced in
 * order to implement two additional services:
 * 1. {@link <code> UamsSessionStorageService </code>}.
 * 2. {@link <code> UamsSessionUpdatableStorageService </code>}.
 * The corresponding methods are overriding methods of
 * the super  {@link <code> ObjectCachingService </code>}.
 * Cache mechanizm is the same as the one, on which is based
 * module superclass {@link <code> CachingObjectManagerModule </code>}.
 *
 */
public class BaseSessionCacheModule extends CachingObjectManagerModule {

	/**
	 * Configuration property name <em>"Cache incomplete sessions"</em>:
	 * should cache session even if some parts were awaited
	 */
	public static final String PN_CACHE_INCOMPLETE_SESSIONS = 
		"cache.incomplete.sessions";

	/**
	 * Session storage service to be proxied.
	 */
	protected UamsSessionStorageService session_storage = null;

	/** Is storage updatable ? */
	private boolean m_updatable;

	/** Should we cache incomplete sessions ? */
	private boolean m_cacheIncompleteSessions = false;
	
	
	/**
	 * Reads the session storage and the incomplete sessions setting.
	 * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext context,
			UamsConfigProperties props) throws UamsOperationException {
		
		// super.init() sets m_storage, which must implement UamsSessionStorageService.
		super.init(context, props);
		session_storage = (UamsSessionStorageService) m_storage;
		// This decides once, at init, which path updateSessions takes.
		m_updatable =
			session_storage instanceof UamsSessionUpdatableStorageService;
	
		m_cacheIncompleteSessions =
			props.getBoolean(PN_CACHE_INCOMPLETE_SESSIONS, false);
	}

	protected UamsService createService() {
		return new BaseSessionCacheService();
	}


	protected class BaseSessionCacheService
		extends ObjectCachingService
		implements UamsSessionUpdatableStorageService {


		protected BaseSessionCacheService() {
			super();
		}


		/**
		 * Stores a session in cache with an eviction time evaluated from
		 * its idle timeout, expiration and the TTL. Incomplete sessions are
		 * removed from cache unless configured to be cached.
		 */
		public void putObject(Object secret, UamsObject object) {
			
			// Example with all values in ms: now 100000, idle time 20000 and timeout 60000 give ti
			// 140000. Expiration 200000 keeps 140000, the one-second margin gives 139000, and a
			// TTL of 30 caps it at 130000.
			UamsSession session = (UamsSession)object;
			// 1. Time when idle timeout is reached
			long ti = (System.currentTimeMillis() - session.getIdleTime()
				+ session.getIdleTimeout());
			// 2. First expiration time
			long te = session.getExpiration();
			// upper bound of eviction
			long executeAfter = (ti<te) ? ti : te;

			// The one-second margin evicts the entry before the session reaches its idle timeout
			// or expiration.
			executeAfter -= 1000;

			// consider TTL
			long time2Wait = TTL*1000;

			// A TTL of zero or less leaves the session-based eviction time uncapped.
			if (time2Wait > 0) {
				executeAfter = (executeAfter<System.currentTimeMillis() + time2Wait)
				    ? executeAfter : (System.currentTimeMillis()+time2Wait);
			}
			
			// flag 4: incomplete session
			if(!session.getFlags(4L) ||
			    m_cacheIncompleteSessions){
    			m_cache.put(session.getName(), object,
    					executeAfter);
			} else {
			    // Removing the entry keeps an earlier cached copy from standing in for an
			    // incomplete session.
			    m_cache.remove(session.getName());
			}
		}
		

		/**
		 * Do not update , just propagate the call to the delegate.
		 */
		public void resetIdleTime(Object secret, String name)
			throws UamsException {
			// The cached copy is not touched, so it keeps its previous idle time.
			session_storage.resetIdleTime(secret, name);
		}


		public void removeObjects(Object secret, String filter)
			throws UamsException {
			
			// The names are read before storage removes the objects, since the filter matches
			// nothing afterwards. Long.MAX_VALUE sets no limit.
			UamsEnumeration en = 
				session_storage.getNames(secret, filter, Long.MAX_VALUE);
			while(en.hasMore()){
				String name = (String)en.next();
				if (name != null)
					m_cache.remove(name);
			}
			session_storage.removeObjects(secret, filter);
		}
		

		/**
		 * Aks storage to update, or call resetIdleTime
		 */
		public void updateSessions(List<UamsSession> sessionList) throws UamsException {
			
			// An updatable delegate takes the whole list in one call; otherwise each session is
			// reset separately by name.
			if (m_updatable) {
				((UamsSessionUpdatableStorageService) session_storage).
					updateSessions(sessionList);
			} else {
				for (int i = 0; i< sessionList.size(); i++) {
					UamsSession ses = sessionList.get(i);
					session_storage.
						resetIdleTime(ses.getName(), ses.getName());
				}
			}
		}
	}
}
