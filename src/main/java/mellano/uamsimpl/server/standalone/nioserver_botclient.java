/*
 * Load-tests a stream server from the command line. main parses flag arguments, then starts the
 * requested number of bots, each a separate instance with the same settings, optionally spaced by
 * a start delay. Each bot opens a socket and loops: it sends a random-length block of random bytes
 * through StreamCommunicator and reads the reply, then may pause or disconnect and reconnect. The
 * static error_happened flag is shared by all bots and is checked before each round, while any
 * failure inside a bot ends the whole process.
 */
package mellano.uamsimpl.server.standalone;

import mellano.uamsimpl.shared.comm.generic.socket.StreamCommunicator;

import java.net.URL;

public class nioserver_botclient implements Runnable {
  public final static String SERVER="-server=";
  public final static String THREADS="-threads=";
  public final static String START_DELAY="-start_delay=";
  public final static String MAX_CHUNK="-max_chunk=";
  public final static String DELAY_PROBABILITY="-delay_freq=";
  public final static String MAX_DELAY="-delay_max=";
  public final static String DISCONNECT_PROBABILITY="-disc_freq=";
  public final static String MAX_DISCONNECT_DELAY="-disc_delay_max=";
  public final static String MODE="-mode=";
  public final static String DEBUG_MODE_ARGS="debug";
  public final static String NORMAL_MODE_ARG="normal";
  public final static String SILENT_MODE_ARG="silent";

  /**
   * Output level: debug prints a short marker per step, normal prints only disconnects, and silent
   * prints nothing from the loop.
   */
  protected final static int DEBUG_MODE=0, NORMAL_MODE=1, SILENT_MODE=2;

  protected String server=null;
  /**
   * Defaults: blocks shorter than 8 KB, a pause in about one round in 25 lasting under 1000 ms,
   * and a disconnect in about one round in 75 lasting under 500 ms.
   */
  protected int threads=1, max_chunk=8*1024, del_prob=25, max_delay=1000,
      dsk_prob=75, mxdsk_dl=500,mode=DEBUG_MODE;

  protected static boolean error_happened=false;
  static String USAGE=
      "usage: client [options]\n"+
      "\toptions:\n"+
      "\t\t"+SERVER+"<server>\n"+
      "\t\t[-threads=<threads no.>]\n"+
      "\t\t[-start_delay=<threads start delay(ms)>]\n"+
      "\t\t[-max_chunk=<max chunk len>]\n"+
      "\t\t[-delay_freq=<delay probability>]\n"+
      "\t\t[-delay_max=<max delay>]\n"+
      "\t\t[-disc_freq=<disconnect probability>]\n"+
      "\t\t[-disc_delay_max=<max discconnected delay\n"+
      "\t\t[-mode=<debug|normal|silent>]"
      ;

  public nioserver_botclient(String server, int threads, int max_chunk,
                       int del_prob, int max_delay,
                       int dsk_prob, int mxdsk_dl,
                       int mode)
  {
    this.server=server;
    this.threads=threads;
    this.max_chunk=max_chunk;
    this.del_prob=del_prob;
    this.max_delay=max_delay;
    this.dsk_prob=dsk_prob;
    this.mxdsk_dl=mxdsk_dl;
    this.mode=mode;
  }



  public static void main(String[] args) throws Exception {
    String server=null;
    int threads=1, start_delay=0,
        max_chunk=8*1024,
        del_prob=25, max_delay=1000,
        dsk_prob=75, mxdsk_dl=500;

    int mode=DEBUG_MODE;


    // Null args is treated like an empty list, which prints usage and exits.
    int aN=(args==null) ? 0 : args.length;

    if(aN==0 ||
       args[0].equalsIgnoreCase("-h") ||
       args[0].equalsIgnoreCase("-help")) {
      System.out.println(USAGE);
      System.exit(0);
    }

    // Flags are matched by prefix in any order, and a repeated flag keeps its last value. A
    // non-numeric value makes parseInt throw out of main, and unknown flags are reported and
    // skipped.
    for(int n=0; n<aN; n++) {
      if(args[n].startsWith(SERVER)) {
        server=args[n].substring(SERVER.length());
      }
      else if(args[n].startsWith(THREADS)) {
        threads=Integer.parseInt(args[n].substring(THREADS.length()));
      }
      else if(args[n].startsWith(START_DELAY)) {
        start_delay=Integer.parseInt(args[n].substring(START_DELAY.length()));
      }

      else if(args[n].startsWith(MAX_CHUNK)) {
        max_chunk=Integer.parseInt(args[n].substring(MAX_CHUNK.length()));
      }
      else if(args[n].startsWith(DELAY_PROBABILITY)) {
        del_prob=Integer.parseInt(args[n].substring(DELAY_PROBABILITY.length()));
      }
      else if(args[n].startsWith(MAX_DELAY)) {
        max_delay=Integer.parseInt(args[n].substring(MAX_DELAY.length()));
      }

      else if(args[n].startsWith(DISCONNECT_PROBABILITY)) {
        dsk_prob=Integer.parseInt(args[n].substring(DISCONNECT_PROBABILITY.length()));
      }
      else if(args[n].startsWith(MAX_DISCONNECT_DELAY)) {
        mxdsk_dl=Integer.parseInt(args[n].substring(MAX_DISCONNECT_DELAY.length()));
      }
      else if(args[n].startsWith(MODE)) {
        String mode_arg=args[n].substring(MODE.length());
        if(DEBUG_MODE_ARGS.equalsIgnoreCase(mode_arg)) mode=DEBUG_MODE;
        else if(NORMAL_MODE_ARG.equalsIgnoreCase(mode_arg)) mode=NORMAL_MODE;
        else if(SILENT_MODE_ARG.equalsIgnoreCase(mode_arg)) mode=SILENT_MODE;
        else {
          System.out.println("unknown mode ignored : "+mode_arg);
        }
      }
      else
        System.out.println("unknown flag: "+args[n]);
    }

    if(server==null) {
      System.out.println(USAGE);
      System.exit(0);
    }

    System.out.println(" --- starting --- ");
    error_happened=false;
    for(int n=0; n<threads; n++) {
      nioserver_botclient run=
          new nioserver_botclient(server, threads, max_chunk,
                            del_prob, max_delay,
                            dsk_prob, mxdsk_dl,
                            mode);
      new Thread(run, "BotRunner-"+n).start();
      // Sleeping between starts staggers the bots' connections; with a single thread there is
      // nothing to stagger.
      if(threads>1 && start_delay>0) {
        Thread.sleep(start_delay);
      }
    }
  }

