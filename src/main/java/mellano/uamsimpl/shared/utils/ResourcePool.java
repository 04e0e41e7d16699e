/*
 * Keeps a pool of resources that a subclass creates, checks and disposes of, with each resource
 * wrapped in a ConnectionRes entry in the store Vector. getIndividualResource scans for an
 * unlocked entry and revalidates it when due. If none is free, it grows the pool within the limit
 * or waits on syncObject until the wait time runs out. releaseResource then unlocks the entry,
 * drops it, or rebuilds the whole pool. createConnections fills the pool and starts a
 * ResourcePoolMonitor daemon with this pool, while checkResources drops stale or idle entries and
 * refills up to the initial size. store, resInUse and checkConnection are guarded by syncObject;
 * the tracking flag, header, logger and error-code list are static and shared by every pool.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.log.filter.LogFilteringModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Subclasses supply createResource, validateResource and expireResource, and must run one of the
 * init overloads before createConnections or activate, because init builds store, syncObject and
 * the shared logger.
 */
public  abstract class ResourcePool {
  
  /**
   * Holds ConnectionRes entries. getFreeResource scans from the front and createResources appends
   * at the end. closeAllConnections sets it to null until activate or the close-all release path
   * assigns a new Vector.
   */
  protected Vector store = null;  
  
  //property names
  public final static String PN_CONNECTION_POOL_RESOURCE_LIMIT = "resource.limit";
  /**
   * Read in seconds; init stores it in m_expirationTime as milliseconds and createResources hands
   * it to each new ConnectionRes.
   */
  public final static String PN_CONNECTION_POOL_EXPIRATION_TIME = "expiration.time";
  /**
   * Read in seconds; 0 makes getIndividualResource fail at once when no resource can be found or
   * created.
   */
  public final static String PN_CONNECTION_POOL_WAIT_TIME = "wait.time";
  public final static String PN_CONNECTION_POOL_IDLE_TIME = "idle.time";
  /**
   * Read in seconds; checkResources drops locked entries whose last use is older than this.
   */
  public final static String PN_CONNECTION_POOL_USED_TIME ="connection.pool.used.time"; 
  /**
   * Read as milliseconds with no scaling, unlike the other times.
   */
  public final static String PN_CONNECTION_POOL_ACTION_TIME ="connection.pool.action.time"; 
  public final static String PN_CONNECTION_POOL_CLEANER_SLEEP_TIME = "cleaner.sleep.time";
  public final static String PN_CONNECTION_POOL_MONITOR_SAMPLE_RATE = "monitor.sample.rate";
  /**
   * Number of resources createConnections creates, and the minimum that checkResources tops the
   * store back up to.
   */
  public final static String PN_CONNECTION_POOL_GRANTED_FREE = "granted.free";
  /**
   * When absent, init uses the granted.free value; a value of 0 is replaced by
   * DEFAULT_CONNECTION_POOL_SIZE_INCREMENT.
   */
  public final static String PN_CONNECTION_POOL_SIZE_INCREMENT = "pool.size.increment";
  public final static String PN_CONNECTION_POOL_TRACK_RESOURCE = "track.resource";
  public final static String PN_CONNECTION_POOL_PRINT_THREAD_STACK = "connection.pool.print.thread.stack";
  public final static String PN_CONNECTION_POOL_QUIET = "pool.quiet";
  public final static String PN_SYNCHRONIZED_OBJECT = "syncObject"; 
  public final static String PN_POOL_NAME = "pool.name";
  /**
   * When "true" (any case), a full release closes and rebuilds the whole pool instead of dropping
   * one entry.
   */
  public final static String PN_CONNECTION_POOL_CLOSE_ALL_RESOURCES = "connection.on.problem.close.all";
  public static final String PN_RECONNECT_SLEEP_TIME = "reconnect.sleep.time";
  public static final String PN_CONNECTION_POOL_VALIDATE_RESOURCE = "validate.connection";  
  public static final String PN_DB_CONNECTION_ERRORS = "db.connection.errors";
  /**
   * Absent means active; any value other than "true" in any case makes the pool inactive, and
   * createResources then creates nothing.
   */
  public static final String PN_ACTIVATED_POOL = "activated.pool";
  
  /**
   * Sentinel for m_resourceLimit; calulatePoolSizeIncrement then always grows by
   * m_poolSizeIncrement.
   */
  protected final static int UNLIMITED = -1;
  /**
   * When m_expirationTime equals this, init skips raising the cleaner sleep time.
   */
  protected final static long UNEXPIRED = -1;
  protected final static long NOWAIT = 0;
  
  public final static int DEFAULT_CONNECTION_POOL_RESOURCE_LIMIT = UNLIMITED;
  /**
   * Time defaults here are in seconds and init multiplies them by 1000, except the action time,
   * which is already in milliseconds.
   */
  public final static int DEFAULT_CONNECTION_POOL_EXPIRATION_TIME = 10*60;
  public final static int DEFAULT_CONNECTION_POOL_WAIT_TIME = 0;
  public final static int DEFAULT_CONNECTION_POOL_IDLE_TIME = 30*60;
  public final static int DEFAULT_CONNECTION_POOL_USED_TIME =  100; 
  public final static int DEFAULT_CONNECTION_POOL_ACTION_TIME =  3000;
  public final static int DEFAULT_CONNECTION_POOL_INITIAL_SIZE = 5;
  public final static int DEFAULT_CONNECTION_POOL_SIZE_INCREMENT =5;
  public final static int DEFAULT_CONNECTION_POOL_CLEANER_SLEEP_TIME = 5*60;
  public final static int DEFAULT_CONNECTION_POOL_MONITOR_SAMPLE_RATE = 100;
  public final static String DEFAULT_POOL_NAME = ""; //$NON-NLS-1$
  public static final String DEFAULT_CONNECTION_POOL_QUIET = Boolean.FALSE.toString();
   
