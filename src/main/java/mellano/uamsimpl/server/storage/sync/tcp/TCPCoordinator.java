package mellano.uamsimpl.server.storage.sync.tcp;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TCPCoordinator implements Runnable {

  Hashtable allServers = null;
  long clientOfflineExpiration;
  long DEFAULT_SLEEP_TIME = 60000;

  /**
  * @param interestedPort port to listen on
  * @param multicastPort port to multicast to
  * @param timeout expiration time for offline clients
  * @param multicastInterval interval passed to the outgoing messages agent
  *
  */
  public TCPCoordinator(int interestedPort, int multicastPort, long timeout, long multicastInterval) throws IOException{

    allServers = new Hashtable();
    clientOfflineExpiration = timeout;

    InMsgAgent inMsgAgent = new InMsgAgent(interestedPort , allServers);
    Thread inMsgAgentTread = new Thread(inMsgAgent);
    inMsgAgentTread.setDaemon(true);
    inMsgAgentTread.start();

    OutMsgAgent outMsgAgent = new OutMsgAgent(multicastPort, allServers, multicastInterval);
    Thread outMsgAgentTread = new Thread(outMsgAgent);
    outMsgAgentTread.setDaemon(true);
    outMsgAgentTread.start();

    Thread cleanUp = new Thread(this);

    cleanUp.start();
    }

  /**
  * A thread to remove offline clients
  * This thread go over all the server and remove offline clients
  * where offline defined as having a first pending msg older than
  * clientOfflineExpiration milisec
  * The thread goes to sleep for 1 min and wake up to find and remove clients.
  */
  public void run (){

    Enumeration membersArrays, clients;

    while (true) {
      long now = System.currentTimeMillis();

      clients = allServers.keys();
      while (clients.hasMoreElements()){
        Object client = clients.nextElement();
        Vector clientMsgs = (Vector) allServers.get(client);
        if (clientMsgs != null && !clientMsgs.isEmpty()) {
          MessageEntry firstMsg = (MessageEntry) clientMsgs.elementAt(0);
          if (now - firstMsg.creationTime > clientOfflineExpiration) {
            allServers.remove(client);
          }
        }
      }

      try {
        Thread.sleep(DEFAULT_SLEEP_TIME);
      } catch (Exception ex) {
      }

    }
  }
}
