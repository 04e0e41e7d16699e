/*
 * Adapts a TCPMessanger to the sync messenger contract, adding retries and a keep-alive.
 * sendMessage only queues; a pool of daemon threads drains the queue in order and sends
 * IMHereSyncMessage keep-alives when the queue is idle. receiveMessage reads from the same
 * TCPMessanger and hides those keep-alives from callers. All settings come from UamsSystem
 * properties, with the defaults declared here, and each network step gets up to retries attempts,
 * with a sleep and a connection reset between them.
 */
package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.storage.sync.IMHereSyncMessage;
import mellano.uamsimpl.server.storage.sync.ServerDownSyncMessage;
import mellano.uamsimpl.server.storage.sync.ServerUpSyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessanger;

import java.util.Vector;

/**
 *
 *  TCP-dependant extender of SyncMessanger
 *
 */

public class CacheSyncTCPMessanger extends SyncMessanger implements Runnable
{
    //-----------------------------------------------------------

    public static String UAMS_CACH_COORDINATOR_PORT =
        "cache.syncronization.messanger.send.port";

    public static int DEFAULT_UAMS_CACH_COORDINATOR_PORT =
                                    8888;

    public static String UAMS_CACH_COORDINATOR_ADDR =
        "cache.syncronization.messanger.send.url";

    public static String DEFAULT_UAMS_CACH_COORDINATOR_ADDR =
                                    "localhost";

    //-----------------------------------------------------------

    public static String UAMS_CACH_COORDINATOR_MULTICAST_PORT =
        "cache.syncronization.messanger.receive.port";

    public static int DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT =
                                    7778;

    public static String UAMS_CACH_COORDINATOR_MULTICAST_ADDR =
        "cache.syncronization.messanger.receive.url";

    public static String DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_ADDR =
                                    "localhost";

    //-----------------------------------------------------------

    public static String UAMS_CACH_SYNC_RETRIES =
        "cache.syncronization.messanger.retries";
    public static int DEFAULT_UAMS_CACH_SYNC_RETRIES = 3;

    public static String UAMS_CACH_SYNC_RETRANSMITS_POOL =
        "cache.syncronization.messanger.retransmit.pool";
    public static int DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_POOL = 1;

    public static String UAMS_CACH_SYNC_RETRANSMITS_DELAY =
        "cache.syncronization.messanger.retransmit.delay";
    public static int DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_DELAY = 1;

    public static String UAMS_COORD_IMHERE_MSG_INTERVAL =
        "cache.syncronization.imhere.timeout";

    public static int DEFAULT_UAMS_COORD_IMHERE_MSG_INTERVAL = 60; //seconds


    //-----------------------------------------------------------
    int retries;
    /**
     * Pause between attempts, passed to Thread.sleep as milliseconds.
     */
    long delay;

    /**
     * Longest idle wait of a sender thread before it sends a keep-alive, in milliseconds.
     */
    long imHereTimeout;

    TCPMessanger tcpMessanger;

    /**
     * Outgoing messages in FIFO order; also the monitor that sender threads wait on and that
     * sendMessage notifies.
     */
    Vector toBeSent = null;