  /**
   * Any Throwable from a bot, including a failed connection, is printed and then exits the JVM for
   * every bot, with status 0.
   */
  public void run() {
    try {
      botRun();
    } catch (Throwable rex) {
      System.out.println("Bot failed for thread " +Thread.currentThread()+" :: "+ rex);
      rex.printStackTrace();
      System.out.println(" ... Terminating ... ");
      System.exit(0);
    }
  }


  protected void botRun() throws java.io.IOException, InterruptedException {
    // A scheme is prepended only so URL can split host and port. Without a port, getPort() returns
    // -1 and the socket cannot be opened, so the server is expected as host:port.
    URL url=new URL("http://" + server);

    // A SecureRandom seeded with its own generated bytes picks the seed for a plain Random, so
    // bots started together still follow different random streams.
    java.security.SecureRandom secGen=new java.security.SecureRandom();
    secGen.setSeed(secGen.generateSeed(8));
    long seed=secGen.nextLong();

    java.util.Random rnd=new java.util.Random();
    rnd.setSeed(seed);

    java.net.Socket sock=new java.net.Socket(url.getHost(), url.getPort());
    java.io.BufferedInputStream istr=new java.io.BufferedInputStream(sock.getInputStream());
    java.io.BufferedOutputStream ostr=new java.io.BufferedOutputStream(sock.getOutputStream());

    StreamCommunicator comm=new StreamCommunicator();
    StreamCommunicator.BaseBuffer buf=new StreamCommunicator.BaseBuffer(1024);

    byte[] datar;
    int len=0;

    while(!error_happened) {
      if(max_chunk!=0) { //send data
        do {
          // nextInt()%max_chunk lies strictly between -max_chunk and max_chunk. Zero is drawn
          // again and a negative result is negated, so the length runs from 1 to max_chunk-1, e.g.
          // 1..8191 by default, and is exactly 1 when max_chunk is 1.
          len=(max_chunk==1) ? 1 : rnd.nextInt()%max_chunk;
          if(len==0) continue;
          datar=new byte[ (len<0) ? -len : len];
          rnd.nextBytes(datar);
          break;
        } while (true);

        System.out.flush();

        // The buffer is replaced only when it is too small for this block, so it grows to the
        // largest block sent and is reused otherwise.
        if(buf.getData().length<datar.length) {
          buf=new StreamCommunicator.BaseBuffer(datar.length);
        }
        buf.setData(datar);
        comm.pushData(ostr, buf);
        if(mode==DEBUG_MODE) { System.out.print(".<"+datar.length+">"); System.out.flush();}

        //pull data
        buf=comm.pullData(istr, buf);
        if(mode==DEBUG_MODE) { System.out.print(":<"+buf.getUsed()+">"); System.out.flush();}
      }

      //delay
      if(del_prob!=0 && rnd.nextInt()%del_prob==0) {
        do {
          len=rnd.nextInt()%max_delay;
          if(len==0) continue;
          break;
        } while (true);
        len=(len<0) ? -len : len;

        if(mode==DEBUG_MODE) { System.out.print("_<"+len+">");System.out.flush(); }
        // wait needs the object's monitor. Nothing else can reach this local Random to notify it,
        // so the wait acts as a timed sleep.
        synchronized(rnd) {
          rnd.wait(len);
        }
      }

      //disconnect
      if(dsk_prob!=0 && rnd.nextInt()%dsk_prob==0) {
        try {
          // Close failures are ignored because a fresh socket replaces this one below.
          istr.close(); ostr.close(); sock.close();
        } catch (Throwable ign){
        }

        do {
          // With mxdsk_dl at 0 the length stays 0 and the loop exits at once, so the bot
          // reconnects without waiting. Otherwise the pause is 1 to mxdsk_dl-1 ms.
          len=(mxdsk_dl>0) ? rnd.nextInt()%mxdsk_dl : 0;
          if(mxdsk_dl==0) break;
          if(len==0) continue;
          break;
        } while (true);
        len=(len<0) ? -len : len;

        switch(mode) {
          case DEBUG_MODE:
            System.out.print("*<"+len+">"); System.out.flush();
            break;
          case NORMAL_MODE:
            System.out.println(""+Thread.currentThread()
                                +": disconnected for "+len+" ms.");
            break;
          case SILENT_MODE:
          default:
        }

        if(mxdsk_dl!=0) {
          synchronized(rnd) {
            rnd.wait(len);
          }
        }

        // Only the socket and its streams are rebuilt; the communicator and buffer carry over to
        // the new connection.
        sock=new java.net.Socket(url.getHost(), url.getPort());
        istr=new java.io.BufferedInputStream(sock.getInputStream());
        ostr=new java.io.BufferedOutputStream(sock.getOutputStream());
      }
    }
  }
}
