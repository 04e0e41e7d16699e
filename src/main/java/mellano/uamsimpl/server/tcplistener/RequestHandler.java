package mellano.uamsimpl.server.tcplistener;

import java.io.IOException;

/**
 * Base for pool threads. updateStatus is the handshake with the dispatcher: report WAITING, block,
 * then run one accept cycle.
 */
public abstract class RequestHandler extends Thread {
    /**
     * Status of the thread.
     */
    protected int m_status = Server.STOPPED;
    
    /**
     * True, if the handler is suspended. 
     * Otherwise, false.
     */
    protected boolean m_suspended = false;
    
    /**
     * Starts helper thread and yield it.
     *
     * @see Thread#start()
     */
    public void startHandler () {
        start();
        Thread.yield();
    }
    
    /**
     * Stops thread and waits to finish.
     */
    public void stopHandler () {
        try {
            synchronized(this) {
                m_status = Server.TERMINATE;
                notify();
            }
            join(Server.THREAD_TERMINATION_WAIT_TIME);
        } catch (InterruptedException e) {
            // No need
        }
        if (isAlive()) {
            stop();
            TRACE("Thread "+hashCode()+" is stopped");
        }
        // Runs after the thread has ended or been stopped.
        cleanMembers();
    }
    
    /**
     * Cleans all objects which are used to make connection and serve request.
     */
    protected abstract void cleanMembers ();

    /**
     * Closes socket which is used to make connections.
     */
    abstract void closeSocket() throws IOException;
    
    /**
     * Runs thread and responds to client's requests. 
     */
    abstract public void run ();

    /**
     * Suspends a thread.
     */
	public final void suspendHandler() {
		// Only read by subclasses; TCPRequestHandler closes a connection accepted while this is
		// set without serving it.
		m_suspended = true;
    }
    
    /**
     * Resumes a thread.
     */
    public final void resumeHandler() {
        m_suspended = false;
    }
    
    /**
     * Get status of the thread.
     *
     * @return Internal status of the thread.
     */
    final int getStatus() {
        return m_status;
    }
    
    /**
     * Changes internal status of the thread.
     *
     * @param status The new status of the thread.
     */
    final synchronized void setStatus(int status) {
        // Once TERMINATE is set only STOPPED may replace it, so a pending stop is not lost to a
        // later WAITING or RUNNING.
        if (m_status != Server.TERMINATE || status == Server.STOPPED) {
            m_status = status;
        }
    }
    
    /**
     * Writes information to stderr.
     *
     * @param str A string to write out.
     */
    protected final void TRACE (String str) {
        if (Server.TRACE_ON) {
            System.err.println(str);
        }
    }
    
    /**
     * The waiting lock:
     *  Locks thread in waiting mode,
     *  Waits while the dispatcher notifies,
     *  Wakes up and waits for main 
     *              thread termination or continue running commands
     *
     * @return True if main thread is running, otherwise false
     */
    protected final boolean updateStatus () 
        throws InterruptedException
    {
        // Check and wait happen under the same monitor that stopHandler uses, so a stop cannot
        // slip in between them unnoticed.
        synchronized(this) {
            if (m_status == Server.TERMINATE) {
                return false;
            }
            // WAITING is the state the dispatcher looks for before it notifies this handler.
            setStatus(Server.WAITING);
            wait();
            // Woken either by the dispatcher, which means continue, or by stopHandler, which means
            // exit.
            if (m_status == Server.TERMINATE) {
                return false;
            }
            setStatus(Server.RUNNING);

            return true;
        }
    }
}
