package mellano.uamsimpl.server.standalone;

/**
 * ManagedRunnable is the interface of Runnables
 * taken by the server pool.
 *
 * It has:
 *      monitor (an agreed object to synchronize on while shutting down).
 *      shutdown() - an intimation to shutdown.
 *      isAlive() - the survival flag.
 **/

public interface ManagedRunnable extends Runnable {

/**
 * getMonitor()
 *
 * @return the agreed object to synchronize on
 *         while shutting down, or null.
 */
    public Object getMonitor();

/**
 * shutdown
 *
 *  the threads monitor shall be used to synchronize upon
 *  to deny race over it.
 */
     public void shutdown();

/**
 * isAlive()
 *
 * @return true iff thread alive
 */    
     public boolean isAlive();
}
