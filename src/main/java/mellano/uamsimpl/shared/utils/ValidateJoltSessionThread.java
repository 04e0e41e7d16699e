package mellano.uamsimpl.shared.utils;

import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltSession;

/**
 * An internal class used by the connection pool.
 */
class ValidateJoltSessionThread extends Thread {
	
	/** The jolt resource to ping. */
	private Object resource = null;
	
	/** The thread to interrupt. */
	private Thread owner = null;
	
	/** The state of the resource. */
	private boolean validated = false;
	
	/**
	 * Constructs a new instance.
	 * 
	 * @param owner the owning thread waiting to be interruped.
	 * @param resource a repository connection to be tested.
	 */
	public ValidateJoltSessionThread(Thread owner, Object resource) {
		this.owner = owner;
		this.resource = resource;
	}
	
	/**
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		try{
			// The resource must be a JoltSession. A failed cast or an exception from isAlive is
			// logged and leaves validated false.
			validated = ((JoltSession )resource).isAlive();
		}
		catch(Exception e){
			DebugLog.log("JoltConnectionPool", e);
		}
		// Runs on every path, so the waiting owner is always woken and can then read isValid.
		owner.interrupt();
	}
	
	/**
	 * @return true if validated, false otherwise.
	 */
	protected boolean isValid() {
		return validated;
	}
}
