/*
 * Caches results of a delegate JoltAccessService in an LRUTable keyed by service name and data set
 * id. init builds the cache from the configured size and TTL, then looks up the delegate by the
 * name in "jolt.access". The service from createService is an inner class, so it uses this
 * module's cache, delegate and not-cacheable list directly. Services on the not-cacheable list
 * have their data set marked not cacheable before the cache branch is chosen. terminate clears the
 * cache and drops both references.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;

public class CacheJoltAccessServiceModule extends UamsAbstractModule {
	public static final String PN_JOLT_ACCESS = "jolt.access";
	protected JoltAccessService joltAccess;

	public static final String PN_CACHE_SIZE = "cache.size";
	public static final String PN_CACHE_TTL = "cache.ttl";
	public static final int DEFAULT_CACHE_SIZE = 2000;
	public static final int DEFAULT_CACHE_TTL = 900; //15*60

	public static final String PN_NOTCACHEABLE_SERVICES_LIST = "notcacheble.services.list";

	protected LRUTable m_cache = null;
	protected int cacheSize;
	protected int TTL;
	protected String[] notCacheableServices = null; 
			

	public CacheJoltAccessServiceModule() {
	}

	public void init(
		UamsModuleManagmentContext context,
		UamsConfigProperties properties)
		throws UamsOperationException {
		super.init(context, properties);
		
		TTL = properties.getInt(PN_CACHE_TTL, DEFAULT_CACHE_TTL);
		cacheSize = properties.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE);
		// The cache exists before the delegate is resolved, so a failed lookup below still leaves
		// a built cache behind.
		m_cache = new LRUTable(cacheSize, TTL);

		String jValue = properties.getString(PN_JOLT_ACCESS, null);
		if (jValue == null)
			throw new UamsConfigurationException(
				"Service " + PN_JOLT_ACCESS + " was not configured.");

		joltAccess = (JoltAccessService) context.lookup(jValue);
		if (joltAccess == null)
			throw new UamsConfigurationException(
				"Service " + jValue + " was not found.");
				
		// Stays null when the list is not configured, and then any data set that reports itself
		// cacheable may be cached.
		notCacheableServices =properties.getStringArray(PN_NOTCACHEABLE_SERVICES_LIST, null); 
	}

	public void terminate() throws UamsOperationException {
		m_cache.clear();
		m_cache = null;
		joltAccess = null;
	}

	@Override
	protected UamsService createService() throws UamsOperationException {
		return new CacheJoltAccessServiceImpl();
	}

	protected class CacheJoltAccessServiceImpl implements JoltAccessService {
		public JoltResult callService(String serviceName, JoltDataSet dataSet)
			throws UamsOperationException {
			// Runs before the cache or the delegate is touched.
			activeCheck();
			
			if (notCacheableServices != null) {
				for (int index = 0; index < notCacheableServices.length; index++) {
					// Every entry is compared, so duplicates in the list are harmless. The
					// caller's data set is changed in place. When a list is configured,
					// serviceName must not be null.
					if (serviceName.equals(notCacheableServices[index])) {
						dataSet.setCacheable(false);
					}
				}
			}
			JoltResult result = null;
		

			if (dataSet.isCacheable()) {
				Object key = createKey(serviceName, dataSet);

				// A cache miss and a stored null result both fall through to a delegate call, and
				// the fresh result is then stored under the same key.
				CacheResult cr = m_cache.get(key);
				if (cr != null)
					result = (JoltResult) cr.getObject();
				if (result == null) {
					result = joltAccess.callService(serviceName, dataSet);
					m_cache.put(key, result);
				}
			} else {
				result = joltAccess.callService(serviceName, dataSet);
			}
			return result;
		}
		
		protected Object createKey(String serviceName, JoltDataSet dataSet) {
			// For example, service "seVerUser00" with data set id "abc" gives the key
			// "seVerUser00/abc". Data sets with equal ids share one entry whatever fields they
			// carry.
			return serviceName + "/" + dataSet.getId();
		}
	}

}
