/*
 * Starts and stops a pool of TCPRequestHandler threads that share one ServerSocket, driven by a
 * HandlerDispatcher. m_handler_dispatcher serves as the running flag: it is non-null between
 * startServer and stopServer, and both methods synchronize on the server.
 */
package mellano.uamsimpl.server.tcplistener;

import java.io.IOException;
import java.net.ServerSocket;

public class TCPServer extends Server {
    
    public TCPServer() throws Exception {
        super();
    }
    
    public TCPServer(int port) throws Exception {
        super(port);
    }
    
    public TCPServer(int port, int threadPoolSize, boolean isDeamon) 
        throws Exception
    {
        super(port, threadPoolSize, isDeamon);
    }

    public synchronized void startServer() 
        throws Exception 
    {
        // A second start without a stop in between is refused.
        if (m_handler_dispatcher != null) {
            throw new Exception ("Server is running");
        }
        ServerSocket ss = new ServerSocket(m_port);
        TCPRequestHandler[] pool = new TCPRequestHandler[m_pool_size];
        for (int i=0; i<m_pool_size; i++) {
            pool[i] = new TCPRequestHandler(ss, m_is_daemon);
            pool[i].startHandler();
        }
        m_handler_dispatcher = new HandlerDispatcher(pool, m_is_daemon);
        m_handler_dispatcher.startDispatcher();
    }
    
    public synchronized void stopServer() {
        if (m_handler_dispatcher != null) {
            RequestHandler pool[] = m_handler_dispatcher.getPool();
            // The dispatcher is stopped first so it no longer notifies handlers. Closing the
            // shared socket through any handler, since all hold the same one, makes blocked accept
            // calls throw, so stopHandler can then end each thread.
            m_handler_dispatcher.stopDispatcher();
            try {
                pool[0].closeSocket();
            }
            catch (IOException e) {
                TRACE(e.getMessage());
            }
            for (int i=0; i<m_pool_size; i++) {
                pool[i].stopHandler();
            }
            pool = null;
            m_handler_dispatcher = null;
        }
    }
}
