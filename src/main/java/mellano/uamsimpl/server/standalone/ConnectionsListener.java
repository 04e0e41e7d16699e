package mellano.uamsimpl.server.standalone;

import mellano.uamsimpl.shared.utils.ResourcePool;

import java.nio.channels.Selector;
import java.util.ConcurrentModificationException;
import java.util.Set;

/**
 * ConnectionsListener - this class listnes to connections
 * on a Selector (Java.nio package).
 * 
 */

public class ConnectionsListener implements ManagedRunnable {

    /**
     * isAlive may be setup to true only by
     * Thread upon entry to run().
     * One may externally turn it off but setting
     * it to false
     */
    protected volatile boolean isAlive;
    
    /**
     * connectsSelector, the selector to wait thereon.
     */
    protected Selector connectsSelector = null;
    
    /**
     * selectedKeys - to be populated with the currentSet
     * of selectionKeys on connectsSelector.
     * This Set can be viewed from the other pools threads.
     */
    protected Set selectedKeys = null;
    
    /**
     * acceptHandlers - pool of threads who might take
     * socket connections
     */
    protected ResourcePool acceptHandlers = null;

/**
 * ConnectionsListener - constructor.
 *
 *      connectsSelector
 *      selectedKeys
 *      acceptHandlers - ResourcePool of AcceptorsRunner(s)
 *
 * the selectedKeys that this can should be as agreed by the
 * acceptHandlers it is associated with.
 *
 */
    public ConnectionsListener(Selector connectsSelector, 
                               Set selectedKeys,
                               ResourcePool acceptHandlers)
    {
        this.connectsSelector = connectsSelector;
        this.selectedKeys = selectedKeys;
        this.acceptHandlers = acceptHandlers;
    }

    public Object getMonitor()
        { return null; }

    public boolean isAlive()
        { return isAlive; }
        
    public void shutdown()
        { isAlive = false; connectsSelector.wakeup(); }
    
    /**
     * run - implementation of <code>Runnable</code>.
     *   
     */
    public void run()
    {
        // Set here rather than in the constructor, so isAlive stays false until the thread runs.
        isAlive = true;
        
        while(isAlive) {
        
            try {
                // select also returns 0 after wakeup from shutdown; a short wait follows, then the
                // loop re-tests isAlive.
                if ( connectsSelector.select() == 0 ) {
                    // an empty connectsSelector.select()
                    synchronized(this)
                    {
                        try { wait(1); } catch (InterruptedException e) {}
                    }
                    continue;
                }
                
                while (true) {
                
                    try {
                        // The transfer happens under the shared set's lock, which AcceptorsRunner
                        // also takes, and is retried until no ConcurrentModificationException
                        // occurs.
                        synchronized(selectedKeys) {
                            // Move the ready keys from the selector to the shared set
                            selectedKeys.addAll(connectsSelector.selectedKeys());
                            // Moved keys leave the selector's set, which select never clears by
                            // itself, so they can be reported again later.
                            connectsSelector.selectedKeys().removeAll(selectedKeys);
                        }
                        break;
                    } catch (ConcurrentModificationException e) {
                        // Ignore
                    }
                }

                // Hire as much as needed
                acceptHandlers.getIndividualResource();

                synchronized(selectedKeys)
                {
                    // Wakes the AcceptorsRunners waiting on this set, which is their hang object.
                    selectedKeys.notifyAll();
                }
                
            } catch ( Throwable t ) {
                // Errors are logged and listening continues.
                ErrorLog.logException("ConnectionsListener", t, getClass());
            }
        } // while(isAlive)
    }
    
}
