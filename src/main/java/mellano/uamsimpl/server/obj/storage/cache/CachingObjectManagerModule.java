package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is a caching manager that works with lower level manager as delegation <br>
 * The manager has the following configuration properties: <ul>
 * <li>cache.ttl - How long items in cache will live - in seconds (default: 900)
 * <li>cache.null.ttl - How long will be null objects will be kept in cache (default: 10) in seconds.<br>
 *     This variable enables keeping the fact that an object was not found. 
 * <li>cache.size - The maximum number of objects in cach (default: 2000)
 * <li>cache.storage.class - Full-qualified name of UamsModule that gives access to underlying manager.
 * <li>initial.fill=true/false <b>default: false</b><li> Should the manager be pre-filled on startup.
 * <li>initial.fill.size=integer  <b>default: Integer.MAX_VALUE</b><li> The maximum number of objects to fill on startup.
 * <li>initial.fill.filter=filter <b>default: null</b><li> The UAMS query to match objects.
 * <li>purge.on.update=false default  If this property sets to TRUE object is removed form cache on update 
 *      leaving the job to fill the cache on the underlying manager.</li>
 * </ul>
 */
public class CachingObjectManagerModule extends UamsAbstractModule {
  
  public static final String PN_CACHE_SIZE = "cache.size";
  public static final String PN_CACHE_TTL = "cache.ttl";
  public static final String PN_PURGE_ON_UPDATE = "purge.on.update";
  public static final String PN_UAMS_MANAGER_CLASS = "cache.storage.class";
  public static final String PN_NULL_CACHE_TTL = "cache.null.ttl";
  public static final String PN_INITIAL_FILL = "initial.fill";
  public static final String PN_INITIAL_FILL_SIZE = "initial.fill.size";
  public static final String PN_INITIAL_FILL_FILTER = "initial.fill.filter";
  public static final int DEFAULT_CACHE_SIZE = 2000;
  public static final int DEFAULT_CACHE_TTL = 900; // 15 mins
  public static final int DEFAULT_NULL_CACHE_TTL = 10;
  
  public static final String PN_CRYPTO_CACHE_DISABLE = "crypto.cache.disable";
  public static final boolean DEFAULT_CRYPTO_CACHE_DISABLE = true;
  
  protected boolean DEFAULT_PURGE_ON_UPDATE = false; 

  protected UamsObjectManager m_storage = null;
  protected boolean purgeOnUpdate;
  
  /**
   * Cache is a LRU table based algorithm.
   */
  protected LRUTable m_cache = null;

  /**
   * Cache size - configured on init
   */
  protected int cacheSize;
  
  /**
   * Cache TTL - configured on init
   */
  protected int TTL;
  
  protected boolean cryptoCacheDisable;
  
  /**
   * Mechanism to protect DB on multiple access to missing
   * objects will keep them in cache for some small amount of time
   */
  protected long nullCacheTTL;
  
  /**
   * Will cache be pre-filled
   */
  protected boolean init_fill;
  protected int init_fill_size;
  protected String init_fill_filter;
  protected UamsService m_service;
  protected Object m_session;
        
  /**
   * Method introduces the module
   */
  public UamsModuleDescriptor introduce() { return null; }
  
