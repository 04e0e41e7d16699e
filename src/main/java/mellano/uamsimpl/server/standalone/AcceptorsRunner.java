package mellano.uamsimpl.server.standalone;

import mellano.uamsimpl.shared.utils.ResourcePool;

import java.net.Socket;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * AcceptorsRunner - this runnable accept's connections from the Selector.
 * the Selector is treated by the ConnectionsListener (see
 * ConnectionsListener.java).
 */

public class AcceptorsRunner extends AbstractManagedRunnable {

    /**
     * Wakes requestsSelector if a watched thread is still registering a channel, because register
     * can block while that selector sits in select.
     */
    class Guard implements Runnable
    {
        protected  Thread guarded = null;

        public synchronized void guardMe(Thread that)
        {
            this.guarded = that;
            this.notify();
        }

        public synchronized void thanx()
            { guarded = null; };
            
        public void run()
        {
            // Reads the enclosing runner's alive flag, so the guard stops after shutdown.
            while(alive) {
                synchronized(this)
                {
                    if (guarded==null) {
                        try { wait(); } catch (InterruptedException e) {}
                    } else {
                        // For example, a guard_timeout of 200 wakes the selector every 100 ms
                        // until thanx clears guarded.
                        try { wait(guard_timeout / 2); } catch (InterruptedException e) {}
                        if ( guarded != null )  {
                            requestsSelector.wakeup();
                        }
                    }
                }
            }
        }
    }
            
    /**
     * requestsSelector - this is the Selector for new requests.
     * Any incoming connection accepted by this runner is to be registered
     * with this Selector.
     */
    protected Selector requestsSelector = null;

    /**
     * guard_timeout, is a delay out of which it is
     * assumed that a connection can not be
     * registered with Selector.
     *
     * The idea is to use a guard thread, ie. if
     * some delay passes without connection to get
     * to Selector this is deadlock, so we wake it
     * up.
     *
     * If > 0 the guard thread runs.
     * Zero or less: don't run the guard thread.
    */
    protected int guard_timeout = -1;
        
    /**
     * Accepted connections list by ConnectionsListener
     * Treated normally by this Runner. See above.
     *
     * The Set is of the type of Java 2 Collection
     * (that's what the ConnectionsListener is so
     * well on).
     *
     */
    protected Set selectedKeys = null;

    /**
     * guard - is the reference to the internal implementation
     * of Guard inner class (see above). Its thread is
     * started only if:
     *      guard_timeout > 0
     *
     *  If he is used (see Guard.run() above).
     */
    protected Guard guard = new Guard();

    /**
     * The owning server statistics printer
     * if wished, that is done in the framework.
     */
    protected ServerStatistics stats = null;

/**
 * AcceptorsRunner - Runnable class that takes connections from the selector.
 *
 *      owner - the ownership pool of this ManagedRunnable.
 *      selectedKeys - where accepted connections are waiting (Java 2 believers).
 *      requestsSelector - a selector to add the accepted connections to.
 *      stats - an entity to report new connects to. 
 *      
 */
    public AcceptorsRunner(ResourcePool owner,
                           Set selectedKeys,
                           Selector requestsSelector,
                           int guard_timeout,
                           ServerStatistics stats)
    {
        super(owner);
        this.stats = stats;
        this.selectedKeys = selectedKeys;
        this.requestsSelector = requestsSelector;
        this.guard_timeout = guard_timeout;

        // Started as a daemon thread, so it never keeps the JVM running.
        if ( guard_timeout > 0 ) {
            Thread t = new Thread( guard );
            t.setPriority(Thread.NORM_PRIORITY);
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * The runner waits on the shared key set until ConnectionsListener adds keys and notifies on
     * it.
     */
    protected boolean isGoingToHange()
        { return selectedKeys.isEmpty(); }
        
    protected Object getHangObject()
        { return selectedKeys; }

    protected void doJob()
        throws Exception
    {
        SocketChannel clientChannel = null;

        if (selectedKeys.isEmpty()) return;

        int thisThreadPart = thisThreadPart();

        SelectionKey[] myReq = new SelectionKey[thisThreadPart];

        Iterator it = selectedKeys.iterator();

        // Keys are taken under the set's lock, the same lock ConnectionsListener holds while
        // adding keys.
        synchronized(selectedKeys)
        {
            for (int i = 0; i < thisThreadPart; i++) {
                try {
                    myReq[i] = (SelectionKey) it.next();
                    it.remove();
                } catch (ConcurrentModificationException e) {
                    // After a concurrent change, iteration restarts and the same slot is filled
                    // again.
                    it = selectedKeys.iterator();
                    i--;
                } catch (NoSuchElementException e) {
                    // Other runners drained the set, so only the i keys already taken are handled.
                    thisThreadPart = i;
                    break;
                }
            }
        }
        
        // Reports the number of keys actually taken, not the planned share.
        stats.reportNewConnects(thisThreadPart);
        
        for (int i = 0; i < thisThreadPart; i++) {
        
            SelectionKey currKey = myReq[i];
                         
            // Only accept-ready keys are handled; any other key is dropped from the shared set
            // without action.
            if ( (currKey.readyOps() & SelectionKey.OP_ACCEPT) != 0 ) {
                Socket s = null;

                try {
                    // Accepts through the blocking socket API. If the server channel is
                    // non-blocking, or a NullPointerException is thrown, this key is skipped.
                    s = ((ServerSocketChannel) currKey.channel()).socket().accept();
                } catch (NullPointerException e) {
                    continue;
                } catch (IllegalBlockingModeException e) {
                    // the server channel is in non-blocking mode
                    continue;
                }

                clientChannel = s.getChannel();
                
                // A channel must be non-blocking before it can be registered with a selector.
                clientChannel.configureBlocking(false);
                
                // o.k. a new connection
                requestsSelector.wakeup();

                SelectionKey sKey = null;

                // The listening key's attachment is carried to the client key; RequestsListener
                // uses it as the Constructor for tasks.
                Object attached = currKey.attachment();

                if (guard_timeout > 0) {
                    // guardMe and thanx bracket only the register call, so the guard acts while
                    // that call may block.
                    guard.guardMe(Thread.currentThread());
                }

                clientChannel.register(requestsSelector, SelectionKey.OP_READ, attached);
                
                if (guard_timeout > 0) {
                    guard.thanx();
                }
                
                // Wakes select again so it picks up the new OP_READ registration.
                requestsSelector.wakeup();
            }
        }
    }

/**
 * thisThreadPart - Get the #K where K is a part of all keys
 * that this thread should take.
 */
    protected int thisThreadPart()
    {
        // Share = keys / pool size. For example, 10 keys and 4 runners give 2 each; 3 keys and 4
        // runners give 0, so this runner takes all 3. The pool must be a ThreadResourcePool.
        int thisThreadPart = selectedKeys.size() / ((ThreadResourcePool) pool).size();
        if (thisThreadPart == 0)
            thisThreadPart = selectedKeys.size();
        return thisThreadPart;
    }

}
