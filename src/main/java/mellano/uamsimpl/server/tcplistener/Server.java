package mellano.uamsimpl.server.tcplistener;

/**
 * Holds port, pool size, daemon flag and dispatcher; subclasses create the socket and the handler
 * pool.
 */
public abstract class Server {
    /**
     * A flag indicates does 
     * a handler log information to stderr or not.
     */
    final static boolean TRACE_ON = true;
    
    /**
     * Default thread pool size.
     */
    protected static final int DEFAULT_THREAD_POOL_SIZE = 10;
    
    /**
     * Default server port, as Uamsd's.
     */
    protected static final int DEAULT_SERVER_PORT = 9999;
    
    /**
     * Waiting time for thread stopping.
     */
    protected static final int THREAD_TERMINATION_WAIT_TIME = 1000;
    
    /**
     * Status codes shared by dispatcher and handlers; the values must stay distinct.
     */
    static final int WAITING     = 0;
    public static final int ERROR       = 1;
    public static final int STOPPED     = 2;
    public static final int RUNNING     = 3;
    public static final int TERMINATE   = 4;
    public static final int SUSPENDED     = 5;
    
    /**
     * Size of the main pool.
     */
    protected int m_pool_size = DEFAULT_THREAD_POOL_SIZE;
    
    /**
     * The dispatcher of the requests.
     */
    HandlerDispatcher m_handler_dispatcher = null;
    
    /** Server port */
    protected int m_port = DEAULT_SERVER_PORT;
    
    /**
     * A flag indicates threads are created as daemons or not.
     */
    protected boolean m_is_daemon = false;

    /**
     * Creates object, sets the thread pool, thread is not daemon.
     * Server is listening on default port: <code>DEAULT_SERVER_PORT</code>
     *
     * @exception IllegalArgumentException If port is not in range of valid ports.
     *      Also occurs when <code>poolSize</code> is less then 1.
     *
     * @see #DEFAULT_THREAD_POOL_SIZE
     */
    public Server() 
        throws Exception
    {
        this(Server.DEAULT_SERVER_PORT, Server.DEFAULT_THREAD_POOL_SIZE, false);
    }

    /**
     * Creates object, sets the thread pool and server port.
     * Thread is not daemon.
     *
     * @param port Server port number.
     *
     * @exception IllegalArgumentException If port is not in range of valid ports.
     *      Also occurs when <code>poolSize</code> is less then 1.
     *
     * @see #DEFAULT_THREAD_POOL_SIZE
     * @see #DEAULT_SERVER_PORT
     */
    public Server(int port) 
        throws Exception
    {
        this(port, DEFAULT_THREAD_POOL_SIZE, false);
    }
    
    /**
     * Creates object, sets the thread pool and server port.
     *
     * @param port Server port number.
     * @param poolSize Pool size for threads. This is the maximum number
     *    of clients being served simultaneously.
     * @param isDeamon True if threads are daemons otherwise false.
     *
     * @exception IllegalArgumentException If port is not in range of valid ports.
     *      Also occurs when <code>poolSize</code> is less then 1.
     *
     * @see #DEFAULT_THREAD_POOL_SIZE
     * @see #DEAULT_SERVER_PORT
     */
    public Server(int port, int poolSize, boolean isDeamon) 
        throws Exception
    {
        m_is_daemon = isDeamon;
        
        // Accepts 0 to 65535; with 0, ServerSocket binds to any free port.
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("Port out of range:"+port);
        }        
        m_port = port;
        
        // At least one handler is required; TCPServer.stopServer reads pool[0].
        if (poolSize < 1) {
            throw new IllegalArgumentException("Pool size out of range:"+poolSize);
        }
        m_pool_size = poolSize;
    }
    

    /**
     * Starts main server thread.
     *
     * @exception java.lang.Exception If server is running.
     */
    public abstract void startServer ()
        throws Exception;
    
    /**
     * Stops main server thread.
     */
    public abstract void stopServer ();

	/**
	 * Suspends server.
	 */
	public synchronized void suspendServer() {
		// Must be called after startServer, since the dispatcher is null before it. Has effect
		// only while RUNNING.
		if (m_handler_dispatcher.getStatus() == Server.RUNNING) {
			m_handler_dispatcher.suspendDispatcher();
			RequestHandler[] pool = m_handler_dispatcher.getPool();
			for (int i = 0; i < pool.length; i++) {
				// A handler already blocked in accept still takes one connection, then drops it
				// unserved.
				pool[i].suspendHandler();
			}
			// yield is static and yields the calling thread, giving the dispatcher a chance to
			// run.
			m_handler_dispatcher.yield();
		}
		TRACE("Suspend..............................................................");
    }
	
    /**
     * Resumes server.
     */
    public synchronized void resumeServer() {
        // Handlers are cleared first, then the dispatcher is woken, so the first handler it wakes
        // serves requests again.
        if (m_handler_dispatcher.getStatus() == Server.SUSPENDED) {
            RequestHandler[] pool = m_handler_dispatcher.getPool();
            for (int i = 0; i < pool.length; i++) {
                pool[i].resumeHandler();
            }
            m_handler_dispatcher.resumeDispatcher();
            m_handler_dispatcher.yield();
        }
        TRACE("Resume...............................................................");
    }
    
    /**
     * Writes common server's logs to stderr if the trace flag is set.
     *
     * @param text A log message.
     */
    protected final void TRACE(String text) 
    {
        if (TRACE_ON) {
            System.err.println(text);
        }
    }
}