  public final static String DEFAULT_CONNECTION_POOL_TRACK_RESOURCE = "false"; 
  public final static String DEFAULT_CONNECTION_POOL_PRINT_THREAD_STACK = "false";	
  public final static String DEFAULT_CONNECTION_POOL_CLOSE_ALL_RESOURCES = "false"; 
  public final static int DEFAULT_RECONNECT_SLEEP_TIME = 0; // 0 seconds.
  public static final boolean DEFAULT_CONNECTION_POOL_VALIDATE_RESOURCE = false ;  
  
  // DB error codes that indicate a connection problem
  public static final String DEFAULT_DB_CONNECTION_ERRORS = "17008,17410,17002,17447,17401";
 
  /**
   * UNLIMITED (-1) removes the cap; otherwise calulatePoolSizeIncrement never grows the store past
   * this count.
   */
  protected int m_resourceLimit; // total number of the resource object
  protected boolean m_closeAllConnections; 
  /**
   * This and the three time fields below hold milliseconds after init.
   */
  protected long m_expirationTime; 
  protected long m_waitTime; 
  protected long m_idleTime; 
  protected long m_usedTime;  
  protected long m_actionTime;  
  
  protected int m_initialPoolSize; 
  protected int m_poolSizeIncrement;

  /**
   * Milliseconds that the close-all release path sleeps between closing the pool and recreating
   * it.
   */
  protected long racReconnectSleepTime;
  
  /**
   * Static, so the latest init or setTrackResources switches tracking for every pool, and
   * checkErrorCode reads it too.
   */
  protected static boolean m_trackRes;
  protected  boolean trackStack;
  
  protected long m_cleanerSleepTime; 
  private long m_monitorSampleRate;
  
  
 
	public long getMonitorSampleRate() {
		return m_monitorSampleRate;
	}
	public void setMonitorSampleRate(long sampleRate) {
		m_monitorSampleRate = sampleRate;
	}
  /**
   * Set after a full release so that the next getFreeResource validates the first free entry even
   * if its timestamp does not call for a check; cleared once a resource is handed out.
   */
  protected  boolean checkConnection = false;
  
  /**
   * Non-null while the monitor runs; that also makes requestToExpireResource queue resources
   * instead of expiring them at once.
   */
  private ResourcePoolMonitor m_resourcePoolMonitor = null;
  


  private static final String headerBase = "<< UAMS >> ResourcePool: "; //$NON-NLS-1$
  /**
   * Static log prefix; the pool name from the most recent init applies to all pools.
   */
  protected static  String header;
  /**
   * Lock for all store changes and the object that waiting borrowers wait on and releasers notify.
   */
  protected Object syncObject = null;
  protected boolean runQuiet;
  protected String m_poolName;
  /**
   * Count of entries handed out and not yet released; closeAllConnections resets it to 0.
   */
  protected int resInUse = 0;
  /**
   * Shared pattern holder; formatTime copies its pattern into a new formatter for each call, so
   * concurrent callers never use this instance.
   */
  SimpleDateFormat dataFormatter = new SimpleDateFormat("H:mm:ss:SSS "); //$NON-NLS-1$
  protected boolean m_validate_resource = false;
  /**
   * Static list of Integer error codes from the latest init, read by checkErrorCode.
   */
  protected static Vector m_dbConnectionErrors;
  
  protected boolean m_active = true;
  
  /**
   * With an empty Properties, every value comes from UamsSystem or the defaults.
   */
  protected void init() {
    init(new Properties());
  }
  
  /**
   * A value in p wins; otherwise the UamsSystem property is used, and null means the caller falls
   * back to its default.
   */
  protected String getPropVal (Properties p, String key) {
  	if (p != null)
  		return p.getProperty(key, UamsSystem.getProperty(key, null));
  	return UamsSystem.getProperty(key, null);
  }
  
  /**
   * Uses the Class object as syncObject, so all pools of the same concrete class share one lock
   * and one wait set.
   */
  protected void init(Properties p) {
    init(p, getClass());
  }
  
