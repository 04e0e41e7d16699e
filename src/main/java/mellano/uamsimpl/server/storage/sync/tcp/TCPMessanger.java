/*
 * Connects a server to the TCP coordinator over two sockets and exchanges serialized SyncMessage
 * objects with it. The constructor calls resetConnection, which opens the send socket, then the
 * receive socket, wraps the send side in an object output stream and signs on through
 * notifyCoordinator. Any failure there closes the sockets and surfaces as UamsOperationException.
 * sendMessage writes to the send socket, and receiveMessage reads from the receive socket,
 * building its input stream on first use after each reset.
 */
package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.storage.sync.ServerUpSyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessanger;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Client for TCPCoordinator
 */
public class TCPMessanger {
  String hostName;
  int receivePort;
  int sendPort;
  /**
   * Construction time in ms; sendMessage stamps it on every outgoing message, and resetConnection
   * leaves it unchanged.
   */
  long messangerID;
  Socket sendSocket = null;
  ObjectOutputStream outMsgStream =null;
  Socket receiveSocket = null;
  ObjectInputStream inMsgStream =null;

  /**
  * @param host
  * @param sPort
  * @param rPort
  *
  */
  public TCPMessanger(String host, int sPort, int rPort) throws UamsException{

    messangerID = System.currentTimeMillis();
    sendPort = sPort;
    receivePort = rPort;
    hostName =  new String(host);

    resetConnection();
    }

  /**
  * reset out socket connection.
  */
   public void resetConnection() throws UamsException {
    String mess;

    // Drops any previous connection first, so a reset does not leave the old sockets open
    // alongside the new ones.
    closeSockets();

    try {
      sendSocket = new Socket(hostName, sendPort);
    }
    catch (Exception ex){
      throw new UamsOperationException(UamsException.getNestedMessage("Can not connect to " + hostName + ":" + sendPort + " : " , ex));
    }

    try {
      receiveSocket = new Socket(hostName, receivePort);
    }
    catch (Exception ex){
      // The send socket is already open at this point, so it is closed before the failure is
      // reported.
      closeSockets();
      throw new UamsOperationException(UamsException.getNestedMessage("Can not connect to " + hostName + ":" + receivePort + " : " , ex));
    }
    try {
      outMsgStream = new ObjectOutputStream(sendSocket.getOutputStream());
    }
    catch (Exception ex){
      closeSockets();
      throw new UamsOperationException(UamsException.getNestedMessage("Can not create output object stream: " , ex));
    }
    
    try {
      // Sign-on must come after outMsgStream exists, because notifyCoordinator sends through
      // sendMessage.
      notifyCoordinator();
    } catch (Exception ex) {
      mess = UamsException.getNestedMessage("Failed to notify Coordinator: " , ex );
      System.out.println(mess);
      closeSockets();
      throw new UamsOperationException(mess);
    }
    // Forces receiveMessage to build a fresh input stream over the new receive socket instead of
    // reading from one tied to the closed socket.
    inMsgStream = null;
  }

  private void closeSockets() {
    try {
      if (receiveSocket != null)
        receiveSocket.close();
    } catch (IOException ex) {
      System.out.println("Failed to close receive socket");
    }
    try {
      if (sendSocket != null)
        sendSocket.close();
    } catch (IOException ex) {
      System.out.println("Failed to close send socket");
    }
  }
  
  /**
   * override java cleanup method
   */
  public void finalize(){
    try {
      receiveSocket.close();
      if (inMsgStream != null)
        inMsgStream.close();
      sendSocket.close();
      if (outMsgStream != null)
        outMsgStream.close();
    } catch (Exception ex) {
      System.out.println("Failed to finalize " + this.getClass().getName());
    }
    try{
      super.finalize();
    }  // getting out Throwable, can not testing the exception
    catch (Throwable ex){
      System.out.println("Failed to finalize " + this.getClass().getName());
    }
  }

  /**
  * @param message sync message
  */
  public void sendMessage(SyncMessage message)throws IOException{
    message.setID(messangerID);
    try {
      // Locking the shared stream keeps concurrent callers from interleaving the bytes of two
      // serialized objects.
      synchronized (outMsgStream) {
        outMsgStream.writeObject(message);   // send message
        outMsgStream.flush();
      }
    } catch (Exception ex) {
      throw new IOException(UamsException.getNestedMessage("Failed to write Msg Object: ", ex));
    }

  }

  public SyncMessage receiveMessage() throws IOException{

    SyncMessage clientMsg = null;

    // Built lazily with double-checked locking. The ObjectInputStream constructor blocks until it
    // reads the stream header, so creating it here keeps resetConnection from waiting on the
    // coordinator.
    if (inMsgStream == null) {
        synchronized (this) {
            if (inMsgStream == null) {
                try {
                    inMsgStream = new ObjectInputStream(receiveSocket.getInputStream());
                    // Only classes under the mellano and java packages may be deserialized; every
                    // other class is rejected.
                    inMsgStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
                } catch (Exception ex1) {
                    throw new IOException(UamsException.getNestedMessage("Failed create input object stream: ", ex1));
                }
            }
        }
    }
    
    try {
      // Messages are read and dropped until SyncMessanger.registerMessage returns true for one.
      // Any read, filter or cast failure ends the loop as an IOException.
      do {
        clientMsg = (SyncMessage) inMsgStream.readObject();
      } while (!SyncMessanger.registerMessage(clientMsg));
    } catch (Exception ex) {
      throw new IOException(UamsException.getNestedMessage("Failed to read input msg : ", ex));
    }
    
    return clientMsg;

  }

  /**
  * Will notify the Coordinator expecting that coordinator
  * will use this socket connection only.
  */
  protected void notifyCoordinator() throws IOException{
    // The same sign-on message, already stamped with messangerID by sendMessage, is also written
    // on the receive socket through a separate object stream.
    SyncMessage clientMsg = new ServerUpSyncMessage();
    
    sendMessage(clientMsg);
    ObjectOutputStream inMsgNotifier = new ObjectOutputStream(receiveSocket.getOutputStream());
    try {
      inMsgNotifier.writeObject(clientMsg);   // send message
      inMsgNotifier.flush();
    }
    catch (Exception ex1){
      ex1.printStackTrace();
      throw new IOException(UamsException.getNestedMessage("Failed send sign on input channel : " , ex1));
    }
   }

  public long getID(){return messangerID;}
}
