package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.ConstantsAccessor;
import mellano.uamsimpl.server.sessionctrl.PermanentSessionStorage;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.Clock;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.SchedulledQ;

/**
 * Canonical session synchronizer. Uses a scheduled queue to update
 * sessions storage at configurable idle time left (defaults to 60 seconds). 
 * Sessions to refresh are added throuth the queue, instumented by
 * {@link AutoSynchedCache} cache when data is added to or accessed through
 * the cache. executed using the  specified number of theads (defaults to 1).
 */

public class BaseCacheSynchronizer implements Runnable{
    
    /** Number of seconds left idle time before refresh */
    
    public static final String PN_IDLE_PRECHECK =
    "session.cache.refresh.idletimeout.precheck";
    
    
    /**
     * This is in seconds; precheck holds it in milliseconds, so the default of 60 becomes 60000.
     */
    public static int DEFAULT_IDLE_PRECHECK = 60; 
    
    
    /** Pre-check in mili-seconds */
    protected static long precheck = 
            1000*UamsSystem.getPropertyInt(PN_IDLE_PRECHECK, 
                    DEFAULT_IDLE_PRECHECK);
    
    /** Session idle timeout in mili-second */
    protected static long idleTimeout = ConstantsAccessor.getIdleTimeOut();

    /** Queue containing the sessions to be synchronized */
    SchedulledQ queueToRefresh = null;
    
    /** Session cache */
    LRUTable cache = null;
    
    /** Persistent storage access */
    PermanentSessionStorage stor = null;
    
    
    /**
     * Constructor
     * @param queue queue
     */
    BaseCacheSynchronizer(SchedulledQ queue, LRUTable cache, 
            PermanentSessionStorage stor){
        this.queueToRefresh = queue;
        this.cache = cache; 
        this.stor = stor;
    }
    
    
    public void registrateToRefresh(UamsSession session){
        long accTime =  Clock.getTimeMillis();
        // Example with all values in ms: idleTimeout 1800000, idle time 300000 and precheck 60000
        // at time T schedule the refresh for T+1440000.
        long idleLeft = idleTimeout - session.getIdleTime();  
        long theIdleTime = accTime + idleLeft - precheck;
        queueToRefresh.push(session, 0, 0L, theIdleTime);
    }
    
    
    public void run(){
        
        UamsSession toRefresh = null;
        boolean refreshedOk = false;
        while(true){ // forever
            toRefresh = (UamsSession) queueToRefresh.pop();
            //we might refresh session destroyed on recover
            CacheResult item = cache.get(toRefresh.getName());
            // skip when destroyed, or when a newer instance (with its own refresh) replaced it
            if(item == null || item.getObject() != toRefresh)
                continue;
            
            //Update storage
            String msg = "idle > " +toRefresh.getIdleTime();
            try {
                // On an exception the error is logged and this session is not requeued. The loop
                // goes on with the next queued session.
                refreshedOk = stor.setSession(toRefresh, msg);
            } catch (Exception setErr){
                System.out.println("Error: " + setErr);
                setErr.printStackTrace();
                System.out.println("Keeping to try..");
                continue; // forever
            } 
            // A false result means storage no longer holds the session, so the cache entry is
            // dropped to keep the cache and storage in agreement.
            if (!refreshedOk) { //storage was empty
                //1. No session should be in cache and storage
                cache.remove(toRefresh.getName());
            } else {
                //update cache with new state
                cache.put(toRefresh.getName(), toRefresh);
            }
        } // forever end
    }
}