  protected  void init(Properties p, Object s) {
  	String val = null;

    // A repeated init keeps the existing store and its entries.
    if (store==null) {
      store = new Vector();
    }
    //Resource limit configuration
    val = getPropVal(p, PN_CONNECTION_POOL_RESOURCE_LIMIT);
    // A non-numeric value makes Integer.parseInt throw NumberFormatException out of init; the same
    // holds for every numeric property below.
    m_resourceLimit = val != null ? Integer.parseInt(val) : UNLIMITED;
    
    
    //Resource close all connection when a problem occur
    val = getPropVal(p, PN_CONNECTION_POOL_CLOSE_ALL_RESOURCES);
    if(val == null){
    	val = DEFAULT_CONNECTION_POOL_CLOSE_ALL_RESOURCES;
    }    
    m_closeAllConnections = (val).equalsIgnoreCase("true");     //$NON-NLS-1$
    
    //Resource expiration time configuration (time is in  mls.)
    val = getPropVal(p, PN_CONNECTION_POOL_EXPIRATION_TIME);
    // For example "600" gives 600000 ms; the 1000L factor keeps the multiplication in long
    // arithmetic.
    m_expirationTime = val != null ? 1000L *Integer.parseInt(val) : 1000*DEFAULT_CONNECTION_POOL_EXPIRATION_TIME;
    
    //Resource wait time configuration (time is in mls.)
    val = getPropVal(p, PN_CONNECTION_POOL_WAIT_TIME);
    m_waitTime = val != null ? 1000L *Integer.parseInt(val) : 1000*DEFAULT_CONNECTION_POOL_WAIT_TIME;
    
    //Resource idle time configuration (time is in mls.)
    val = getPropVal(p, PN_CONNECTION_POOL_IDLE_TIME);
    m_idleTime = val != null ? 1000L *Integer.parseInt(val) : 1000*DEFAULT_CONNECTION_POOL_IDLE_TIME;
    
    //Resource used time configuration (time is in  mls.)
    val = getPropVal(p, PN_CONNECTION_POOL_USED_TIME);
    m_usedTime = val != null ? 1000L*Integer.parseInt(val) : 1000 *DEFAULT_CONNECTION_POOL_USED_TIME ;
    
    //Resource action time configuration, given in milliseconds.
    val = getPropVal(p, PN_CONNECTION_POOL_ACTION_TIME);
    // Not scaled: "3000" stays 3000 ms.
    m_actionTime = val != null ?  Integer.parseInt(val) : DEFAULT_CONNECTION_POOL_ACTION_TIME;
    
   
    //Resource cleaned interval time configuration (time is in  mls.)
    val = getPropVal(p, PN_CONNECTION_POOL_CLEANER_SLEEP_TIME);
    m_cleanerSleepTime = val != null ? 1000L * Integer.parseInt(val) : 1000 * DEFAULT_CONNECTION_POOL_CLEANER_SLEEP_TIME;
    
    //Monitor sample rate
    val = getPropVal(p, PN_CONNECTION_POOL_MONITOR_SAMPLE_RATE);
    // Stored as given, with no scaling.
    m_monitorSampleRate = val != null ? Integer.parseInt(val) : DEFAULT_CONNECTION_POOL_MONITOR_SAMPLE_RATE;
    
    //The number of free resources placed in an allocation pool
    val = getPropVal(p, PN_CONNECTION_POOL_GRANTED_FREE);
    m_initialPoolSize = val != null ? Integer.parseInt(val) : DEFAULT_CONNECTION_POOL_INITIAL_SIZE;
    
    //the number of resources allocated in the pool (if needed)
    val = getPropVal(p, PN_CONNECTION_POOL_SIZE_INCREMENT);
    // With granted.free=0 and no increment set, this yields 0, which the check below turns into 5.
    m_poolSizeIncrement = val != null ? Integer.parseInt(val) : m_initialPoolSize;
    if (m_poolSizeIncrement == 0) {
    	m_poolSizeIncrement = DEFAULT_CONNECTION_POOL_SIZE_INCREMENT;
	}
    
    
    //Debugging for tracking resource
    val = getPropVal(p, PN_CONNECTION_POOL_TRACK_RESOURCE);
    if(val == null){
    	val = DEFAULT_CONNECTION_POOL_TRACK_RESOURCE;
    }
    m_trackRes = (val).equalsIgnoreCase("true"); //$NON-NLS-1$
    
    //Print thread stack when the connection pool get the thread 
    val = getPropVal(p, PN_CONNECTION_POOL_PRINT_THREAD_STACK);
    if(val == null){
    	val = DEFAULT_CONNECTION_POOL_PRINT_THREAD_STACK;
    }
    trackStack = (val).equalsIgnoreCase("true"); //$NON-NLS-1$
    
    //Resource reconnect sleep time configuration (time is in  mls.) RAC
    val = getPropVal(p, PN_RECONNECT_SLEEP_TIME);
    racReconnectSleepTime = val != null ? 1000L *Integer.parseInt(val) : 1000*DEFAULT_RECONNECT_SLEEP_TIME;
    
    val = getPropVal(p, PN_ACTIVATED_POOL);
    m_active = val != null ? Boolean.parseBoolean(val) : true;
    
    // If the pool size is too small...
    if (m_resourceLimit != UNLIMITED && m_resourceLimit < m_initialPoolSize) {
    	// For example, a limit of 3 with granted.free 5 creates only 3 resources up front.
    	m_initialPoolSize = m_resourceLimit;
    }
      
    // The cleaner sleeps at least as long as the expiration time.
   if (m_expirationTime != UNEXPIRED && m_expirationTime > m_cleanerSleepTime) {
       // With the defaults, expiration is 600000 ms and cleaner sleep 300000 ms, so the cleaner
       // sleep becomes 600000 ms.
       m_cleanerSleepTime = m_expirationTime;
     }
   
   syncObject = s;
   //Resource running quiet
   val = getPropVal(p, PN_CONNECTION_POOL_QUIET);
   // The Boolean(String) constructor gives true only for "true" in any case, so anything else
   // keeps the pool printing its messages.
   runQuiet = new Boolean(val == null ? DEFAULT_CONNECTION_POOL_QUIET : val);
   
   //get the pool name    
   m_poolName = getPropVal(p, PN_POOL_NAME);
   if (m_poolName == null) {
   	// header is static, so this overwrites the prefix for every pool.
   	header = headerBase;
   }
   else {
   	header = headerBase + (m_poolName) + " : ";		 //$NON-NLS-1$
   }
   
   //Resource validate connection
   val = getPropVal(p, PN_CONNECTION_POOL_VALIDATE_RESOURCE);
    m_validate_resource = val!=null?(new Boolean(val)).booleanValue():DEFAULT_CONNECTION_POOL_VALIDATE_RESOURCE;

   //property of DB connection problem errors
   val = getPropVal(p, PN_DB_CONNECTION_ERRORS);
   try {
       // Parsed into the static list, so the latest init replaces the codes used by all pools.
       m_dbConnectionErrors = val != null? parseIntArray(val) : parseIntArray(DEFAULT_DB_CONNECTION_ERRORS);
   }
   catch(NumberFormatException nfe) {
      // Rethrown with a message naming the property, in place of the parser's own message.
      throw new NumberFormatException("Property db.connection.errors can not be converted to integer array.");
   }
   
   
   // The logger is static; with tracking on it is set up by LogFilteringModule with its name and
   // file, otherwise its level is OFF.
   logger = Logger.getLogger (LOGGER_NAME);
	if (m_trackRes) {   	
	    LogFilteringModule.initiateJavaLogger(LOGGER_NAME, LOGGER_FILE); 
	}
	else {
		logger.setLevel(Level.OFF);
	}
}