    public CacheSyncTCPMessanger()
        throws UamsException
    {
        // Each setting falls back to its DEFAULT_ constant when the property is absent.
        int port = UamsSystem.getPropertyInt(UAMS_CACH_COORDINATOR_PORT, DEFAULT_UAMS_CACH_COORDINATOR_PORT);
        String host = UamsSystem.getProperty(UAMS_CACH_COORDINATOR_ADDR, DEFAULT_UAMS_CACH_COORDINATOR_ADDR);
        int multicastPort = UamsSystem.getPropertyInt(UAMS_CACH_COORDINATOR_MULTICAST_PORT, DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT);
        UamsSystem.getProperty(UAMS_CACH_COORDINATOR_MULTICAST_ADDR, DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_ADDR);
        retries = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRIES, DEFAULT_UAMS_CACH_SYNC_RETRIES);
        delay = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRANSMITS_DELAY, DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_DELAY);
        int poolSize = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRANSMITS_POOL, DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_POOL);

        // The property is in seconds; the default of 60 gives 60000 ms.
        imHereTimeout = 1000 * UamsSystem.getPropertyInt( UAMS_COORD_IMHERE_MSG_INTERVAL, DEFAULT_UAMS_COORD_IMHERE_MSG_INTERVAL);

        // With retries of zero or less the loop never runs and the check below throws.
        for( int attempt = 0; attempt < retries; attempt++)
        {
            try
            {
                tcpMessanger = new TCPMessanger( host, port, multicastPort);
                break;
            }
            catch( Exception e)
            {
                // The failure is printed and the field cleared, so the check after the loop sees
                // null unless some attempt succeeded.
                System.out.println( (attempt+1)+" attempt: Failed to initiate TCPMessanger"+e.toString());
                e.printStackTrace();
                tcpMessanger = null;

                // try again after the specified delay
                try{ Thread.sleep( delay); }
                catch( InterruptedException exc){}
            }
        }
        // Null here means every attempt failed, e.g. three failures with the default retries.
        if( tcpMessanger == null)
        {
            throw new UamsOperationException( "Finally failed to start TCPMessanger");
        }

        toBeSent = new Vector();
        Thread thread;
        // Each thread runs run() as a sender; the default pool size of 1 gives one thread.
        for( ; poolSize != 0; poolSize--)
        {
            thread = new Thread( this);
            thread.setDaemon( true);
            thread.start();
        }
    }

    public void finalize()
    {
            //  Send FAREWELL IA-ARE message
        try
        {
            // Queues a shutdown notice for the sender threads; a failure to queue is only printed.
            sendMessage( new ServerDownSyncMessage());
        }
        catch( Exception e)
        {
            System.out.println( "Failed to send SerVerDown message");
        }

        // The superclass finalizer still runs, and anything it throws is only printed.
        try{ super.finalize(); }
        catch( Throwable e)
        {
            System.out.println( "Failed to finalize "+getClass().getName());
        }
    }

    public void sendMessage(SyncMessage msg)
    {
        synchronized ( toBeSent)
        {
            // Returns at once; notify wakes one sender thread waiting on the empty queue.
            toBeSent.addElement( msg);
            toBeSent.notify();
        }
    }

    public void run()
    {
        SyncMessage msg = null;
        for(;;)
        {
            boolean isImHere = false;
            synchronized ( toBeSent)
            {
                // When the queue is non-empty on entry, its head is removed and sent; when it is
                // empty, the thread waits up to imHereTimeout and then sends a keep-alive, so an
                // idle link still carries one message per interval.
                if( toBeSent.size() == 0)
                {
                    try
                    {
                       toBeSent.wait( imHereTimeout);
                    }
                    catch( Exception e)
                    {
                       isImHere = true;
                    }
                }
                else
                {
                   isImHere = true;
                }
                if( isImHere == true && !toBeSent.isEmpty())
                {
                   msg = (SyncMessage) toBeSent.elementAt( 0);
                   // Removed while the lock is still held, so two pool threads never send the same
                   // message.
                   toBeSent.removeElementAt( 0);
                }
                else
                {
                   msg = new IMHereSyncMessage();
                }
            }
            int attempt;
            // Sending happens outside the lock, so sendMessage is not blocked during network I/O.
            for( attempt = 0; attempt < retries; attempt++)
            {
                try
                {
                    tcpMessanger.sendMessage( msg );
                    break;
                }
                catch(Exception e)
                {
                    System.out.println( (attempt+1)+" attempt: Failed to send message: "+e.toString());
                    e.printStackTrace();

                    // try to resend thru specified delay
                    try{ Thread.sleep( delay); }
                    catch( InterruptedException exc){}
                    // try to recover connection
                    try{ tcpMessanger.resetConnection(); }
                    catch( Exception ie){}
                }
            }
            // All attempts failed: the Error ends this sender thread and the message is not sent.
            if( attempt == retries)
            {
                System.out.println( "Finally failed to send message");
                throw new Error( "\n"+
                        "===========================================\n"+
                        "Running interrupted: "+
                        "due to consistent error "+"\n"+
                        "===========================================");
            }
        }
    }

    /*
     *  Should be called in receive-listening thread
     */
    public SyncMessage receiveMessage()
    {
        SyncMessage msg = null;
        for( int attempt = 0; attempt < retries; attempt++)
        {
            try
            {
              // Keep-alives are read and dropped, so callers see only real messages.
              do{
                msg = tcpMessanger.receiveMessage();
              }while( msg instanceof IMHereSyncMessage);
              break;
            }
            catch(Exception e)
            {
                System.out.println( (attempt+1)+" attempt: Failed to receive message: "+e.toString());
                e.printStackTrace();

                // try to resend thru specified delay
                try{ Thread.sleep( delay); }
                catch( InterruptedException exc){}
                // try to recover connection
                try{ tcpMessanger.resetConnection(); }
                catch( Exception ie){}
            }
        }
        // Null here means every attempt threw; callers get an Error rather than null.
        if( msg == null)
        {
            System.out.println( "Finally failed to receive message");
            throw new Error( "Finally failed to receive message");
        }
        return msg;
    }
    // test run
    public static void main( String[] args)
        throws Exception
    {
        int delay = 1000 * Integer.parseInt( args[ 0]);

        // Test entry: builds the messenger, prints every received message on another thread, and
        // queues a ServerUpSyncMessage for sending.
        CacheSyncTCPMessanger tcpRec = new CacheSyncTCPMessanger();
        (new Thread( tcpRec.getRunner())).start();

        ServerUpSyncMessage msg = new ServerUpSyncMessage();
        tcpRec.sendMessage( msg);
        System.out.println("main sent msg : " + msg );
    }

    private Runnable getRunner()
    {
        // Receive loop used by main; it never returns.
        return new Runnable(){
            public void run()
            {
                for(;;)
                {
                    SyncMessage msg = receiveMessage();
                    System.out.println("main:  : GOT MSG #" + msg );
                }
            };
        };
    }
}
