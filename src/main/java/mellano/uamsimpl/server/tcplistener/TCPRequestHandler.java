/*
 * Serves TCP clients from a pool of threads that all share one ServerSocket. Each handler waits in
 * updateStatus until the dispatcher notifies it, accepts one connection, then notifies back so the
 * dispatcher can wake the next idle handler. It then reads one serialized String and answers with
 * a timestamped String before the connection is closed.
 */
package mellano.uamsimpl.server.tcplistener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

public class TCPRequestHandler extends RequestHandler {
    protected ServerSocket m_socket = null;
    
    public TCPRequestHandler(ServerSocket socket, boolean isDaemon) {
        m_socket = socket;
        setDaemon(isDaemon);
    }
    
    protected final void cleanMembers() {
        // The server socket will be closed from the server class.
        m_socket = null;
    }
    
    public final void run() {
        TRACE("Started:"+hashCode());
        while (true) {
            Socket socket = null;
            try {
                // Returns false once stopHandler has set TERMINATE, which ends the loop. Otherwise
                // it waits here until the dispatcher notifies this handler.
                if (!updateStatus()) {
                    break;
                }
                TRACE("Listening:"+hashCode());
                socket = m_socket.accept();
                TRACE("Serving:"+hashCode());
                // The dispatcher is waiting on this handler's monitor after notifying it, so this
                // wakes it to hand the next connection to another handler while this one serves.
                synchronized(this) {
                    notify();
                }
                // in case suspend flag is on
                if (m_suspended) {
                    continue;
                }
                TRACE("Respond:"+hashCode());
                try {
                    onRequest(socket);
                }
                catch (Throwable e) {
                    TRACE(e.getMessage());
                    e.printStackTrace();
                }
                TRACE("Done:"+hashCode());
            } 
            catch (Exception e) {
                TRACE(e.getMessage());
            } 
            finally {
                if (socket != null) {
                    try {
                        socket.close();
                    }
                    catch (Exception e) {
                        TRACE(e.getMessage());
                    }
                }
            }
        }
        // The loop only ends here, after updateStatus has seen TERMINATE.
        m_status = Server.STOPPED;
        TRACE("Terminated:"+hashCode());
    }
    
    /**
     * This operation returns the ServerSocket server is listinging on.
     */
    final ServerSocket getSocket() {
        return m_socket;
    }

    public void closeSocket() throws IOException {
        m_socket.close();
    }
    
    /**
     * This operation is called when handler retrieves request from the socket.
     */
    protected void onRequest(Socket socket) throws Throwable {
		InputStream input = socket.getInputStream();
        OutputStream output = socket.getOutputStream();
		try {
			// The output stream is built first so that its header is sent before the
			// ObjectInputStream constructor blocks while it reads the client's header.
			ObjectOutputStream objOut = new ObjectOutputStream(output);
			// Only java.lang.String class descriptors are resolved. Any other class, or a proxy,
			// throws InvalidClassException, which the catch below swallows, so ss stays null and
			// "null" is printed.
			ObjectInputStream objIn = new ObjectInputStream(input) {
				protected Class resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
					if (!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in request");
					}
					return super.resolveClass(desc);
				}

				protected Class resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in request");
				}
			};
			String ss = null;
			try {
				ss = (String)objIn.readObject();			
			}
			catch (Exception e) {
			}
        	System.out.println("The client sent: " + ss);
			objOut.writeObject("Server responce: " + new Date());
		} finally {
			// The socket itself is also closed by the finally block in run.
			output.close();
			input.close();
		}
    }
}
