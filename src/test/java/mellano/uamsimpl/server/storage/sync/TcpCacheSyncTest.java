/*
 * Sets up TCP messaging for the inherited cache sync tests. It picks two free ports and puts them,
 * with the messenger class and the loopback send address, into the shared property list. It then
 * launches TCPSyncCoordinator as a child JVM with the same class path, home and -D properties, and
 * waits for its start line. Only after that does it start this JVM's home. The child process is
 * destroyed once all tests have run.
 */
package mellano.uamsimpl.server.storage.sync;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Cache sync through TCPSyncCoordinator, started as its own program on the home, which relays
 * each server's messages to the others.
 */
class TcpCacheSyncTest extends CacheSyncTest {

	static Process coordinator;

	/**
	 * Binding port 0 lets the system choose a free port. The socket is closed on return, so the
	 * port is merely likely, not reserved, to be free when it is used.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@BeforeAll
	static void startCoordinatorAndCache() throws Exception {
		prepare("cache.syncronization.messanger.class=mellano.uamsimpl.server.storage.sync.tcp.CacheSyncTCPMessanger",
				"cache.syncronization.messanger.send.url=127.0.0.1", "cache.syncronization.messanger.send.port=" + freePort(),
				"cache.syncronization.messanger.receive.port=" + freePort());
		// The child uses this JVM's own java binary and class path, so it loads the same classes;
		// both home properties end with a slash.
		List<String> cmd = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dmellano.security.home=" + home.getAbsolutePath() + "/",
				"-Dmellano.security.root=" + home.getAbsolutePath() + "/"));
		for (String p : properties)
			cmd.add("-D" + p);
		cmd.add("mellano.uamsimpl.server.storage.sync.tcp.TCPSyncCoordinator");
		File out = new File(home, "coordinator.out");
		coordinator = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		// Polls the coordinator's output file up to 80 times, 250 ms apart, for about 20 seconds
		// in all, until the start line appears.
		for (int i = 0; i < 80 && !Files.readString(out.toPath()).contains("Sync Coordinator Server starting"); i++)
			Thread.sleep(250);
		assertTrue(Files.readString(out.toPath()).contains("Sync Coordinator Server starting"), Files.readString(out.toPath()));
		// This JVM's home is started only after the coordinator has printed its start line.
		start();
	}

	@AfterAll
	static void stopCoordinator() {
		coordinator.destroy();
	}
}
