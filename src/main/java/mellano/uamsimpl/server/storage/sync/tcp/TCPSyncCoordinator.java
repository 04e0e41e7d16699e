/*
 * Starts the TCP sync coordinator as a standalone process. It reads the listening port, multicast
 * port, offline-client expiration and keep-alive interval from UamsSystem properties, prints the
 * ports, and passes all four values to a new TCPCoordinator, which starts the worker threads.
 */
package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uams.UamsSystem;

import java.io.IOException;

public class TCPSyncCoordinator {

  public static String UAMS_CASH_COORD_OFFLINE_CLIENT_EXPIRATION = "cache.syncronization.offlineclient.expiration";
  public static int    DEFAULT_UAMS_CASH_COORD_OFFLINE_CLIENT_EXPIRATION = 60; //sec

  public TCPSyncCoordinator () throws IOException {
    
    int receivePort = UamsSystem.getPropertyInt(CacheSyncTCPMessanger.UAMS_CACH_COORDINATOR_PORT,
        CacheSyncTCPMessanger.DEFAULT_UAMS_CACH_COORDINATOR_PORT);
    int multicastPort = UamsSystem.getPropertyInt(CacheSyncTCPMessanger.UAMS_CACH_COORDINATOR_MULTICAST_PORT, 
        CacheSyncTCPMessanger.DEFAULT_UAMS_CACH_COORDINATOR_MULTICAST_PORT);
    // The property is given in seconds and converted to ms, so the default of 60 becomes 60000.
    long timeOut = 1000 * UamsSystem.getPropertyInt(UAMS_CASH_COORD_OFFLINE_CLIENT_EXPIRATION, 
        DEFAULT_UAMS_CASH_COORD_OFFLINE_CLIENT_EXPIRATION);
    
    long multicastInterval;
    multicastInterval = 1000 * UamsSystem.getPropertyInt(CacheSyncTCPMessanger.UAMS_COORD_IMHERE_MSG_INTERVAL ,
        CacheSyncTCPMessanger.DEFAULT_UAMS_COORD_IMHERE_MSG_INTERVAL);  // coordinator will send "keep alive" msg to all servers
                                                                  // this interval refers this use only
    System.out.println( "=====================================");
    System.out.println( "= Sync Coordinator Server starting  =");
    System.out.println( "=   incoming msgs port : " + receivePort + "       =");
    System.out.println( "=   outgoing msgs port : " + multicastPort + "       =");
    System.out.println( "=====================================");
    // The instance is not kept. TCPCoordinator starts its cleanup thread without making it a
    // daemon, so that thread keeps the process alive after main returns.
    new TCPCoordinator(receivePort, multicastPort, timeOut, multicastInterval);
  }

  public static void main(String[] args){

    try {
      new TCPSyncCoordinator();
    } catch (Exception ex){
      // Failures from reading properties or starting the coordinator are printed with their stack
      // trace, and main then returns.
      System.out.println("Coordinator initialization has failed: " + ex.toString());
      ex.printStackTrace();
    }
  }
}
