/*
 * Session cache module whose resetIdleTime only records the session name in a synchronized set. A
 * daemon thread started by activate passes the recorded names on to the underlying session storage
 * once per refresh interval. init must run before activate so that refreshTime is set.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AsyncCacheModule extends BaseSessionCacheModule {



	/**
	 * number of seconds to pass between update idle times. Defaults is DEFAULT_REFRESH_TIME
	 */
	public static final String PN_REFRESH_TIME = "idle.refresh.time";
	/**
	 * The value is in seconds; init multiplies it by 1000, so the default gives a 5000 ms sleep
	 * between passes.
	 */
	protected static int DEFAULT_REFRESH_TIME = 5; // 5 seconds

	protected int refreshTime;

    protected Object m_secret=null;
    
	protected UamsService createService()
    {
		return new AsyncSessionCacheService();
    }

	/** 
		init the module with the managment context, and module's properties
	*/
	public void init(UamsModuleManagmentContext c, UamsConfigProperties props) throws UamsOperationException
    {
		super.init(c,props);
		refreshTime = 1000 * props.getInt(PN_REFRESH_TIME, DEFAULT_REFRESH_TIME);
	}


	public void activate() throws UamsOperationException
    {
		super.activate();
		((AsyncSessionCacheService)m_service).startRun();
	}
	protected class AsyncSessionCacheService extends BaseSessionCacheService {
		Set toReset = Collections.synchronizedSet( new HashSet() );
		
		protected AsyncSessionCacheService() {
			super();
		}

		public void resetIdleTime(Object key, String name) throws UamsException {
			// Duplicate names are dropped, so each session is passed on at most once per pass,
			// however often it is reset.
			if ( toReset.contains(name) ){
				return;
			}
			toReset.add( name );
		}

		protected void startRun() {
			Thread runner = new Thread( createRunner() );
			runner.setDaemon(true);
			runner.start();
		}
		protected Runnable createRunner() {
			return new AsyncUpdateRunner();
		}
		protected class AsyncUpdateRunner implements Runnable {
			public void run() {
				while ( m_active ) {
					// Each pass works on a snapshot array, so names added during the pass wait for
					// the next one, and the set is not iterated while other threads change it.
					Object[] toResetArray = toReset.toArray().clone();
					int size = toResetArray.length;
					String name = null;
					for(int i=0; m_active && i < size; ++i) {
						name = (String)toResetArray[i];
						try {
							session_storage.resetIdleTime( m_secret, name );
							// A name is removed only after its reset succeeds; if the reset
							// throws, the name stays in the set and is tried again on the next
							// pass.
							toReset.remove( name );						
						}catch( Exception e ){
                            System.out.println(":::: Session reset idle failed : "+e.getMessage());
                            e.printStackTrace();
						}
					}
					try{
                        Thread.sleep(refreshTime);
                    }catch(InterruptedException e){}
				}
				// Once the module is no longer active, any names still in the set are dropped
				// without being written.
				toReset.clear();
			}
		}
	}

}
