package mellano.uamsimpl.server.standalone;

import mellano.uamsimpl.shared.utils.ResourcePool;

/**
 * AbstractManagedRunnable is the abstract base version of the implentation
 * of <code>ManagedRunnable</code> that is needed to make <code>Runnable</code>
 * manageble in its pool (<code>ThreadResourcePool</code>).
 * 
 *
 * @see ManagedRunnable
 */

public abstract class AbstractManagedRunnable implements ManagedRunnable {

    /**
     * alive
     * true when this ManagedRunnable must be
     * running, all lifecycle
     */
    protected volatile boolean alive = false;
    
    /**
     * inuse
     * true while this ManagedRunnable is doing
     * its job
     */
    protected boolean inuse = false;
    
    /**
     * monitor, held by the thread while it hangs
     * and while it does its job.
     * To shutdown the thread externally call shutdown(),
     * which clears the alive flag and wakes up the
     * hanged thread.
     */
    protected Object monitor = new Object();
    
    /**
     * pool
     * 
     * every individual ManagedRunnable must have 
     * a pool that is responsible for it.
     */
    protected ResourcePool pool = null;

    /**
     * alive is set here, so the runnable counts as alive before its thread starts.
     */
    protected AbstractManagedRunnable(ResourcePool pool)
    { 
        this.pool = pool;
        alive = true;
    }
    
    public boolean isAlive()
        { return alive; }

    public Object getMonitor()
        { return monitor; }
        
    /**
     * isInUse
     * Check if The Runnable is currently
     * doing its job.
     *
     */
    public boolean isInUse()
    { return inuse; }
    
    /**
     * setInUse
     * 
     * Right now invoked only from the thread,
     * in order to let the thread to indeficate 
     * its part in the protocol.
     */
    protected void setInUse(boolean inuse)
    { this.inuse = inuse;}
    
    /**
     * hang 
     *
     * hange while isGoingToHange() is true
     */
    protected void hang()
    {
        // Re-tested after every wake-up, since notifyAll wakes all runners waiting on the same
        // object.
        while ( isGoingToHange()) { 
            
            Object hangObj =  getHangObject();
            
            synchronized(hangObj) {
                
                // Re-checked under the hang object's lock, because work may arrive between the
                // loop test and taking the lock.
                if ( ! isGoingToHange() ) continue;
                
                // Returns this runner to its pool before waiting, marking it available for work.
                pool.releaseResource(this);
                
                try {
                    // Interrupts are swallowed, so the loop decides whether to wait again.
                    hangObj.wait();
                } catch (InterruptedException e) {
                    // Swallow
                }
            }
        }
    }
/**
 * run - implementation of <code>Runnable</code>.
 *   
 */
    public void run() 
    {
        // Each pass waits for work, runs one job, then releases this runner in finally, even when
        // doJob threw.
        while ( isAlive() ) {
            try {
                // monitor stays held across hang and doJob, so code synchronizing on getMonitor()
                // waits until the runner is between passes.
                synchronized(monitor)
                {
                    hang();
                    // shut down while hanged: stop without doing the job
                    if ( ! isAlive() ) 
                        return;

                    setInUse(true);
                    
                    // Do the request
                    doJob();
                    
                }
                
            } catch (Throwable e) {
                ErrorLog.logException(e, getClass());
            } finally {
                try {
                    setInUse(false);
                    // The hook runs after every pass, including failed ones, before the runner is
                    // released.
                    tearDownHookUp();
                
                    pool.releaseResource(this);
                } catch (Throwable e) {
                    ErrorLog.logException(e, getClass());
                }
            }
        }
        
    }
    
    public void wakeUpHanged()
    {
        Object hangObj =  getHangObject();
        
        synchronized (hangObj ) {
            hangObj.notifyAll();
        }
    }
    
	public void shutdown() 
	{
            // Cleared before the wake-up, so a runner leaving hang returns without running a job.
            alive = false;
            wakeUpHanged();
	}

    protected void tearDownHookUp() {}
    
    protected abstract boolean isGoingToHange();
    
    protected abstract Object getHangObject();

    protected abstract void doJob()
        throws Exception;
}
