/*
 * Keeps the base class's cache-then-storage behaviour but uses an AutoSynchedCache, whose
 * refresher threads write each cached session back to storage before its idle time runs out.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.LRUTable;

/**
 * LRU Cache Implementation for sessions.
 * 
 */

public class CachedSessionStorage extends BaseCachedSessionStorage {


    
    public CachedSessionStorage() throws UamsException {
        super();
    }
    
   

    /**
     * Called from the base constructor after storage is set. postExpirationTimeout still holds its
     * initial -1 at that point, and that value is passed to the cache.
     */
    protected LRUTable getCache(){
        if (sessionCache == null){
            synchronized (CachedSessionStorage.class){
                if (sessionCache == null){
                    int nEntries =
                        UamsSystem.getPropertyInt(PN_MAX_SESSIONS_NUMBER, 
                                DEFAULT_MAX_SESSIONS_NUMBER);
                    int hashTableSize = 0; // LRU default size
                    sessionCache = 
                        new AutoSynchedCache(nEntries, hashTableSize,
                                             postExpirationTimeout, storage);
                }
            }
        }
        return sessionCache;            
    }
}
