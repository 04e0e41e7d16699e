/*
 * Runs a background loop that closes sessions whose expiration lies further back than a configured
 * post-expiration timeout. The constructor reads the session control service, the timeout and the
 * sleep interval. getRunnable builds the loop, and main starts it on a thread that is a daemon
 * when the isdaemon property is true. Each pass queries sessions with an expiration filter, closes
 * each returned session by name, then sleeps.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.sessionctrl.ConstantsAccessor;
import mellano.uamsimpl.shared.utils.Clock;

import java.util.Date;


/**
 *  This module performs the session 
 *  cleanup by wake up time-intervals
 *
 */

public class StorageCleaner 
{
	/**
	 * The value is read in seconds and the constructor multiplies it by 1000, so the default 60
	 * gives 60000 ms between passes.
	 */
	public static final String SESSION_STORAGE_CLEANER_SLEEP_PN = "session.cleaner.sleep";    
	protected static final int DEFAULT_SESSION_STORAGE_CLEANER_SLEEP = 60;
	public static final String CLEANER_IS_DAEMON_PN = "session.cleaner.isdaemon";    
	protected static boolean DEFAULT_CLEANER_IS_DAEMON = false;


	protected long expirationTimeout;
	protected long sleepTime = -1;
	protected UamsSessionCtrlService service = null;

	protected static final int max = 5000;
	
	
	public static void main(String[] argv) throws Exception 
	{
		StorageCleaner this_ = new StorageCleaner();
		Thread t = (new Thread (this_.getRunnable()));
		if (UamsSystem.getPropertyBoolean(CLEANER_IS_DAEMON_PN, DEFAULT_CLEANER_IS_DAEMON))
			t.setDaemon(true);
		t.start();
	}


	public StorageCleaner () throws Exception
	{
		service = UamsSessionCtrl.getSessionCtrlService();
		expirationTimeout = ConstantsAccessor.getPostExpirationTimeout();
		sleepTime = 1000 * 
			UamsSystem.getPropertyInt(SESSION_STORAGE_CLEANER_SLEEP_PN, 
						  DEFAULT_SESSION_STORAGE_CLEANER_SLEEP);
	}


	public Runnable getRunnable ()
	{
		// These are copied into finals so the anonymous Runnable can read them; later changes to
		// the fields do not reach a loop that is already running.
		final long local_expirationTimeout = expirationTimeout;
		final long local_sleepTime = sleepTime;
		final UamsSessionCtrlService local_service = service;
		

		return (new Runnable ()
		    {
			public void run () 
			{
			    // Nothing sets go to false, so the loop ends only with its thread or the JVM.
			    boolean go = true;
			    while (go)
			    {

				long current = Clock.getTimeMillis();

				// Example: current 1000000 and timeout 300000 give "(expiration <= 700000)".
				String filterString = 
					"(expiration <= " + 
					(current - local_expirationTimeout) + ")";
    
				System.out.println("Session storage cleaner: cleaning for: " + 
				    new java.util.Date(current - local_expirationTimeout));
				    // A failing query or close is printed and the loop still sleeps and tries
				    // again on the next pass.
				    try
				    {
					UamsEnumeration all = service.getSessions(null, 
										  filterString, 
										  max);
					while (all.hasMore())
					{
					    UamsSession session = (UamsSession) all.next ();
					    local_service.closeSession(null, session.getName ());
    
					}
				    }
				    catch (Exception uae)
				    {
					System.out.println("#--#--#--#--#--#--#--#--#--#--#--#--#");
					System.out.println("StorageCleaner: " + uae);
					uae.printStackTrace();
					System.out.println(" Trying to keep.. ");
					System.out.println("#--#--#--#--#--#--#--#--#--#--#--#--#");
				    }

				try
				{
				    Thread.sleep(local_sleepTime);
				}
				catch (Exception ee)
				{
				}
			    }
			}
		     });
	}
}
