/*
 * Wraps a session storage service that is looked up by a configured name. Object operations pass
 * straight to that storage, but resetIdleTime calls are only queued as session names in a shared
 * synchronized set. A daemon thread, started by activate, empties the set in passes spaced
 * refreshTime apart and calls the storage's resetIdleTime for each name with m_secret. The order
 * of calls is init then activate, because init sets the delegate and refresh time and builds the
 * service that activate starts.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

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
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionStorageService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Delegates to session storage,
 * but implements async reset idle time scheme.
 *
 */

public class AsyncSessionResetModule extends UamsAbstractModule{

    /**
	 * Delegate storage configuration property
	 */
	public static final String PN_DELEGATE_STORAGE = "delegate.session.storage";

	/**
	 * delegate service
	 */
	protected UamsSessionStorageService delegate = null;
	
	/**
	 * service object
	 */
	protected UamsService service = null;
	


	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
		throws UamsOperationException {
		
		// The delegate's name is required; with no default, a missing property raises a
		// configuration exception before anything else is set.
		String dn = props.getString(PN_DELEGATE_STORAGE, null);
		if (dn==null)
			throw new UamsConfigurationException("Not configured: "+PN_DELEGATE_STORAGE);
		
		// A name with no registered service makes the lookup return null, and that is reported as
		// an operation failure.
		delegate = (UamsSessionStorageService)(context.lookup(dn));
		if (delegate==null)
			throw new UamsOperationException("Session storage service "+
				dn+" was not found.");
		
		// The property is given in seconds and converted to the milliseconds that Thread.sleep
		// takes, so the default of 5 makes the runner sleep 5000 ms between passes.
		this.refreshTime = 1000*props.getInt(PN_REFRESH_TIME, DEFAULT_REFRESH_TIME);

		// This must come after the delegate is assigned, because createService passes the current
		// delegate to the new service.
		service = createService();
	}

	public void terminate() throws UamsOperationException {
		delegate = null;
		service = null;
	}
	
	
	public void activate() throws UamsOperationException {
		super.activate();
		((AsyncSessionResetService)service).startRun();
	}

	public UamsService getService() {
		return this.service;
	}
	
	
	protected UamsService createService() {
		return new AsyncSessionResetService(delegate);
	}
	
	
	protected class AsyncSessionResetService extends AbstractSessionUpdatableStorageService {

		public AsyncSessionResetService(UamsSessionStorageService storage) {
			super(storage);
		}
		
		
		/**
		 * This set is shared by callers and the runner thread, so it is synchronized. Being a set,
		 * it holds each session name once no matter how many resets are requested.
		 */
		Set toReset = Collections.synchronizedSet(new HashSet());

		public void resetIdleTime(Object secret, String sessionName)
			throws UamsException {
			
			// The secret is ignored and nothing is sent to storage here. A name already waiting is
			// not added again, so many requests become one reset.
			if (toReset.contains(sessionName))
				return;
			toReset.add(sessionName);
		}
		
		
		/**
		 * Start re-set runner
		 */
		protected void startRun() {
			// Each call starts a new thread. It is a daemon so that it does not keep the JVM
			// running.
			Thread theRun = new Thread(createRunner());
			theRun.setDaemon(true);
			theRun.start();
		}
		
		/**
		 * Create reset-runner object.
		 */
		protected Runnable createRunner() {
			return new AsyncUpdateRunner();
		}
		
		
		protected class AsyncUpdateRunner implements Runnable {
			
			public void run(){

				while(AsyncSessionResetModule.this.m_active){
					// A pass works on a copy. Names added meanwhile wait for the next pass, and
					// removals do not disturb this loop.
					Object[] ntoReset = toReset.toArray().clone();
					int size = ntoReset.length;
					// m_active is checked for every name, so deactivation stops a pass partway
					// through.
					for (int i=0; AsyncSessionResetModule.this.m_active && i<size; i++){
						String sess = (String)ntoReset[i];
						try {
							AsyncSessionResetModule.this.delegate.resetIdleTime(
								AsyncSessionResetModule.this.m_secret, sess);
							// A name is dropped only after success, or when the storage reports
							// the session is gone. Any other failure leaves the name in the set,
							// so it is tried again after refreshTime.
							toReset.remove(sess);
						} catch(UamsNotFoundException unf){
							toReset.remove(sess);
						} catch(Exception e) {
							System.out.println(":::: Session reset idle failed : "+e.getMessage());
							e.printStackTrace();
						}
					}
					try { 
						// An interrupt is ignored, and the loop goes back to checking m_active.
						Thread.sleep(AsyncSessionResetModule.this.refreshTime); 
					} catch (InterruptedException ie) {}
				}
				// Names still waiting when the loop ends are discarded.
				toReset.clear();
			}
			
		}

		public UamsObject getObject(Object secret, String name)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			// Unlike idle resets, reads and writes reach the delegate at once, in the caller's
			// thread.
			return AsyncSessionResetModule.this.delegate.getObject(secret, name);
		}

		
		public UamsEnumeration getNames(Object secret, String filter, long max)
			throws UamsNotActiveException, UamsException {
			return AsyncSessionResetModule.this.delegate.getNames(secret, filter, max);
		}

		
		public void addObject(Object secret, UamsObject object)
			throws UamsDuplicationException, UamsVerificationException,
		 	UamsNotActiveException, UamsException {
		 	
			AsyncSessionResetModule.this.delegate.addObject(secret, object);
		}

		
		public void removeObject(Object secret, String name)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			
			AsyncSessionResetModule.this.delegate.removeObject(secret, name);
		}

		
		public void setObject(Object secret, UamsObject object)
			throws UamsNotFoundException, UamsVerificationException,
			UamsNotActiveException, UamsException {
			
			AsyncSessionResetModule.this.delegate.setObject(secret, object);
		}

		
		public UamsEnumeration getObjects(Object secret, String filter, long max)
			throws UamsNotActiveException, UamsException {
			return AsyncSessionResetModule.this.delegate.getObjects(secret, filter, max);
		}

		
		public void removeObjects(Object secret, String filter)
			throws UamsException {
			AsyncSessionResetModule.this.delegate.removeObjects(secret, filter);
		}
	}


	public static final String PN_REFRESH_TIME = "idle.refresh.time";
	
	protected static int DEFAULT_REFRESH_TIME = 5;

	/**
	 * Refresh time.
	 */
	protected int refreshTime;
	
	/**
	 * The module secret
	 */
	protected Object m_secret = null;

}
