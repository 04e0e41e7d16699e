package mellano.uamsimpl.server.standalone;

import mellano.uamsimpl.shared.utils.ResourcePool;

import java.lang.reflect.Constructor;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 *
 * RequestsListener - Get event from the
 * selector associated with userConnections,
 * than delegate it to the thread pool which
 * takes care of that request.
 * See ConnectionsListener.
 *
 */
public class RequestsListener
    implements ManagedRunnable
{
        
    /**
     * isAlive may be setup to true only by
     * Thread upon entry to run().
     * One may externally turn it off but setting
     * it to false
     */
    protected volatile boolean isAlive = false;

    /**
    * requestsSelector
    *
    * the java 2 selector for requests.
    *
    */
    protected Selector requestsSelector = null;
        
    /**
    * requestHandlers
    *
    * the ResourcePool of request handlers;
    * each ready request is taken by a handler
    * obtained via getIndividualResource()
    */
    protected ResourcePool requestHandlers = null;
    
    /**
     * The owning server statistics printer
     * if wished, that is done in the framework
     */
    protected ServerStatistics stats = null;
    
    public RequestsListener(Selector requestsSelector,
                            ResourcePool requestHandlers,
                            ServerStatistics stats)
    {
        super();
        
        this.requestsSelector = requestsSelector;
        this.requestHandlers = requestHandlers;
        this.stats = stats;
    }

    public Object getMonitor()
        { return null; }

    public boolean isAlive()
        { return isAlive; }

    public void shutdown()
        { isAlive = false; requestsSelector.wakeup(); }

    /**
    * run
    *
    *  see main body javadoc description.
    */
    public void run()
    {
        int numReadSelected = 0;
        
        // Set on entry to run, so shutdown before the thread starts has no lasting effect.
        isAlive = true;

        while (isAlive) {
            
            try {
                numReadSelected = requestsSelector.select();
                
                // select also returns 0 after wakeup from shutdown or from AcceptorsRunner
                // registering a channel; a short wait follows, then the loop re-tests isAlive.
                if (numReadSelected == 0) {
                    synchronized(this)
                        { try { 
                            wait(1); 
                        } catch (InterruptedException e) {} }
                } else {
                
                    Iterator it = requestsSelector.selectedKeys().iterator();
        
                    while (it.hasNext()) {
                        SelectionKey currKey = null;
                        try {
                            currKey = (SelectionKey) it.next ();
                            // Removed so the next select does not report the same key again.
                            it.remove();
                        } catch ( ConcurrentModificationException e) {
                            // After a concurrent change, iteration restarts over the keys still
                            // selected.
                            it = requestsSelector.selectedKeys().iterator();
                            continue;
                        }
        
                        requestsSelector.wakeup();
                        
                        if ((currKey.readyOps() & SelectionKey.OP_READ) != 0) {
                            requestsSelector.wakeup();
            
                            // Interest is cleared before the hand-off, so the selector stops
                            // reporting this channel until its interest is set again.
                            currKey.interestOps(0);
                            
                            requestsSelector.wakeup();
                            
                            TaskRunner tr = (TaskRunner) requestHandlers.getIndividualResource();
                            Task t = createTask(currKey);
                            stats.reportRequestsReceived(1);
                            tr.execute(t);
        
                        } 
                    }
                }
            } catch(Throwable t) {
                ErrorLog.logException("RequestsListener", t, getClass());
            }
        }
    }

    /**
     * The key's attachment must be a no-argument Constructor of a Task; AcceptorsRunner copies it
     * from the listening key.
     */
    protected  Task createTask(SelectionKey key)
        throws Exception
    {
        Constructor c = (Constructor) key.attachment();
        Task task = (Task) c.newInstance();
        // The key is handed to the task so it can reach the channel it serves.
        task.setKey(key);
        return task;
    }
    
}