  public final boolean isActive() {
    return m_active;
  }
  
  /**
   * Replaces the store before filling it, so any entries left in the old one are dropped without
   * being expired.
   */
  public synchronized void activate() throws UamsOperationException {
    m_active = true;
    
    // to avoid any possible problem... make sure that the store is empty.
    store = new Vector(); 
    createConnections();
  }
  
  /**
   * Clears m_active before closing, so a later createResources call adds nothing until activate
   * runs.
   */
  public synchronized void deactivate() {
    m_active = false;
    closeAll();
  }
    
  /**
   * Does nothing while inactive. Any failure while creating resources is rethrown as
   * UamsOperationException carrying only the original message.
   */
  public void createConnections() throws UamsOperationException {
    if (m_active) {
      try {
        createResources(m_initialPoolSize);
      }
      catch (Exception ex) {
      	throw new UamsOperationException(ex.getMessage());
      }
	  // The monitor is started once and kept across later calls until closeAll stops it.
	  if(m_resourcePoolMonitor == null) {
		m_resourcePoolMonitor = new ResourcePoolMonitor(this);
		m_resourcePoolMonitor.setDaemon(true);
		m_resourcePoolMonitor.start();
	  }
    }
  }

  /**
   * Releases the pool's resources if the object is garbage-collected without an explicit closeAll.
   */
  protected void finalize() throws Throwable {
  	  closeAll();
  	  super.finalize();
  }


  /**
   * Stops and clears the monitor first, so closeAllConnections expires resources directly; the
   * queue is then drained of anything queued before.
   */
  public synchronized void closeAll() {
    if(m_resourcePoolMonitor != null)  {
      m_resourcePoolMonitor.stop();
      m_resourcePoolMonitor = null;
    }
    closeAllConnections();
    expireResourcesWaitingToBeExpired();
  }

  /**
   * Expires every unlocked entry, then empties the store. Locked entries are removed from it as
   * well, but are not expired.
   */
  public synchronized void closeAllConnections() {
  	ConnectionRes resource = null;
    if(store != null) {
      int storeSize = store.size();
      if(storeSize > 0) {        
        for(int i = 0; i < storeSize; i ++) {
            resource = (ConnectionRes) store.elementAt(i);
            // Each entry is checked and expired under syncObject, so a borrower cannot lock it in
            // between.
            synchronized (syncObject) {
              if(resource.isLocked()) { // If the resource is locked don't clean it.
                 continue;
              }
              requestToExpireResource(resource.getResource());
              if (m_trackRes) {
                  logger.log(Level.INFO, "Resource closed." );      //$NON-NLS-1$
	          }
            }            
            if (m_trackRes) { 
            String message = "Resource disabled." //$NON-NLS-1$
            	+ " Hash: " + System.identityHashCode(resource) //$NON-NLS-1$
            	+ " Count: " + store.size() //$NON-NLS-1$
            	+ " In use: " + resInUse //$NON-NLS-1$
            	+ " Time: " + dataFormatter.format(new java.util.Date()) + "."; //$NON-NLS-1$ //$NON-NLS-2$
            logger.log(Level.INFO, message);
            
            }
            resource = null;
         }
        // Leaves the store null; callers must assign a new Vector before the pool is used again.
        store.removeAllElements();
        store = null;
        resInUse = 0;
        if (m_trackRes) {
           String message = "All resource are closed." //$NON-NLS-1$
           	+ " Hash: " + System.identityHashCode(resource) + " Count: 0 " //$NON-NLS-1$ //$NON-NLS-2$
           	+ " In use: " + resInUse //$NON-NLS-1$
           	+ " Time: " + dataFormatter.format(new java.util.Date()) + "."; //$NON-NLS-1$ //$NON-NLS-2$
           
           logger.log(Level.INFO ,message );
        }
      }
    }
  }
  
  /**
   * While the monitor runs, the resource is only queued; otherwise the subclass expires it right
   * away in the calling thread.
   */
  private void requestToExpireResource(Object resource) {
  	if (m_resourcePoolMonitor != null) {
  		m_resourcesWaitingToBeExpired.add(resource);
  	}
  	else {
  		expireResource(resource);
  	}
  }
  
