/*
 * Wraps CacheSyncUDPMessanger to trace traffic. Each sent and received message is printed to the
 * console and also written to its own log file, and both file names end with the construction time
 * in ms.
 */
package mellano.uamsimpl.server.storage.sync.udp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.storage.sync.SyncMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Test Implementation
 */
public class Test_MessangerUdp extends CacheSyncUDPMessanger {
  String hostName = "";
  PrintStream sendLog, recLog;
  

  public Test_MessangerUdp() throws UamsException {

    try {
      String id = new Long(System.currentTimeMillis()).toString();
      String fn = "d:\\syncSendLog_" + id;
      String rn = "d:\\syncReceiveLog_" + id;
      // The streams are buffered, so lines reach the files only when a buffer fills or when
      // finalize flushes them.
      sendLog = new PrintStream(new BufferedOutputStream(new FileOutputStream(new File(fn))));
      recLog = new PrintStream(new BufferedOutputStream(new FileOutputStream(new File(rn))));
    } catch (Exception ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
  }
  
  public void finalize(){
    
    sendLog.flush();
    sendLog.close();
    recLog.flush();
    recLog.close();
    try{
      super.finalize();
    } catch(Throwable ex) {
    // getting out Throwable, can not testing the exception
    }
    
  }

  /**
  *@param msg
  */
  public void sendMessage(SyncMessage msg) {
    // The line is logged only after the parent send returns, so a send that throws leaves no
    // entry. With retransmission above 1, the message has only been queued at this point.
    super.sendMessage(msg);
    System.out.println("Messanger: "+ udpMessanger.getID() + msg + " 0-sender");
    sendLog.println("Messanger: "+ udpMessanger.getID() + msg + " 0-sender");
  }

  /**
  * @return received message
  */
  public SyncMessage receiveMessage() {
    // Blocks until UDPMessanger returns a message from another messanger that registerMessage
    // accepts; that message is then logged.
    SyncMessage msg = super.receiveMessage();
    System.out.println("Messanger: "+ udpMessanger.getID() + msg + " 1-receiver " + hostName);
    recLog.println("Messanger: "+ udpMessanger.getID() + msg + " 1-receiver " + hostName);
    return msg;
  }
}
