package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.PermanentSessionStorage;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.util.Vector;

/**
 * LRU Cache Implementation for sessions.
 * 
 */

public class BaseCachedSessionStorage implements PermanentSessionStorage {
    
    /** Config property name: the class of the permanent storage */
    public static final  String PN_PERMANENT_STORAGE =
        "session.basecache.storage";
    
    /**
     * The class is loaded reflectively. It needs a public no-argument constructor and must
     * implement PermanentSessionStorage.
     */
    public static String DEFAULT_PERMANENT_STORAGE=
        "mellano.uamsimpl.server.sessionctrl.storage.RdbmsSessionStorage";

    
    /** Config property name: the number of sessions in the cache */
    public static final  String PN_MAX_SESSIONS_NUMBER =
        "sessions.basecache.size";
    
    public static int DEFAULT_MAX_SESSIONS_NUMBER = 400;

    /**
     * With -1, each cache entry is evicted 1 ms before its session expires. For example,
     * expiration E gives a cache time of E-1.
     */
    protected long postExpirationTimeout = -1;
    
    protected final PermanentSessionStorage storage;

    /** Session cache */
    protected LRUTable sessionCache = null; 
    
    
    public BaseCachedSessionStorage() throws UamsException {

        String storageClass =
            UamsSystem.getProperty(PN_PERMANENT_STORAGE, 
                    DEFAULT_PERMANENT_STORAGE);
        try{
            // Any failure, such as a missing class, a failed instantiation or a wrong type, is
            // rethrown as UamsOperationException.
            storage = (PermanentSessionStorage)
                Class.forName(storageClass).newInstance();
            
        } catch (Exception ex) {
            String msg =
                UamsException.getNestedMessage("Failed to create storage.", ex);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }
        // storage must already be assigned here, because an overriding getCache() can pass it into
        // the cache it builds.
        sessionCache = getCache();
    }
    
    
    /**
     * Add a session.
     * @param session the <code>UamsSession</code> object to add.
     * @throws UamsException if session already exist of any storage
     * failure occured.
     */
    public void addSession(UamsSession session) throws UamsException {
    	UamsSession sessionClone;
        try {
        	// The storage and the cache receive a clone, so later changes to the caller's object
        	// do not reach them.
        	sessionClone = (UamsSession) session.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new UamsOperationException(-1,e.getMessage());
		}
        // 1 Store to storage (duplication is kept)
       storage.addSession(sessionClone);
        // 2 Store to cache (duplication is not checked)
        sessionCache.put(sessionClone.getName(), sessionClone, 
                sessionClone.getExpiration() + postExpirationTimeout);
    }
    
    
    
    protected UamsSession getStoredSession(String objName) throws UamsException{
        UamsSession sessionToReturn = null;
        
        // A lookup has three outcomes: no entry, an entry holding null for a name known to be
        // missing, or a cached session.
        CacheResult result = sessionCache.get(objName);
        UamsSession cachedSession = (UamsSession) 
            (result != null ? result.getObject() : null);
        // A cached miss throws without querying storage again.
        if(result != null && cachedSession == null)
            throw new UamsNotFoundException();
        if(result == null){
            //not in the cache - ask storage
            UamsSession ses;
            try{
                ses = storage.getSession(objName);
                sessionCache.put(objName, ses, ses.getExpiration() + 
                        postExpirationTimeout);
            } catch (UamsNotFoundException unf){
                // Remember the missing name as a null entry so repeated lookups do not go back to
                // storage.
                sessionCache.put(objName, null);
                ses = null;
            }
            sessionToReturn = ses;
        } else { 
            sessionToReturn = (UamsSession) result.getObject();
        }
        if(sessionToReturn == null)
            throw new UamsNotFoundException(objName);
        return sessionToReturn;
    }   

 
    /**
     * Get a session.
     * @param objName the name of a session object to get.
     * @return an instance of <code>UamsSession</code>.
     * @throws UamsException if an error occured
     */
    public UamsSession getSession(String objName) throws UamsException {
       	// Callers get a clone so they cannot change the cached instance.
       	UamsSession origSession = getStoredSession(objName);
       	try {
			return (UamsSession) origSession.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new UamsOperationException(-1,e.getMessage());
		}
    }
    
    
     /**
     * Retrieves matched objects by their user id.
     * @param uid the user identifier of a <code>UamsSession</code> object.
     * @return matched objects.
     * @throws UamsException if an error occured
     */
    public UamsEnumeration getSessionByUID(String uid) throws UamsException {

        UamsEnumeration en = null;
        en = storage.getSessionByUID(uid);
        // An empty result is returned as is; a non-empty one is consumed by keepEnum, so a fresh
        // enumeration is returned instead.
        if (en.hasMore())
        	en = keepEnum(en);
        return en;
    }


