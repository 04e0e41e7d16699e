/*
 * Command-line entry point that reads a port and a pool size, runs a TCPServer with daemon threads
 * until input arrives on standard input, and then stops it. Exactly two arguments are required,
 * and either one may be "default" to keep 9999 or 10.
 */
package mellano.uamsimpl.server.tcplistener;

public class Uamsd {
    private static final int DEFAULT_THREADPOOL_SIZE = 10;
    static final int DEFAULT_PORT = 9999;
    
    /** Prevents instantiation. */
    private Uamsd() {
    }
    
    public static void main(String[] args) {
    	int port = DEFAULT_PORT;
        int threadPoolSize = DEFAULT_THREADPOOL_SIZE;
        System.out.println("UAMS Server");
		if (args.length != 2) {
			System.out.println(
					"usage: java mellano.uamsimpl.server.tcplistener.Uamsd <port> <threads>\n"
					+"   where:\n"
					+"     <port> is the service port numbert or \"default\" to use default port.\n"
					+"     <threads> is a size of the server thread pool or \"default\".\n"
					+"     Defaults: \n"
					+"       port:    " + DEFAULT_PORT + "\n"
					+"       threads: " + DEFAULT_THREADPOOL_SIZE + "\n"
					+"\n"
					+"   Press Enter to stop the server."
					);
			return;
		}
		if (!args[0].equals("default")) {
			// A non-numeric value throws NumberFormatException outside the try, while an
			// out-of-range port or pool size is rejected by the Server constructor inside it.
			port = Integer.parseInt(args[0]);
		}
		if (!args[1].equals("default")) {
			threadPoolSize = Integer.parseInt(args[1]);
		}
    	try {
    		// Daemon threads let the JVM exit once main returns, even if a handler is still alive.
    		TCPServer server = new TCPServer(port, threadPoolSize, true);
    		server.startServer();
    		System.out.println("Server started on port " + port + " Threadpool size: " + threadPoolSize);
    		// Blocks until a byte or end of input arrives, for example when Enter is pressed.
    		System.in.read();
    		server.stopServer();
    		System.out.println("Server stoped");
    	} catch (Exception e) {
    		System.out.println("---------------------------------------------------------------------\n"
    				+ "  Fatal Server Error: " + e.getMessage() + "\n" + "Stack Trace:\n");
    		e.printStackTrace();
    	}
    } 
}
