/*
 * Wraps a storage manager whose class is read from a property, by default the RDBMS one, and keeps
 * each user's bad-login count and last login time in an LRU cache sized by another property.
 * setUser writes to the wrapped storage and then records or clears the user's entry. getUser reads
 * from the storage and overlays any cached values. Both methods key the cache by plain user name,
 * so ticket logins resolve to the same entry.
 */
package mellano.uamsimpl.server.storage.lock;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.server.storage.DelegationManagerImpl;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;

/**
 * LockManagerImpl delegates to a configured storage manager and adds
 * user account locking information on top of it.
 * It caches lock info (bad login count and last login time) per user name
 * and applies it to the users read from the storage.
 */
public class LockManagerImpl extends DelegationManagerImpl {

    /** Storage class manager name */
    protected static final String PN_UAMS_MANAGER_CLASS =
            "lock.storage.class";
    /** Max number of cached users */
    protected static final String PN_LOCK_SIZE =
            "lock.storage.size";   
    /**  default storage */
	protected static final String DEFAULT_UAMS_MANAGER_CLASS =
			"mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl"; 
	/**  default max number of cached lock entries */
	protected static final int DEFAULT_LOCK_SIZE = 100; 
	
	/** lock info cache */
    protected LRUTable m_lockInfo;

	/**
	 * LockManagerImpl locking info cache
	 */
    class LockInfo {
        /**
         * updateTime is set on creation and refreshed by setUser; lastTime and count are copied
         * onto users in getUser.
         */
        long updateTime;
        long lastTime;
        int  count;
        
        LockInfo(long lastTime, int count) {
            this.lastTime = lastTime;
            this.count = count;
            this.updateTime = System.currentTimeMillis();
        }
    }
	
	/**
	 * LockManagerImpl constructor.
	 */
    public LockManagerImpl() {
		// Any failure here, such as an unknown class, a class that is not a UamsManager or a bad
		// cache setup, becomes an Error, so no half-built manager is returned.
		try {
			String managerClassName = UamsSystem.getProperty(
					PN_UAMS_MANAGER_CLASS, DEFAULT_UAMS_MANAGER_CLASS);
			    setManager((UamsManager) Class.forName(managerClassName).newInstance());			    
			    int lockSize = UamsSystem.getPropertyInt(PN_LOCK_SIZE, DEFAULT_LOCK_SIZE);
			    // The lockout time is divided by 1000 for the table, for example 900000 becomes
			    // 900.
			    m_lockInfo = new LRUTable(lockSize, (int)(UamsSystem.getLockoutTime() / 1000L));
		} catch (Exception e) {
			String msg = "LockgManagerImpl: Couldn't create lock manager.";
			System.out.println(msg);
			e.printStackTrace();
			throw new Error(msg);
		}
    }

	@Override
	public UamsUser getUser(Object context, String loginName) throws UamsException {
        UamsUser user = super.getUser(context, loginName);
        UamsTicketHelper helper = UamsAuthentication.getTicketHelper(null);
        // A ticket is mapped to its principal name so the lookup key matches user.getName() used
        // in setUser.
        String userName = helper.isTicket(null, loginName)? 
                          helper.getPrincipalName(null, loginName) : loginName;
        CacheResult lock = m_lockInfo.get(userName);
        if(lock != null) {
            LockInfo info = (LockInfo)lock.getObject();
            // Cached values override those stored by the wrapped manager; the false flag matches
            // getLoginDate(false) in setUser.
            user.setBadLoginCount(info.count);
            user.setLoginDate(false, info.lastTime);
        }
		return user;
	}

	@Override
	public void setUser(Object context, UamsUser user)
            throws UamsException {
        // The storage write happens first, so if it throws, the cache is left unchanged.
        super.setUser(context, user);        
        int lockCount = user.getBadLoginCount();
        String userName = user.getName();
		if(lockCount > 0) {
		    long lastTime = user.getLoginDate(false);
            CacheResult lock = m_lockInfo.get(userName);
            if(lock == null) {
                // The third argument is the last bad-login time plus the lockout time, for example
                // 1000000 plus 300000 gives 1300000.
                m_lockInfo.put(userName, new LockInfo(lastTime, user.getBadLoginCount()),
                               lastTime + UamsSystem.getLockoutTime());
            } else {
                // An existing entry is changed in place, so the value given to put when it was
                // created stays as it was.
                LockInfo info = (LockInfo)lock.getObject();
                info.lastTime = lastTime;
                info.count = user.getBadLoginCount();
                info.updateTime = System.currentTimeMillis();
            }
		} else if ( m_lockInfo.get(userName) != null ) {
            m_lockInfo.remove(userName);		    
		}
	}
}
