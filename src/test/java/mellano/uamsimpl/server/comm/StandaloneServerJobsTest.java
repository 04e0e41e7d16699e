/*
 * Starts one standalone server JVM with site name a and remote JMX on a free port, then a client
 * UamsSystem in this JVM aimed at the server's port, with an extra client module NoSuchService
 * that proxies to a service name the server lacks. Most tests call server services through
 * UamsSystem.getService and check results and exceptions as they come back over the connection.
 * Others speak the framed socket protocol by hand, run the NIO test clients, the statistics tool
 * and Uamsd as their own JVMs, or read an MBean over JMX. Users created here stay on the shared
 * server for later tests, so each test uses its own user names.
 */
package mellano.uamsimpl.server.comm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.audit.UamsAuditService;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.UamsProfileService;
import mellano.uams.obj.UamsResource;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSessionControlService;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.impl.UamsConfigurationRequest;
import mellano.uamsimpl.shared.comm.impl.UamsConfigurationResponse;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.service.config.UamsLocalPropertiesManager;

/**
 * The standalone server (conf/server with uams.server.startup=enabled) in another JVM, the
 * client program (conf/client) in this one, over TCP with Java serialization; the server's UDP
 * statistics, the NIO test clients, its MBeans over JMX, and the Uamsd listener.
 */
class StandaloneServerJobsTest {

	/**
	 * Shared by all tests and stopped after the last one.
	 */
	static CommServers.Server server;
	/**
	 * Chosen before the server starts, because it is passed in as a JVM system property.
	 */
	static int jmxPort;

	@BeforeAll
	static void start() throws Exception {
		jmxPort = CommServers.freePort();
		// Remote JMX without authentication or SSL, so the JMX test can connect by URL alone.
		server = new CommServers.Server("a", "com.sun.management.jmxremote.port=" + jmxPort,
			"com.sun.management.jmxremote.authenticate=false", "com.sun.management.jmxremote.ssl=false");
		File client = UamsTestHome.prepare("client");
		// Declares a data-manager proxy on the client's invoker for the name NoSuchService, which
		// the server does not provide; calls through it show how a lacking service is reported.
		UamsTestHome.append(client, "uams.modules", "NoSuchService.mcid=NoSuchService",
			"NoSuchService.class=mellano.uamsimpl.client.comm.impl.UamsDataManagerProxyModule", "NoSuchService.access=public",
			"NoSuchService.dependency.0=invoker", "NoSuchService.property.invoker.class=invoker",
			"NoSuchService.property.servicename=NoSuchService");
		// Points the client at the server's main port; it is set before start, which reads it.
		System.setProperty("uams.server.port", Integer.toString(server.port));
		UamsTestHome.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.program.stop();
	}

	/**
	 * Looks a service up in the client UamsSystem; the object returned forwards its calls to the
	 * server.
	 */
	static Object service(String name) throws Exception {
		return UamsSystem.getService(null, name);
	}