  /**
   * Method initializes the module
   */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties props) 
    throws UamsOperationException
  {
    String tmp = props.getString(PN_UAMS_MANAGER_CLASS, null);
    if(tmp == null)
    {
      throw new UamsConfigurationException("Service " + PN_UAMS_MANAGER_CLASS + " was not configured.");
    }

    m_storage = (UamsObjectManager)context.lookup(tmp);
    if(m_storage == null)
    {
      throw new UamsConfigurationException("Failed to obtain delegated manager: " + tmp);  
    }

    TTL = props.getInt(PN_CACHE_TTL, DEFAULT_CACHE_TTL);
    cacheSize = props.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE);
    
    cryptoCacheDisable = props.getBoolean(PN_CRYPTO_CACHE_DISABLE, DEFAULT_CRYPTO_CACHE_DISABLE);
    
    // clear rebuilds the table from these same cacheSize and TTL values.
    m_cache = new LRUTable(cacheSize, TTL);
    // Converted to milliseconds and later added to currentTimeMillis as an absolute expiry:
    // default 10 gives 10000 ms.
    nullCacheTTL = 1000L * props.getInt(PN_NULL_CACHE_TTL, DEFAULT_NULL_CACHE_TTL);

    init_fill = props.getBoolean(PN_INITIAL_FILL, false);
    init_fill_size = props.getInt(PN_INITIAL_FILL_SIZE, Integer.MAX_VALUE);
    init_fill_filter = props.getString(PN_INITIAL_FILL_FILTER, null);
    m_service = createService();
    purgeOnUpdate = props.getBoolean(PN_PURGE_ON_UPDATE,DEFAULT_PURGE_ON_UPDATE);
  }

  /**
   * Method terminates the module
   */
  public void terminate() throws UamsOperationException
  {
    m_cache = null;
    m_storage = null;
    m_service = null;
  }
  
  /**
   * Method actually activates the module.
   * Pre-fills the cache when configured to
   */
  public void activate() throws UamsOperationException {
    super.activate();
    if(init_fill) {
      try {
        ObjectCachingService svc = (ObjectCachingService)m_service;
        // Prefill is capped at the cache size: defaults 2000 and Integer.MAX_VALUE give 2000.
        int max = cacheSize<init_fill_size?cacheSize:init_fill_size;
        // Reads go straight to storage; putObject then applies the crypto-resource rule, so not
        // every loaded object lands in the cache.
        UamsEnumeration iter = svc.getObjects(m_session, init_fill_filter, max);
        // A UamsException stops the fill quietly; objects cached before it stay, and activation
        // still succeeds.
        while (iter.hasMore()) {
          svc.putObject(m_session, (UamsObject)iter.next());
        }
      }
      catch(UamsException e) {
        // we could not - if we get exception.
        // do not report it
      }
      catch(Exception e) {
        // level 2, storage group 1024
        DebugLog.log(
          UamsLog.S_UAMS_ERROR,
          UamsLog.F_UAMS_OBJECT_STORAGE, new UamsOperationException(800013, e));
      }
    }
  }  
  
  /**
   * Method returns the service
   */
  public UamsService getService()
  {
    return m_service;
  }

  /**
   * Method creates the manager service
   */
  protected UamsService createService() throws UamsOperationException
  {
    return new ObjectCachingService();
  }
  
  /**
   * Class defines the service object
   */
  protected class ObjectCachingService 
    implements UamsObjectManager, CacheObjectInvalidator
  {
    /**
     * @see mellano.uams.storage.UamsObjectManager#getNames(Object, java.lang.String, long)
     */
    public UamsEnumeration getNames(Object session, String filter, long limit) 
      throws UamsNotActiveException, UamsException
    {
      activeCheck();
      // Name listings bypass the cache and never populate it.
      return m_storage.getNames(session, filter, limit);
    }
    
    /**
     * @see mellano.uams.storage.UamsObjectManager#addObject(Object, UamsObject)
     */
    public void addObject(Object session, UamsObject obj)
      throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException
    {
      activeCheck();
      String key = obj.getName();
    
      CacheResult res;
      // Only a cached real object counts as a duplicate; a cached not-found entry does not block
      // the add. Names not in the cache are left to storage to reject.
      if(
        (res = m_cache.get(key)) != null &&
        res.getObject() != null)
      { throw new UamsDuplicationException("Object " + obj.getName() + " alredy exists."); }
      
      // Storage first, so the cache is only filled when the add succeeded.
      m_storage.addObject(session, obj);
      m_cache.remove(key);
      putObject(session, obj);
    }

    /**
     * @see mellano.uams.storage.UamsObjectManager#removeObject(Object, java.lang.String)
     */
    public void removeObject(Object session, String name) 
      throws UamsNotFoundException, UamsNotActiveException, UamsException
    {
      activeCheck();
      // The cache entry is dropped before storage is called, so even if storage throws, the next
      // read reloads from storage.
      m_cache.remove(name);
      m_storage.removeObject(session, name);
    }
    
    /**
     * @see mellano.uams.storage.UamsObjectManager#getObject(Object, java.lang.String)
     */
    public UamsObject getObject(Object session, String name) 
      throws UamsNotFoundException, UamsNotActiveException, UamsException
    {
      activeCheck();

      CacheResult cacheRes = m_cache.get(name);
      UamsObject obj = (UamsObject)(cacheRes!=null?cacheRes.getObject():null);
      // if we have object with name we pass this null
      // if null exists it means the object was null (as get returns only name from cache was found) 
      if(cacheRes!=null && obj==null) 
      { throw new UamsNotFoundException("Object " + name + " was not found in the repository."); }
      
      if(obj == null)
      {
        try
        {
          obj = m_storage.getObject(session, name);
          // A crypto resource may be skipped here when crypto caching is disabled, so such objects
          // are read from storage every time.
          putObject(session, obj);
        }
        catch(UamsNotFoundException e)
        {
          // Records the miss, e.g. for 10 seconds by default, so repeated lookups of a missing
          // name do not each reach storage.
          m_cache.put(name, null, System.currentTimeMillis()+nullCacheTTL);
          throw e;
        }
      }
      
      return obj;
    }
    
    /**
     * @see mellano.uams.storage.UamsObjectManager#setObject(Object, UamsObject)
     */
    public void setObject(Object session, UamsObject obj) 
      throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException
    {
      activeCheck();
      m_storage.setObject(session, obj);
      // With purge.on.update the entry is dropped and the next read reloads it; otherwise the
      // written object replaces the cached one.
      if(purgeOnUpdate) m_cache.remove(obj.getName());
      else {
        putObject(session, obj);
      }
    }
    
    protected void putObject(Object session, UamsObject obj) {
      // With crypto.cache.disable true (the default), crypto resources are never cached.
      if (!(cryptoCacheDisable && obj instanceof UamsCryptoResource)) {
        String key = obj.getName();
        m_cache.put(key, obj);
      }
    }
    
    /**
     * @see mellano.uams.storage.UamsObjectManager#getObjects(Object, java.lang.String, long)
     */
    public UamsEnumeration getObjects(Object session, String filter, long limit) 
      throws UamsNotActiveException, UamsException
    {
      activeCheck();
      // Queries bypass the cache and never populate it.
      return m_storage.getObjects(session, filter, limit);
    }

    /**
     * @see mellano.uamsimpl.shared.service.CacheObjectInvalidator#clear(java.lang.Object)
     */
    public void clear(Object session) throws UamsException {
      activeCheck();
      // Replaces the table rather than emptying it; the size and TTL stay the same.
      m_cache = new LRUTable(cacheSize, TTL);
    }
  
    /**
     * @see mellano.uamsimpl.shared.service.CacheObjectInvalidator#invalidate(java.lang.Object, java.lang.String)
     */
    public void invalidate(Object session, String name) throws UamsException {
      activeCheck();
      m_cache.remove(name);
    }

    /**
     * Removes from cache every object whose name starts with the prefix at the offset.
     */
    public void invalidateStartingWith(Object session, String prefix, int offset) throws UamsException {
      activeCheck();
      
      // we do it stupid and just list every object name... could be some optimization 
      // as we keep objects hashed. Anyway - it is admin stuff anyway
      Iterator keys = m_cache.keys();
      String key;
      ArrayList<String> matchingKeys = new ArrayList<String>();
      while(keys.hasNext()) {
        key = (String)keys.next(); 
        // Matches when prefix occurs at position offset, e.g. prefix "ab", offset 2 matches
        // "xxab1". An offset that is negative or past the end matches nothing.
        if(key != null && key.startsWith(prefix, offset)) {
          matchingKeys.add(key);
        }
      }
      // remove the matching keys
      for(Iterator iter = matchingKeys.iterator(); iter.hasNext(); ) {
        m_cache.remove(iter.next());
      }
    } 

  }
}
