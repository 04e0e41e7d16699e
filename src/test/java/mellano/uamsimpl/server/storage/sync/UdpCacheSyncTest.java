/*
 * Sets up UDP multicast messaging for the inherited cache sync tests, using one group address and
 * one port for both sending and receiving, then starts this JVM's home.
 */
package mellano.uamsimpl.server.storage.sync;

import java.net.DatagramSocket;

import org.junit.jupiter.api.BeforeAll;

/**
 * Cache sync through UDP multicast: every server sends to the group and receives from it.
 */
class UdpCacheSyncTest extends CacheSyncTest {

	@BeforeAll
	static void startCache() throws Exception {
		int port;
		try (DatagramSocket socket = new DatagramSocket(0)) {
			port = socket.getLocalPort();
		}
		String group = "239.255." + (ProcessHandle.current().pid() % 250) + "." + (port % 250);
		prepare("cache.syncronization.messanger.class=mellano.uamsimpl.server.storage.sync.udp.CacheSyncUDPMessanger",
				"cache.syncronization.messanger.send.url=" + group, "cache.syncronization.messanger.receive.url=" + group,
				"cache.syncronization.messanger.send.port=" + port, "cache.syncronization.messanger.receive.port=" + port);
		start();
	}
}