  /**
   * Synchronized list, because resources are queued from borrower, releaser and checker threads.
   */
  private List<Object> m_resourcesWaitingToBeExpired = Collections.synchronizedList(new LinkedList<Object>());
  
  /**
   * Takes entries from the front until the queue is empty, so resources queued during the loop are
   * expired too.
   */
  protected void expireResourcesWaitingToBeExpired() {
  	while(!m_resourcesWaitingToBeExpired.isEmpty()) {
  		Object resource = m_resourcesWaitingToBeExpired.remove(0);
  		if (resource != null) {
  			expireResource(resource);
  		}
  	}
  }

/*
* getIndividualResource  - Get a resource object from the pool if resource is available.
@return resource.
*/
public Object getIndividualResource() throws RemoteException {
    Object resourceObject=null;
    ConnectionRes res = null;
    // Both times start equal; currentTime is refreshed after each wait to measure the total
    // elapsed wait.
    long currentTime = System.currentTimeMillis();
    long timeRequestStart = currentTime;
	String message = ""; //$NON-NLS-1$
	boolean pass = true;
    synchronized (syncObject) {
        while ((res = getFreeResource()) == null) {
        	// Fails when waiting is disabled or the budget is used up. With wait.time=5 (5000 ms),
        	// a request that has already waited 5000 ms or more gives up.
        	if ((m_waitTime == 0)||(m_waitTime <= (currentTime - timeRequestStart))){
        		pass = false;
        		break;
        	}
        	try {
              if (!runQuiet) {
              	System.out.println(header + "Waiting for resource. Connections opened: " + store.size() + " Connections in use: " +  resInUse); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
              }
              // Waits only for the remaining budget; a notify from releaseResource, or the
              // timeout, sends control back to getFreeResource.
              syncObject.wait((timeRequestStart + m_waitTime) - currentTime);
              if (!runQuiet) {
              	String thrdStack = Thread.currentThread().getName();
              	System.out.println(header + "Total wait time: " + ((System.currentTimeMillis() - timeRequestStart)/1000) + " sec. Connections opened: " + store.size() + " Connections in use: " +  resInUse + " Thread: " + thrdStack); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
              }
            }
            catch (Exception exc) {
              // no sync
            }   
            currentTime = System.currentTimeMillis();
        }
        
        if (pass) {
            // Stamping and locking inside syncObject keeps other borrowers and checkResources from
            // taking the same entry.
            res.setLastUsed();
            res.setLocked();
               if (res != null) {
                     resInUse++;
    }	
        }else {
    	message = "Failed to obtain a locked resource. Actual wait time is " + ((currentTime - timeRequestStart)/1000) + " sec." + " Time: " + System.currentTimeMillis();
    	// The RemoteException is thrown while syncObject is still held; the lock is released as
    	// the exception leaves the block.
    	throw new RemoteException(message);
        }
    }
    // Reached only with a locked entry; the wrapped resource is returned and the logging runs
    // outside the lock.
    if (res != null) {
    	resourceObject = res.getResource();
    	if (m_trackRes) {
    		String message1 = "Resource received." //$NON-NLS-1$
    		+ " Hash: " + System.identityHashCode(res) ; //$NON-NLS-1$
    		String thrdStack = Thread.currentThread().getName();
    		logger.log(Level.INFO, header+ message1  
    	   	+ " Count: "  + store.size()  //$NON-NLS-1$
    	   	+ " In use : "+  resInUse //$NON-NLS-1$
    	   	+ " Time: "   + formatTime(new java.util.Date()) //$NON-NLS-1$   	   	
    	   	+ " Thread: " + thrdStack + "." ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	}
    }
    else {
    	if (m_trackRes) {
    		String message1 = header+"Failed to get resource."; //$NON-NLS-1$
    		logger.log(Level.INFO, header + message1  
    		   	+ " Count: "  + store.size()  //$NON-NLS-1$
    		   	+ " In use: "+  resInUse //$NON-NLS-1$
    		   	+ " Time: "   + formatTime(new java.util.Date()) + "."); //$NON-NLS-1$ //$NON-NLS-2$   	   	
    	}    	
    }
    return resourceObject;
}

  /**
   * A plain release unlocks the entry. A full release drops it and expires it, or, with close-all
   * enabled, closes and rebuilds the whole pool. An object not found in the store is expired
   * directly.
   */
  public void releaseResource(Object resourceObject, boolean fullRelease){
    ConnectionRes res = null;
    boolean disposeResource = false;
    String log = ""; //$NON-NLS-1$
    String message;
    // The close-all path takes this before syncObject, in the same order as checkResources and closeAll.
    synchronized (m_closeAllConnections && fullRelease ? this : syncObject) {
    synchronized (syncObject) {
        // Matches by equals on the wrapped resource, whatever the entry's lock state.
        res = getUsedResource(resourceObject);
        if (res == null) {
            log = "Resource being released was never locked. Ignoring..."; //$NON-NLS-1$
            // An object the pool does not hold is still expired, so it is not left open.
            requestToExpireResource(resourceObject);
        }// close the whole pool and recreate it (RAC)
        else if (m_closeAllConnections && fullRelease) {
            // Unlocking first lets closeAllConnections expire this entry along with the other
            // unlocked ones.
            res.setUnlocked();
            closeAllConnections();
            // closeAllConnections leaves store null, so a fresh Vector is needed before
            // createConnections can add to it.
            store=new Vector();
            try {
				try {
					Thread.sleep(racReconnectSleepTime);
				}catch(InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// Runs while both locks are held, so every borrower and releaser blocks during the
				// sleep and the rebuild.
				createConnections();
			}catch(UamsOperationException uoe) {
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, "Failed to recreate all the connections, after closing the previous pool (RAC)");
			}
        }
        else if (fullRelease) {
            disposeResource = true;
            if (m_trackRes) {
                log = "Resource disabled." //$NON-NLS-1$
                	+ " Hash: " + System.identityHashCode(res); //$NON-NLS-1$
            }
            // The entry leaves the store here, but its resource is expired only after the locks
            // are released.
            store.removeElement(res);
            resInUse--;
            // Makes the next borrower validate the resource it gets, because a full release
            // signals a possible problem with the connections.
            checkConnection = true;
        }
        else {
            if (m_trackRes) {
                log = "Resource released." //$NON-NLS-1$
                	+ " Hash: " + System.identityHashCode(res); //$NON-NLS-1$
            }
            res.setUnlocked();
            resInUse--;
        }
        if (res != null) {
      	  // Wakes one thread waiting in getIndividualResource so it can retry.
      	  syncObject.notify();
        }
    }
    }
    if (disposeResource) {
    	// Expiring outside syncObject keeps slow disposal from blocking other borrowers.
    	requestToExpireResource(res.getResource());
    	res = null; // Mark for garbage collection
	}
      if (m_trackRes) {
    	  String thrdStack = Thread.currentThread().getName();
    	  message = header  + log  
    	  + " Count: " + (store != null ? store.size() : 0) //$NON-NLS-1$
    	  + " In use: " + resInUse //$NON-NLS-1$
    	  + " Time: " + formatTime(new java.util.Date()) //$NON-NLS-1$
    	  + " Thread: " + thrdStack + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          logger.log(Level.INFO ,   message );
      }
  }

  /**
   * Same as a plain release: the entry is unlocked and kept for reuse.
   */
  public void releaseResource(Object resourceObject) {
    releaseResource(resourceObject, false);
  }

  /**
   * Builds a new formatter from the shared pattern on each call, so concurrent callers never share
   * a SimpleDateFormat.
   */
  private String formatTime(Date date) {
    return new SimpleDateFormat(dataFormatter.toPattern()).format(date);
  }

  /**
   * Must be called while holding syncObject. Returns the first usable free entry or a newly
   * created one, or null when the pool is at its limit or creation failed.
   */
  private ConnectionRes getFreeResource() {
    ConnectionRes res = null;
    if (!store.isEmpty()) {
        for(int i = 0; i < store.size(); i ++) {
            res = (ConnectionRes) store.elementAt(i);
            // Locked entries are skipped; res is reset so that finishing the loop without a break
            // returns null.
            if(res.isLocked()) {
                res = null;
            }
            else if (checkConnection || !res.validateTime()) {
                if (validateResource(res.getResource())) {
                    res.setlastChecked();
                    if (checkConnection) {
                        checkConnection = false;
                    }
                    break;
                }
                else {
                   requestToExpireResource(res.getResource());
                   if (m_trackRes) {
                       String message = "Resource disabled." //$NON-NLS-1$
                       	+ " Hash: " + System.identityHashCode(res) //$NON-NLS-1$
                       	+ " Count: " + store.size() //$NON-NLS-1$
                       	+ " In use: " + resInUse //$NON-NLS-1$
                       	+ " Time: " + formatTime(new java.util.Date()) + "."; //$NON-NLS-1$ //$NON-NLS-2$
                       logger.log( Level.INFO, message );
                   }
                   store.removeElement(res);
                   // removeElement shifts the later entries left, so the index is stepped back to
                   // visit the one that moved into this slot.
                   i--;
                   res = null;
                }
            }
            else {
            	break;
            }
        }
    }
    if (res == null) {
        int size = store.size();
        // 0 when the store is at the limit, in which case res stays null and the caller waits or
        // fails.
        int increment = calulatePoolSizeIncrement();
        try {
        	if (increment > 0 ) {
        		createResources(increment);
	        	// the first of the newly created resources
	        	res = (ConnectionRes)store.elementAt(size);
	        	if (checkConnection) {
	        		checkConnection = false;
	        	}
        	}
        }
        catch(Exception e) {
           System.out.println("Failed to create resources: " + e.getMessage());
           // Failures are logged and reported as null; entries created before the failure stay in
           // the store.
           res = null;
           DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, e);
        }
    }
    return res;
  }

