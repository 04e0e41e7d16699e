package mellano.uamsimpl.server.storage.sync.udp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.storage.sync.SyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessanger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This class is intended to send and receive messages
 * between UAMS servers using MULTICAST utility.  On every send operation we
 * use retry strategy - retry to send number of times equal to 'retry' parameter
 * of the constructor. The same strategy is used for receiving message.
 */
public class UDPMessanger {
  long messangerID = 0;
  InetAddress sendAddr, group;
  int sendPort, receivePort;
  int retries;
  DatagramSocket sendSocket;
  MulticastSocket receiveSocket;

  /**
   * @param hostName - single cast send URL
   * @param sPort - single cast send port
   * @param mHost - multicast URL.
   *     When null that multicast will be done to the "hostName".
   * @param rPort - multicast port.
   *     When mHost is null this port ignored
   * @param rtr - number of send/receive attempts
   */
  public UDPMessanger(String hostName, int sPort, String mHost, int rPort, int rtr) throws UamsException {

    messangerID = System.currentTimeMillis();
    sendPort = sPort;
    retries = rtr;
    String multicastHost;
    if (mHost == null) {
      multicastHost = hostName;
      receivePort = sPort;
    } else {
      multicastHost = mHost;
      receivePort = rPort;
    }

    try {
      sendAddr = InetAddress.getByName(hostName);
      // bind the socket to any free port
      sendSocket = new DatagramSocket();
    } catch (UnknownHostException ex) {
      String mess = UamsException.getNestedMessage("Unknown Host to send : " + hostName, ex);
      System.out.println(mess);
      throw new UamsOperationException(mess);
    } catch (SocketException ex) {
      String mess = UamsException.getNestedMessage("Failed on creating send socket : ", ex);
      System.out.println(mess);
      throw new UamsOperationException(mess);
    }

    try {
      group = InetAddress.getByName(multicastHost);
      receiveSocket = new MulticastSocket(receivePort);
      receiveSocket.joinGroup(group);
    } catch (UnknownHostException ex) {
      sendSocket.close();
      String mess = UamsException.getNestedMessage("Unknown Host of the group : " +
                                                   multicastHost , ex);
      System.out.println(mess);
      throw new UamsOperationException(mess);
    } catch (IOException ex1) {
      sendSocket.close();
      if (receiveSocket != null) {
        receiveSocket.close();
      }
      String mess = UamsException.getNestedMessage("Failed initiate Multicast listening: " , ex1);
      System.out.println(ex1);
      throw new UamsOperationException(mess);
    }
  }

  /**
   * override java cleanup method
   */
  public void finalize(){
    try {
      receiveSocket.leaveGroup(group);
      receiveSocket.close();
      sendSocket.close();
    } catch (Exception ex1) {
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
   * @param msg sync message to be multicast
   */
  public void sendMessage(SyncMessage msg){
     boolean success;
     int nTried = 1;
     byte[] buff;
     DatagramPacket packet;

     msg.setID(messangerID);
     do {
      try {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bs);
        os.writeObject(msg);
        buff = bs.toByteArray();
        packet = new DatagramPacket(buff, buff.length, sendAddr,  sendPort);
        sendSocket.send(packet);
        os.close();
        bs.close();
        success = true;
        
      } catch (Exception sockErr) {
        System.out.println("Retry #" + nTried + ": failed to send packet : " + sockErr.toString());
        success = false;
      }
    } while (!success  && nTried++ < retries);

    if (!success ){
      System.out.println("Finally failed to send message");
      throw new Error("Failed to sent message");
    }
  }

  /**
  * @return received message; throws Error when all retries failed
  */
  public SyncMessage receiveMessage() {
    byte[] buff = new byte[32768];
    SyncMessage msg = null;
    DatagramPacket packet;
    boolean success = true;
    int nTried = 1;

    do {
      try {
        do {
          packet = new DatagramPacket(buff, buff.length);
          if (packet != null) {
            receiveSocket.receive(packet);
            ByteArrayInputStream bs = new ByteArrayInputStream(packet.getData());
            ObjectInputStream is = new ObjectInputStream(bs);
            is.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
            msg = (SyncMessage) is.readObject();
            is.close();
            bs.close();
            success = true;
          }
        } while (msg.getID() == messangerID || !SyncMessanger.registerMessage(msg));

      } catch (Exception ex1) {
        System.out.println("Retry #" + nTried + " : failed receive message: " + ex1.toString());
        success = false;
      }
    } while (!success  && nTried++ < retries);

    if (!success) {
      System.out.println("Finally failed to receive message");
      throw new Error("Failed to receive message");
    }

    return msg;
  }
  public long getID() {
    return messangerID;
  }
}
