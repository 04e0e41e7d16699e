package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Date;

/**
 * service module creating the session clean-up task. <br>
 * this module lookup session control service and runs in loop and invokes the 'closeSessions()' method 
 * with expression that matches session that expired.
 */
public class SessionCleanerModule 
	extends UamsAbstractModule {

	/**
	 * session cleaner task name
	 */
	public final static String SESS_CLEANER_NAME = "UamsSessCleaner";
	
	
	/**
	 * name of configuration property that defines name of session control service
	 */
	public final static String PN_SESSCTRL_SERVICE = "session_ctrl.service";
	
	/**
	 * session control service used to close the timed-out sessions
	 */
	protected UamsSessionCtrlService sessCtrService = null;

	/**
	 * secret this module uses when it invokes the service
	 */
	protected Object m_secret = null;
	

	
	/**
	 * configuration param name that defines time to live for session expiration cleanning
	 */
	public final static String PN_POSTEXPIRATION_TIMEOUT = "postexpiration.timeout";
	
	/**
	 * postexpiration timeout in case the configuration parameter is not specified, default is 1 hour 
	 */
	protected int DEFAULT_POSTEXPIRATION_TIMEOUT = 3600;
	
	
	/**
	 * configuration param name that defines sleep period before next session cleanning
	 */
	public final static String PN_CLEANER_SLEEP = "cleaner.sleep";
	
	/**
	 * sleep time between sessions cleanning in case the corresponding parameter is not defined<br>
	 * default is 1 minute 
	 */
	protected int DEFAULT_CLEANER_SLEEP = 60;
	
	
	/**
	 * configuration parameter name that defines whether cleanner should run quietly or not
	 */
	public final static String PN_RUN_QUIET = "run.quiet";
	
	/**
	 * default value for configuration parameter that defines whether cleanner should run quietly or not
	 */
	protected boolean DEFAULT_RUN_QUIET = false;
	
	
	/**
	 * sleep time in milli-seconds <br>
	 * it is configured in seconds 
	 */
	protected int sleepTime;
	
	/**
	 * expiration timeout in milli-seconds <br>
	 * it is configured in seconds
	 */
	protected int postExpirationTimeout;
	
	/**
	 * flag indicating whether the module is loud or silent
	 */
	protected boolean runQuiet;
	
	
	/**
	 * terminate flag, used for terminating the cleaner thread
	 */
	protected volatile boolean isTerminated = false;
	
	
	public SessionCleanerModule() {
		super();
	}


	// UamsAbstractModule
	
	public UamsModuleDescriptor introduce() {
		return null;
	}
	
	public void init( UamsModuleManagmentContext a_context, UamsConfigProperties a_properties )
		throws UamsOperationException {

		// obtain the session control service
		String sessCtrlName = a_properties.getString( PN_SESSCTRL_SERVICE, null );
		// Session control must be configured and registered; otherwise init fails before any
		// timing setting is read.
		if ( sessCtrlName == null )
			throw new UamsConfigurationException( "not configured: " + PN_SESSCTRL_SERVICE );
		
		this.sessCtrService = (UamsSessionCtrlService)a_context.lookup( sessCtrlName );
		if ( this.sessCtrService == null )
			throw new UamsOperationException( "session_ctrl service not found: " + sessCtrlName );

		// get configuration params
		this.postExpirationTimeout = 1000 * a_properties.getInt( PN_POSTEXPIRATION_TIMEOUT, DEFAULT_POSTEXPIRATION_TIMEOUT );
		// Both timings are configured in seconds and held in milliseconds. The default sleep of 60
		// becomes 60,000 ms, and the default post-expiration timeout of 3600 becomes 3,600,000 ms.
		// Values above 2,147,483 seconds overflow the int product.
		this.sleepTime = 1000 * a_properties.getInt( PN_CLEANER_SLEEP, DEFAULT_CLEANER_SLEEP );
		this.runQuiet = a_properties.getBoolean( PN_RUN_QUIET, DEFAULT_RUN_QUIET );
		
		// reset terminate flag
		this.isTerminated = false;
		
	}
	
	/**
	 * The base activation runs before the thread starts; the loop ends as soon as m_active is
	 * false.
	 */
	public void activate() throws UamsOperationException {
		super.activate();
		
		// run background task to close expired sessions
		Cleaner cleaner = createCleaner();
		Thread t = new Thread( cleaner );
		// A daemon thread does not keep the JVM running at shutdown. Each activate call starts
		// another cleaner thread.
		t.setDaemon( true );
		t.start();
		
	}
	
	public void terminate() throws UamsOperationException {
		// This only raises the flag. The thread stops after its current sleep, up to sleepTime
		// later, and is not joined.
		isTerminated = true;
	}
	
	public UamsService getService() {
		return null;
	}

	
	/**
	 * creates sessions cleaner task
	 */
	protected Cleaner createCleaner() {
		return new Cleaner();
	}
	
	/**
	 * background task to close timed-out sessions
	 */
	protected class Cleaner
		implements Runnable {
		
		/**
		 * runs task
		 */
		public void run() {
			
			
			while( m_active && !isTerminated ) {
				
				
				// sleep 'sleepTime' milli-seconds
				try{
					// Sleeping first means the first clean-up runs one sleep period after
					// activation. An interrupt only shortens the wait, and the state is checked
					// again before cleaning.
					Thread.sleep( sleepTime );
				}catch( Exception e ) { /* ignore */}
				
				
				// check if the state is still active
				if ( !m_active || isTerminated )
					break;
				
				
				// create expression that identifies sessions to be closed:
				// all sessions with expiration time not later than the cut-off time
				long current = System.currentTimeMillis();
				// Only sessions whose expiration passed at least postExpirationTimeout ago are
				// closed. With the default 3,600,000 ms and a current time of 10,000,000, the
				// filter is "(expiration <= 6400000)".
				long since = current - postExpirationTimeout;

				StringBuffer buff = new StringBuffer();
				buff.append('(').append( "expiration" ).append(" <= ").append(since).append(')');

				// if 'runQuiet' is turned off - provide trace
				if ( !runQuiet ) 
					System.out.println("<< UAMS >> Session storage cleaner: cleaning for: " + new Date(since) );

				try{
					// close matching sessions
					sessCtrService.closeSessions( m_secret, buff.toString() );
				}catch( Exception e ) {
					// Failures are logged and the loop goes on, so one failed pass does not stop
					// later clean-ups.
					DebugLog.log( "Session Cleaner", e );
				}
				
			}
			
			
		} // end of run
		
	}

}