	@Test
	void theClientWorksWithUsersAndRolesAndReachesTheServerServices() throws Exception {
		UamsDataManager dm = (UamsDataManager) service("UamsDataManager");
		int users = dm.getTypeId("mellano.uams.UamsUser"), roles = dm.getTypeId("mellano.uams.UamsRole");
		dm.addObject(null, new UamsRoleImpl("tellers"), roles);
		UamsUserImpl tina = new UamsUserImpl("tina");
		tina.setCredentials(new UamsPasswordCredential("Secret123"));
		tina.addRole("tellers");
		dm.addObject(null, tina, users);
		// The UamsManager path is used alongside the data manager, and tom, added through it, is
		// read back below.
		UamsManager manager = UamsSystem.getUamsManager();
		Object session = manager.openUamsSession(null);
		UamsUserImpl tom = new UamsUserImpl("tom");
		tom.setCredentials(new UamsPasswordCredential("Secret123"));
		manager.addUser(session, tom);
		// Only tina carries the tellers role, so exactly one name comes back.
		UamsEnumeration tellers = dm.getNames(null, "(role=tellers)", 10, users);
		assertEquals("tina", tellers.next());
		assertFalse(tellers.hasMore());
		assertEquals("tom", manager.getUser(session, "tom").getName());

		UamsAuthenticationContext login = ((UamsAuthenticationService) service("UamsAuthentication"))
			.authenticate(null, "tina", new UamsPasswordCredential("Secret123"), null, 0, 0, null);
		assertEquals(1, login.getStatus());
		assertEquals("tina", ((UamsTicketHelper) service("UamsTicketHelper")).getPrincipalName(null, login.getTicket()));
		// Role check on the stored user object, against the role given to her before she was
		// added.
		assertTrue(((UamsRoleHierarchyService) service("UamsRoleHierarchy")).isInRole(null, (UamsUser) dm.getObject(null, "tina", users), "tellers"));
		// Fetches a stored resource by name under the resource type, to have something to ask
		// access for.
		UamsResource resource = (UamsResource) dm.getObject(null, "<crypto>.uams.default.crypto", dm.getTypeId("mellano.uams.obj.UamsResource"));
		// With a ticket that no login issued, the decision is 2.
		assertEquals(2, ((UamsAuthorizationService) service("UamsAuthorizationService"))
			.checkAccess(new UamsAuthorizationContextImpl(null, resource, "read", "no-such-ticket")).getDecision());
		// Authenticating alone leaves no session with uid tina.
		assertFalse(((UamsSessionControlService) service("UamsSessionControlService")).getNames(null, "(uid=tina)", 10).hasMore());
		((UamsAuditService) service("UamsAuditService")).getAuditEvents(null, "(user=tina)", 10);
		UamsEncryptionService crypto = (UamsEncryptionService) service("UamsEncryptionService");
		// Text encrypted and then decrypted with the same key name comes back unchanged, both
		// calls going to the server.
		assertEquals("pay 100", new String(crypto.decryptMsg(null, "uams.default.crypto", crypto.encryptMsg(null, "uams.default.crypto", "pay 100".getBytes()))));
		UamsLocalPropertiesManager config = (UamsLocalPropertiesManager) service("UamsLocalPropertiesManager");
		// Properties stored remotely are read back through the same manager.
		config.putAll(null, new java.util.Hashtable<>(java.util.Map.of("remote.note", "from tina")));
		assertEquals("from tina", config.get(null, "remote.note", null));
		// site is answered with the name the server was started with.
		assertEquals("a", ((UamsSystemPropertiesReader) service("UamsSystemProperties")).getString(null, "site", null));
	}

	@Test
	void theClientLogsInAndOutThroughTheServer() throws Exception {
		UamsDataManager dm = (UamsDataManager) service("UamsDataManager");
		int users = dm.getTypeId("mellano.uams.UamsUser");
		UamsUserImpl lea = new UamsUserImpl("lea");
		lea.setCredentials(new UamsPasswordCredential("Lea1pass"));
		// admins is given to lea before she is stored, so it can be checked by ticket after login.
		lea.addRole("admins");
		dm.addObject(null, lea, users);
		UamsLoginSP sp = (UamsLoginSP) service("UamsLoginSP");
		// The login context in the response carries both the status and the ticket.
		UamsLoginSPResponse ok = sp.login(null, new LoginInputData("lea", new UamsPasswordCredential("Lea1pass"), null, 0, "ws-1", "portal", new Hashtable()));
		String ticket = ok.getLoginCtx().getTicket();
		assertEquals(1, ok.getLoginCtx().getStatus());
		assertTrue(sp.isValidTicket(ticket));
		// The ticket also names lea's session in session control.
		assertEquals("lea", ((UamsSessionControlService) service("UamsSessionControlService")).getSession(null, ticket).getUserName());
		// Role check by ticket rather than by user object.
		assertTrue(((UamsRoleHierarchyService) service("UamsRoleHierarchy")).isInRole(null, ticket, "admins"));
		assertNotNull(((UamsProfileService) service("UamsProfileService")).getProfile("lea"));
		UamsLoginSPResponse wrong = sp.login(null, new LoginInputData("lea", new UamsPasswordCredential("Wrong1pass"), null, 0, "ws-1", "portal", new Hashtable()));
		assertEquals(4, wrong.getLoginCtx().getStatus());
		// A rejected login carries an AuthReason as its interaction data.
		assertTrue(wrong.getInteractionData() instanceof AuthReason);
		assertTrue(sp.logout(ticket));
		// After logout the same ticket is no longer valid.
		assertFalse(sp.isValidTicket(ticket));
		// the same service over the connection alone
		UamsLoginSP direct = (UamsLoginSP) service("login.connection");
		// The service bound as login.connection accepts the same login.
		assertEquals(1, direct.login(null, new LoginInputData("lea", new UamsPasswordCredential("Lea1pass"), null, 0, "ws-1", "portal", new Hashtable())).getLoginCtx().getStatus());
	}