  /**
   * Examples: limit 12, store 10, increment 5 gives 2; store 12 gives 0; limit UNLIMITED gives 5.
   */
  private int calulatePoolSizeIncrement() {
  	int storeRealSize = store.size();
  	if (storeRealSize == m_resourceLimit) {
  		return 0;
  	}
  	else if (m_resourceLimit == UNLIMITED) {
  		return m_poolSizeIncrement;
  	}
  	else if (m_resourceLimit - storeRealSize < m_poolSizeIncrement) {
  		return m_resourceLimit - storeRealSize;
  	}
  	else {
  		return m_poolSizeIncrement;
  	}
  }
  
    /**
     * Locks this and then syncObject for each entry, the same order as the close-all release path,
     * so the two cannot deadlock.
     */
    protected synchronized void checkResources() {
        String message2 = ""; //$NON-NLS-1$
		ConnectionRes connectionRes = null;
        if (!store.isEmpty()) {
        	// Walks from the end so that removing an entry does not shift any entry still to be
        	// visited.
        	for (int i = store.size() - 1; i >= 0; i--) {
        		connectionRes = (ConnectionRes) store.elementAt(i);
        		synchronized (syncObject) {
                 if(connectionRes.isLocked()) {
                    // A locked resource last used more than m_usedTime ago (default 100 s) is
                    // dropped from the store and from resInUse without being expired; more recent
                    // locked ones stay.
                    if ((connectionRes.getLastUsed()+m_usedTime)<System.currentTimeMillis()) {      // If the resource is locked and it was waiting..
                       store.removeElement(connectionRes);
                       resInUse--;
                       if (m_trackRes) {
                       	message2 = "Locked resource disabled." //$NON-NLS-1$
                       	+ " Hash: " + System.identityHashCode(connectionRes)  //$NON-NLS-1$
                       	+ " Count: " + store.size() //$NON-NLS-1$
                       	+ " In use: " + resInUse //$NON-NLS-1$
                       	+ " Time: " + dataFormatter.format(new java.util.Date()) + "."; //$NON-NLS-1$ //$NON-NLS-2$
                       logger.log( Level.INFO, header +"Check resources :: " + message2 );
                      }
                      continue;
                    }
                    else {
                      if (m_trackRes) {
                      	message2 = "Resource is locked." //$NON-NLS-1$
                      	+ " Hash: " + System.identityHashCode(connectionRes)  //$NON-NLS-1$
                      	+ " Count:" + store.size() //$NON-NLS-1$
                      	+ " In use: " + resInUse //$NON-NLS-1$
                      	+ " Time: "   + dataFormatter.format(new java.util.Date()); //$NON-NLS-1$
                      logger.log(Level.INFO, header+"Check resources :: " + message2);
                      }
                      continue;
                    }
                 }
                 else {
                 	// Locks a free entry while it is checked outside syncObject, so
                 	// getIndividualResource cannot hand it out mid-check.
                 	connectionRes.setLocked();
                 }                 
                }	
                // With the default idle time of 1800000 ms, an entry unused for over 30 minutes is
                // expired and removed; it stays locked because it has left the store.
                if(System.currentTimeMillis() - connectionRes.getLastUsed() > m_idleTime) {
                	requestToExpireResource(connectionRes.getResource());
                    synchronized (syncObject) {
                        store.removeElement(connectionRes);
                    }
                    if (m_trackRes) {
                        String message3 = "Resource disabled." //$NON-NLS-1$
                        	+ " Hash: " + System.identityHashCode(connectionRes) //$NON-NLS-1$
                        	+ " Count: " + store.size() //$NON-NLS-1$
                        	+ " In use: " + resInUse //$NON-NLS-1$
                        	+ " Time: " + dataFormatter.format(new java.util.Date()) + "."; //$NON-NLS-1$ //$NON-NLS-2$
                        logger.log( Level.INFO, header + message3 );
                    }
                }
                else if(!connectionRes.validateTime()) {
                  // Reached for entries that are not idle but whose validateTime() is false; a
                  // valid one gets a fresh check time.
                  if (validateResource(connectionRes.getResource())) {
                      connectionRes.setlastChecked();
                  }
                  else {
                      requestToExpireResource(connectionRes.getResource());
                      synchronized (syncObject) {
                          store.removeElement(connectionRes);
                      }
                      if (m_trackRes) {
                          logger.log( Level.INFO, "Resource disabled." //$NON-NLS-1$
                          	+ " Hash: " +System.identityHashCode(connectionRes) //$NON-NLS-1$
                          	+ " Count: " + store.size() //$NON-NLS-1$
                          	+ " In use: " + resInUse //$NON-NLS-1$
                          	+ " Time: " + dataFormatter.format(new java.util.Date()) + "." ); //$NON-NLS-1$ //$NON-NLS-2$
                      }
                  }
                  // Unlocks after the check; for a removed entry this has no effect on the pool.
                  connectionRes.setUnlocked();
                }
                else {
                  connectionRes.setUnlocked();
                }
        	}
        }
        int storeRealSize = store.size();
        // Refills to granted.free. For example, 3 entries with an initial size of 5 creates 2;
        // failures are only printed.
        if (storeRealSize < m_initialPoolSize) {
        	try {
        		createResources(m_initialPoolSize - storeRealSize);
        	}
        	catch(Exception e) {
        		System.out.println("Failed to create resources: " + e.getMessage());
        	}
        }
    }

