/*
 * Starts a standalone server from the server home as a separate JVM, then starts the client home
 * in this JVM, points it at that server's port, and checks the client login services against it.
 * start() waits for the server log to report startup before any client work, then adds the two
 * users the tests log in with. stop() ends the child process. One test follows a proxy ticket from
 * login through logout. The other runs the direct, wrapper, client-token, quiet, authentication
 * and JAAS logins in turn, and each must succeed through the server.
 */
package mellano.uamsimpl.client.login;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.security.auth.login.LoginContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.cred.UamsClientTokenCredentialService;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.client.login.direct.CredDirectLoginService;
import mellano.uamsimpl.client.login.direct.DirectLoginServiceWrapper;
import mellano.uamsimpl.client.login.jaas.UamsPromptCallbackHandler;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

/**
 * The client logins of the shipped client home in this JVM, through the invoker's login proxy
 * (UamsLoginSP) to the standalone server of the server home in another JVM.
 */
class ClientLoginOverNetworkTest {

	/**
	 * The server child JVM, kept so that stop() can end it.
	 */
	static Process server;
	/**
	 * The server home prepared in start(); the services test also reads the client token file and
	 * the JAAS config from it.
	 */
	static File serverHome;

	/**
	 * Binding to port 0 lets the system pick a free port, and try-with-resources closes the socket
	 * so the server can bind that number. start() calls this once per server listener.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		serverHome = UamsTestHome.prepare("server");
		// The event domain ends with System.nanoTime(), so this run's value differs from that of
		// every other test class and run.
		UamsTestHome.append(serverHome, "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + ClientLoginOverNetworkTest.class.getName() + System.nanoTime());
		String port = String.valueOf(freePort());
		String dir = serverHome.getAbsolutePath() + File.separator;
		// The child gets this JVM's java binary and class path, and both home and root point to
		// the server home with a trailing separator. Only the uams.server.port value is passed on
		// to the client; the other three ports just have to be distinct free ones.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), "-Dmellano.security.home=" + dir, "-Dmellano.security.root=" + dir,
			"-Duams.server.startup=enabled", "-Duams.server.port=" + port, "-Duams.server.uams.port=" + freePort(),
			"-Duams.server.stats.port=" + freePort(), "-Duams.server.test.port=" + freePort(), "mellano.uamsimpl.shared.utils.UamsServerStartup"));
		File log = new File(serverHome, "server.out");
		// stdout and stderr go together into server.out, which the loop below polls.
		server = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		// Checks the log every 200 ms for the startup message. If the process exits first, the
		// assertion fails and names the log instead of waiting forever.
		while (!java.nio.file.Files.readString(log.toPath()).contains("Server started successfully")) {
			assertTrue(server.isAlive(), "the server did not start, see " + log);
			Thread.sleep(200);
		}

		File home = UamsTestHome.prepare("client");
		// The client gets the server's port and the server home's JAAS config before its home is
		// started and before any LoginContext is built.
		System.setProperty("uams.server.port", port);
		System.setProperty("java.security.auth.login.config", new File(serverHome, "uams_jaas.config").getPath());
		UamsTestHome.start();
		// Users are added through the data manager of this JVM, with each password as the
		// credentials entry of the object spec. The logins below expect both users to be known
		// where the proxy sends them.
		UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		int type = dm.getTypeId("mellano.uams.UamsUser");
		for (String[] u : new String[][] { { "alice", "Alice1pass" }, { "bob", "Bob1pass" } }) {
			Hashtable<String, Object> spec = new Hashtable<>();
			spec.put("credentials", u[1]);
			dm.addObject(null, dm.newObject(null, u[0], new UamsObjectHashtableSpec(spec), type), type);
		}
	}

	@AfterAll
	static void stop() {
		server.destroy();
	}

	@Test
	void theProxyLogsInChecksAndLogsOutOnTheServer() throws Exception {
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
		// LoginInputData takes the same arguments as the direct login: name, credential, then
		// null, 0, two strings and null.
		String ticket = sp.login(null, new LoginInputData("alice", new UamsPasswordCredential("Alice1pass"), null, 0, "ws", "ap", null))
			.getLoginCtx().getTicket();
		// The ticket is valid until logout, which returns true, and invalid afterwards; a made-up
		// ticket is not accepted.
		assertTrue(sp.isValidTicket(ticket));
		assertTrue(sp.logout(ticket));
		assertFalse(sp.isValidTicket(ticket));
		assertFalse(sp.isValidTicket("Tksmau-forged"));
	}

	@Test
	void theClientLoginServicesWorkThroughTheProxy() throws Exception {
		DirectLoginService direct = (DirectLoginService) UamsSystem.getService(null, "UamsDirectLogin");
		UamsDirectLoginContext ok = direct.login(null, "alice", new UamsPasswordCredential("Alice1pass"), null, 0, "ws", "ap", null);
		assertTrue(direct.isValidTicket(ok.getTicket()));
		assertTrue(direct.logout(ok.getTicket()));
		// A wrong password gives the generic message instead of a ticket.
		assertEquals("User account is  unknown or password is wrong",
			direct.login(null, "alice", new UamsPasswordCredential("Wrong1pass"), null, 0, "ws", "ap", null).getErrorMessage());

		DirectLoginServiceWrapper props = (DirectLoginServiceWrapper) UamsSystem.getService(null, "UamsPropsDirectLogin");
		UamsDirectLoginContext ext = props.login("bob", "Bob1pass");
		// Without an application id, the props wrapper ends its ticket with appId=portal.
		assertTrue(ext.getTicket().endsWith(";appId=portal;>"));
		assertTrue(props.isValidTicket(ext.getTicket()));
		assertTrue(props.logout(ext.getTicket()));

		UamsClientTokenCredentialService ctcs = (UamsClientTokenCredentialService) UamsSystem.getService(null, "UamsClientTokenCredentialService");
		// Replaces bob's password with a client token credential; the CTC login then reads the
		// token from uams_ctc.xml in the server home.
		ctcs.changeCredentials(null, "bob", null, ctcs.createClientTokenCredential(null, "bob", 0L));
		CredDirectLoginService ctc = (CredDirectLoginService) UamsSystem.getService(null, "UamsCredLogin");
		assertEquals(1, ctc.login("bob", new File(serverHome, "uams_ctc.xml")).getStatus());

		// The quiet login takes the name and password from these system properties.
		System.setProperty("user", "alice");
		System.setProperty("password", "Alice1pass");
		assertEquals(1, ((InteractiveLoginService) UamsSystem.getService(null, "UamsQuietLogin")).login().getStatus());

		UamsAuthenticationService auth = (UamsAuthenticationService) UamsSystem.getService(null, "UamsLoginAuthentication");
		assertEquals(1, auth.authenticate(null, "bob", new UamsPasswordCredential("Bob1pass"), null, 0, 0, null).getStatus());

		// "Uams" names the entry in the server home's JAAS config set in start(); a successful
		// login leaves exactly one principal in the subject.
		LoginContext jaas = new LoginContext("Uams", new UamsPromptCallbackHandler("alice", "Alice1pass", "portal"));
		jaas.login();
		assertEquals(1, jaas.getSubject().getPrincipals().size());
	}
}