	@Test
	void aServiceErrorComesBackAsTheSameExceptionAndALackingServiceIsNamed() throws Exception {
		UamsDataManager dm = (UamsDataManager) service("UamsDataManager");
		int users = dm.getTypeId("mellano.uams.UamsUser");
		UamsUserImpl ann = new UamsUserImpl("ann");
		ann.setCredentials(new UamsPasswordCredential("Secret123"));
		dm.addObject(null, ann, users);
		// The server's duplication error arrives as the same exception type.
		assertThrows(UamsDuplicationException.class, () -> dm.addObject(null, ann, users));
		// The not-found message carries the name that was looked up.
		assertEquals("name=nobody", assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "nobody", users)).getMessage());
		// Over this connection, a filter missing its closing parenthesis gives
		// UamsIllegalArgumentException.
		assertThrows(UamsIllegalArgumentException.class, () -> dm.getObjects(null, "(name=a*", 10, users));
		UamsOperationException lacking = assertThrows(UamsOperationException.class, () -> ((UamsDataManager) service("NoSuchService")).getTypes());
		// The message names the service the server could not find.
		assertTrue(lacking.getMessage().contains("Service NoSuchService was not found."), lacking.getMessage());
	}

	/**
	 * Sends one frame as a 4-byte big-endian length from writeInt followed by the payload, then
	 * reads the reply framed the same way; a 10-byte payload goes out as 00 00 00 0A and the 10
	 * bytes. The streams are not closed, since closing them would close the socket that later
	 * frames reuse.
	 */
	static byte[] frame(Socket socket, byte[] payload) throws Exception {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// readFully blocks until the whole reply has arrived, since a single read may return fewer
		// bytes.
		byte[] reply = new byte[in.readInt()];
		in.readFully(reply);
		return reply;
	}

	static byte[] serialize(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the ObjectOutputStream flushes its buffer into the byte array before toByteArray
		// reads it.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}

	static Object deserialize(byte[] b) throws Exception {
		// A fresh ObjectInputStream for each frame, because serialize writes a new stream header
		// each time.
		return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
	}

	@Test
	void eachFrameIsALengthAndOneSerializedObjectAndABadRequestGetsAnErrorResponse() throws Exception {
		// One socket carries all three frames in turn.
		try (Socket socket = new Socket("localhost", server.port)) {
			UamsConfigurationResponse services = (UamsConfigurationResponse) deserialize(frame(socket, serialize(new UamsConfigurationRequest())));
			assertTrue(Arrays.stream(services.getAccessInfo()).anyMatch(s -> s.getName().equals("UamsDataManager")));
			// Bytes that are not a Java serialization stream get an error response naming
			// StreamCorruptedException.
			UamsErrorResponse error = (UamsErrorResponse) deserialize(frame(socket, "not a request".getBytes()));
			assertTrue(error.getMessage().contains("StreamCorruptedException"), error.getMessage());
			// the connection stays usable after the error
			assertTrue(deserialize(frame(socket, serialize(new UamsConfigurationRequest()))) instanceof UamsConfigurationResponse);
		}
	}

	@Test
	void theStatisticsToolAndTheNioClientsTalkToTheServer() throws Exception {
		String pkg = "mellano.uamsimpl.server.standalone.";
		// The NIO test client runs in its own JVM against the test port, with no home.
		CommServers.Program client = CommServers.java(null, pkg + "nioserver_client", List.of(), "localhost:" + server.testPort);
		// Words go in on its standard input; the quoted pair stays one frame, and quit ends the
		// client.
		client.process.getOutputStream().write("hello \"second frame\" quit\n".getBytes());
		client.process.getOutputStream().flush();
		String out = client.await(" --- starting --- ");
		// Waiting for the process to end before reading out again gives everything it printed, not
		// just the text up to the starting marker.
		client.process.waitFor();
		out = client.out.toString();
		assertTrue(out.contains("::: sending: hello") && out.contains("::: sending: second frame"), out);
		// Splitting on the received marker gives one more piece than there are markers, so 2 means
		// two replies, one for each frame sent.
		assertEquals(2, out.split("::: received: ").length - 1, out);

		// Two bot threads load the test port for about three seconds before being stopped.
		CommServers.Program bot = CommServers.java(null, pkg + "nioserver_botclient", List.of(), "-server=localhost:" + server.testPort,
			"-threads=2", "-max_chunk=500", "-mode=normal");
		Thread.sleep(3000);
		bot.stop();

		CommServers.Program stats = CommServers.java(null, pkg + "nioserver_stats", List.of(), "-server=localhost:" + server.statsPort);
		// The tool has exited by now, so await finds its output at once.
		stats.process.waitFor();
		String counters = stats.await("Requests accepted:");
		// Pulls the count after Requests accepted: out of the output; after the bot's load it must
		// be above 10.
		int requests = Integer.parseInt(counters.replaceAll("(?s).*Requests accepted:\\s*(\\d+).*", "$1"));
		assertTrue(requests > 10, counters);
	}

	@Test
	void aJmxClientReadsTheRegisteredMBeans() throws Exception {
		// Standard JMX RMI URL on the port the server was started with.
		try (JMXConnector jmx = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + jmxPort + "/jmxrmi"))) {
			// The MBean Timer:name=Timer reports its Active attribute as false.
			assertEquals(Boolean.FALSE, jmx.getMBeanServerConnection().getAttribute(new ObjectName("Timer:name=Timer"), "Active"));
		}
	}

	@Test
	void uamsdAnswersAStringSentFromAnotherJvm() throws Exception {
		int port = CommServers.freePort();
		// Uamsd gets the free port and 2 as its arguments.
		CommServers.Program uamsd = CommServers.java(null, "mellano.uamsimpl.server.tcplistener.Uamsd", List.of(), Integer.toString(port), "2");
		uamsd.await("Server started on port " + port);
		try (Socket socket = new Socket("localhost", port)) {
			// The string is sent as a Java-serialized object, and the reply is read back the same
			// way.
			new ObjectOutputStream(socket.getOutputStream()).writeObject("hello Uamsd");
			assertTrue(((String) new ObjectInputStream(socket.getInputStream()).readObject()).startsWith("Server responce: "));
		}
		// The server prints what the client sent.
		assertTrue(uamsd.await("The client sent: hello Uamsd").contains("The client sent: hello Uamsd"));
		// A line on its standard input makes Uamsd stop.
		uamsd.process.getOutputStream().write('\n');
		uamsd.process.getOutputStream().flush();
		assertTrue(uamsd.await("Server stoped").contains("Server stoped"));
		// Constructing TCPServer with no arguments does not throw.
		assertDoesNotThrow(() -> new mellano.uamsimpl.server.tcplistener.TCPServer()); // on the default port
	}
}