    /**
     * Set a session.
     * @param session the <code>UamsSession</code> object to set.
     * @throws UamsException if session does not exist of any storage 
     * failure occured.
     */
    public void setSession(UamsSession session) throws UamsException {
    	UamsSession sessionClone;
        try {
        	// The stored and cached copy is a clone, independent of the caller's object.
        	sessionClone = (UamsSession ) session.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new UamsOperationException(-1,e.getMessage());
		}
    	//Update storage first
        storage.setSession(sessionClone);
        // On success, store to cache (duplication is not checked)
        sessionCache.put(sessionClone.getName(), sessionClone,
        		 sessionClone.getExpiration() + postExpirationTimeout);
    }
    
    
    
    /**
     * Sets a session in storage and, on success, caches the stored state.
     * @param session the <code>UamsSession</code> object to set.
     * @param msg message passed to the storage.
     * @return whether the storage was updated.
     * @throws UamsException if an error occurred
     */
    public boolean setSession(UamsSession session, String msg) 
        throws UamsException {

        // The caller's object goes to storage without cloning. On success storage is read back, so
        // the cache holds storage's state; on false the cache is untouched.
        boolean ok = storage.setSession(session, msg);
        if (ok) {
            //Last storage state should be stored...
            UamsSession stored = storage.getSession(session.getName());
            // store to cache (duplication is not checked)
            sessionCache.put(session.getName(), stored, stored.getExpiration() + 
                    postExpirationTimeout);
        }
        return ok;
    }

    
    /**
     * Removes a session.
     * @param session the <code>UamsSession</code> object to remove.
     * @throws UamsException if session does not exist of any storage 
     * failure occured.
     */
    public void removeSession(UamsSession session) throws UamsException {
    	removeSession(session.getName());
    }
    

    /**
     * Removes a session.
     * @param objName the name of a session object to remove.
     * @throws UamsException if session does not exist of any storage 
     * failure occured.
     */
    public void removeSession(String objName) throws UamsException {

        //remove from storage first
        storage.removeSession(objName);
        //remove from cache
        sessionCache.remove(objName);
    }
    
    
    
    
    /**
     * Gets maximum matched sessions of a user.
     * @param userId the user whose sessions to get.
     * @param maxNum the maximum number of
     * sessions to return. 
     * @return matched sessions.
     * @throws UamsException if an error occured
     * 
     */
    public UamsEnumeration getSessions(String userId, int maxNum) throws UamsException{
        
    	UamsEnumeration en = null ;
        // first get from storage
        en = storage.getSessions(userId, maxNum);
        if (en.hasMore()){
        	en = keepEnum(en);
        }
        return en;
    }
    
    
    
    /**
     * Closes sessions.
     * @param userId the user whose sessions to close.
     * @throws UamsException if an error occured
     */
    public void closeSessions(String userId) throws UamsException{

        // The names have to be read before storage closes the sessions, so that each one can be
        // evicted from the cache.
        UamsEnumeration sessEnum = storage.getSessions(userId, 
        													Integer.MAX_VALUE);
        
        while(sessEnum.hasMore()){
            UamsSession storedSession = (UamsSession) sessEnum.next();
            //remove from cache
            sessionCache.remove(storedSession.getName());
        }
        //Close sessions in storage
        storage.closeSessions(userId);
    }

    

    /**
     * Resets session idle time of the cached session.
     * @param sessName the name of a session
     * @throws UamsException if some critical errors happens
     */
    public void resetIdleTime(String sessName) throws UamsException{
       
        // This resets the cached instance in place and does not write to storage. An uncached
        // session is loaded and cached first; an unknown name throws UamsNotFoundException.
        UamsSession asesession = getStoredSession(sessName);        
        asesession.resetIdleTime();
    }


    /**
     * Resets idle time for a session
     * @param session
     * @throws UamsException if some critical errors happens
     */
    public void resetIdleTime(UamsSession session) throws UamsException{
        resetIdleTime(session.getName());
    }
    
    
    
    /**
     * Stores sessions from enumeration in cache and returns them
     * as a serializable enumeration.
     */
    protected UamsEnumeration keepEnum(UamsEnumeration en) throws UamsException{
    	// The source enumeration is drained first because it can be read only once. The same
    	// instances are then both cached and returned, without cloning.
    	Vector v = new Vector();
    	UamsSession stored = null;
    	while (en.hasMore()){
    		stored = (UamsSession)(en.next());
    		v.addElement(stored);
    	}
    	
    	int size = v.size();
    	for (int i = 0; i< size; i++){
    		stored = (UamsSession)(v.elementAt(i));
    		sessionCache.put(stored.getName(), stored, 
    				stored.getExpiration() + postExpirationTimeout);
    	}
    	
    	return new UamsSerializableEnumeration(v.elements());
    }
    

    protected LRUTable getCache(){
        if (sessionCache == null){
            // The lock is on the class, so it is shared by every instance of this class.
            synchronized (BaseCachedSessionStorage.class){
                if (sessionCache == null){
                    int nEntries =
                        UamsSystem.getPropertyInt(PN_MAX_SESSIONS_NUMBER, 
                                DEFAULT_MAX_SESSIONS_NUMBER);
                    int hashTableSize = 0; // the caches LRU default size
                    sessionCache = 
                        new LRUTable(nEntries, hashTableSize);
                }
            }
        }
        return sessionCache;            
    }
}
