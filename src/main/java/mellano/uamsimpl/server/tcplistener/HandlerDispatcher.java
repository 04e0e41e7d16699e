package mellano.uamsimpl.server.tcplistener;

/**
 * Cycles over the handler pool, waking one WAITING handler at a time. It then blocks until that
 * handler has accepted a connection, so only one handler sits in accept at once.
 */
public class HandlerDispatcher extends Thread 
{
    /**
     * Pool of handlers.
     */
    protected RequestHandler m_pool[] = null;
    
    /**
     * Status of the dispatcher thread.
     */
    protected int m_status = Server.STOPPED;
    
    /**
     * Creates dispatcher with handlers pool.
     *
     * @param pool Array of the handlers to process client requests.
     * @param isDaemon A flag to create daemon threads or not.
     * 
     * @see Thread
     */
    public HandlerDispatcher(RequestHandler[] pool, boolean isDaemon)
    {
        super();
        m_pool = pool;
        setDaemon(isDaemon);
    }
    
    /**
     * Starts main server thread
     */
    public void startDispatcher ()
    {
        start();
        Thread.yield();
    }

    /**
     * Stops main server thread
     */
    public void stopDispatcher()
    {
        try {
            // Status change and notify share this monitor, so a dispatcher blocked in the
            // suspended wait wakes and sees TERMINATE. join then waits up to
            // THREAD_TERMINATION_WAIT_TIME, 1000 ms.
            synchronized (this) {
                m_status = Server.TERMINATE;
                notify();
            }
            join(Server.THREAD_TERMINATION_WAIT_TIME);
        } catch (InterruptedException e) { }
        if (isAlive()) {
            stop();
        }
    }

	/**
	 * Suspends main thread.
	 */
	public synchronized void suspendDispatcher() {
		setStatus(Server.SUSPENDED);
	}

	/**
	 * Resumes dispatcher and pool members.
	 */
	public synchronized void resumeDispatcher() {
		setStatus(Server.RUNNING);
		notify();
	}
    
    /**
     * Hands incoming connections over to waiting handlers in turn.
     * 
     * @see Thread
     */
    public void run()
    {
        setStatus(Server.RUNNING);
        TRACE("Request dispatcher thread is started.");
        
        int i = 0 ;
            while (true) {
                try {
                    // Wraps to the first handler after the last one, giving round-robin order.
                    if (i >= m_pool.length) { 
                        i = 0; 
                    }
                    if (getStatus() == Server.TERMINATE) {
                        break;
                    }
					// Blocks while suspended until resumeDispatcher or stopDispatcher notifies
					// this monitor.
					if (getStatus() == Server.SUSPENDED) {
						synchronized (this) {
							TRACE("Dispatcher:Waiting.");
							if (getStatus() == Server.SUSPENDED) {
								wait();
							}
							TRACE("Dispatcher:Continue.");
						}
					}
                        // Handlers that are not WAITING are skipped. The wait releases the
                        // handler's monitor so it can run; it notifies back after accept returns.
                        if (m_pool[i].getStatus() == Server.WAITING) {
                            synchronized (m_pool[i]) {
                                TRACE("Dispatcher: notify new listener");
                                m_pool[i].notify();
                                TRACE("Dispatcher: wait for listener notification");
                                m_pool[i].wait();
                                TRACE("Lookup new listener");
                            }
                        }
                }
                catch (InterruptedException e) { }
                // An interrupted wait also falls through to the next handler.
                i++;
            }
        TRACE("Request dispatcher thread is terminated.");
        setStatus(Server.STOPPED);
    }
    
    /**
     * Returns pool of the handlers
     */
    protected final RequestHandler[] getPool ()
    {
        return m_pool;
    }

    /**
     * Returns internal status of the dispatcher.
     *
     * @return Status of the dispatcher.
     */
    public final int getStatus()
    {
        return m_status;
    }
    
    /**
     * Sets internal status of the dispatcher.
     *
     * @param status New status of the dispatcher.
     */
    protected final synchronized void setStatus (int status)
    {
        // TERMINATE is final here. Neither the RUNNING set at start or resume nor the STOPPED at
        // the end of run replaces it, so a stopped dispatcher keeps reporting TERMINATE.
        if (m_status != Server.TERMINATE) {
            m_status = status;
        }
    }

    /**
     * Writes trace messages to stderr.
     *
     * @param text Message to be writen to stderr.
     */
    protected final void TRACE (String text) 
    {
        if (Server.TRACE_ON) {
            System.err.println (text);
        }   
    }
    
}