    /**
     * Linear search for the first entry whose resource equals the argument; returns null for a
     * null argument or a null store.
     */
    private ConnectionRes getUsedResource(Object resourceObject) {
        ConnectionRes resource = null;
        ConnectionRes res = null;
        if (resourceObject != null && store != null) {
        	for (int i = 0; i < store.size(); i++) {
        		res = (ConnectionRes) store.elementAt(i);
        		if (res.getResource().equals(resourceObject)) {
        			resource = res;
        			break;
        		}
        	}
        }
        return resource;
    }

    /**
     * Does nothing while inactive. An exception from createResource stops the loop, and the
     * entries already added stay in the store.
     */
    private void createResources(int num) throws RemoteException {
    	if (m_active) {
    		ConnectionRes connectionRes = null;
    		for (int i = 0; i < num; i++) {
    			// Each entry gets the pool's expiration time in milliseconds.
    			connectionRes = new ConnectionRes(createResource(), m_expirationTime);
    			store.addElement(connectionRes);
    			if (m_trackRes) {   
        			String message5 = "Resource created."             //$NON-NLS-1$
            			+ " Hash: " + System.identityHashCode(connectionRes) //$NON-NLS-1$
            			+ ". Count:"  + store.size() //$NON-NLS-1$
            			+ " Time: " + (new Date()) + "."; //$NON-NLS-1$
            		logger.log(Level.INFO, header+message5   );
        			}
    		}
    	}
    }

    
  public boolean isRunQuiet() {
    return runQuiet;
  }
  
