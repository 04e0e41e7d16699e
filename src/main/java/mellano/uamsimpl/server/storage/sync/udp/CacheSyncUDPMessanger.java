package mellano.uamsimpl.server.storage.sync.udp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.storage.sync.SyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessanger;

import java.util.Vector;

/**
 * Specific SyncMessanger implementation based on the UDPMessanger utility.
 *
 * The variable are used:
 *  UAMS_CACH_COORDINATOR_PORT - the coordinator incoming messages port.
 *  DEFAULT_UAMS_CACH_COORDINATOR_PORT - same.
 *  UAMS_CACH_COORDINATOR_ADDR = the coordinator address.
 *  DEFAULT_UAMS_CACH_COORDINATOR_ADDR - same.
 *  UAMS_CACH_COORDINATOR_MULTICAST_PORT - the receive (multicast) port.
 *  UAMS_CACH_COORDINATOR_MULTICAST_ADDR - the receive (multicast) group address.
 *  UAMS_CACH_SYNC_RETRIES - number of send/receive retries.
 *  UAMS_CACH_SYNC_RETRANSMITS_NUMBER - number of times each message is sent.
 *    Values above 1 enable background retransmitting.
 *  DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_NUMBER - same.
 *  UAMS_CACH_SYNC_RETRANSMITS_DELAY - delay in ms betwin reteransmitting.
 *  DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_DELAY - same.
 *  UAMS_CACH_SYNC_RETRANSMITS_POOL - pool size of thread to do retransmitions
 *    in parallel.
 *  DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_POOL - same.
 */
public class CacheSyncUDPMessanger extends SyncMessanger implements Runnable {
  public static String UAMS_CACH_COORDINATOR_PORT = "cache.syncronization.messanger.send.port";
  public static int DEFAULT_UAMS_CACH_COORDINATOR_PORT = 7777;

  public static String UAMS_CACH_COORDINATOR_ADDR = "cache.syncronization.messanger.send.url";
  public static String DEFAULT_UAMS_CACH_COORDINATOR_ADDR = "localhost";

  public static String UAMS_CACH_COORDINATOR_MULTICAST_PORT = "cache.syncronization.messanger.receive.port";

  public static int DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT = 7778;

  public static String UAMS_CACH_COORDINATOR_MULTICAST_ADDR = "cache.syncronization.messanger.receive.url";
  public static String DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_ADDR = "localhost";

  public static String UAMS_CACH_SYNC_RETRIES = "cache.syncronization.messanger.retries";

  public static int DEFAULT_UAMS_CACH_SYNC_RETRIES = 3;

  public static String UAMS_CACH_SYNC_RETRANSMITS_NUMBER = "cache.syncronization.messanger.retransmit.times";

  public static int DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_NUMBER = 1;

  public static String UAMS_CACH_SYNC_RETRANSMITS_DELAY = "cache.syncronization.messanger.retransmit.delay";

  public static int DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_DELAY = 1;

  public static String UAMS_CACH_SYNC_RETRANSMITS_POOL = "cache.syncronization.messanger.retransmit.pool";

  public static int DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_POOL = 1;
  private static int MAX_QUEUE_LEN = 10;

  UDPMessanger udpMessanger;
  int retransmission;
  long delay;
  Vector toBeSent = null;

  public CacheSyncUDPMessanger() throws UamsException {

    int goBackPort = UamsSystem.getPropertyInt(UAMS_CACH_COORDINATOR_PORT, DEFAULT_UAMS_CACH_COORDINATOR_PORT);
    String goBackHost = UamsSystem.getProperty(UAMS_CACH_COORDINATOR_ADDR, DEFAULT_UAMS_CACH_COORDINATOR_ADDR);
    int multicastPort = UamsSystem.getPropertyInt(UAMS_CACH_COORDINATOR_MULTICAST_PORT, DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT);
    String multicastHost = UamsSystem.getProperty(UAMS_CACH_COORDINATOR_MULTICAST_ADDR, DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_ADDR);
    int retries = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRIES, DEFAULT_UAMS_CACH_SYNC_RETRIES);
    retransmission = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRANSMITS_NUMBER , DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_NUMBER);
    delay = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRANSMITS_DELAY, DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_DELAY);
    int nOfThreads = UamsSystem.getPropertyInt(UAMS_CACH_SYNC_RETRANSMITS_POOL, DEFAULT_UAMS_CACH_SYNC_RETRANSMITS_POOL);

    try {
      udpMessanger =
        new UDPMessanger(goBackHost, goBackPort, multicastHost, multicastPort, retries);
    } catch (Exception ex) {
      String mess = UamsException.getNestedMessage("Failed initiate UDPMessanger ", ex);
      System.out.println(mess);
      throw new UamsOperationException(mess);
    }
    //
    // start retransmiting threads if there is any needed
    //
    if (retransmission > 1) {
      toBeSent = new Vector();
      for(int n =nOfThreads ; n!=0; n--) {
        new Thread(this).start();
      }
    }
  }

  /**
  *@param msg
  */
  public void sendMessage(SyncMessage msg) {

    if (retransmission == 1) {
      udpMessanger.sendMessage(msg);
    } else {
      synchronized (toBeSent) {
        toBeSent.addElement(msg);
        toBeSent.notify();
      }
    }
  }
  /*
  * try to retransmit send message
  */
  public void run (){

    long newDelay = delay;
    SyncMessage msg;
    while (true) {
      int pendingMessages;
      synchronized (toBeSent) {
        pendingMessages = toBeSent.size();
        while (toBeSent.isEmpty()) {
          try {
            toBeSent.wait();
          } catch (Exception ex) {
          }
        }
        msg = (SyncMessage) toBeSent.elementAt(0);
        toBeSent.removeElementAt(0);
      }
      //
      // shorten the delay while the queue is long, otherwise grow it back
      // up to the configured delay
      //
      if (pendingMessages > MAX_QUEUE_LEN)
        newDelay = newDelay / 2;
      else
        newDelay = Math.min(Math.max(newDelay * 2, 1), delay);
     //
      // general retransmition loop
      //
      for (int i =0; i < retransmission; i++){
        udpMessanger.sendMessage(msg);
        try {
          Thread.sleep(newDelay);
        } catch (InterruptedException ex) {
        }
      }
    }
  }


  /**
  * @return received message
  */
  public SyncMessage receiveMessage() {

    return udpMessanger.receiveMessage();
  }
}
