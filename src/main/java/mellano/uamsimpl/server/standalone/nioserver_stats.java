/*
 * Polls a server's statistics over UDP. main reads the server host:port and an optional period,
 * then sends a fixed signature datagram from a non-blocking channel and retries until a reply
 * arrives. ServerStatistics parses the reply, which is then printed. With a period the poll
 * repeats forever at that interval; without one it runs once.
 */
package mellano.uamsimpl.server.standalone;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class nioserver_stats {
  public final static String SERVER="-server=";
  public final static String DELAY="-delay=";
  public final static int DEFAULT_DELAY=5000; //ms

  public static String USAGE=
      "usage: nioserver_stats [options]\n"+
      "\toptions:\n"+
      "\t\t"+SERVER+"<server>\n"+
      "\t\t[-delay=<periodity.>]";

  protected static byte[] signature="uams server".getBytes();

  public static void main(String[] args) throws Exception {
    String server=null;
    int delay=0;

    int aN=(args==null) ? 0 : args.length;

    if(aN==0 ||
       args[0].equalsIgnoreCase("-h") ||
       args[0].equalsIgnoreCase("-help")) {
      System.out.println(USAGE);
      System.exit(0);
    }

    for(int n=0; n<aN; n++) {
      if(args[n].startsWith(SERVER)) {
        server=args[n].substring(SERVER.length());
      }
      else if(args[n].startsWith(DELAY)) {
        // The period is given in seconds and kept in milliseconds, e.g. -delay=3 becomes 3000.
        delay=1000*Integer.parseInt(args[n].substring(DELAY.length()));
      }
    }

    if(server==null) {
      System.out.println(USAGE);
      System.exit(0);
    }




    DatagramChannel sock=DatagramChannel.open();

    URL url=new URL("http://" + server);
    InetSocketAddress adr=new InetSocketAddress(url.getHost(), url.getPort());

    // In non-blocking mode receive returns at once, leaving the buffer position at 0 when no
    // datagram is waiting, which the retry loop below tests.
    sock.configureBlocking(false);

    ByteBuffer buf=ByteBuffer.allocate(1024);

    ServerStatistics stats=new ServerStatistics();

    do {
      buf.put(signature);
      buf.flip();

      System.out.println("");
      // Starting count at a nonzero value skips the sleep before the first send. Each attempt sets
      // it to 0, so every retry first waits the period, or DEFAULT_DELAY (5 s) when none was
      // given.
      int count=7;
      do {
        if(count==0) {
          Thread.sleep( (delay>0) ? delay : DEFAULT_DELAY);
        }
        System.out.println("..sending request..");
        sock.send(buf, adr);
        // Clearing before receive lets a reply fill the buffer from position 0, so any received
        // datagram moves the position off 0.
        buf.clear();
        sock.receive(buf);
        count=0;
      } while(buf.position()==0);

      stats.init(buf);

      System.out.println(" Server "+server+" statistics:");
      System.out.println("------------------------------------");
      System.out.println(stats);
      System.out.println("");
      System.out.println("");
      System.out.println("");

      // Without a period the loop condition below is false, so the program prints the statistics
      // once and ends.
      if(delay>0) {
        try {
          Thread.sleep(delay);
        } catch (InterruptedException ignore) {
        }
      }

    } while(delay>0);
  }

}