  public void setRunQuiet(boolean runQuiet) {
    this.runQuiet = runQuiet;
  }
  
  public boolean isTrackResources() {
    return m_trackRes;
  }
  
  public void setTrackResources(boolean trackRes) {
    ResourcePool.m_trackRes = trackRes;
  }
  
  // enabling track stack to be printed when thread is assigned
  public boolean isTrackStack() {
	  return trackStack;
  }
	  
  public void setTrackStack(boolean task) {
	  this.trackStack = task;
  }
	 
  protected abstract boolean validateResource(Object resource);

  protected abstract void expireResource(Object resource);
  
  protected abstract Object createResource() throws RemoteException;
  

  /**
   * Formats log records as date and time, then [threadId|Class.method], two spaces, the message,
   * and any stack trace.
   */
  public class SimpleLogFormatter extends Formatter { 
    Date dat = new Date(); 
    private final static String format = "{0,date} {0,time}"; 
    private MessageFormat formatter; 

    private Object args[] = new Object[1]; 

    // Line separator string. This is the value of the line.separator property at the moment that the SimpleFormatter was created. 
    private String lineSeparator = System.getProperty("line.separator"); 

    /**
     * Synchronized because dat, args and formatter are reused across calls.
     */
    public synchronized String format(LogRecord record) { 
      StringBuffer sb = new StringBuffer(); 
      dat.setTime(record.getMillis()); 
      args[0] = dat; 
      StringBuffer text = new StringBuffer(); 
      if (formatter == null) { 
          formatter = new MessageFormat(format); 
      } 
      // The pattern yields the date and time of the record's timestamp in the default locale.
      formatter.format(args, text, null); 
      sb.append(text); 
      sb.append(" "); 

      /*
       * Include the thread ID
       */
       sb.append("[" + Thread.currentThread().getId() + "|");
           
      /*
       * Include the short java class name;
       * only the part after the last "dot" is retained
       */
      if (record.getSourceClassName() != null) {
       // Keeps only the simple class name, for example "a.b.Pool" becomes "Pool".
       String[] strArray = record.getSourceClassName().split("\\.");
       sb.append(strArray[strArray.length-1]);
      }
      // Gives "[12|Pool.get]" with a method name and "[12|Pool]" without one; the id is that of
      // the thread doing the formatting.
      if (record.getSourceMethodName() != null) {
       sb.append(".");
       sb.append(record.getSourceMethodName()+"]");
      }
      else {
       sb.append("]");
      }

      // formatMessage applies the record's parameters and resource bundle, if any.
      String message = formatMessage(record); 
      sb.append("  " + message);
      sb.append(lineSeparator); 
      // Appends the full stack trace of an attached throwable after the message line.
      if (record.getThrown() != null) { 
          try { 
              StringWriter sw = new StringWriter(); 
              PrintWriter pw = new PrintWriter(sw); 
              record.getThrown().printStackTrace(pw); 
              pw.close(); 
              sb.append(sw.toString()); 
          } catch (Exception ex) { 
          } 
      } 
      return sb.toString(); 
    } 
  } 

  /**
   * This method get the string of error code and return list of error codes.
   * for example: "17010, 17011, 17012"
   *  
   * 
   * @param errorCodes
   * @return list of error codes.
   */
	public Vector parseIntArray(String errorCodes) {
		// StringTokenizer treats repeated commas as one, so "1,,2" yields two codes.
		StringTokenizer st = new StringTokenizer(errorCodes, ",");
		Vector codes = new Vector();
		while (st.hasMoreTokens()) {
		   // Tokens are trimmed before parsing; a blank or non-numeric token throws
		   // NumberFormatException.
		   codes.add(new Integer(Integer.parseInt(st.nextToken().trim())) );
		}
		return codes;
	}
	
  /**
   * This method get SQLException and return true 
   * if the SQLException error code is in data base error.
   *  
   * 
   * @param SQLException 
   * @return true if the lists of error codes contain SQLException error code. 
   */
  public static boolean checkErrorCode (SQLException e) {
      // Precondition: some pool's init must have run, because the code list and logger are static
      // fields it sets.
      int error = e.getErrorCode();

      if (m_trackRes) {
        logger.log(Level.INFO, header + "Error code: " + error);
      }
      // Compares against the Integer codes parsed by init, so the check is by numeric value.
      if (m_dbConnectionErrors.contains(new Integer(error))) {
        return true;
      }
      else {
        return false;
      }
  }

  /**
   * Logger name and log file used by init; the logger is static and shared by all pools.
   */
  private static String LOGGER_NAME = "uams.connection"; //$NON-NLS-1$
  private static String LOGGER_FILE = "uams.connection.log";  //$NON-NLS-1$
  protected static Logger logger = null;
   
  
}
